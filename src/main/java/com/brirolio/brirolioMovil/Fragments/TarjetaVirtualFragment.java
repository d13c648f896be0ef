/*
 * Shows instructions for using the virtual card and, when the button is pressed, logs the stored
 * user in again, loads the first account's balance and then hands over to MisTarjetasFragment. The
 * flow is continuar, then login, then executeLoginService, then the LOGIN branch of onSuccess. If
 * there is at least one account, consultarCuenta follows, then the GET_SALDO_CUENTA_USUARIO
 * branch, then pushMisTarjetasFragment. For the AON app type a secure-id call runs before the
 * login request. All steps share the Statement singleton and the one progressDialog. Every path
 * ends by dismissing that dialog, except a reply with an unhandled service type.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.BrirolioApiInterface;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Implementing ServiceInterface lets both ServiceTask requests report back to the same onSuccess
 * and onFailure, which tell them apart by serviceType.
 */
public class TarjetaVirtualFragment extends Fragment implements ServiceInterface {

    //Interfaces
    private TypefaceProvider typefaceProvider;

    //UI Objects
    private Dialog progressDialog;
    /**
     * Set in onAttach from the host activity and used only when the fragment is swapped.
     */
    private FragmentComm fragmentComm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        // The dialog is built once per fragment creation and reused by every press of the button.
        progressDialog = Helper.makeWaitingDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tarjeta_virtual_layout,
                container, false);

        Button boton = (Button)rootView.findViewById(R.id.tarjeta_virtual_boton);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continuar();
            }
        });
        SpannableString content = new SpannableString("A partir de este momento puedes empezar a usar tu Tarjeta Aon\u00ae Uber\u00ae Virtual para poder realizar la compra de tu seguro.");
        // The bold span covers the half-open range from character 57 up to 76 of the literal
        // above, and the next span works the same way. If the text changes, the offsets must be
        // counted again or the wrong words turn bold.
        content.setSpan(new StyleSpan(Typeface.BOLD), 57, 76, 0);
        SpannableString content2 = new SpannableString("Ent\u00e9rate como en el bot\u00f3n de \"Abonar\" en la pantalla de inicio.");
        content2.setSpan(new StyleSpan(Typeface.BOLD), 28, 37, 0);

        TextView text = (TextView)rootView.findViewById(R.id.tarjeta_virtual_tv_instrucciones);
        text.setText(content);
        TextView text2 =  (TextView)rootView.findViewById(R.id.tarjeta_virtual_tv_instrucciones2);
        text2.setText(content2);

        return  rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement FragmentComm.
        fragmentComm = (FragmentComm)activity;
    }

    public void continuar()
    {
        // The dialog stays open across the whole login chain and is dismissed only by
        // pushMisTarjetasFragment, ocultarDialogo or the failure paths.
        progressDialog.show();
        // The credentials are read from the Statement singleton, so an earlier login must have
        // stored them.
        login(Statement.getInstance().Usuario, Statement.getInstance().Contrasenia);
    }

    /**
     * Both success paths end here: the one with no accounts and the one after the balance is
     * loaded.
     */
    public void pushMisTarjetasFragment() {
        progressDialog.dismiss();
        MisTarjetasFragment misTarjetasFragment = new MisTarjetasFragment();
        fragmentComm.requestFragmentChange(misTarjetasFragment);
    }

    //Login
    public void login(String usuario, String contrasenia) {
        // Only the AON build makes the secure-id call first. Other builds go straight to the login
        // request.
        if (Constants.appType == Constants.APPTYPE.AON) {
            //Verificar con servicio de tus datos y luego hacer el login
            BrirolioApiInterface.Login(usuario, contrasenia, new ServiceInterface() {
                @Override
                public void onSuccess(SoapObject result, ServiceType serviceType) {
                    Helper.printLog(result, "das cloren answer");
                    Helper.printLog(this,"reached das cloren");
                    try {
                        // The reply holds a JSON string in the property "JSONObject", and its
                        // "Resultado" field is stored as the secure id.
                        JSONObject resultObj = new JSONObject(Helper.safeGetPropertyAsString(result, "JSONObject"));
                        Statement stmt = Statement.getInstance();
                        stmt.setSecureId(resultObj.getString("Resultado"));
                        Helper.printLog(this,"Secure Id: "+ stmt.SecureId);
                    } catch (Exception e) {
                        // A parse failure only shows a message. Control still falls through to
                        // executeLoginService, so the login request runs and the dialog stays
                        // open.
                        mostrarSnackbar("Error en respuesta. Por favor intente m\u00e1s tarde.");
                    }

                    executeLoginService(usuario, contrasenia);
                }

                @Override
                public void onFailure(Long result, ServiceType serviceType) {
                    Helper.printLog(this,"cool beans");
                    // A message appears only for a null result or code -2. Any other failure code
                    // closes the dialog without a message.
                    if (result == null) {
                        mostrarSnackbar("El usuario o contrase\u00f1a son incorrectos");
                    } else if (result.longValue() == -2L) {
                        mostrarSnackbar("El usuario o contrase\u00f1a son incorrectos");
                    }
                    ocultarDialogo();
                }
            });
        } else {
            executeLoginService(usuario, contrasenia);
        }
    }

    public void ocultarDialogo()
    {
        progressDialog.dismiss();
    }

    public void executeLoginService(String usuario, String contrasenia) {
        // This fragment is passed as the callback, so the reply arrives in onSuccess tagged
        // ServiceType.LOGIN.
        ServiceTask serviceTask = new ServiceTask(
                "wsMobile/Login", "Login",
                "wsMobile", ServiceType.LOGIN, this,
                this.getActivity(), false);
        serviceTask.execute(new Argument("usuario", usuario), new Argument(
                "contrasenia", contrasenia));
    }

    //Responses Implanetation
    private void mostrarSnackbar(String alert)
    {
        Helper.makeTextSnackbar(getView(),alert,Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(SoapObject result, ServiceType serviceType) {
        // A null reply is treated as a connection error for either service type, and it closes the
        // dialog.
        if (result == null) {
            Helper.makeTextSnackbar(getView(),"Error de conexi\u00f3n.", Snackbar.LENGTH_SHORT).show();
            progressDialog.dismiss();
        } else {
            switch (serviceType) {
                case LOGIN:
                    String success = result.getPropertyAsString("Success");
                    // The Success property must be exactly the string "true". Any other value
                    // counts as bad credentials.
                    if (success.equals("true")) {
                        Helper.printLog(this, result);

                        // parseLogin resets Statement before the new user data is parsed, keeping
                        // the password the reply does not carry.
                        SoapObject userData = (SoapObject) result
                                .getProperty("UserBrirolio");
                        Helper.parseLogin(userData);
                        // With no accounts there is nothing to query, so the balance call is
                        // skipped.
                        if (Statement.getInstance().getNumeroDeCuentas() == 0) {
                            pushMisTarjetasFragment();
                        } else {
                            // Only the first account is queried, and the balance branch below
                            // writes back to that same index 0.
                            Cuenta cuenta = Statement.getInstance().getCuentaFromIndex(0);
                            consultarCuenta(cuenta.NumCuenta);
                        }
                    } else {
                        Helper.makeTextSnackbar(getView(), "Por favor verifique sus datos de acceso.",Snackbar.LENGTH_SHORT).show();
                        ocultarDialogo();
                    }
                    break;
                case GET_SALDO_CUENTA_USUARIO:
                    Helper.printLog(this, "saldo cuenta usuario");
                    Cuenta current = Statement.getInstance().getCuentaFromIndex(0);
                    SoapObject saldos = Helper.safeGetPropertyAsSoapObject(result, "Saldos");
                    Helper.printLog(this, "Recibido " + saldos);
                    // DisponeCredito is read from the top level of the reply, while the other
                    // fields come from its "Saldos" child.
                    current.DisponeCredito = Helper.safeGetPropertyAsString(result, "DisponeCredito");
                    current.DiaCorte = Helper.safeGetPropertyAsString(saldos, "DiaCorte");
                    current.PagoMinimo = Helper.safeGetPropertyAsString(saldos, "PagoMinimo");
                    current.FechaLimitePago = Helper.safeGetPropertyAsString(saldos, "FechaLimitePago");
                    current.LimiteCredito = Helper.safeGetPropertyAsString(saldos, "LimiteCredito");
                    current.CreditoDisp = Helper.safeGetPropertyAsString(saldos, "CreditoDisp");
                    current.SaldoActual = Helper.safeGetPropertyAsString(saldos, "Saldo");
                    // Activa is true only when EstadoOperativo equals "true", ignoring case. For
                    // example, "TRUE" gives true and "1" gives false.
                    current.Activa = Helper.safeGetPropertyAsString(saldos,  "EstadoOperativo").equalsIgnoreCase("true");
                    Log.e("Return", current.Activa.toString());
                    // The updated account is written back into slot 0 so later screens read the
                    // new balance.
                    Statement.getInstance().replaceCuentaAt(current, 0);
                    pushMisTarjetasFragment();
                    break;
                // Any other service type is ignored, and the dialog stays open.
                default:

                    break;
            }
        }
    }

    @Override
    public void onFailure(Long result, ServiceType serviceType) {
        // Any failure from either request ends up here, so the same connection message is shown
        // for both.
        Helper.makeTextSnackbar(getView(),"Error de conexi\u00f3n.",Snackbar.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    //Metodos Generales

    public void consultarCuenta(String cuenta) {
        // IdUser comes from Statement.Id, which the LOGIN branch filled through Helper.parseLogin
        // just before this call.
        ServiceTask serviceTask = new ServiceTask(
                "wsMobile/GetSaldoCuentaUsuario",
                "GetSaldoCuentaUsuario", "wsMobile",
                ServiceType.GET_SALDO_CUENTA_USUARIO, this, this.getActivity(), false);
        serviceTask.execute(
                new Argument("NumCuenta", cuenta),
                new Argument("IdUser", Statement.getInstance().Id));
    }
}
