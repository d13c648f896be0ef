/*
 * Shows a confirmation screen for a pending transfer and then calls one of three SOAP services,
 * picked by tipoTransferencia. onCreate reads the amount, the accounts and the optional concept
 * from the arguments Bundle, and onCreateView displays them. onAttach loads a TransferSlider into
 * the slider container. While the fragment is started it is registered on EventBus: a SliderEvent
 * starts the transfer, and an AceptarEvent refreshes the balance. Results come back through
 * onSuccess or onFailure, matched by ServiceType. An approved transfer opens
 * TransferResultadoFragment; every other outcome hands the delegate a new TransferClabe
 * controller.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.AceptarEvent;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.SliderEvent;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class ConfirmarTransferFragment extends Fragment implements ServiceInterface {
    /**
     * These three values are the tipoTransferencia codes that ejecutarTransaccion switches on.
     */
    public static final int MIS_TARJETAS = 1;
    public static final int OTRAS_TARJETAS = 2;
    public static final int CLABE = 3;
    /**
     * Host whose attachController receives a new TransferClabe on cancel, on failure, on rejection
     * and after the balance refresh. It is dereferenced without a null check, so the creator must
     * assign it before any of those paths can run.
     */
    public MisTarjetasFragment delegate;
    private FragmentManager fm;
    private FragmentComm fragmentComm;
    /**
     * Raw amount string from the arguments. It is sent to the services unchanged and is formatted
     * as currency only for display.
     */
    private String monto;
    private String origen;
    private String destino;
    /**
     * Sent only in the CLABE request, as IdCLABE.
     */
    private String idClabe;
    private String nombreDestino;
    public int tipoTransferencia;

    /**
     * English-locale parser used to read the amount before reformatting it, so "1,500.5" parses to
     * 1500.5.
     */
    private NumberFormat numberFormat;

    private TypefaceProvider typefaceProvider;

    /**
     * Statement singleton. It supplies the user Id for two of the requests and the current
     * account.
     */
    private Statement saldo;
    private Cuenta cuenta;

    private int indexDestino;

    /**
     * Read only for CLABE transfers. It stays null for the other types, which hides the concept
     * row.
     */
    private String concepto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recuperar los argumentos enviados
        Bundle args = getArguments();
        typefaceProvider = TypefaceProvider.getInstance();
        // getArguments() is dereferenced without a check, so the fragment must be given an
        // arguments Bundle before it is created.
        monto = args.getString("monto");
        origen = args.getString("origen");
        destino = args.getString("destino");
        idClabe = args.getString("idClabe");
        nombreDestino = args.getString("nombreDestino");
        // getInt yields 0 when the key is missing; 0 matches none of the three codes, so
        // ejecutarTransaccion would then send no request.
        tipoTransferencia = args.getInt("tipoTransferencia");

        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        if(tipoTransferencia == CLABE){
            concepto = args.getString("concepto");
        }

        saldo = Statement.getInstance();

        // Account captured once, at creation. Its NumCuenta is sent in all three transfer requests
        // and in the balance refresh.
        cuenta = saldo.getCuentaActual();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with the unregister in onStop, so both onEvent handlers only
        // fire while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflar la vista
        View view = inflater.inflate(R.layout.confirmar_transfer_fragment, container, false);

        // Localizar el ImageView
        ImageButton cancel = (ImageButton)view.findViewById(R.id.confirmar_boton_cancel);

        TextView titulo = (TextView)view.findViewById(R.id.confirmar_titulo_tv);
        titulo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView instrucciones = (TextView)view.findViewById(R.id.confirmar_instrucciones_tv);
        instrucciones.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView clabelabel = (TextView)view.findViewById(R.id.confirmar_clabe_label_tv);
        clabelabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView clabe = (TextView)view.findViewById(R.id.confirmar_clabe_tv);
        clabe.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        // Shows the destination string whatever the transfer type, not only for CLABE.
        clabe.setText(destino);

        TextView montolabel = (TextView)view.findViewById(R.id.confirmar_monto_label_tv);
        montolabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView monto = (TextView)view.findViewById(R.id.confirmar_monto_tv);
        monto.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        monto.setText(this.monto);

        TextView conceptolabel = (TextView)view.findViewById(R.id.confirmar_concepto_label_tv);
        conceptolabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView concepto = (TextView)view.findViewById(R.id.confirmar_concepto_tv);
        concepto.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        // A null or empty concept, which covers every non-CLABE transfer, hides both the label and
        // the value.
        if(this.concepto == null || this.concepto.length() == 0){
            concepto.setVisibility(View.GONE);
            conceptolabel.setVisibility(View.GONE);
        } else{
            concepto.setText(this.concepto);
        }
        // Reformats the displayed amount, replacing the raw text set above: "1,500.5" becomes
        // "$1,500.50". If parsing throws, the raw string stays on screen.
        String montoString = this.monto;
        try{
            double montoDouble = numberFormat.parse(montoString).doubleValue();
            montoString =  NumberFormat.getCurrencyInstance(Locale.US).format(montoDouble);
        } catch(Exception e){
        }
        monto.setText(montoString);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Guardar el FragmentManager para poder usarlo después
        fm = ((FragmentActivity)activity).getSupportFragmentManager();

        // Guardar el fragmentComm
        fragmentComm = (FragmentComm)activity;

        // Cargar slider
        TransferSlider transferSlider = new TransferSlider();
        // Puts a fresh TransferSlider into the slider container on each attach, replacing any
        // previous one.
        fm.beginTransaction().replace(R.id.confirmar_slider_container, transferSlider).commit();
    }

    /**
     * Both branches do the same thing: a new TransferClabe receives the delegate, which attaches
     * it as controller.
     */
    public void cancel(){
        if(Constants.appType == Constants.APPTYPE.MEJORAVIT){
            TransferClabe transferClabe = new TransferClabe();
            transferClabe.delegate = delegate;
            delegate.attachController(transferClabe);
        } else{
            TransferClabe transferClabe = new TransferClabe();
            transferClabe.delegate = delegate;
            delegate.attachController(transferClabe);
        }
    }

    /**
     * EventBus dispatches by parameter type, so each SliderEvent posted while the fragment is
     * registered starts one transfer request.
     */
    public void onEvent(SliderEvent e){
        ejecutarTransaccion();
    }

    /**
     * Asks the server for the current account's balances; onSuccess stores them in Statement and
     * then returns to TransferClabe.
     */
    public void onEvent(AceptarEvent e){
        new ServiceTask("wsMobile/GetSaldoCuentaUsuario",
                "GetSaldoCuentaUsuario",
                "wsMobile",
                ServiceType.GET_SALDO_CUENTA_USUARIO,
                this, getActivity(), true).execute(new Argument("NumCuenta", cuenta.NumCuenta),
                                                   new Argument("IdUser", Statement.getInstance().Id));
    }

    /**
     * Builds a ServiceTask with endpoint path, method name, namespace, ServiceType and this
     * fragment as the callback. The two card transfers send the destination under different keys
     * (cuentaDestino, tarjetaDestino). CLABE sends idClabe, concepto and the Usuario name in place
     * of the destination and Id.
     */
    public void ejecutarTransaccion(){

        ServiceTask service = null;
        switch(tipoTransferencia){
            case MIS_TARJETAS:
                // Transferencia a Mis Tarjetas
                new ServiceTask("wsMobile/TransferenciaEntreMisCuentas",
                        "TransferenciaEntreMisCuentas",
                        "wsMobile",
                        ServiceType.TRANSFERENCIA_ENTRE_MIS_CUENTAS,
                        this,
                        super.getActivity(), true).execute(new Argument("cuentaOrigen",  cuenta.NumCuenta),
                        new Argument("monto",           monto),
                        new Argument("cuentaDestino",   destino),
                        new Argument("idUsuario",       saldo.Id));
                break;
            case OTRAS_TARJETAS:
                // Transferencia a otras tarjetas

                new ServiceTask("wsMobile/TransferenciaAOtrasCuentas",
                        "TransferenciaAOtrasCuentas",
                        "wsMobile",
                        ServiceType.TRANSFERENCIA_A_OTRAS_CUENTAS,
                        this,
                        super.getActivity(), true).execute(new Argument("cuentaOrigen",  cuenta.NumCuenta),
                        new Argument("monto",           monto),
                        new Argument("tarjetaDestino",  destino),
                        new Argument("idUsuario",       saldo.Id));
                break;
            case CLABE:
                // Transferencia por CLABE
                service = new ServiceTask("wsMobile/RealizaDisposicion",
                        "RealizaDisposicion",
                        "wsMobile",
                        ServiceType.REALIZAR_DISPOSICION,
                        this,
                        super.getActivity(), true);

                Helper.printLog(this, "Monto: " + monto);

                service.execute(new Argument("NumCuenta",  cuenta.NumCuenta),
                        new Argument("Monto",   monto),
                        new Argument("IdCLABE", idClabe),
                        new Argument("concepto", concepto),
                        new Argument("Usuario", Statement.getInstance().Usuario));
                break;
        }
    }

    @Override
    public void onFailure(Long responseCode, ServiceType serviceType) {
        Helper.makeTextSnackbar(getView(), "Error de conexión", Snackbar.LENGTH_SHORT).show();

        TransferClabe clabe = new TransferClabe();
        clabe.delegate = delegate;
        delegate.attachController(clabe);
    }

    @Override
    public void onSuccess(SoapObject response, ServiceType serviceType) {

        String valida;

        switch(serviceType){
            case GET_SALDO_CUENTA_USUARIO:

                Helper.printLog(this, "saldo cuenta usuario");
                // DisponeCredito is read from the top-level response; every other field comes from
                // the nested Saldos object.
                Cuenta cuentaActual = Statement.getInstance().getCuentaActual();
                SoapObject saldos = Helper.safeGetPropertyAsSoapObject(response, "Saldos");
                Helper.printLog(this, "Recibido " + saldos);

                cuentaActual.DisponeCredito = Helper.safeGetPropertyAsString(response, "DisponeCredito");
                cuentaActual.DiaCorte = Helper.safeGetPropertyAsString(saldos, "DiaCorte");
                cuentaActual.PagoMinimo = Helper.safeGetPropertyAsString(saldos, "PagoMinimo");
                cuentaActual.FechaLimitePago = Helper.safeGetPropertyAsString(saldos, "FechaLimitePago");
                cuentaActual.LimiteCredito = Helper.safeGetPropertyAsString(saldos, "LimiteCredito");
                cuentaActual.CreditoDisp = Helper.safeGetPropertyAsString(saldos, "CreditoDisp");
                cuentaActual.SaldoActual = Helper.safeGetPropertyAsString(saldos, "Saldo");
                // Activa is true only when EstadoOperativo equals "true", ignoring case.
                cuentaActual.Activa = Helper.safeGetPropertyAsString(saldos, "EstadoOperativo").equalsIgnoreCase("true");

                // Writes the updated account back at Statement's current index so other screens
                // see the new balances.
                Statement.getInstance().replaceCuentaAt(cuentaActual, Statement.getInstance().getIndex());

                TransferClabe clabe = new TransferClabe();
                clabe.delegate = delegate;
                delegate.attachController(clabe);
                break;
            case TRANSFERENCIA_ENTRE_MIS_CUENTAS:
            case TRANSFERENCIA_A_OTRAS_CUENTAS:
                // Transferencia entre mis cuentas
                // Trasferencia a otras cuentas
                valida = Helper.safeGetPropertyAsString(response, "Success");
                String userResponse = Helper.safeGetPropertyAsString(response, "UserResponse");
                if(valida.equalsIgnoreCase("1")){
                    Bundle args = new Bundle();
                    args.putString("monto", monto);
                    args.putString("origen", origen);
                    args.putString("destino", destino);
                    // The result screen always receives "0" as idClabe, whatever was sent.
                    args.putString("idClabe", "0");
                    args.putString("nombreDestino", nombreDestino);

                    TransferResultadoFragment transferResultado = new TransferResultadoFragment();

                    transferResultado.setArguments(args);

                    // getActivity() is used without a check, so the fragment must still be
                    // attached when the response arrives.
                    transferResultado.show(getActivity().getSupportFragmentManager(), "resultado");
                } else{
                    // Shows the server's UserResponse text as the error message.
                    Helper.makeTextSnackbar(getView(), userResponse, Snackbar.LENGTH_SHORT).show();

                    TransferClabe transferClabe = new TransferClabe();
                    transferClabe.delegate = delegate;
                    delegate.attachController(transferClabe);
                }

                break;
            case REALIZAR_DISPOSICION:
                valida = Helper.safeGetPropertyAsString(response, "Valida");
                String mensaje = Helper.safeGetPropertyAsString(response, "UserResponse");
                // Only a Valida of "true", in any case, counts as an approved disposition.
                if(valida.equalsIgnoreCase("true")){
                    Bundle args = new Bundle();
                    args.putString("monto", monto);
                    args.putString("origen", origen);
                    args.putString("destino", destino);
                    args.putString("idClabe", "0");
                    args.putString("nombreDestino", nombreDestino);

                    TransferResultadoFragment transferResultado = new TransferResultadoFragment();

                    transferResultado.setArguments(args);

                    transferResultado.show(getActivity().getSupportFragmentManager(), "resultado");
                } else {
                    // The dialog's button only closes it. The controller switch below runs right
                    // away rather than waiting for the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Aviso Transferencia")
                            .setMessage(mensaje)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                    TransferClabe transferClabe = new TransferClabe();
                    transferClabe.delegate = delegate;
                    delegate.attachController(transferClabe);
                }
                break;
        }
    }
}
