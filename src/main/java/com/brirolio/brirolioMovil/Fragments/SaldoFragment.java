/*
 * Shows the balance screen for the current account held in the shared Statement singleton. When
 * the view is created, and again on each CardNavigatorEvent, it reads the current Cuenta's string
 * fields, reformats dates from yyyy-MM-dd to a Spanish day-month-year text and amounts to US
 * currency, and hides the credit rows for product type "E". The reload button asks a SOAP service
 * for fresh balances through ServiceTask, and onSuccess writes the reply into the Cuenta at the
 * index captured when the request started, then stores it back into Statement. The transfer and
 * pay buttons hand new fragments either to the delegate or to the host activity through
 * FragmentComm. EventBus delivery only happens between onStart and onStop.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.CardNavigatorEvent;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ReloadSaldoEvent;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements ServiceInterface so that ServiceTask can report results back through onSuccess and
 * onFailure. Formatters and the Statement reference are set in onCreate and the TextViews in
 * onCreateView, and onEvent and onSuccess then reuse them, so neither may run before the view
 * exists.
 */
public class SaldoFragment extends Fragment implements ServiceInterface {

    /**
     * Etiqueta de linea de credito
     */
    private TextView tvLineaCreditoLabel;

    /**
     * Label del saldo de la linea de credito
     */
    private TextView tvLineaCredito;

    /**
     * Label del saldo actual
     */
    private TextView tvSaldoActualLabel;

    /**
     * Saldo actual
     */
    private TextView tvSaldoActual;

    /**
     * Etiqueta de pago minimo
     */
    private TextView tvPagoMinimoLabel;

    /**
     * Pago minimo
     */
    private TextView tvPagoMinimo;

    /**
     * Etiqueta de la fecha limite
     */
    private TextView tvFechaLimiteLabel;

    /**
     * Fecha limite de pago
     */
    private TextView tvFechaLimite;

    /**
     * Etiqueta de fecha de corte
     */
    private TextView tvCorteLabel;

    /**
     * Fecha de corte
     */
    private TextView tvCorte;

    /**
     * Saldo disponible de la cuenta
     */
    private TextView tvSaldoDisponible;

    /**
     * Shared statement holding the user's cuentas
     */
    private Statement saldo;

    /**
     * Provides typefaces
     */
    private TypefaceProvider typefaceProvider;

    /**
     * Format of the dates as received
     */
    private SimpleDateFormat dateFormatOrigin;

    /**
     * Format for dates to display
     */
    private SimpleDateFormat dateFormatDestiny;


    /**
     * Current cuenta object information
     */
    private Cuenta cuenta;

    /**
     * Format singular for money amounts
     */
    private NumberFormat numberFormat;

    /**
     * Delegate that attaches the transfer fragments
     */
    public MisTarjetasFragment delegate;

    /**
     * Index of the cuenta whose saldo was last requested
     */
    private int indiceRecarga;


    /**
     * Communication with the host activity to request fragment changes
     */
    private FragmentComm fragmentComm;

