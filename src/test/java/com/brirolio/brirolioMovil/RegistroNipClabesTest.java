/*
 * Tests registration, the NIP change and the CLABE add and delete by driving the real screens
 * against the local ServidorWsMobile, which PruebaBase restarts for each test. Each test fills
 * fields and presses buttons through views, waits for the snackbar or dialog the app shows, and
 * then checks the server's stored data and its ordered list of received calls
 * (servidor.llamadas()). The field actividad is shared state: abrir or llenarRegistro must set it
 * before any helper or assertion reads it. The private helpers hold the steps that several tests
 * repeat, and each test adds its own input and checks.
 */
package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import servidor.OperacionesClabes;
import servidor.OperacionesSeguros;

/**
 * Screens this build opens from nowhere: registration (NuevoUsuarioActivity + TransferActiveFragment),
 * the NIP change and the CLABE list, add and delete.
 */
public class RegistroNipClabesTest extends PruebaBase {

    /**
     * Login shared by the NIP and CLABE tests; once logged in with it, those tests read user
     * 1001's records on the server.
     */
    private static final String MARIANA = "mariana.lopez@example.com";
    /**
     * The activity the current test drives: MainActivity after abrir, NuevoUsuarioActivity after
     * llenarRegistro.
     */
    private FragmentActivity actividad;

    /** Logs in as Mariana and opens the fragment as MainActivity does. */
    private void abrir(Fragment fragmento) throws Exception {
        MainActivity main = iniciarSesion(MARIANA, "Brirolio2026");
        actividad = main;
        // idle() after the change runs the pending fragment transaction, so that actual() and
        // findViewById see the new screen.
        main.requestFragmentChange(fragmento);
        idle();
    }

    /** Fills the registration form as a user would: the card typed digit by digit, the birth date from the picker. */
    private void llenarRegistro(String tarjeta, String correoVerificar) {
        actividad = Robolectric.buildActivity(NuevoUsuarioActivity.class).setup().get();
        EditText campoTarjeta = actividad.findViewById(R.id.nuevo_edit_tarjeta);
        // Each append is a separate text change, like keystrokes, whereas setText would deliver
        // the whole number in one change.
        for (char c : tarjeta.toCharArray()) {
            campoTarjeta.append(String.valueOf(c));
        }
        ((Spinner) actividad.findViewById(R.id.nuevo_spinner_mes)).setSelection(11, false); // "12"
        Spinner anio = actividad.findViewById(R.id.nuevo_spinner_anio);
        // Looking the year up by its text keeps the index right whatever year the adapter starts
        // at.
        anio.setSelection(((ArrayAdapter<String>) anio.getAdapter()).getPosition("29"), false); // the data card expires 12/29
        escribir(actividad, R.id.nuevo_edit_nombre, "Patricia");
        escribir(actividad, R.id.nuevo_edit_apellido_paterno, "Navarro");
        escribir(actividad, R.id.nuevo_edit_apellido_materno, "Ruiz");
        // Tapping the birth-date field opens a DatePickerDialog, which getLatestDialog returns.
        tocar(actividad, R.id.nuevo_edit_fecha_nacimiento);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May; the server stores 1990-05-20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        escribir(actividad, R.id.nuevo_edit_rfc, "NARP900520KL3");
        escribir(actividad, R.id.nuevo_edit_telefono, "5554321098");
        escribir(actividad, R.id.nuevo_edit_celular, "5587654321");
        escribir(actividad, R.id.nuevo_edit_codigo_postal, "06700");
        tocar(actividad, R.id.nuevo_radio_femenino);
        escribir(actividad, R.id.nuevo_edit_email, "patricia.navarro@example.com");
        // Passing a different address here lets a test make the two email fields disagree.
        escribir(actividad, R.id.nuevo_edit_email_verificar, correoVerificar);
        escribir(actividad, R.id.nuevo_edit_contrasenia, "Navarro2026");
        escribir(actividad, R.id.nuevo_edit_repetir_contrasenia, "Navarro2026");
        tocar(actividad, R.id.nuevo_check_acepto);
        tocar(actividad, R.id.nuevo_forma_submit_button);
    }

