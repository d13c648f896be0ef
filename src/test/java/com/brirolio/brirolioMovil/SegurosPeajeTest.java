/*
 * Drives the insurance, virtual card and toll screens of MainActivity through a logged-in session
 * and checks both what they show and what the server's data holds afterwards. Each test logs in,
 * swaps in a screen with requestFragmentChange, then taps, slides or feeds a location. The helpers
 * wait on list or spinner counts before touching rows, because the screens fill them from service
 * replies. The JSON under servidor.datos() works both ways: tests edit it to force a case and read
 * it back to see what a call changed.
 */
package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Fragments.ListaPeajeTarjetas;
import com.brirolio.brirolioMovil.Fragments.MisTarjetasFragment;
import com.brirolio.brirolioMovil.Fragments.SeguroDetallePoliza;
import com.brirolio.brirolioMovil.Fragments.SeguroPolizaPendienteFragment;
import com.brirolio.brirolioMovil.Fragments.SegurosMisFragment;
import com.brirolio.brirolioMovil.Fragments.TarjetaVirtualFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import servidor.OperacionesPeaje;
import servidor.OperacionesSeguros;

/** Car insurance quotes and policies, the virtual card and the toll QR (AON screens). */
public class SegurosPeajeTest extends PruebaBase {

    /**
     * The activity of the current test, set by abrir or iniciarSesion and read by every helper
     * below.
     */
    private MainActivity main;

    /**
     * Runs before each test, so the insurance and enrolment URL properties always point at this
     * test's server routes before any screen is opened.
     */
    @Before
    public void apuntarServicios() {
        System.setProperty("brirolioapi.url", servidor.url(OperacionesSeguros.RUTA));
        System.setProperty("enrolamiento.url", servidor.url(OperacionesPeaje.RUTA));
    }

    /**
     * Logs in first and only then opens the screen, because the insurance and toll screens act for
     * the logged-in user; idle() lets the fragment transaction and its first requests run.
     */
    private void abrir(String usuario, String contrasenia, Fragment fragmento) throws Exception {
        main = iniciarSesion(usuario, contrasenia);
        main.requestFragmentChange(fragmento);
        idle();
    }