    /**
     * Method on fragment create, proper data structures are defined as Statement class, dateFormat
     * and NumberFormat
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        // Uses the default locale and parses only as much text as the pattern needs, so a raw
        // value shaped like yyyy-MM-ddT00:00:00 yields its date part and the trailing time is
        // ignored.
        dateFormatOrigin = new SimpleDateFormat("yyyy-MM-dd");
        // The output pattern uses the es-MX locale, so the month is shown as a Spanish
        // abbreviation between the day and the four-digit year.
        dateFormatDestiny = new SimpleDateFormat("dd MMM yyyy", new Locale("es", "MX"));
        // Statement is a shared singleton, and the cuenta captured here can be null when the user
        // has no cuentas; onCreateView handles that case separately.
        saldo = Statement.getInstance();
        cuenta = saldo.getCuentaActual();
        // Locale.ENGLISH reads '.' as the decimal point and ',' as grouping, so "1,234.5" parses
        // to 1234.5, which the US currency formatter later shows as "$1,234.50".
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
    }

    /**
     * Builds the view and sets the information on labels, according to the current cuenta.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.saldo_layout, container, false);
        tvLineaCreditoLabel = (TextView) rootView.findViewById(R.id.saldo_layout_linea_credito_label_text);
        tvLineaCredito = (TextView) rootView.findViewById(R.id.saldo_layout_linea_credito_text);
        // Every label and value gets the "light" typeface, and getActivity() is passed as the
        // context, so this only works while the fragment is attached.
        tvLineaCreditoLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvLineaCredito.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvSaldoActualLabel = (TextView) rootView.findViewById(R.id.saldo_layout_actual_label_text);
        tvSaldoActual = (TextView) rootView.findViewById(R.id.saldo_layout_actual_text);
        tvSaldoActualLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvSaldoActual.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvPagoMinimoLabel = (TextView) rootView.findViewById(R.id.saldo_layout_minimo_label_text);
        tvPagoMinimo = (TextView) rootView.findViewById(R.id.saldo_layout_minimo_text);
        tvPagoMinimoLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvPagoMinimo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvFechaLimiteLabel = (TextView) rootView.findViewById(R.id.saldo_layout_limite_fecha_label_text);
        tvFechaLimite = (TextView) rootView.findViewById(R.id.saldo_layout_limite_fecha_text);
        tvFechaLimiteLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvFechaLimite.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvCorteLabel = (TextView) rootView.findViewById(R.id.saldo_layout_corte_fecha_label_text);
        tvCorte = (TextView) rootView.findViewById(R.id.saldo_layout_corte_fecha_text);
        tvCorteLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvCorte.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        TextView labelDisponible = (TextView) rootView.findViewById(R.id.saldo_layout_label_text);
        tvSaldoDisponible = (TextView) rootView.findViewById(R.id.saldo_layout_saldo_text);
        TextView labelMoneda = (TextView) rootView.findViewById(R.id.saldo_layout_label_moneda);
        labelDisponible.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvSaldoDisponible.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        labelMoneda.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        TextView tvTransfer = (TextView) rootView.findViewById(R.id.saldo_layout_transfer_button_label);
        tvTransfer.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        TextView tvPay = (TextView) rootView.findViewById(R.id.saldo_layout_pay_button_label);
        tvPay.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        //Click on transfer button
        Button btnTransfer = (Button) rootView.findViewById(R.id.saldo_layout_transfer_button);
        // Transfer clicks go through pressedTransfer, which needs delegate to be set for every app
        // type except AON.
        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedTransfer();
            }
        });
        //Click on pay button
        Button btnPay = (Button) rootView.findViewById(R.id.saldo_layout_pay_button);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedPay();
            }
        });
        //Click on Reload sald de tarjeta button
        ImageButton btnSaldoTarjeta = (ImageButton) rootView.findViewById(R.id.saldo_reload_button);
        btnSaldoTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload is skipped when Statement holds no cuentas, because
                // reloadSaldoTarjeta reads NumCuenta from the current cuenta.
                if (Statement.getInstance().countCuentas() > 0) {
                    reloadSaldoTarjeta();
                }
            }
        });
        // With no current cuenta the credit rows are hidden and the available balance falls back
        // to a fixed zero amount, so no parsing is attempted.
        if (cuenta == null) {
            hideCreditElements();
            tvSaldoDisponible.setText("$0.00");
        } else {
            String fechaLimite = cuenta.FechaLimitePago;
            String corte = cuenta.DiaCorte;
            String saldoActual = cuenta.SaldoActual;
            String creditoDisp = cuenta.CreditoDisp;
            String lineaCredito = cuenta.LimiteCredito;
            String pagoMinimo = cuenta.PagoMinimo;

            //Formateo de propiedades
            try {
                // All conversions share one try block, so if any parse throws, the assignments
                // after it are skipped and those fields keep the raw strings received from the
                // service, while the ones already converted stay formatted.
                Date dateFechaLimite = dateFormatOrigin.parse(fechaLimite);
                Date dateCorte = dateFormatOrigin.parse(corte);
                fechaLimite = dateFormatDestiny.format(dateFechaLimite);
                corte = dateFormatDestiny.format(dateCorte);

                // Amounts arrive as strings. For example, "1500" parses to 1500.0 and is then
                // formatted as "$1,500.00"; a string the parser cannot read raises ParseException,
                // which the catch below handles.
                double dSaldoActual = numberFormat.parse(saldoActual).doubleValue();
                double dCreditoDisp = numberFormat.parse(creditoDisp).doubleValue();
                double dLineaCredito = numberFormat.parse(lineaCredito).doubleValue();
                double dPagoMinimo = numberFormat.parse(pagoMinimo).doubleValue();

                // The US currency instance adds the dollar sign, comma grouping and exactly two
                // decimals.
                saldoActual = NumberFormat.getCurrencyInstance(Locale.US).format(dSaldoActual);
                creditoDisp = NumberFormat.getCurrencyInstance(Locale.US).format(dCreditoDisp);
                lineaCredito = NumberFormat.getCurrencyInstance(Locale.US).format(dLineaCredito);
                pagoMinimo = NumberFormat.getCurrencyInstance(Locale.US).format(dPagoMinimo);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // These setText calls run after the try block, whether or not parsing succeeded.
            tvLineaCredito.setText(lineaCredito);
            tvSaldoActual.setText(saldoActual);
            tvPagoMinimo.setText(pagoMinimo);
            tvFechaLimite.setText(fechaLimite);
            tvCorte.setText(corte);
            tvSaldoDisponible.setText(creditoDisp);

            // The check compares the raw field rather than the formatted text, and on a match
            // replaces the date with "N/A".
            if(cuenta.FechaLimitePago.equalsIgnoreCase("0001-01-01T00:00:00")) {
                tvFechaLimite.setText("N/A");
            }

            if(cuenta.DiaCorte.equalsIgnoreCase("0001-01-01T00:00:00")) {
                tvCorte.setText("N/A");
            }

            // Product type "E" keeps only the available balance visible and hides all five credit
            // label and value pairs.
            if (cuenta.TipoProd.equalsIgnoreCase("E") || cuenta == null) {
                tvLineaCreditoLabel.setVisibility(View.GONE);
                tvLineaCredito.setVisibility(View.GONE);
                tvSaldoActualLabel.setVisibility(View.GONE);
                tvSaldoActual.setVisibility(View.GONE);
                tvPagoMinimoLabel.setVisibility(View.GONE);
                tvPagoMinimo.setVisibility(View.GONE);
                tvFechaLimiteLabel.setVisibility(View.GONE);
                tvFechaLimite.setVisibility(View.GONE);
                tvCorteLabel.setVisibility(View.GONE);
                tvCorte.setVisibility(View.GONE);
            }

        }
        saldo.getNumeroDeCuentas();

        return rootView;
    }

    /**
     * Hides the same five credit rows that type "E" hides. It must run after onCreateView has
     * assigned the views, and onEvent makes the rows visible again for cards of other types.
     */
    public void hideCreditElements() {
        tvLineaCreditoLabel.setVisibility(View.GONE);
        tvLineaCredito.setVisibility(View.GONE);
        tvSaldoActualLabel.setVisibility(View.GONE);
        tvSaldoActual.setVisibility(View.GONE);
        tvPagoMinimoLabel.setVisibility(View.GONE);
        tvPagoMinimo.setVisibility(View.GONE);
        tvFechaLimiteLabel.setVisibility(View.GONE);
        tvFechaLimite.setVisibility(View.GONE);
        tvCorteLabel.setVisibility(View.GONE);
        tvCorte.setVisibility(View.GONE);
    }