    @Test
    public void registroCreaElUsuarioQueEntraYActivaYBloqueaSuTarjeta() throws Exception {
        llenarRegistro("5256780055512340", "patricia.navarro@example.com");
        assertEquals("Usuario creado con éxito", snackbar(actividad));
        // The activity adds the result modal under the tag "resultado"; the test for an already
        // registered card shows it is absent when registration fails.
        DialogFragment modal = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("resultado");
        // After registering, the app logs in; waiting for one account with 10000.00 available
        // credit confirms that Statement was filled from that login.
        esperar(() -> Statement.getInstance().countCuentas() == 1 && "10000.00".equals(Statement.getInstance().getCuentaFromIndex(0).CreditoDisp));
        assertEquals("Patricia Navarro", texto(modal.getView(), R.id.resultado_active_moneda_tv));
        // User 1005 is the newly created one; the expiry 1229 is month 12 and year 29 taken from
        // the two spinners.
        assertEquals("1005 1990-05-20T00:00:00 Femenino 1229", Statement.getInstance().Id + " "
                + servidor.usuarioPorId("1005").getString("FechaDeNacimiento") + " " + servidor.usuarioPorId("1005").getString("Sexo")
                + " " + servidor.cuentaPorNumero("4500112233").getString("FechaExpiracion"));
        assertEquals("patricia.navarro@example.com Navarro2026", Statement.getInstance().Usuario + " " + Statement.getInstance().Contrasenia);
        JSONObject cuenta = servidor.cuentaDeUsuario("1005", "4500112233");
        View interruptor = modal.getView().findViewById(R.id.switch_logIn);
        // The first click activates the card and the second blocks it; each wait lets the
        // background call update Statement before the server record is checked.
        interruptor.performClick();
        esperar(() -> Statement.getInstance().getCuentaFromIndex(0).Activa);
        assertTrue(cuenta.getBoolean("Activa"));
        interruptor.performClick();
        esperar(() -> !Statement.getInstance().getCuentaFromIndex(0).Activa);
        assertFalse(cuenta.getBoolean("Activa"));
        // The exact list pins both which calls were made and their order.
        assertEquals(Arrays.asList("RegistrarUsuario", "Login", "ConsultaEstadoTarjeta", "ActivarTarjeta", "BloquearTarjeta"),
                servidor.llamadas());
        modal.getView().findViewById(R.id.resultado_active_aceptar_button).performClick();
        // The accept button on the modal finishes the registration activity.
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void registroConTarjetaActivaMuestraSuEstadoSinVolverAActivarla() throws Exception {
        // The lock on the data object keeps this edit from interleaving with a request being
        // served. Marking the first unregistered card active changes what ConsultaEstadoTarjeta
        // reports.
        synchronized (servidor.datos()) {
            servidor.datos().getJSONArray("TarjetasSinRegistrar").getJSONObject(0).put("Activa", true);
        }
        llenarRegistro("5256780055512340", "patricia.navarro@example.com");
        assertEquals("Usuario creado con éxito", snackbar(actividad));
        DialogFragment modal = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("resultado");
        // The switch is checked from the state query alone, and the call list shows that no
        // ActivarTarjeta follows.
        esperar(() -> ((SwitchCompat) modal.getView().findViewById(R.id.switch_logIn)).isChecked());
        idle();
        assertEquals(Arrays.asList("RegistrarUsuario", "Login", "ConsultaEstadoTarjeta"), servidor.llamadas());
    }

    @Test
    public void registroConTarjetaYaRegistradaMuestraElMensajeDelServidor() throws Exception {
        // This card number already belongs to a user on the server, whose message is shown
        // unchanged.
        llenarRegistro("5256780012345671", "patricia.navarro@example.com");
        assertEquals("La tarjeta ya está registrada.", snackbar(actividad));
        assertNull(actividad.getSupportFragmentManager().findFragmentByTag("resultado"));
        // No user record was created under the new email.
        assertNull(servidor.usuarioPorUsuario("patricia.navarro@example.com"));
    }

    @Test
    public void registroConCorreosDistintosAvisaSinLlamar() throws Exception {
        // Only the domain differs, which is enough for the app to reject the form before sending
        // anything.
        llenarRegistro("5256780055512340", "patricia.navarro@example.org");
        Dialog aviso = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of the alert dialog.
        assertEquals("Los correos no coinciden", texto(aviso, android.R.id.message));
        assertTrue(servidor.llamadas().isEmpty());
    }

    /** Opens the NIP list, picks the debit card (second row) and sends the CVC and the new NIP. */
    private void cambiarNip(String cvc) throws Exception {
        abrir(new ListaNipFragment());
        // Waits for the list to load both cards, then taps index 1.
        tocarFila(actividad, R.id.lista_nip_lista, 2, 1);
        assertTrue(actual(actividad) instanceof CambiarNipFragment);
        assertEquals("5256780098765438", texto(actividad, R.id.cambiar_nip_text_number));
        escribir(actividad, R.id.cambiar_nip_cvc_edit, cvc);
        escribir(actividad, R.id.cambiar_nip_nip_edit, "2468");
        tocar(actividad, R.id.cambiar_nip_button);
    }

    @Test
    public void cambiarNipGuardaElNuevoNip() throws Exception {
        cambiarNip("285");
        assertEquals("NIP cambiado con éxito", snackbar(actividad));
        // The new NIP lands on the account of the card picked on the previous screen.
        assertEquals("2468", servidor.cuentaPorNumero("4100567805").getString("NIP"));
    }

    @Test
    public void cambiarNipConCvcErroneoMuestraElMensajeDelServidor() throws Exception {
        cambiarNip("999");
        assertEquals("Los datos de la tarjeta no coinciden.", snackbar(actividad));
        // The NIP keeps its seeded value when the server rejects the CVC.
        assertEquals("9034", servidor.cuentaPorNumero("4100567805").getString("NIP"));
    }

    /** Opens the CLABE list, presses add and sends the alias and CLABE. */
    private void agregarClabe(String clabe) throws Exception {
        abrir(new ListaClabesFragment());
        // Waiting for the two saved CLABEs means the list has loaded before add is pressed.
        esperar(() -> ((ListView) actividad.findViewById(R.id.lista_clabes_lista)).getAdapter().getCount() == 2);
        tocar(actividad, R.id.lista_clabes_agregar_boton);
        assertTrue(actual(actividad) instanceof AgregarClabeFragment);
        escribir(actividad, R.id.agregar_clabe_alias_edit, "Colegiatura");
        escribir(actividad, R.id.agregar_clabe_clabe_edit, clabe);
        tocar(actividad, R.id.agregar_clabe_button);
    }

    @Test
    public void agregarClabeRegresaALaListaConLaNueva() throws Exception {
        agregarClabe("014180655012345678");
        assertEquals("CLABE Agregada", snackbar(actividad));
        assertTrue(actual(actividad) instanceof ListaClabesFragment);
        // After the add the list reloads with three rows, and the new CLABE is the last, at index
        // 2.
        esperar(() -> ((ListView) actividad.findViewById(R.id.lista_clabes_lista)).getAdapter().getCount() == 3);
        ListView lista = actividad.findViewById(R.id.lista_clabes_lista);
        View fila = lista.getAdapter().getView(2, null, lista);
        assertEquals("014180655012345678 Santander", texto(fila, R.id.clabe_row_text_clabe)
                + " " + texto(fila, R.id.clabe_row_text_banco));
        // The server files the new CLABE under id 33, with the alias stored as Nombre.
        assertEquals("Colegiatura", OperacionesClabes.clabeDe(servidor.usuarioPorId("1001"), "33").getString("Nombre"));
        // neither the typed CLABE nor a saved one goes to the device log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("014180655012345678") || l.msg.contains("072180009876543214")));
    }

    @Test
    public void agregarClabeRechazadaMuestraElError() throws Exception {
        // The server rejects this shorter value, so the app stays on the add screen and stores
        // nothing.
        agregarClabe("99918065501234");
        assertEquals("Error al agregar CLABE. Por favor verifique que la CLABE sea correcta", snackbar(actividad));
        assertTrue(actual(actividad) instanceof AgregarClabeFragment);
        assertEquals(2, OperacionesClabes.clabes(servidor.usuarioPorId("1001")).size());
    }

    /** MEJORAVIT hides the delete button and leaves the slider invisible: the slider is dragged where it lies. */
    @Test
    public void eliminarClabeConElDeslizador() throws Exception {
        // After the delete the app opens SegurosMisFragment, which calls the API at this
        // property's URL, so it must point at the server's insurance route.
        System.setProperty("brirolioapi.url", servidor.url(OperacionesSeguros.RUTA));
        abrir(new ListaClabesFragment());
        // Row 0 is the saved CLABE with id 31, which the last check expects to be gone.
        tocarFila(actividad, R.id.lista_clabes_lista, 2, 0);
        assertTrue(actual(actividad) instanceof EditarClabeFragment);
        deslizar(actividad);
        assertEquals("CLABE Eliminada!", snackbar(actividad));
        assertTrue(actual(actividad) instanceof SegurosMisFragment);
        assertNull(OperacionesClabes.clabeDe(servidor.usuarioPorId("1001"), "31"));
        // Only the first four calls are checked, since the insurance screen opened after the
        // delete may make further calls.
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "ConsultaCLABE", "EliminaCLABE"),
                servidor.llamadas().subList(0, 4));
    }
}
