/*
 * Shows the user's profile from the Statement singleton. Only the birth date can be changed, and
 * the password too once a checkbox is ticked; the other fields are filled in but disabled. The
 * birth date is displayed as "dd MMM yyyy" in Spanish (Mexico), while dateToSend holds the text
 * sent to the service. That text comes from Statement or from chosenDate when the date picker
 * reports back. Submitting checks the passwords, shows a progress dialog and sends
 * ActualizarUsuario; on success it stores the password in Statement and logs in again. The LOGIN
 * reply reloads the user through Helper.parseLogin and closes the dialog.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.DateFragmentInterface;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * DateFragmentInterface receives the picked date through chosenDate, and ServiceInterface receives
 * both the update reply and the login reply that follows it.
 */
public class ActualizarUsuarioFragment extends Fragment implements DateFragmentInterface, ServiceInterface {

    private Statement statement;
    private EditText nombre, codigoPostal, fechaEdit, rfc, telefono, celular, email, contrasenia, repetirContrasenia;
    private RadioButton hombreRadio, mujerRadio;
    private RelativeLayout containerContrasenia, containerRepetir;
    private CheckBox cambiarContrasenia;
    /**
     * dateFormatOrigin parses the stored yyyy-MM-dd date; dateFormatDestiny formats it for
     * display.
     */
    private SimpleDateFormat dateFormatOrigin, dateFormatDestiny;
    /**
     * Starts as the stored birth date and changes only when a date is picked, so the displayed
     * text is never what gets sent.
     */
    private String dateToSend;
    private DatePickerFragment dateFragment;
    /**
     * Mirrors the checkbox for the field styling; sendSoapRequest reads the checkbox itself rather
     * than this flag.
     */
    private boolean enabledPass;
    private Context context;
    /**
     * Set by mostrarDialogo; the reply branches dismiss it, so it must have been shown before any
     * reply arrives.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after the view exists: the root view takes focus so that it receives key events, and
     * BACK is consumed and replaced by a switch to MasFragment, which requires the host to be
     * MainActivity; other keys pass through.
     */
    @Override
    public void onResume(){
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // A back press sends both a down and an up event, so checking ACTION_UP navigates
                // once per press.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    ((MainActivity)getActivity()).requestFragmentChange(new MasFragment());
                    return true;
                }
                return false;
            }
        } );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actualizar_usuario_layout, container, false);
        context = getActivity();
        //Inicializa el fragmento de calendario y se declara este objeto como su delegado:
        dateFragment = new DatePickerFragment();
        dateFragment.setDelegate(this);

        dateFormatOrigin= new SimpleDateFormat("yyyy-MM-dd");
        // The es-MX locale gives Spanish month names in the displayed date.
        dateFormatDestiny = new SimpleDateFormat("dd MMM yyyy", new Locale("es", "MX"));
        statement = Statement.getInstance();

        containerContrasenia = (RelativeLayout)view.findViewById(R.id.actualizar_contrasenia_container);
        containerRepetir = (RelativeLayout)view.findViewById(R.id.actualizar_contrasenia_repetir_container);
        nombre = (EditText)view.findViewById(R.id.actualizar_edit_nombre);
        codigoPostal = (EditText)view.findViewById(R.id.actualizar_edit_codigo_postal);
        fechaEdit = (EditText)view.findViewById(R.id.actualizar_edit_fecha_nacimiento);
        fechaEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { showDatePicker(v); }
        });
        rfc = (EditText)view.findViewById(R.id.actualizar_edit_rfc);
        telefono = (EditText)view.findViewById(R.id.actualizar_edit_telefono);
        celular = (EditText)view.findViewById(R.id.actualizar_edit_celular);
        email = (EditText)view.findViewById(R.id.actualizar_edit_email);
        contrasenia = (EditText)view.findViewById(R.id.actualizar_edit_contrasenia);
        repetirContrasenia = (EditText)view.findViewById(R.id.actualizar_edit_contrasenia_repetir);
        hombreRadio = (RadioButton)view.findViewById(R.id.actualizar_radio_masculino);
        mujerRadio = (RadioButton)view.findViewById(R.id.actualizar_radio_femenino);
        cambiarContrasenia = (CheckBox)view.findViewById(R.id.actualizar_check_cambiar);
        cambiarContrasenia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox check = (CheckBox)view;
                enabledPass = check.isChecked();
                updatePassFields(enabledPass);
            }
        });

        //Se llena el campo de fecha con formato para desplegar al usuario
        dateToSend = statement.FechaNacimiento;
        String date = dateToSend;
        // If parsing fails, the stored text is shown unchanged; a value such as 1990-05-01 is
        // shown as 01, the Spanish short name for May, and 1990.
        try{
            Date date1 = dateFormatOrigin.parse(dateToSend);
            date = dateFormatDestiny.format(date1);
        } catch (Exception e){

        }
        //Se asignan  los valores recuperados del statement
        nombre.setText(statement.Nombre);
        nombre.setEnabled(false);

        codigoPostal.setText(statement.CodigoPostal);
        codigoPostal.setEnabled(false);

        fechaEdit.setText(date);

        rfc.setText(statement.RFC);
        rfc.setEnabled(false);

        telefono.setText(statement.Telefono);
        telefono.setEnabled(false);

        celular.setText(statement.Celular);
        celular.setEnabled(false);

        email.setText(statement.Email);
        email.setEnabled(false);

        // Only "masculino", ignoring case, checks the male radio; any other value checks the
        // female one, so exactly one radio is set.
        hombreRadio.setChecked(statement.Genero.equalsIgnoreCase("masculino"));
        hombreRadio.setEnabled(false);
        mujerRadio.setChecked(!hombreRadio.isChecked());
        mujerRadio.setEnabled(false);

        // Password change starts off, and the password fields are locked below.
        enabledPass = false;
        cambiarContrasenia.setChecked(false);

        Button actualizar = (Button)view.findViewById(R.id.actualizar_usuario_button);
        actualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushedSubmit(view);
            }
        });

        // Runs after the values are set, so the password fields open locked.
        disablePassFields();

        return view;
    }

    /**
     * Applies the locked look to both password rows, with a container colour and grey text, and
     * stops editing.
     */
    private void disablePassFields(){
        containerContrasenia.setBackgroundColor(0xe1e1e1);
        containerRepetir.setBackgroundColor(0xe1e1e1);
        contrasenia.setEnabled(false);
        repetirContrasenia.setEnabled(false);
        contrasenia.setTextColor(Color.parseColor("#888888"));
        repetirContrasenia.setTextColor(Color.parseColor("#888888"));
    }

    private void enablePassFields(){
        // 0x4cffffff is white at alpha 0x4c, a translucent background for the editable state.
        containerContrasenia.setBackgroundColor(0x4cffffff);
        containerRepetir.setBackgroundColor(0x4cffffff);
        contrasenia.setEnabled(true);
        repetirContrasenia.setEnabled(true);
        contrasenia.setTextColor(getActivity().getResources().getColor(R.color.color_general));
        repetirContrasenia.setTextColor(getActivity().getResources().getColor(R.color.color_general));
    }

    /**
     * The task is created first but runs only after the checks pass; each failed check returns
     * with a snackbar before any dialog is shown.
     */
    private void sendSoapRequest(){
        ServiceTask task = new ServiceTask("wsMobile/ActualizarUsuario", "ActualizarUsuario",
                "wsMobile", ServiceType.ACTUALIZAR_USUARIO, this, getActivity(), true);

        String pass = contrasenia.getText().toString();
        String passRepeat = repetirContrasenia.getText().toString();
        // Matching is checked only when changing the password; with the box unticked, text in
        // these fields is ignored.
        if (cambiarContrasenia.isChecked() && !pass.equals(passRepeat)){
            Helper.makeTextSnackbar(getView(), "Las contraseñas no coinciden", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The radios are set as complements, so gender falls back to "Masculino" whenever the
        // female radio is unchecked.
        String gender;
        if (mujerRadio.isChecked())
            gender = "Femenino";
        else
            gender = "Masculino";

        Helper.printLog(this, mujerRadio.isChecked());
        Helper.printLog(this, gender);

        // Without a password change, an empty contrasenia argument is sent.
        String contra = "";
        if (cambiarContrasenia.isChecked())
            contra = pass;

        // Two empty fields match and pass the check above; this check stops them because the
        // password length is zero.
        if (cambiarContrasenia.isChecked() && (contra.length() == 0 || gender.length() == 0)){
            Helper.makeTextSnackbar(getView(), "Favor de llenar los campos de contraseña y verificar contraseña",
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The dialog appears only after validation, so the early returns leave none open.
        mostrarDialogo();
        Argument celUser = new Argument("celular", celular.getText().toString());
        Argument emailUser = new Argument("correo", email.getText().toString());
        Argument cp = new Argument("codigoPostal", codigoPostal.getText().toString());
        // Sends dateToSend, not the displayed text, so the service gets the yyyy-MM-dd form.
        Argument fecha = new Argument("fechaNacimiento", dateToSend);
        Argument id = new Argument("id", Statement.getInstance().Id);
        Argument tel = new Argument("telefono", telefono.getText().toString());
        Argument nombreUser = new Argument("nombreCompleto", nombre.getText().toString());
        Argument rfcUser = new Argument("RFC", rfc.getText().toString());
        Argument sexo = new Argument("sexo", gender);
        Argument passUser = new Argument("contrasenia", contra);
        task.execute(celUser, emailUser, cp, fecha, id, tel, nombreUser, rfcUser, sexo, passUser);
    }

    /**
     * Each call creates and shows a new transparent progress dialog and overwrites the dialog
     * field.
     */
    public void mostrarDialogo(){
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_wheel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void pushedSubmit(View view){
        Helper.printLog(this, "click");
        sendSoapRequest();
    }

    /**
     * The picked date comes back through chosenDate, because onCreateView set this fragment as the
     * picker's delegate.
     */
    public void showDatePicker(View view){
        dateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public void updatePassFields(boolean enabled){
        if(enabled)
            enablePassFields();
        else
            disablePassFields();
    }

    /**
     * DatePicker months are zero-based, hence month+1 in the sent text; dateToSend also gains a
     * time suffix that the stored format lacks.
     */
    @Override
    public void chosenDate(int year, int month, int day, String destinyId) {
        // Picking 5 March 1990 arrives as month 2 and gives "1990-03-05T00:00:00".
        dateToSend = String.format("%04d-%02d-%02dT00:00:00", year, month+1, day);

        // The calendar keeps the current time of day, but only the date part is formatted for
        // display.
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(year, month, day);
        Date d = cal.getTime();

        String newDate = dateFormatDestiny.format(d);
        fechaEdit.setText(newDate);
        Helper.printLog(this, dateToSend);
    }

    @Override
    public void onSuccess(SoapObject result, ServiceType type) {
        // A null reply is treated as a connection error for either request type.
        if (result == null){
            Helper.makeTextSnackbar(getView(), "Error de conexión", Snackbar.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        // Second step of a save: this reply arrives after the re-login started by the
        // ACTUALIZAR_USUARIO branch, and its Success must read "true".
        if (type == ServiceType.LOGIN) {
            Helper.printLog(this, "reached on success login");
            String success = Helper.safeGetPropertyAsString(result, "Success");
            if (!"true".equalsIgnoreCase(success)){
                Helper.makeTextSnackbar(getView(), "Error con login.", Snackbar.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
            // Rebuilds the stored user from UserBrirolio, so Statement reflects the saved profile.
            Helper.parseLogin(Helper.safeGetPropertyAsSoapObject(result, "UserBrirolio"));
            dialog.dismiss();
            Helper.makeTextSnackbar(getView(), "Usuario actualizado con éxito.", Snackbar.LENGTH_SHORT).show();
        }
        // On failure, the service's UserResponse text is shown to the user as the snackbar
        // message.
        if (type == ServiceType.ACTUALIZAR_USUARIO){
            Helper.printLog(this, "reached on success actualizar usuario");
            String success = Helper.safeGetPropertyAsString(result, "Success");
            if (!"true".equalsIgnoreCase(success)){
                Helper.makeTextSnackbar(getView(),
                        Helper.safeGetPropertyAsString(result, "UserResponse"),
                        Snackbar.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }

            // Se actualizó de forma exitosa, se vuelve loguear
            Helper.printLog(this, result);
            // The new password is stored only when the checkbox is ticked; otherwise the current
            // one is kept, so the re-login uses valid credentials.
            Statement.getInstance().Contrasenia = cambiarContrasenia.isChecked() ?
                    contrasenia.getText().toString() : Statement.getInstance().Contrasenia;
            // The dialog stays open through this login call and is dismissed in the LOGIN branch.
            ServiceTask task = new ServiceTask("wsMobile/Login", "Login", "wsMobile",
                    ServiceType.LOGIN, this, getActivity(), false);
            task.execute(new Argument("usuario", Statement.getInstance().Usuario),
                    new Argument("contrasenia", Statement.getInstance().Contrasenia));
        }
    }

    @Override
    public void onFailure(Long id, ServiceType type) {

    }
}
