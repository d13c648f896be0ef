/*
 * Registers a new user from a form of personal, card and login fields. Pressing submit calls
 * sendSoapRequest, which reads every field and checks them in a fixed order. The first failed
 * check shows an alert and stops; if every check passes, the values go as named arguments to a
 * RegistrarUsuario SOAP task. The reply arrives in onSuccess, which shows a snackbar, saves the
 * email as the username in background preferences and opens a TransferActiveFragment dialog. The
 * birth date comes from a DatePickerFragment through chosenDate, which fills both the visible
 * field and dateToSend. The card field inserts hyphens while typing, and they are stripped before
 * sending.
 */
package com.brirolio.brirolioMovil.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brirolio.brirolioMovil.Fragments.DatePickerFragment;
import com.brirolio.brirolioMovil.Fragments.TransferActiveFragment;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.DateFragmentInterface;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class NuevoUsuarioActivity extends AppCompatActivity  implements ServiceInterface,DateFragmentInterface {

    /**
     * Formats only the date shown in the birth-date field, as "dd MMM yyyy" in Spanish (Mexico);
     * the server receives dateToSend instead.
     */
    private SimpleDateFormat dateFormatDestiny;
    /**
     * Created once in onCreate and shown by showDatePicker; its delegate is this activity, so the
     * picked date comes back through chosenDate.
     */
    private DatePickerFragment dateFragment;

    private Context context;
    private Spinner spinnerAnio, spinnerMes;
    private EditText tarjeta;

    private EditText nombre, apellidoPaterno, apellidoMaterno, fechaNacimiento,
                     rfc, telefono, celular, codigoPostal, eMail,eMailVerificar, contrasenia,
                     repetirContrasenia;
    private RadioButton hombre,mujer;
    private CheckBox acepto;

    /**
     * Server-format birth date written by chosenDate; it stays null until a date has been picked
     * there.
     */
    private String dateToSend;
    /**
     * Email captured in sendSoapRequest just before the request starts, and read back in onSuccess
     * to store it as the username.
     */
    private String usernameToStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nuevo_usuario_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Pads the toolbar's top by the status bar height, which getStatusBarHeight returns as 0
        // when the platform dimension is not found.
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);

        Calendar today = Calendar.getInstance();
        int anio = today.get(Calendar.YEAR);
        dateFormatDestiny = new SimpleDateFormat("dd MMM yyyy", new Locale("es","MX"));
        dateFragment = new DatePickerFragment();
        dateFragment.setDifAnio(-18);
        dateFragment.setDelegate(this);



        spinnerAnio = (Spinner)findViewById(R.id.nuevo_spinner_anio);
        spinnerMes = (Spinner)findViewById(R.id.nuevo_spinner_mes);
        tarjeta = (EditText)findViewById(R.id.nuevo_edit_tarjeta);
        tarjeta.addTextChangedListener(new TextWatcher() {
            // Carries the kind of the latest edit from onTextChanged to afterTextChanged, so a
            // deletion does not trigger hyphen insertion.
            private boolean backspace;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count of 0 means no characters were inserted, so the edit removed text;
                // treating it as backspace stops a just-deleted hyphen from being appended again.
                if (count == 0) {
                    backspace = true;
                }
                else {
                    backspace = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Appends a hyphen when an insertion brings the length to 4, 9 or 14; typing 16
                // digits yields "1234-5678-9012-3456", 19 characters, which is the exact length
                // sendSoapRequest demands.
                if ((s.length() == 4 || s.length() == 9 || s.length() == 14) && !backspace) {

                    String formattedCard = formatCardValue(s).toString();//Se le aplica el formato
                    // setText fires this watcher again, but the new length is 5, 10 or 15, so the
                    // condition fails and there is no recursion.
                    tarjeta.setText(formattedCard);
                    // setText leaves the cursor at the start, so it is moved to the end for typing
                    // to continue after the hyphen.
                    tarjeta.setSelection(tarjeta.getText().length());
                }

            }
        });

        nombre = (EditText)findViewById(R.id.nuevo_edit_nombre);
        apellidoPaterno = (EditText)findViewById(R.id.nuevo_edit_apellido_paterno);
        apellidoMaterno = (EditText)findViewById(R.id.nuevo_edit_apellido_materno);
        fechaNacimiento = (EditText)findViewById(R.id.nuevo_edit_fecha_nacimiento);
        rfc = (EditText)findViewById(R.id.nuevo_edit_rfc);
        telefono = (EditText)findViewById(R.id.nuevo_edit_telefono);
        celular = (EditText)findViewById(R.id.nuevo_edit_celular);
        codigoPostal = (EditText)findViewById(R.id.nuevo_edit_codigo_postal);
        eMail = (EditText)findViewById(R.id.nuevo_edit_email);
        eMailVerificar = (EditText)findViewById(R.id.nuevo_edit_email_verificar);
        eMailVerificar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Turns the verification field red while it differs from the email field; the
                // check runs only when this field changes, not when the first email is edited.
                if (!editable.toString().equals(eMail.getText().toString())) {
                    eMailVerificar.setTextColor(getResources().getColor(R.color.error_color));
                }
                else {
                    eMailVerificar.setTextColor(getResources().getColor(R.color.color_general));
                }
            }
        });

        contrasenia = (EditText)findViewById(R.id.nuevo_edit_contrasenia);
        repetirContrasenia = (EditText)findViewById(R.id.nuevo_edit_repetir_contrasenia);
        repetirContrasenia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same colouring rule for the password confirmation, again re-checked only when
                // the confirmation field itself changes.
                if (!editable.toString().equals(contrasenia.getText().toString())) {
                    repetirContrasenia.setTextColor(getResources().getColor(R.color.error_color));
                }
                else {
                    repetirContrasenia.setTextColor(getResources().getColor(R.color.color_general));
                }
            }
        });

        acepto = (CheckBox) findViewById(R.id.nuevo_check_acepto);

        hombre = (RadioButton) findViewById(R.id.nuevo_radio_masculino);
        mujer = (RadioButton) findViewById(R.id.nuevo_radio_femenino);

        final ArrayAdapter adapterAnio = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        final ArrayAdapter adapterMes = new ArrayAdapter(this,android.R.layout.simple_spinner_item);

        // Months are added as zero-padded strings "01" to "12", so the expiry built in
        // sendSoapRequest always has two month digits.
        for (int x=1; x<=12; x++){
            adapterMes.add(String.format("%02d",x));

        }

        // Two-digit expiry years run from the current year mod 100 through the ten after it.
        for (int y=anio%100; y<=anio%100 + 10; y++){
            adapterAnio.add(String.format("%02d",y));

        }


        // Compares the two email fields case-insensitively during creation; if they differ,
        // onCreate returns before the spinners, the submit button and the terms button are set up.
        if(!eMail.getText().toString().equalsIgnoreCase(eMailVerificar.getText().toString())){
            Helper.makeTextSnackbar(findViewById(R.id.nuevo_forma_submit_button), "Correos no coinciden", Snackbar.LENGTH_SHORT);
            return;
        }

    // Adapters are attached only after both have been filled.
    spinnerAnio.setAdapter(adapterAnio);
    spinnerMes.setAdapter(adapterMes);

    Button submitButton = (Button)findViewById(R.id.nuevo_forma_submit_button);
    submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submission goes through pushedSubmit, which only calls sendSoapRequest.
            pushedSubmit(v);
        }
    });

        Button terminos = (Button)findViewById(R.id.nueva_forma_terminos_button);
        terminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // presentTextDialog shows the bundled terms HTML page inside a WebView dialog.
                presentTextDialog("Términos y Condiciones", "terminos.txt");
            }
        });

    }

    /**
     * Called from onSuccess after a successful registration; hands the first name, paternal
     * surname, verified email and password to a TransferActiveFragment shown under the tag
     * "resultado".
     */
    public void modalAction(){

        Bundle arg = new Bundle();
        arg.putString("nombre", nombre.getText().toString());
        arg.putString("apellido", apellidoPaterno.getText().toString());
        arg.putString("email", eMailVerificar.getText().toString());
        arg.putString("pass", contrasenia.getText().toString());

        TransferActiveFragment modalAdd= new TransferActiveFragment();
        modalAdd.setArguments(arg);
        modalAdd.show(getSupportFragmentManager(),"resultado");

    }



    @Override
    public void onSuccess(SoapObject result, ServiceType serviceType) {

        Helper.printLog(this, result);

        if (result == null){
            Helper.makeTextSnackbar(findViewById(R.id.nuevo_forma_main_container), "Error de conexión",
                    Snackbar.LENGTH_LONG).show();
            return;
        }
        if(!"true".equalsIgnoreCase(result.getProperty("Success").toString())){
            String displayMsg = Helper.safeGetPropertyAsString(result, "UserResponse");
            Helper.makeTextSnackbar(findViewById(R.id.nuevo_forma_main_container), displayMsg,
                    Snackbar.LENGTH_LONG).show();
            return;
        }

        Helper.makeTextSnackbar(findViewById(R.id.nuevo_forma_main_container), "Usuario creado con éxito",
                Snackbar.LENGTH_LONG).show();
        // Stores usernameToStore, which sendSoapRequest set before starting the request.
        registerUserInBackground(this.context,this.usernameToStore);
        modalAction();

    }


    /**
     * Failed requests get no handling here, so the user sees no message.
     */
    @Override
    public void onFailure(Long requestId, ServiceType type){

    }

    /**
     * Strips every hyphen, turning "1234-5678-9012-3456" into 16 digits.
     */
    private String deformatCardValue(String card){
        String deformatted = card;

        deformatted = deformatted.replaceAll("-","");


        return deformatted;
    }

    /**
     * Changes the Editable in place and returns that same object; each append moves the length to
     * 5, 10 or 15, so at most one hyphen is added per call.
     */
    private Editable formatCardValue(Editable card) {
        //Se le pone el formato a la tarjeta ingresado
        if(card.length() == 4) {
            card.append('-');
        }

        if(card.length() == 9) {
            card.append('-');
        }

        if(card.length() == 14) {
            card.append('-');
        }
        return card;
    }

    /**
     * Uses a private preferences file named after LoginActivity's simple class name, so the stored
     * username lands in the store bearing that name.
     */
    private SharedPreferences getLoginPreferences(Context context) {
        return getSharedPreferences(LoginActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    // Guarda el nombre de usuario en las preferencias en segundo plano
    private void registerUserInBackground(final Context context, final String username) {
        // commit() blocks until the write finishes, and running it in doInBackground keeps that
        // wait off the main thread; the empty string returned is only logged in onPostExecute.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                Helper.printLog(this, "inside AsyncTask");
                String msg = "";

                SharedPreferences prefs = getLoginPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("username", username);
                editor.commit();

                return msg;
            }

            @Override
            protected void onPostExecute(Object msg) {
                Helper.printLog(this, (String)msg);
            }
        }.execute(null, null, null);

    }

    /**
     * matches() tests the whole string rather than a substring, so trailing text after a valid
     * email makes it fail.
     */
    private boolean matches(Pattern pattern, String text){
        return pattern.matcher(text).matches();
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported, so the order decides
     * which message the user sees. Length rules other than the card's exact 19 are lower bounds
     * only.
     */
    private void sendSoapRequest(){

        String passString = contrasenia.getText().toString();
        String vpassString = repetirContrasenia.getText().toString();
        String correoString = eMail.getText().toString();
        String vcorreoString = eMailVerificar.getText().toString();

        String tarjetaString = tarjeta.getText()!=null ? tarjeta.getText().toString() : "";
        String nombreString = nombre.getText().toString();
        String apellidoPString = apellidoPaterno.getText().toString();
        String apellidoMString = apellidoMaterno.getText().toString();
        String fechaNacString = fechaNacimiento.getText()!=null ? fechaNacimiento.getText().toString() : "";
        String rfcString =  rfc.getText()!=null ? rfc.getText().toString() : "";
        String telString = telefono.getText()!=null ? telefono.getText().toString() : "";
        String celularString = celular.getText()!=null ? celular.getText().toString() : "";
        String cpString = codigoPostal.getText()!=null ? codigoPostal.getText().toString() : "";
        String sexoString = "";

        // comprueba que la contraseña tenga al menos 8 caracteres, un número, una minúscula y una mayúscula
        Pattern pwdPattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,}$");

        Pattern emailPattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
        // The female option is checked first; if neither option is selected, sexoString stays ""
        // and a later check rejects it.
        if (mujer.isChecked()) {
            sexoString="Femenino";
            Log.e("genero","Femenino");
        }
        else if(hombre.isChecked()){
            sexoString="Masculino";
            Log.e("genero","Masculino");
        }
        else{
            sexoString="";
            Log.e("genero6","");
        }




         // Only the total length is checked: 16 digits plus the three watcher hyphens give 19, but
         // any 19 characters pass.
         if(tarjetaString.length()==0){
            this.showAlert("Aviso","Ingresa un número de tarjeta  ");
            return;


        }else if(tarjetaString.length()!=19){
             this.showAlert("Aviso","Tarjeta No valida ");
             return;

         }

        else if(nombreString.length()<=0){
            this.showAlert("Aviso","Ha dejado nombre vacío");
            return;

        }


        else if(apellidoPString.length() == 0){
            this.showAlert("Aviso","Ha dejado Apellido paterno vacío");
            return;

        }
        else if(apellidoMString.length() == 0){
            this.showAlert("Aviso","Ha dejado Apellido materno vacío");
            return;

        }


        else if(fechaNacString.length() == 0){
            this.showAlert("Aviso","Ha dejado Fecha de nacimiento  vacío");
            return;

        }





        else if(rfcString.length()==0){
            this.showAlert("Aviso","Ha dejado Rfc vacío  ");
            return;

        }else if(rfcString.length()<13){

            this.showAlert("Aviso","Rfc demasiado corto debe ser de 13 caracteres ");
            return;


        }
        else if(telString.length() < 8){
            this.showAlert("Aviso","Número no válido debe ser igual a 8 dígitos ");
            return;

        }

        else if(celularString.length() < 10){
            this.showAlert("Aviso","Numero de celular no valido debe ser igual a 10 digitos  ");
            return;

        }
        else if(cpString.length()< 5){
            this.showAlert("Aviso","El código postal es incorrecto debe ser igual a 5 digitos  ");
            return;

        }
        else if(sexoString==""){
            this.showAlert("Aviso","No haz seleccionado genero");
            return;

        }
        else if(correoString.length()==0){
            this.showAlert("Aviso","Haz dejado el mail vacío");
            return;

        }

        else if(!matches(emailPattern, correoString)){
            this.showAlert("Aviso","Correo inválido. Favor de proporcionar un correo válido");
            return;
        }


        else if(vcorreoString.length()==0){
            this.showAlert("Aviso","Haz dejado Verificación de mail vacío");
            return;

        }
        else if(passString.length()==0){
            this.showAlert("Aviso","Haz dejado la contraseña vacía");
            return;

        }
        else if(!matches(pwdPattern, passString)){
            this.showAlert("Aviso","La contraseña debe tener una longitud mínima de 8 caracteres y contener al menos una mayúscula y un dígito");
            return;

        }
        else if(vpassString.length()==0){
            this.showAlert("Aviso","Haz dejado la Verificacion contraseña vacía");
            return;

        }
        else if(!correoString.equals(vcorreoString)){
            this.showAlert("Aviso","Los correos no coinciden");
            return;

        }
        else if(!vpassString.equals(passString)){
            this.showAlert("Aviso","Las contraseñas no coinciden");
            Helper.makeTextSnackbar(findViewById(R.id.nuevo_forma_main_container),"Las contaseñas no coinciden", Snackbar.LENGTH_LONG).show();
            return;
        }


        else if(!acepto.isChecked()){
            this.showAlert("Aviso","Debe aceptar los términos");
            return;

        }

        // Reached only after every check above has passed.
        ServiceTask task = new ServiceTask("wsMobile/RegistrarUsuario", "RegistrarUsuario", "wsMobile",
                ServiceType.REGISTRAR_USUARIO, this, this, true);

        String auxNombreCompleto = nombre.getText().toString()+" "+apellidoPaterno.getText().toString()+" "+apellidoMaterno.getText().toString();
        // Expiry is month then two-digit year: month "03" and year "27" give "0327".
        String fechaExp = spinnerMes.getSelectedItem().toString()+ spinnerAnio.getSelectedItem().toString();
        String usuario = eMail.getText().toString();
        this.usernameToStore = usuario;
        // The birth date is sent as dateToSend rather than the displayed text, and the card number
        // is sent without its hyphens.
        task.execute(new Argument("nombreCompleto", auxNombreCompleto),
                     new Argument("RFC", rfc.getText().toString()),
                     new Argument("telefono", telefono.getText().toString()),
                     new Argument("sexo",sexoString),
                     new Argument("codigoPostal", codigoPostal.getText().toString()),
                     new Argument("usuario", eMail.getText().toString()),
                     new Argument("correoElectronico", eMail.getText().toString()),
                     new Argument("celular", celular.getText().toString()),
                     new Argument("fechaNacimiento", this.dateToSend),
                     new Argument("contrasenia", passString),
                     new Argument("numTarjeta", tarjeta.getText().toString().replace("-", "")),
                     new Argument("fechaExpiracion", fechaExp));
    }

    @Override
    public void chosenDate(int anio, int mes, int dia, String tag) {

                // mes is zero-based as in Calendar, hence +1: 1990, 4, 7 gives
                // "1990-05-07T00:00:00".
                dateToSend = String.format("%04d-%02d-%02dT00:00:00", anio, mes+1, dia);

                Calendar auxCal = GregorianCalendar.getInstance();
                // set() keeps the current time of day, but only the date part is shown through
                // dateFormatDestiny.
                auxCal.set(anio, mes, dia);

                Date auxCalDate = auxCal.getTime();
                String auxDateString = dateFormatDestiny.format(auxCalDate);

                fechaNacimiento.setText(auxDateString);

                Helper.printLog(this, dateToSend);

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; a zero id means it was not
        // found, and the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void presentTextDialog(String title, String filename){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Términos y Condiciones");

        WebView wv = new WebView(this);

        // Shows the terms from a bundled asset page.
        wv.loadUrl("file:///android_asset/terminosweb.html");

        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are opened inside this same WebView; returning true stops the system from
                // handling them elsewhere.
                view.loadUrl(url);
                return true;
            }
        });

        builder.setView(wv);

        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();


    }

    /**
     * Reads an asset as UTF-8, line by line, adding "\n" after each line; on IOException it
     * returns whatever was read so far, which is empty if opening failed.
     */
    private String readFile(String filename){
        StringBuilder sb= new StringBuilder();

        try {
            InputStream is = getAssets().open(filename);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));

            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public void pushedSubmit(View view){
        sendSoapRequest();

    }

    /**
     * Both buttons only close the dialog; no action depends on which one is pressed.
     */
    public void showAlert(String title,String msj){
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(msj)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })

            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Opens the birth-date picker under the tag "datePicker"; chosenDate receives that tag but
     * does not read it.
     */
    public void showDatePicker(View view){

        dateFragment.show(getSupportFragmentManager(), "datePicker");


    }


}
