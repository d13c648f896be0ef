/*
 * Sends a password-recovery request for an email address. onCreate sets up the toolbar and gives
 * the title, label and email field the "light" typeface from TypefaceProvider. It also wires the
 * button to recuperarContrasenia, which rejects an empty email with a snackbar and otherwise
 * starts a RecuperarContraseniaConDatos SOAP task. onSuccess ignores replies of other service
 * types and shows one of two snackbars depending on the Success property.
 */
package com.brirolio.brirolioMovil.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.serialization.SoapObject;

public class RecuperarContraseniaActivity extends AppCompatActivity implements ServiceInterface{
    private EditText editCorreo;
    private TypefaceProvider typefaceProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recuperar_contrasenia_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Pushes the toolbar below the status bar by its height, or 0 if that dimension is not
        // found.
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);


        typefaceProvider = TypefaceProvider.getInstance();

        TextView textViewTitulo = (TextView) findViewById(R.id.recuperar_contrasenia_titulo);
        textViewTitulo.setTypeface(typefaceProvider.getTypeface("light", this));

        TextView textViewCorreo = (TextView) findViewById(R.id.recuperar_contrasenia_boton_label);
        textViewCorreo.setTypeface(typefaceProvider.getTypeface("light", this));

        editCorreo = (EditText) findViewById(R.id.recuperar_contrasenia_destino_edit);
        editCorreo.setTypeface(typefaceProvider.getTypeface("light", this));

        Button botonRecuperar = (Button) findViewById(R.id.recuperar_contrasenia_boton);
        botonRecuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recuperarContrasenia();
            }
        });
    }

    public void recuperarContrasenia(){
        // Only emptiness is checked; any non-empty text, even spaces, is sent as the email.
        if(editCorreo.getText().toString().length() == 0){
            Helper.makeTextSnackbar(findViewById(R.id.recuperar_contrasenia_boton), "Por favor introduzca su correo." ,
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        ServiceTask task = new ServiceTask("wsMobile/RecuperarContraseniaConDatos", "RecuperarContraseniaConDatos", "wsMobile",
                ServiceType.RECUPERAR_CONTRASENIA_CON_DATOS, this, this, true);
        // Card number and expiry are sent as empty strings; only the email comes from the user,
        // along with a fixed host value.
        task.execute(new Argument("NumTarjeta", ""),
                     new Argument("FechaExpira", ""),
                     new Argument("CorreoElectronico", editCorreo.getText().toString()),
                    new Argument("host", "PORTAL.SERVICIO.EXAMPLE"));

    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onSuccess(SoapObject result, ServiceType type) {

        // Replies for any other service type are ignored.
        if (type != ServiceType.RECUPERAR_CONTRASENIA_CON_DATOS) {
            return;
        }
        // Any Success value other than "true" (case-insensitive) is reported as an unregistered
        // email.
        if(!Helper.safeGetPropertyAsString(result, "Success").equalsIgnoreCase("true")){
            Helper.makeTextSnackbar(findViewById(R.id.recuperar_contrasenia_boton), "Este correo no se encuentra registrado",
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        Helper.makeTextSnackbar(findViewById(R.id.recuperar_contrasenia_boton), "Se envio un correo para cambiar contraseña",
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Long requestId, ServiceType type) {

    }
}