    /** Logs in as Mariana and opens her pending quote from My insurance. */
    private void abrirPendiente() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new SegurosMisFragment());
        // Row 2 of the five-row My insurance list is the pending quote, as
        // misSegurosMuestraCadaEstadoYElDetalleDeLaPoliza shows.
        tocarFila(main, R.id.mis_seguros_lista, 5, 2);
    }

    /** Waits for the list to hold n rows (a footer counts) and returns row i's view. */
    private View fila(int idLista, int n, int i) throws Exception {
        // The count is read through the adapter, not the laid-out children, so rows that are not
        // on screen still count.
        esperar(() -> ((ListView) main.findViewById(idLista)).getAdapter().getCount() == n);
        ListView lista = main.findViewById(idLista);
        // getView with no view to reuse builds row i from the adapter, even when the ListView has
        // not laid that row out.
        return lista.getAdapter().getView(i, null, lista);
    }

    /**
     * Waits until the spinner holds n entries before picking, because each spinner is filled only
     * after the previous pick.
     */
    private void elegir(int idSpinner, int n, int posicion) throws Exception {
        esperar(() -> ((Spinner) main.findViewById(idSpinner)).getAdapter().getCount() == n);
        ((Spinner) main.findViewById(idSpinner)).setSelection(posicion, false); // as a user's pick: the listener fires once, on layout
        idle();
    }

    private void deslizar(int idSeekBar) {
        SeekBar barra = main.findViewById(idSeekBar);
        // 100 is taken as the full travel of the slider; the screen acts only once the drag ends.
        barra.setProgress(100);
        // setProgress alone never calls onStopTrackingTouch, so the listener is called directly to
        // finish the slide as a released drag would.
        shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
    }

    private JSONArray cotizaciones() throws Exception {
        // The live quote array in the server's data, read after a call to see what it stored or
        // kept.
        return servidor.datos().getJSONObject("Seguros").getJSONArray("Cotizaciones");
    }

    /** From My policies through duration and car data to the save screen. */
    private void llenarCotizacion() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new SegurosMisFragment());
        tocar(main, R.id.mis_seguros_agregar_boton);
        // Picks the second of the two duration rows; the spinner picks below depend on one
        // another, so their order matters.
        tocarFila(main, R.id.seguro_duracion_lista, 2, 1);
        elegir(R.id.seguro_datos_spinner_marca, 3, 1);
        elegir(R.id.seguro_datos_spinner_tipo, 3, 1);
        elegir(R.id.seguro_datos_spinner_subtipo, 3, 2);
        elegir(R.id.seguro_datos_spinner_modelo, 4, 3);
        escribir(main, R.id.seguro_datos_edit_serie, "3N1CN8AE7TL800001");
        tocar(main, R.id.seguro_datos_agregar_boton);
    }

    /**
     * A completed quote is saved as the last element of Cotizaciones with Estatus false, and
     * saving opens the virtual card.
     */
    @Test
    public void cotizarGuardaLaCotizacionYAbreLaTarjetaVirtual() throws Exception {
        llenarCotizacion();
        assertEquals("$4,380.50", texto(main, R.id.seguro_guardarpoliza_tv_monto));
        assertEquals("Advance", texto(main, R.id.seguro_guardarpoliza_tv_subtipo));
        tocar(main, R.id.seguro_guardarpoliza_agregar_boton);
        esperar(() -> actual(main) instanceof TarjetaVirtualFragment);
        // The new quote is taken from the end of the array, so this relies on the save appending
        // it.
        JSONObject nueva = cotizaciones().getJSONObject(cotizaciones().length() - 1);
        assertEquals("1001 Nissan Versa Advance 2026 3N1CN8AE7TL800001 false", nueva.getString("IdUsuario") + " "
                + nueva.getString("Marca") + " " + nueva.getString("Tipo") + " " + nueva.getString("Subtipo") + " "
                + nueva.getString("Modelo") + " " + nueva.getString("Noseriecoche") + " " + nueva.getBoolean("Estatus"));
    }

    /**
     * Primas is emptied only after the screens are filled, so the earlier steps still see prices
     * and only the save call is refused.
     */
    @Test
    public void cotizacionRechazadaMuestraElMensajeDelServicio() throws Exception {
        llenarCotizacion();
        servidor.datos().getJSONObject("Seguros").put("Primas", new JSONArray());
        tocar(main, R.id.seguro_guardarpoliza_agregar_boton);
        assertEquals("Error al guardar poliza: Los datos del auto o la prima no son válidos.", snackbar(main));
    }

    /**
     * Continuing with no brand picked must stop on the car data screen with a prompt.
     */
    @Test
    public void datosDelAutoPidenLaMarcaAntesDeSeguir() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new SegurosMisFragment());
        tocar(main, R.id.mis_seguros_agregar_boton);
        tocarFila(main, R.id.seguro_duracion_lista, 2, 0);
        tocar(main, R.id.seguro_datos_agregar_boton);
        assertEquals("Por favor selecciona la marca de tu automóvil", snackbar(main));
    }

    /**
     * Runs the virtual card button twice from a fresh screen each time; both rounds must make the
     * same Login and balance calls.
     */
    @Test
    public void tarjetaVirtualIniciaSesionDeNuevoYVuelveAMisTarjetas() throws Exception {
        main = iniciarSesion("mariana.lopez@example.com", "Brirolio2026");
        // Clears the login calls, so the list compared below holds only those made by the two
        // rounds.
        servidor.llamadas().clear();
        for (int vez = 0; vez < 2; vez++) { // the second time logs in with the same kept password
            main.requestFragmentChange(new TarjetaVirtualFragment());
            idle();
            tocar(main, R.id.tarjeta_virtual_boton);
            esperar(() -> actual(main) instanceof MisTarjetasFragment);
        }
        assertEquals(List.of("Login", "GetSaldoCuentaUsuario", "Login", "GetSaldoCuentaUsuario"), servidor.llamadas());
    }

    /**
     * Rows 0, 1 and 2 show a current, an expired and a pending policy; tapping the current one
     * opens its detail.
     */
    @Test
    public void misSegurosMuestraCadaEstadoYElDetalleDeLaPoliza() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new SegurosMisFragment());
        View vigente = fila(R.id.mis_seguros_lista, 5, 0);
        assertEquals("Póliza POL-000001", texto(vigente, R.id.seguro_cell_tv_poliza));
        View vencida = fila(R.id.mis_seguros_lista, 5, 1);
        assertEquals("Póliza vencida", texto(vencida, R.id.seguro_cell_tv_estatus_pendiente));
        View pendiente = fila(R.id.mis_seguros_lista, 5, 2);
        assertEquals("Póliza pendiente", texto(pendiente, R.id.seguro_cell_tv_poliza));
        tocarFila(main, R.id.mis_seguros_lista, 5, 0);
        assertTrue(actual(main) instanceof SeguroDetallePoliza);
        assertEquals("POL-000001 Cobertura amplia 1 año 3N1CN8AE5SL801234", texto(main, R.id.seguro_informacion_tv_numero) + " "
                + texto(main, R.id.seguro_informacion_tv_tipopoliza) + " " + texto(main, R.id.seguro_informacion_tv_serie));
    }

    /**
     * Waiting on row 0 makes sure the list and its footer exist before the footer button is
     * tapped.
     */
    @Test
    public void sumaMuestraLasPendientesYSuTotal() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new SegurosMisFragment());
        fila(R.id.mis_seguros_lista, 5, 0);
        tocar(main, R.id.seguros_footer_button);
        // The sum screen lists one child per pending quote, two for this user.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.seguro_suma_list_layout)).getChildCount());
        assertEquals("$6,830.50", texto(main, R.id.seguro_suma_tv_monto));
    }

    /**
     * Paying the pending quote charges its premium to account 4100123401: 15124.60 of credit less
     * the 2,450.00 premium leaves 12674.60.
     */
    @Test
    public void pagarCargaLaPrimaMuestraElFolioYVuelveALaLista() throws Exception {
        abrirPendiente();
        assertTrue(actual(main) instanceof SeguroPolizaPendienteFragment);
        deslizar(R.id.slider_confirm);
        // Waits for the result dialog itself, not just any dialog, since a waiting wheel may be
        // the latest dialog first.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.seguro_resultado_folio_tv) != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("POL-000003", texto(dialogo, R.id.seguro_resultado_folio_tv));
        assertEquals("12674.60", servidor.cuentaPorNumero("4100123401").getJSONObject("Saldos").getString("CreditoDisp"));
        dialogo.findViewById(R.id.seguro_resultado_aceptar_button).performClick();
        idle();
        assertTrue(actual(main) instanceof SegurosMisFragment);
        View pagada = fila(R.id.mis_seguros_lista, 5, 2);
        // After payment, row 2 shows a days-to-expiry text, and the pattern accepts any value from
        // 181 to 184.
        assertTrue(texto(pagada, R.id.seguro_cell_tv_duracion).matches("Vence en 18[1-4] días"));
    }

    /**
     * Jorge's list has one quote plus the footer; paying it is refused, and quote 3 stays unpaid
     * in the data.
     */
    @Test
    public void pagarConCuentaInactivaMuestraElMensajeDelServicio() throws Exception {
        abrir("jorge.ramirez@example.com", "Ramirez1979", new SegurosMisFragment());
        tocarFila(main, R.id.mis_seguros_lista, 2, 0);
        deslizar(R.id.slider_confirm);
        assertEquals("La cuenta no está activa o no es del usuario.", snackbar(main));
        assertFalse(cotizaciones().getJSONObject(3).getBoolean("Estatus"));
    }

    /**
     * Sliding the delete bar on row 3 removes that quote, so the list drops from five rows to
     * four.
     */
    @Test
    public void eliminarBorraLaCotizacionYVuelveALaLista() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new SegurosMisFragment());
        tocarFila(main, R.id.mis_seguros_lista, 5, 3);
        deslizar(R.id.sld_eliminar);
        assertEquals("Cotización eliminada correctamente.", snackbar(main));
        assertTrue(actual(main) instanceof SegurosMisFragment);
        fila(R.id.mis_seguros_lista, 4, 0);
    }

    /**
     * Puts a new instance of the shown screen in its place, made as the system makes it when it
     * re-creates the screen after a rotation or a process restore: from its class and its arguments.
     */
    private void recrearPantalla() {
        Fragment viejo = actual(main);
        // Built only from the class name, which needs a public no-argument constructor, so only
        // what the arguments carry survives.
        Fragment nuevo = main.getSupportFragmentManager().getFragmentFactory().instantiate(viejo.getClass().getClassLoader(), viejo.getClass().getName());
        nuevo.setArguments(viejo.getArguments());
        main.requestFragmentChange(nuevo);
        idle();
    }

    /**
     * Both the policy detail and the pending quote must still show their data when rebuilt from
     * class and arguments alone.
     */
    @Test
    public void detalleYPendienteSiguenAlRecrearLaPantalla() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new SegurosMisFragment());
        tocarFila(main, R.id.mis_seguros_lista, 5, 0);
        recrearPantalla();
        assertTrue(actual(main) instanceof SeguroDetallePoliza);
        assertEquals("POL-000001 Cobertura amplia 1 año 3N1CN8AE5SL801234", texto(main, R.id.seguro_informacion_tv_numero) + " "
                + texto(main, R.id.seguro_informacion_tv_tipopoliza) + " " + texto(main, R.id.seguro_informacion_tv_serie));
        main.requestFragmentChange(new SegurosMisFragment());
        idle();
        tocarFila(main, R.id.mis_seguros_lista, 5, 2);
        recrearPantalla();
        assertTrue(actual(main) instanceof SeguroPolizaPendienteFragment);
        assertEquals("$2,450.00 Volkswagen 3VWRV6BU4TM012345", texto(main, R.id.seguro_polizapendiente_tv_monto) + " "
                + texto(main, R.id.seguro_polizapendiente_tv_marca) + " " + texto(main, R.id.seguro_polizapendiente_tv_serie));
    }

    /** Makes the shown screen's view again without a new onCreate, as when it comes back. */
    private void rehacerVista() {
        Fragment pantalla = actual(main);
        // commitNow runs each step at once; detach destroys the view and attach builds it again on
        // the same instance and fields.
        main.getSupportFragmentManager().beginTransaction().detach(pantalla).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(pantalla).commitNow();
    }

    /**
     * Rebuilding the view must not add rows on top of old ones: the list goes from five to four
     * after one quote is removed, and the sum stays at $6,830.50 after its own rebuild.
     */
    @Test
    public void misSegurosYSumaNoSeDuplicanAlRehacerSuVista() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new SegurosMisFragment());
        fila(R.id.mis_seguros_lista, 5, 0);
        cotizaciones().remove(0); // the list made again fetches three quotes
        rehacerVista();
        fila(R.id.mis_seguros_lista, 4, 0);
        tocar(main, R.id.seguros_footer_button);
        rehacerVista();
        assertEquals("$6,830.50", texto(main, R.id.seguro_suma_tv_monto));
    }

    @Test
    public void pagoConRespuestaIlegibleMuestraUnError() throws Exception {
        abrirPendiente();
        // Replaces the PagarCotizacion handler for this test only, so the pending screen is still
        // loaded from the normal replies.
        servidor.registrar(OperacionesSeguros.RUTA + "/PagarCotizacion", a -> null); // a reply without its JSON
        deslizar(R.id.slider_confirm);
        assertEquals("Error al recibir respuesta. Por favor intente más tarde.", snackbar(main));
    }

    @Test
    public void pagoSinConexionMuestraUnError() throws Exception {
        abrirPendiente();
        // Stops the server after the pending screen has loaded, so only the payment call fails to
        // connect.
        servidor.detener();
        deslizar(R.id.slider_confirm);
        assertEquals("Error al pagar cotización. Por favor intente más tarde", snackbar(main));
    }

    /**
     * The payment result must still show its folio dialog when the user has already gone back to
     * My cards.
     */
    @Test
    public void pagoQueTerminaFueraDeLaPantallaMuestraElFolio() throws Exception {
        abrirPendiente();
        deslizar(R.id.slider_confirm);
        main.onBackPressed(); // leaves for My cards before the reply arrives
        assertEquals("POL-000003", texto(dialogoCon(R.id.seguro_resultado_folio_tv), R.id.seguro_resultado_folio_tv));
        assertTrue(actual(main) instanceof MisTarjetasFragment);
    }

    @Test
    public void misSegurosConUnaCotizacionIncompletaMuestraUnError() throws Exception {
        // Quote 4 loses its Folio before the list loads; the list shows an error and keeps the
        // other three quotes plus the footer, four rows.
        cotizaciones().getJSONObject(4).remove("Folio");
        abrir("mariana.lopez@example.com", "Brirolio2026", new SegurosMisFragment());
        assertEquals("Error al obtener cotizaciones. Por favor intente más tarde", snackbar(main));
        assertEquals("Póliza POL-000001", texto(fila(R.id.mis_seguros_lista, 4, 0), R.id.seguro_cell_tv_poliza));
    }

    /**
     * The Android ID is set before the card is tapped, so the enrolment stored by the server
     * carries it as Identificador next to the card number.
     */
    @Test
    public void peajeEnrolaLaTarjetaYDibujaElQr() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new ListaPeajeTarjetas());
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        tocarFila(main, R.id.lista_peaje_lista, 2, 0);
        ubicar(lm);
        assertEquals("Enrolamiento exitoso!", ShadowToast.getTextOfLatestToast());
        // generateBitmap draws the QR at 256x256
        Bitmap qr = qrDePeaje();
        assertEquals(256, qr.getWidth());
        assertEquals(256, qr.getHeight());
        JSONObject enrolamiento = servidor.datos().getJSONArray("Enrolamientos").getJSONObject(0);
        assertEquals("5256780012345671 a1b2c3d4e5f60718", enrolamiento.getString("NumTarjeta") + " " + enrolamiento.getString("Identificador"));
    }

    /**
     * Jorge's only toll row holds a card the enrolment refuses, and the toast reports the failure.
     */
    @Test
    public void peajeConTarjetaInactivaNoEnrola() throws Exception {
        abrir("jorge.ramirez@example.com", "Ramirez1979", new ListaPeajeTarjetas());
        tocarFila(main, R.id.lista_peaje_lista, 1, 0);
        esperar(() -> "Error al realizar enrolamiento".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Same refused enrolment; no waiting dialog may stay open after the error.
     */
    @Test
    public void peajeConTarjetaInactivaCierraElAvisoDeEspera() throws Exception {
        abrir("jorge.ramirez@example.com", "Ramirez1979", new ListaPeajeTarjetas());
        tocarFila(main, R.id.lista_peaje_lista, 1, 0);
        esperar(() -> "Error al realizar enrolamiento".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, dialogosAbiertos());
    }

    /**
     * Pausing and resuming the screen must not stop the QR cycle: after 31 seconds a new location
     * gives a new Bitmap object.
     */
    @Test
    public void peajeSigueRenovandoElQrAlVolverALaPantalla() throws Exception {
        LocationManager lm = abrirQrDePeaje();
        Bitmap antes = qrDePeaje();
        Fragment peaje = actual(main);
        // Capping the lifecycle at STARTED pauses the fragment, and raising it back to RESUMED
        // resumes it without recreating it.
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(peaje, Lifecycle.State.STARTED).commitNow(); // paused
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(peaje, Lifecycle.State.RESUMED).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the 30-second cycle asks for a new location
        ubicar(lm);
        assertNotSame(antes, qrDePeaje());
        assertEquals(0, dialogosAbiertos());
    }

    /**
     * Two cycles, at 31 and 61 seconds, pass with no location; the second must not stack a second
     * waiting dialog, and one location closes the one shown.
     */
    @Test
    public void peajeConUbicacionLentaDejaUnSoloAvisoDeEspera() throws Exception {
        LocationManager lm = abrirQrDePeaje();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // a second cycle while the location is still awaited
        assertEquals(1, dialogosAbiertos());
        ubicar(lm);
        assertEquals(0, dialogosAbiertos());
    }

    /**
     * Leaves the toll screen before enrolment answers; the late answer must neither start location
     * updates nor move away from My cards.
     */
    @Test
    public void peajeDejadoAntesDelEnrolamientoNoFalla() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new ListaPeajeTarjetas());
        tocarFila(main, R.id.lista_peaje_lista, 2, 0);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new MisTarjetasFragment()).commitNow();
        CountDownLatch enrolado = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(enrolado::countDown); // runs once the Alta call has posted its answer
        // Fails if the queued marker does not run within 15 seconds.
        assertTrue(enrolado.await(15, TimeUnit.SECONDS));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // no QR cycle runs for the screen left
        assertTrue(shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        assertTrue(actual(main) instanceof MisTarjetasFragment);
    }

    /**
     * A location delivered after the screen was replaced must be ignored without a crash.
     */
    @Test
    public void peajeDejadoMientrasBuscaLaUbicacionNoFalla() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new ListaPeajeTarjetas());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        tocarFila(main, R.id.lista_peaje_lista, 2, 0);
        esperar(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new MisTarjetasFragment()).commitNow();
        // A location with only a provider set is enough here, since the test checks only that its
        // late delivery does no harm.
        Location lugar = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(lm).simulateLocation(lugar);
        idle();
        assertTrue(actual(main) instanceof MisTarjetasFragment);
    }

    /** Opens the toll QR of the first card and sends the location it asks for. */
    private LocationManager abrirQrDePeaje() throws Exception {
        abrir("mariana.lopez@example.com", "Brirolio2026", new ListaPeajeTarjetas());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        tocarFila(main, R.id.lista_peaje_lista, 2, 0);
        ubicar(lm);
        assertEquals("Enrolamiento exitoso!", ShadowToast.getTextOfLatestToast());
        return lm;
    }

    /**
     * Waits for a registered listener first, because simulateLocation only reaches listeners
     * already registered and would otherwise be lost.
     */
    private void ubicar(LocationManager lm) throws Exception {
        esperar(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location lugar = new Location(LocationManager.GPS_PROVIDER);
        // A fixed GPS position, so each call to ubicar delivers the same fix.
        lugar.setLatitude(19.4326);
        lugar.setLongitude(-99.1332);
        shadowOf(lm).simulateLocation(lugar);
        idle();
    }

    private Bitmap qrDePeaje() {
        // Reads the QR from the image view; it expects a BitmapDrawable, which is what qr_image
        // holds once a QR is drawn.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
    }

    private long dialogosAbiertos() {
        // getShownDialogs keeps dialogs that were dismissed too, so only those still showing are
        // counted.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }
}
