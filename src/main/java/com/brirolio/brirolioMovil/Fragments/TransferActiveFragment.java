/*
 * Shows a full-screen dialog that logs a user in with the credentials from its arguments, loads
 * the state of the first account's card, and lets a switch activate or block that card. onStart
 * starts the login. A successful LOGIN reply resets Statement, fills it from the reply and
 * requests the status of account index 0. That GET_SALDO_CUENTA_USUARIO reply updates the account
 * and sets the switch. Toggling the switch sends an ActivarTarjeta or BloquearTarjeta request for
 * index 0, and its reply writes Activa back into Statement. All replies arrive through the
 * ServiceInterface callbacks, which share the progress dialog field with the request methods.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.brirolio.brirolioMovil.Objects.AceptarEvent;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.IdServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import org.ksoap2.serialization.SoapObject;

public class TransferActiveFragment extends DialogFragment implements ServiceInterface
{
    /**
     * Statement singleton taken in onCreateView; the activate and block paths read and replace
     * accounts through it by index.
     */
    private Statement saldo;
    private TextView nombreBienvenida;
    /**
     * Copied from the arguments in onCreate; email and password are sent by login and stored in
     * Statement after a successful login.
     */
    private String nombre,apellido,password,email;
    private Button aceptarButton;
    /**
     * Progress dialog created by mostrarDialogo; each call replaces it with a new one, and
     * ocultarDialogo and onFailure dismiss whichever one is held here.
     */
    private Dialog dialog;
    private SwitchCompat switchActiva;
    /**
     * Kept so the listener can be detached and reattached while the switch is set from loaded
     * data.
     */
    private CompoundButton.OnCheckedChangeListener escuchaSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle with the keys nombre, apellido, pass and email; without a
        // bundle, getString is called on null and throws.
        Bundle args = getArguments();
        nombre = args.getString("nombre");
        apellido = args.getString("apellido");
        password = args.getString("pass");
        email = args.getString("email");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // This local dialog is the fragment's own window from onCreateDialog, not the progress
        // dialog kept in the field.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Runs on every start, so each time the fragment becomes visible again it logs in and
        // reloads the account again.
        login(email,password);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        // Builds an untitled, transparent, full-screen dialog whose empty RelativeLayout is
        // replaced by the view from onCreateView when DialogFragment attaches that view.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(params);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.resultado_active_fragment, container, false);
        nombreBienvenida = (TextView)view.findViewById(R.id.resultado_active_moneda_tv);

        saldo = Statement.getInstance();
        aceptarButton = (Button)view.findViewById(R.id.resultado_active_aceptar_button);

        aceptarButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the hosting activity, not just this dialog.
                getActivity().finish();
            }
        });

        //Switch
        switchActiva = (SwitchCompat)view.findViewById(R.id.switch_logIn);
        // The listener is cleared before the initial unchecked state is set, so that step cannot
        // send a block request.
        switchActiva.setOnCheckedChangeListener(null);
        switchActiva.setChecked(false);
        switchActiva.setOnCheckedChangeListener(escuchaSwitch = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Index 0 is always used, which is the same account loaded after login.
                changedSwitch(0,isChecked);
                if (isChecked)
                {
                    Log.e("Switch","true");
                }
                else
                {
                    Log.e("Switch","false");
                }

            }
        });


        // Throws if either name argument was missing, since toString is called on the values read
        // in onCreate.
        nombreBienvenida.setText(nombre.toString() + " " + apellido.toString());

        return view;
    }


    /**
     * Shows the progress dialog; the reply arrives in onSuccess as LOGIN, or in onFailure.
     */
    public void login(String email,String password)
    {
        mostrarDialogo();
        ServiceTask task = new ServiceTask("wsMobile/Login", "Login", "wsMobile",ServiceType.LOGIN,this,getActivity(),false);
        task.execute(new Argument("usuario",email), new Argument("contrasenia",password) );
    }

    public void consultarCuenta(String numCuenta, String tarjeta)
    {
        // Shows no progress dialog of its own; idUser comes from Statement, which the LOGIN branch
        // refills before calling this.
        ServiceTask task = new ServiceTask("wsMobile/ConsultaEstadoTarjeta", "ConsultaEstadoTarjeta", "wsMobile",ServiceType.GET_SALDO_CUENTA_USUARIO,this,getActivity(),false);
        task.execute(new Argument("cuenta",numCuenta),new Argument("idUser", Statement.getInstance().Id),new Argument("tarjeta", tarjeta));
    }

    /**
     * indice is an index into Statement, not an account number. It is passed to IdServiceTask as
     * well as used to read NumCuenta and NumTarjeta.
     */
    public void activarBloquearTarjeta(int indice, boolean activar)
    {
        mostrarDialogo();

        // When activar is true, ActivarTarjeta is sent, otherwise BloquearTarjeta; both send the
        // same account, user and card arguments, read from Statement at send time.
        if (activar)
        {
            IdServiceTask task = new IdServiceTask("wsMobile/ActivarTarjeta", "ActivarTarjeta", "wsMobile",ServiceType.ACTIVAR_CUENTA, this,super.getActivity(),true, indice);
            task.execute(new Argument("cuenta", saldo.getCuentaFromIndex(indice).NumCuenta),new Argument("idUser", Statement.getInstance().Id),new Argument("tarjeta",saldo.getCuentaFromIndex(indice).NumTarjeta));
        }
        else
        {

            IdServiceTask task = new IdServiceTask("wsMobile/BloquearTarjeta", "BloquearTarjeta", "wsMobile",ServiceType.BLOQUEAR_CUENTA, this,super.getActivity(),true, indice);
            task.execute(new Argument("cuenta", saldo.getCuentaFromIndex(indice).NumCuenta),new Argument("idUser", Statement.getInstance().Id),new Argument("tarjeta",saldo.getCuentaFromIndex(indice).NumTarjeta));
        }

    }

    /**
     * Entry point for the switch callback; passes its values on unchanged, so isChecked true means
     * activate and false means block.
     */
    public void changedSwitch(int indice, boolean isChecked)
    {
        activarBloquearTarjeta(indice,isChecked);
    }

    /**
     * Dismisses this dialog and posts an AceptarEvent with "Seleccion" on the default EventBus;
     * the Aceptar button finishes the activity instead.
     */
    public void clickAceptar()
    {
        this.dismiss();
        EventBus.getDefault().post(new AceptarEvent("Seleccion"));
    }

    @Override
    public void onFailure(Long errorCode, ServiceType service)
    {
        // Every failed service gets the same connection error, and the current progress dialog is
        // dismissed.
        Helper.makeTextSnackbar(this.getView().findViewById(R.id.login_btnLogin),"Error de conexión.",Snackbar.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void onSuccess(SoapObject result, ServiceType service)
    {
        // A null result is ignored entirely, so no branch runs and the progress dialog is not
        // dismissed here.
        if (result != null)
        {
            switch (service)
            {
                case LOGIN:
                    // LOGIN success requires the exact string "true", while the activate and block
                    // branches compare against "1" ignoring case.
                    if (result.getPropertyAsString("Success").equals("true"))
                    {

                        Helper.printLog(this,result);
                        // Statement is cleared before parseLogin fills it from UserBrirolio; then
                        // the credentials are stored and account index 0 is queried.
                        Statement.getInstance().reset();

                        SoapObject usuario = (SoapObject)result.getProperty("UserBrirolio");

                        Helper.parseLogin(usuario);

                        Statement.getInstance().Usuario=email;
                        Statement.getInstance().Contrasenia=password;

                        consultarCuenta(Statement.getInstance().getCuentaFromIndex(0).NumCuenta, Statement.getInstance().getCuentaFromIndex(0).NumTarjeta);
                        // The progress dialog is hidden as soon as the status request starts, so
                        // the status load runs without it.
                        ocultarDialogo();
                    }
                    else
                    {
                        Log.e("fallo", "fallo");
                        ocultarDialogo();
                    }
                    break;

                case ACTIVAR_CUENTA:

                    if (Helper.safeGetPropertyAsString(result,"Success").equalsIgnoreCase("1"))
                    {
                        // The reply's TarjetaId is used as the Statement index of the account to
                        // update; a missing or non-numeric value makes parseInt throw
                        // NumberFormatException.
                        int index = Integer.parseInt(Helper.safeGetPropertyAsString(result, "TarjetaId"));
                        Cuenta cuenta = saldo.getCuentaFromIndex(index);
                        cuenta.Activa = true;
                        saldo.replaceCuentaAt(cuenta,index);
                    }
                    else
                    {
                        Helper.makeTextSnackbar(getView(), "Error al activar cuenta", Snackbar.LENGTH_SHORT).show();
                    }
                    // Dismissed after both a success and a reported failure.
                    ocultarDialogo();
                    break;
                case BLOQUEAR_CUENTA:

                    if (Helper.safeGetPropertyAsString(result, "Success").equalsIgnoreCase("1"))
                    {
                        int index = Integer.parseInt(Helper.safeGetPropertyAsString(result, "TarjetaId"));
                        Cuenta cuenta = saldo.getCuentaFromIndex(index);
                        cuenta.Activa = false;
                        saldo.replaceCuentaAt(cuenta,index);
                    }
                    else
                    {
                        Helper.makeTextSnackbar(getView(), "Error al bloquear cuenta", Snackbar.LENGTH_SHORT).show();
                    }
                    ocultarDialogo();
                    break;

                case GET_SALDO_CUENTA_USUARIO:

                    Helper.printLog(this,"saldo cuenta usuario");
                    // Fills account index 0: DisponeCredito is read from the top level of the
                    // reply, and the remaining fields from its Saldos child.
                    Cuenta cuenta = Statement.getInstance().getCuentaFromIndex(0);
                    SoapObject saldos = Helper.safeGetPropertyAsSoapObject(result,"Saldos");
                    Helper.printLog(this,"Recibido "+saldos);
                    cuenta.DisponeCredito = Helper.safeGetPropertyAsString(result,"DisponeCredito");
                    cuenta.DiaCorte = Helper.safeGetPropertyAsString(saldos,"DiaCorte");
                    cuenta.PagoMinimo = Helper.safeGetPropertyAsString(saldos,"PagoMinimo");
                    cuenta.FechaLimitePago = Helper.safeGetPropertyAsString(saldos, "FechaLimitePago");
                    cuenta.LimiteCredito = Helper.safeGetPropertyAsString(saldos, "LimiteCredito");
                    cuenta.CreditoDisp = Helper.safeGetPropertyAsString(saldos, "CreditoDisp");
                    cuenta.SaldoActual = Helper.safeGetPropertyAsString(saldos, "Saldo");
                    // Only an EstadoOperativo of "true", in any letter case, marks the card
                    // active; any other value marks it blocked.
                    cuenta.Activa = Helper.safeGetPropertyAsString(saldos,"EstadoOperativo").equalsIgnoreCase("true") ? true:false;
                    // The listener is removed while the loaded state is shown, so showing it sends
                    // no activate or block request.
                    switchActiva.setOnCheckedChangeListener(null);
                    switchActiva.setChecked(cuenta.Activa);
                    switchActiva.setOnCheckedChangeListener(escuchaSwitch);
                    if (cuenta.Activa){
                        Log.e("Verdadero", cuenta.Activa.toString());
                    }
                    Log.e("Return2", cuenta.Activa.toString());

                    this.ocultarDialogo();
                    // Stores the updated account back at index 0 in Statement.
                    Statement.getInstance().replaceCuentaAt(cuenta,0);
                    break;
            }
        }
    }

    private void mostrarDialogo()
    {
        // Each call builds a new dialog with the progress_wheel layout that a touch outside cannot
        // close, shows it, and keeps it in the field.
        dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_wheel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void ocultarDialogo()
    {
        dialog.dismiss();
    }
}
