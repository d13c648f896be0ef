/*
 * Shows the current card's available credit and lets the user choose a saved CLABE, enter an
 * amount and a concept, and go on to a transfer confirmation screen. onCreate asks the service for
 * the user's CLABEs and sends an analytics screen view. The OBTENER_CLABES reply fills clabeList
 * and the spinner in the same order. While started, the fragment is registered on EventBus, so a
 * CardNavigatorEvent refreshes the credit shown for the current account. Validated input is packed
 * into a Bundle for ConfirmarTransferFragment, which is attached through the delegate, as are the
 * screens that cancelar returns to.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.AnalyticsApplication;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.CardNavigatorEvent;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.MoneyTextWatcher;
import com.brirolio.brirolioMovil.Objects.OnlineClabe;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class TransferClabe extends Fragment implements ServiceInterface
{

    private TextView tvSaldo;
    /**
     * Filled only by the OBTENER_CLABES reply; its order matches the spinner's items, so a spinner
     * position is also an index into this list.
     */
    private List<OnlineClabe> clabeList;
    private Spinner spinnerClabe;
    private EditText editConcepto;
    private Statement saldo;
    private Cuenta cuenta;
    private NumberFormat numberFormat;
    private TypefaceProvider typefaceProvider;
    private EditText monto;
    /**
     * Must be set by the creator; realizarTransferencia and cancelar call attachController on it
     * and hand it to the next fragment.
     */
    public MisTarjetasFragment delegate;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Obtener información de la cuenta actual
        saldo = Statement.getInstance();
        numberFormat = NumberFormat.getInstance();
        // Read again in onCreateView and on each CardNavigatorEvent, so the shown credit follows
        // the current account.
        cuenta = saldo.getCuentaActual();
        typefaceProvider = TypefaceProvider.getInstance();

        clabeList = new ArrayList<>();

        ServiceTask task = new ServiceTask("wsMobile/ConsultaCLABE","ConsultaCLABE","wsMobile",ServiceType.OBTENER_CLABES,this,super.getActivity(),true);
        // The reply arrives in onSuccess as OBTENER_CLABES; if the call fails, nothing is loaded
        // and the spinner stays empty.
        task.execute(new Argument("idUsuarioOnline",Statement.getInstance().Id));

        // Get default tracker.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // Requires the application object to be an AnalyticsApplication; otherwise the cast throws
        // ClassCastException.
        Tracker tracker = application.getDefaultTracker();

        // Set screen name.
        tracker.setScreenName("Transferencia Clabe");

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered only between onStart and onStop, so CardNavigatorEvent updates are received
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.transfer_clabe_layout, container, false);

        spinnerClabe = (Spinner) view.findViewById(R.id.transfer_clabe_destino_spinner);
        monto = (EditText) view.findViewById(R.id.transfer_clabe_monto_edit);
        // The text of this field goes through cleanMontoString, which strips $ and commas, before
        // every amount check.
        monto.addTextChangedListener(new MoneyTextWatcher(monto));
        monto.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        ((TextView) view.findViewById(R.id.transfer_clabe_monto_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        ((TextView) view.findViewById(R.id.transfer_clabe_titulo)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        ((TextView) view.findViewById(R.id.transfer_clabe_boton_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        ((TextView) view.findViewById(R.id.transfer_clabe_saldo_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        ((TextView) view.findViewById(R.id.transfer_clabe_moneda_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvSaldo = (TextView) view.findViewById(R.id.transfer_clabe_saldo);
        tvSaldo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        editConcepto = (EditText) view.findViewById(R.id.transfer_clabe_concepto_edit);
        editConcepto.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        Button boton = (Button) view.findViewById(R.id.transfer_clabe_boton);
        boton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                realizarTransferencia();
            }
        });

        ImageButton cancelBoton = (ImageButton)view.findViewById(R.id.transfer_clabe_cancel_boton);
        cancelBoton.setOnClickListener(new ImageButton.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelar();
            }
        });
        //Obtener saldo de la cuenta
        cuenta = saldo.getCuentaActual();

        // CreditoDisp is parsed with the default locale and shown as US currency; with a '.'
        // decimal separator, "1234.5" becomes "$1,234.50". If parsing fails, the raw text is shown
        // unchanged.
        String saldoString = cuenta.CreditoDisp;
        try
        {
            double numberSaldo = numberFormat.parse(saldoString).doubleValue();
            NumberFormat money = NumberFormat.getCurrencyInstance(Locale.US);
            saldoString = money.format(numberSaldo);
        }
        catch (Exception e)
        {
        }
        tvSaldo.setText(saldoString);

        return view;
    }

    public void onEvent(CardNavigatorEvent event)
    {
        // Repeats the formatting from onCreateView whenever another card becomes current.
        cuenta = saldo.getCuentaActual();

        String saldoString = cuenta.CreditoDisp;
        try
        {
            double numberSaldo = numberFormat.parse(saldoString).doubleValue();
            NumberFormat money = NumberFormat.getCurrencyInstance(Locale.US);
            saldoString = money.format(numberSaldo);
        }
        catch (Exception e)
        {
        }
        tvSaldo.setText(saldoString);

    }

    /**
     * indice must be a valid position in clabeList; callers pass the spinner position directly.
     */
    public String getClabe(int indice)
    {
        return clabeList.get(indice).clabe;
    }

    public void realizarTransferencia()
    {
        ConfirmarTransferFragment confirmar = new ConfirmarTransferFragment();
        confirmar.delegate = this.delegate;
        Bundle bundle = new Bundle();

        // The cleaned amount must be non-empty and match the whole pattern, which ends in a digit
        // followed by one more character: "50" and "12.50" pass, "5" does not.
        if (cleanMontoString(monto.getText().toString()).length()==0 || !cleanMontoString(monto.getText().toString()).matches(".*\\d+.,*"))
        {
            Helper.makeTextSnackbar(getView(), "Por favor introduzca un monto válido", Snackbar.LENGTH_LONG).show();
            return;
        }

        // Rejects zero and negative values such as "-10"; text that passes the pattern but is not
        // a number, such as "1.2.34", makes parseDouble throw NumberFormatException.
        if (Double.parseDouble(cleanMontoString(monto.getText().toString()))<=0)
        {
            Helper.makeTextSnackbar(getView(), "Por favor escoge un monto válido", Snackbar.LENGTH_LONG).show();
            return;
        }

        bundle.putString("monto", cleanMontoString(monto.getText().toString()));
        // The origin is the current account's card number at the moment of the tap.
        bundle.putString("origen", saldo.getCuentaActual().NumTarjeta);
        // No position while there is no CLABE in the spinner.
        if (spinnerClabe.getSelectedItemPosition() < 0)
        {
            Helper.makeTextSnackbar(getView(), "Por favor seleccione una CLABE", Snackbar.LENGTH_LONG).show();
            return;
        }
        // The destination CLABE and its id come from the same list entry as the selected spinner
        // item.
        bundle.putString("destino", getClabe(spinnerClabe.getSelectedItemPosition()));
        bundle.putString("idClabe",clabeList.get(spinnerClabe.getSelectedItemPosition()).idClabe);
        bundle.putString("concepto", editConcepto.getText().toString());
        bundle.putString("nombreDestino", "");
        // tipoTransferencia marks this as a CLABE transfer for ConfirmarTransferFragment, and
        // nombreDestino is sent empty.
        bundle.putInt("tipoTransferencia",ConfirmarTransferFragment.CLABE);

        confirmar.setArguments(bundle);
        // The confirmation screen gets this fragment's delegate, which was assigned to it above.
        delegate.attachController(confirmar);

    }

    /**
     * Removes every $ and comma, so "$1,234.50" becomes "1234.50"; all other characters are kept.
     */
    public String cleanMontoString(String montoVariable)
    {
        String montoString = montoVariable;

        montoString = montoString.replace("$","");
        montoString = montoString.replace(",","");

        return montoString;
    }
    public void cancelar()
    {
        // For the MEJORAVIT app type, cancel returns to SaldoFragment; otherwise it returns to
        // TransferMenuFragment, and each gets the same delegate.
        if (Constants.appType == Constants.APPTYPE.MEJORAVIT)
        {
            SaldoFragment fragment = new SaldoFragment();
            fragment.delegate = delegate;
            delegate.attachController(fragment);
        }
        else
        {
            TransferMenuFragment fragment = new TransferMenuFragment();
            fragment.delegate = delegate;
            delegate.attachController(fragment);
        }

    }

    @Override
    public void onSuccess(SoapObject result, ServiceType service)
    {
        switch (service)
        {
            case OBTENER_CLABES:
                // Each child of the reply is cast to SoapObject and read for CLABE, Banco and Id;
                // a child of any other type throws ClassCastException.
                for (int n=0;n<result.getPropertyCount();n++)
                {
                    OnlineClabe clabe = new OnlineClabe();
                    Helper.printLog(this,result.getProperty(n));
                    SoapObject obj  = (SoapObject)result.getProperty(n);
                    clabe.clabe = Helper.safeGetPropertyAsString(obj,"CLABE");
                    clabe.banco = Helper.safeGetPropertyAsString(obj,"Banco");
                    clabe.idClabe = Helper.safeGetPropertyAsString(obj,"Id");
                    clabeList.add(clabe);
                    Helper.printLog(this,"agregado item "+clabe.clabe);
                }

                // Labels are added in clabeList order as "banco - clabe", which keeps spinner
                // positions aligned with the list.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item);

                for (OnlineClabe clabe : clabeList)
                {
                    spinnerArrayAdapter.add(clabe.banco+" - "+clabe.clabe);
                }
                spinnerClabe.setAdapter(spinnerArrayAdapter);
                break;
        }
    }

    /**
     * Failures are ignored; with no CLABEs loaded, the spinner has no selection and
     * realizarTransferencia stops at its CLABE check.
     */
    @Override
    public void onFailure(Long aLong, ServiceType service)
    {

    }
}
