package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Activities.NuevoUsuarioActivity;
import com.brirolio.brirolioMovil.Fragments.AgregarClabeFragment;
import com.brirolio.brirolioMovil.Fragments.CambiarNipFragment;
import com.brirolio.brirolioMovil.Fragments.EditarClabeFragment;
import com.brirolio.brirolioMovil.Fragments.ListaClabesFragment;
import com.brirolio.brirolioMovil.Fragments.ListaNipFragment;
import com.brirolio.brirolioMovil.Fragments.SegurosMisFragment;
import com.brirolio.brirolioMovil.Objects.Statement;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import servidor.OperacionesClabes;
import servidor.OperacionesSeguros;

/**
 * Screens this build opens from nowhere: registration (NuevoUsuarioActivity + TransferActiveFragment),
 * the NIP change and the CLABE list, add and delete.
 */
public class RegistroNipClabesTest extends PruebaBase {

    private static final String MARIANA = "mariana.lopez@example.com";
    private Activity actividad;

    private void escribir(int id, String texto) {
        ((EditText) actividad.findViewById(id)).setText(texto);
    }

    private void clic(int id) {
        actividad.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbar() throws Exception {
        esperar(() -> actividad.findViewById(R.id.snackbar_text) != null);
        return ((TextView) actividad.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private Fragment actual() {
        return ((MainActivity) actividad).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Logs in as Mariana and opens the fragment as MainActivity does. */
    private void abrir(Fragment fragmento) throws Exception {
        MainActivity main = iniciarSesion(MARIANA, "Brirolio2026");
        actividad = main;
        main.requestFragmentChange(fragmento);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tocarFila(int idLista, int n, int i) throws Exception {
        esperar(() -> ((ListView) actividad.findViewById(idLista)).getAdapter().getCount() == n);
        ListView lista = actividad.findViewById(idLista);
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the registration form as a user would: the card typed digit by digit, the birth date from the picker. */
    private void llenarRegistro(String tarjeta, String correoVerificar) {
        actividad = Robolectric.buildActivity(NuevoUsuarioActivity.class).setup().get();
        EditText campoTarjeta = actividad.findViewById(R.id.nuevo_edit_tarjeta);
        for (char c : tarjeta.toCharArray()) {
            campoTarjeta.append(String.valueOf(c));
        }
        ((Spinner) actividad.findViewById(R.id.nuevo_spinner_mes)).setSelection(11, false); // "12"
        // the year spinner keeps its first entry, the current YY: "26" in 2026, as the data card expires 12/26
        escribir(R.id.nuevo_edit_nombre, "Patricia");
        escribir(R.id.nuevo_edit_apellido_paterno, "Navarro");
        escribir(R.id.nuevo_edit_apellido_materno, "Ruiz");
        clic(R.id.nuevo_edit_fecha_nacimiento);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        escribir(R.id.nuevo_edit_rfc, "NARP900520KL3");
        escribir(R.id.nuevo_edit_telefono, "5554321098");
        escribir(R.id.nuevo_edit_celular, "5587654321");
        escribir(R.id.nuevo_edit_codigo_postal, "06700");
        clic(R.id.nuevo_radio_femenino);
        escribir(R.id.nuevo_edit_email, "patricia.navarro@example.com");
        escribir(R.id.nuevo_edit_email_verificar, correoVerificar);
        escribir(R.id.nuevo_edit_contrasenia, "Navarro2026");
        escribir(R.id.nuevo_edit_repetir_contrasenia, "Navarro2026");
        clic(R.id.nuevo_check_acepto);
        clic(R.id.nuevo_forma_submit_button);
    }

    @Test
    public void registroCreaElUsuarioQueEntraYActivaYBloqueaSuTarjeta() throws Exception {
        llenarRegistro("5256780055512340", "patricia.navarro@example.com");
        assertEquals("Usuario creado con éxito", snackbar());
        DialogFragment modal = (DialogFragment) ((NuevoUsuarioActivity) actividad).getSupportFragmentManager().findFragmentByTag("resultado");
        esperar(() -> Statement.getInstance().countCuentas() == 1 && "10000.00".equals(Statement.getInstance().getCuentaFromIndex(0).CreditoDisp));
        assertEquals("Patricia Navarro", ((TextView) modal.getView().findViewById(R.id.resultado_active_moneda_tv)).getText().toString());
        assertEquals("1005 1990-05-20T00:00:00 Femenino 1226", Statement.getInstance().Id + " "
                + servidor.usuarioPorId("1005").getString("FechaDeNacimiento") + " " + servidor.usuarioPorId("1005").getString("Sexo")
                + " " + servidor.cuentaPorNumero("4500112233").getString("FechaExpiracion"));
        JSONObject cuenta = servidor.cuentaDeUsuario("1005", "4500112233");
        View interruptor = modal.getView().findViewById(R.id.switch_logIn);
        interruptor.performClick();
        esperar(() -> Statement.getInstance().getCuentaFromIndex(0).Activa);
        assertTrue(cuenta.getBoolean("Activa"));
        interruptor.performClick();
        esperar(() -> !Statement.getInstance().getCuentaFromIndex(0).Activa);
        assertFalse(cuenta.getBoolean("Activa"));
        assertEquals(Arrays.asList("RegistrarUsuario", "Login", "ConsultaEstadoTarjeta", "ActivarTarjeta", "BloquearTarjeta"),
                servidor.llamadas());
        modal.getView().findViewById(R.id.resultado_active_aceptar_button).performClick();
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void registroConTarjetaYaRegistradaMuestraElMensajeDelServidor() throws Exception {
        llenarRegistro("5256780012345671", "patricia.navarro@example.com");
        assertEquals("La tarjeta ya está registrada.", snackbar());
        assertNull(((NuevoUsuarioActivity) actividad).getSupportFragmentManager().findFragmentByTag("resultado"));
        assertNull(servidor.usuarioPorUsuario("patricia.navarro@example.com"));
    }

    @Test
    public void registroConCorreosDistintosAvisaSinLlamar() throws Exception {
        llenarRegistro("5256780055512340", "patricia.navarro@example.org");
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals("Los correos no coinciden", ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        assertTrue(servidor.llamadas().isEmpty());
    }

    /** Opens the NIP list, picks the debit card (second row) and sends the CVC and the new NIP. */
    private void cambiarNip(String cvc) throws Exception {
        abrir(new ListaNipFragment());
        tocarFila(R.id.lista_nip_lista, 2, 1);
        assertTrue(actual() instanceof CambiarNipFragment);
        assertEquals("5256780098765438", ((TextView) actividad.findViewById(R.id.cambiar_nip_text_number)).getText().toString());
        escribir(R.id.cambiar_nip_cvc_edit, cvc);
        escribir(R.id.cambiar_nip_nip_edit, "2468");
        clic(R.id.cambiar_nip_button);
    }

    @Test
    public void cambiarNipGuardaElNuevoNip() throws Exception {
        cambiarNip("285");
        assertEquals("NIP cambiado con éxito", snackbar());
        assertEquals("2468", servidor.cuentaPorNumero("4100567805").getString("NIP"));
    }

    @Test
    public void cambiarNipConCvcErroneoMuestraElMensajeDelServidor() throws Exception {
        cambiarNip("999");
        assertEquals("Los datos de la tarjeta no coinciden.", snackbar());
        assertEquals("9034", servidor.cuentaPorNumero("4100567805").getString("NIP"));
    }

    /** Opens the CLABE list, presses add and sends the alias and CLABE. */
    private void agregarClabe(String clabe) throws Exception {
        abrir(new ListaClabesFragment());
        esperar(() -> ((ListView) actividad.findViewById(R.id.lista_clabes_lista)).getAdapter().getCount() == 2);
        clic(R.id.lista_clabes_agregar_boton);
        assertTrue(actual() instanceof AgregarClabeFragment);
        escribir(R.id.agregar_clabe_alias_edit, "Colegiatura");
        escribir(R.id.agregar_clabe_clabe_edit, clabe);
        clic(R.id.agregar_clabe_button);
    }

    @Test
    public void agregarClabeRegresaALaListaConLaNueva() throws Exception {
        agregarClabe("014180655012345678");
        assertEquals("CLABE Agregada", snackbar());
        assertTrue(actual() instanceof ListaClabesFragment);
        esperar(() -> ((ListView) actividad.findViewById(R.id.lista_clabes_lista)).getAdapter().getCount() == 3);
        ListView lista = actividad.findViewById(R.id.lista_clabes_lista);
        View fila = lista.getAdapter().getView(2, null, lista);
        assertEquals("014180655012345678 Santander", ((TextView) fila.findViewById(R.id.clabe_row_text_clabe)).getText()
                + " " + ((TextView) fila.findViewById(R.id.clabe_row_text_banco)).getText());
        assertEquals("Colegiatura", OperacionesClabes.clabeDe(servidor.usuarioPorId("1001"), "33").getString("Nombre"));
    }

    @Test
    public void agregarClabeRechazadaMuestraElError() throws Exception {
        agregarClabe("99918065501234");
        assertEquals("Error al agregar CLABE. Por favor verifique que la CLABE sea correcta", snackbar());
        assertTrue(actual() instanceof AgregarClabeFragment);
        assertEquals(2, OperacionesClabes.clabes(servidor.usuarioPorId("1001")).size());
    }

    /** MEJORAVIT hides the delete button and leaves the slider invisible: the slider is dragged where it lies. */
    @Test
    public void eliminarClabeConElDeslizador() throws Exception {
        System.setProperty("brirolioapi.url", servidor.url(OperacionesSeguros.RUTA));
        abrir(new ListaClabesFragment());
        tocarFila(R.id.lista_clabes_lista, 2, 0);
        assertTrue(actual() instanceof EditarClabeFragment);
        deslizar(actividad);
        assertEquals("CLABE Eliminada!", snackbar());
        assertTrue(actual() instanceof SegurosMisFragment);
        assertNull(OperacionesClabes.clabeDe(servidor.usuarioPorId("1001"), "31"));
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "ConsultaCLABE", "EliminaCLABE"),
                servidor.llamadas().subList(0, 4));
    }
}