    /**
     * On attach
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to implement FragmentComm, otherwise attaching
        // throws ClassCastException; pressedPay and the AON transfer path depend on this field.
        fragmentComm = (FragmentComm)activity;
    }

    /**
     * Register listener when a CardNavigatorEvent is triggered.
     */
    @Override
    public void onStart() {
        super.onStart();
        // greenrobot EventBus finds subscribers by their onEvent methods and parameter types, so
        // both onEvent overloads receive events while the fragment is started.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregister listener when the fragment is stopped
     */
    @Override
    public void onStop() {
        // Unregistering mirrors onStart, so any CardNavigatorEvent posted while the fragment is
        // stopped is not seen, and the screen keeps the previous cuenta until the view is rebuilt
        // or another event arrives.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * When a Card Navigator Event occurs, refresh the current cuenta and other fragment information
     *
     * @param event CardNavigatorEven triggered
     */
    public void onEvent(CardNavigatorEvent event) {
        // Re-reads the current cuenta because the navigator has changed Statement's index. Unlike
        // onCreateView there is no branch for a missing cuenta, so a current cuenta must exist
        // when the event is posted.
        cuenta = saldo.getCuentaActual();
        String fechaLimite = cuenta.FechaLimitePago;
        String corte = cuenta.DiaCorte;
        String saldoActual = cuenta.SaldoActual;
        String creditoDisp = cuenta.CreditoDisp;
        String lineaCredito = cuenta.LimiteCredito;
        String pagoMinimo = cuenta.PagoMinimo;

        //Formateo de propiedades
        try {
            // Same conversion as onCreateView: one shared try block, and any field after a failing
            // parse is shown as received.
            Date dateFechaLimite = dateFormatOrigin.parse(fechaLimite);
            Date dateCorte = dateFormatOrigin.parse(corte);
            fechaLimite = dateFormatDestiny.format(dateFechaLimite);
            corte = dateFormatDestiny.format(dateCorte);

            double dSaldoActual = numberFormat.parse(saldoActual).doubleValue();
            double dCreditoDisp = numberFormat.parse(creditoDisp).doubleValue();
            double dLineaCredito = numberFormat.parse(lineaCredito).doubleValue();
            double dPagoMinimo = numberFormat.parse(pagoMinimo).doubleValue();

            saldoActual = NumberFormat.getCurrencyInstance(Locale.US).format(dSaldoActual);
            creditoDisp = NumberFormat.getCurrencyInstance(Locale.US).format(dCreditoDisp);
            lineaCredito = NumberFormat.getCurrencyInstance(Locale.US).format(dLineaCredito);
            pagoMinimo = NumberFormat.getCurrencyInstance(Locale.US).format(dPagoMinimo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        tvLineaCredito.setText(lineaCredito);
        tvSaldoActual.setText(saldoActual);
        tvPagoMinimo.setText(pagoMinimo);
        tvFechaLimite.setText(fechaLimite);
        tvCorte.setText(corte);
        tvSaldoDisponible.setText(creditoDisp);

        // As in onCreateView, the raw field is compared against the placeholder string and the
        // date text becomes "N/A" on a match.
        if(cuenta.FechaLimitePago.equalsIgnoreCase("0001-01-01T00:00:00")) {
            tvFechaLimite.setText("N/A");
        }

        if(cuenta.DiaCorte.equalsIgnoreCase("0001-01-01T00:00:00")) {
            tvCorte.setText("N/A");
        }

        // Both branches set visibility explicitly, because a previous card of type "E", or
        // hideCreditElements, may have left the credit rows hidden.
        if (cuenta.TipoProd.equalsIgnoreCase("E")) {
            tvLineaCreditoLabel.setVisibility(View.GONE);
            tvLineaCredito.setVisibility(View.GONE);
            tvSaldoActualLabel.setVisibility(View.GONE);
            tvSaldoActual.setVisibility(View.GONE);
            tvPagoMinimoLabel.setVisibility(View.GONE);
            tvPagoMinimo.setVisibility(View.GONE);
            tvFechaLimiteLabel.setVisibility(View.GONE);
            tvFechaLimite.setVisibility(View.GONE);
            tvCorteLabel.setVisibility(View.GONE);
            tvCorte.setVisibility(View.GONE);

        } else {
            tvLineaCreditoLabel.setVisibility(View.VISIBLE);
            tvLineaCredito.setVisibility(View.VISIBLE);
            tvSaldoActualLabel.setVisibility(View.VISIBLE);
            tvSaldoActual.setVisibility(View.VISIBLE);
            tvPagoMinimoLabel.setVisibility(View.VISIBLE);
            tvPagoMinimo.setVisibility(View.VISIBLE);
            tvFechaLimiteLabel.setVisibility(View.VISIBLE);
            tvFechaLimite.setVisibility(View.VISIBLE);
            tvCorteLabel.setVisibility(View.VISIBLE);
            tvCorte.setVisibility(View.VISIBLE);
        }
        // Logs the raw date string, not the formatted one.
        Helper.printLog(this, cuenta.FechaLimitePago);
    }

    /**
     * Reload the saldo of the current cuenta
     */
    public void reloadSaldoTarjeta() {
        // The index is captured before the request, so the response updates the cuenta that was
        // current at click time even if the user moves to another card meanwhile.
        indiceRecarga = Statement.getInstance().getIndex();
        // The reply comes back to this fragment through onSuccess or onFailure, tagged with
        // GET_SALDO_CUENTA_USUARIO. The account number comes from the current cuenta and the user
        // id from Statement.
        new ServiceTask("wsMobile/GetSaldoCuentaUsuario", "GetSaldoCuentaUsuario", "wsMobile", ServiceType.GET_SALDO_CUENTA_USUARIO, this, getActivity(), true).execute(
                new Argument("NumCuenta", Statement.getInstance().getCuentaActual().NumCuenta),
                new Argument("IdUser", Statement.getInstance().Id)
        );
    }

    /**
     * On click event when pressed the transfer button
     */
    public void pressedTransfer() {


        // The target depends on Constants.appType: MEJORAVIT attaches TransferClabe through the
        // delegate, AON asks the host activity for SegurosMisFragment, and every other type
        // attaches TransferMenuFragment through the delegate.
        if (Constants.appType == Constants.APPTYPE.MEJORAVIT) {
            TransferClabe transfer = new TransferClabe();
            transfer.delegate = delegate;
            // The new fragment receives the same delegate, so it can attach further controllers
            // itself.
            delegate.attachController(transfer);

        } else if (Constants.appType == Constants.APPTYPE.AON) {
            SegurosMisFragment seguros = new SegurosMisFragment();
            this.fragmentComm.requestFragmentChange(seguros);
        } else {
            TransferMenuFragment transfer = new TransferMenuFragment();
            transfer.delegate = delegate;
            delegate.attachController(transfer);
        }

    }

    /**
     * On click event when pressed the pay button
     */
    public void pressedPay() {
        // Pay always goes through the host activity, whatever the app type.
        PayMenuFragment pay = new PayMenuFragment();
        fragmentComm.requestFragmentChange(pay);
    }

    /**
     * When the event type service response is completed, this function
     * parse the information and show to the user according to fragment
     *
     * @param object     Service Object SoapObject to parse
     * @param type  ServiceType enum sent in the request
     */
    @Override
    public void onSuccess(SoapObject object, ServiceType type) {
        // A null response gets the same connection-error snackbar as onFailure, and nothing is
        // updated.
        if(object == null){
            Helper.makeTextSnackbar(getView(),"Error de conexi\u00f3n.",Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Only GET_SALDO_CUENTA_USUARIO is handled; a response of any other type is ignored.
        switch (type) {
            case GET_SALDO_CUENTA_USUARIO: {
                Helper.printLog(this, "saldo cuenta usuario");
                // The data goes to the cuenta it was requested for, even if the user switched
                // cards while the request ran.
                Cuenta cuenta = Statement.getInstance().getCuentaFromIndex(indiceRecarga);
                // Most balance fields come from the nested "Saldos" object, while DisponeCredito
                // is read from the top-level response.
                SoapObject saldoObject = Helper.safeGetPropertyAsSoapObject(object, "Saldos");

                Helper.printLog(this, "Recibido " + saldoObject);
                cuenta.DisponeCredito = Helper.safeGetPropertyAsString(object, "DisponeCredito");
                cuenta.DiaCorte = Helper.safeGetPropertyAsString(saldoObject,"DiaCorte");
                cuenta.PagoMinimo = Helper.safeGetPropertyAsString(saldoObject,"PagoMinimo");
                cuenta.FechaLimitePago = Helper.safeGetPropertyAsString(saldoObject,"FechaLimitePago");
                cuenta.LimiteCredito = Helper.safeGetPropertyAsString(saldoObject,"LimiteCredito");
                cuenta.CreditoDisp = Helper.safeGetPropertyAsString(saldoObject,"CreditoDisp");
                cuenta.SaldoActual = Helper.safeGetPropertyAsString(saldoObject,"Saldo");
                // Activa is true only when EstadoOperativo equals "true" ignoring case; any other
                // string sets it to false.
                cuenta.Activa = (Helper.safeGetPropertyAsString(saldoObject, "EstadoOperativo").equalsIgnoreCase("true")) ? true: false;

                // Only the available credit is refreshed on screen here. The other updated fields
                // appear the next time onCreateView or onEvent formats this cuenta, and if parsing
                // fails the raw string is shown.
                String creditoDisp = cuenta.CreditoDisp;
                try {
                    double dCreditoDisp = numberFormat.parse(creditoDisp).doubleValue();
                    creditoDisp = NumberFormat.getCurrencyInstance(Locale.US).format(dCreditoDisp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shown only while that cuenta is still the current one.
                if (indiceRecarga == Statement.getInstance().getIndex())
                    tvSaldoDisponible.setText(creditoDisp);
                // Logs the resulting Activa flag as text.
                Log.e("Return", cuenta.Activa.toString());
                // The updated cuenta is written back at its index so other screens reading the
                // shared Statement see the new balances.
                Statement.getInstance().replaceCuentaAt(cuenta, indiceRecarga);
                break;
            }
        }

    }

    /**
     * When the request fails, shows a connection error to the user
     *
     * @param code  error code returned by the method
     * @param type Method executed on this response
     */
    @Override
    public void onFailure(Long code, ServiceType type) {
        // The error code and service type are ignored; every failure shows the same short
        // connection-error snackbar on this fragment's view.
        Helper.makeTextSnackbar(getView(),"Error de conexi\u00f3n.",Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Listener for balance reload events; nothing is done here
     *
     * @param event
     */
    public void onEvent(ReloadSaldoEvent event){

    }

}
