/*
 * Robolectric tests of the login errors, the balance screen, the header photo, the drawer,
 * password recovery, profile update and the More menu. Each test logs in or builds a screen
 * against the test server, acts through clicks, keys and activity results, then checks views,
 * started intents, shared preferences and the server's call log. esperar wraps every check that
 * depends on a server reply or on image loading. idle is enough where the app answers without
 * calling the server.
 */
package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolio.brirolioMovil.Activities.LoginActivity;
import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Activities.RecuperarContraseniaActivity;
import com.brirolio.brirolioMovil.Fragments.ActivarTarjetaFragment;
import com.brirolio.brirolioMovil.Fragments.ActualizarUsuarioFragment;
import com.brirolio.brirolioMovil.Fragments.ContactoFragment;
import com.brirolio.brirolioMovil.Fragments.MasFragment;
import com.brirolio.brirolioMovil.Fragments.MisTarjetasFragment;
import com.brirolio.brirolioMovil.Fragments.SaldoFragment;
import com.brirolio.brirolioMovil.Fragments.TerminosFragment;
import com.brirolio.brirolioMovil.Fragments.VideosFragment;
import com.brirolio.brirolioMovil.Objects.Statement;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/** Jobs of the login screens, the main screen (card and balance), the drawer and its header photo. */
public class PrincipalTest extends PruebaBase {

    /**
     * Login of the first user in the server data, whose balance figures and CLABE the card tests
     * check.
     */
    private static final String MARIANA = "mariana.lopez@example.com";
    private static final String CLAVE_MARIANA = "Brirolio2026";

    /** Whether a shown TextView of the activity's windows (snackbars included) has that text. */
    private boolean muestra(Activity a, String texto) {
        // Searching from the decor view covers every view in the activity's window. isShown
        // requires the view and all its ancestors to be visible, so text inside a gone container
        // never matches.
        return hay(a.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && texto.equals(((TextView) v).getText().toString()));
    }

    /**
     * Both key down and key up are sent, as a real press does, because an activity acts on back
     * when the key comes up.
     */
    private void atras(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Returns the live JSON object inside the server's data, so a change made to it is seen by the
     * server's next reply, and changes the server makes are seen here.
     */
    private JSONObject usuario(int i) throws Exception {
        return servidor.datos().getJSONArray("usuarios").getJSONObject(i);
    }

    /**
     * Opens the preferences file named "LoginActivity" directly, so a test can seed or read the
     * stored photo path under the key "userpick".
     */
    private SharedPreferences preferencias(Context c) {
        return c.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
    }

    // ---- Login errors ----

    @Test
    public void contraseniaEquivocadaPideVerificarLosDatos() throws Exception {
        LoginActivity login = escribirLogin(MARIANA, "Equivocada2026");
        esperar(() -> muestra(login, "Por favor verifique sus datos de acceso."));
        assertNull(shadowOf(login).getNextStartedActivity());
        // Only the Login call appears: a refused login must not go on to ask for balances.
        assertEquals(Arrays.asList("Login"), servidor.llamadas());
    }

    @Test
    public void servidorInalcanzableDaErrorDeConexion() throws Exception {
        sinConexion();
        LoginActivity login = escribirLogin(MARIANA, CLAVE_MARIANA);
        // With the service unreachable, the login screen shows the connection error and starts no
        // other screen.
        esperar(() -> muestra(login, "Error de conexión."));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- Card and balance ----

    @Test
    public void saldoDeLaCuentaCeroComoLoDaElServidor() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        // Dates are formatted with the Spanish (Mexico) locale used for the screen's month names.
        // GregorianCalendar months are zero-based, so 11 is December.
        SimpleDateFormat fecha = new SimpleDateFormat("dd MMM yyyy", new Locale("es", "MX"));
        assertEquals("Cuenta: 4100123401", texto(main, R.id.card_view_row_text_cuenta));
        // The CLABE line has no space after its colon, unlike the account line above.
        assertEquals("CLABE:030180004100123401", texto(main, R.id.card_view_row_text_clabe));
        assertEquals("$15,124.60", texto(main, R.id.saldo_layout_saldo_text));
        assertEquals("$25,000.00", texto(main, R.id.saldo_layout_linea_credito_text));
        assertEquals("$9,875.40", texto(main, R.id.saldo_layout_actual_text));
        assertEquals("$987.54", texto(main, R.id.saldo_layout_minimo_text));
        assertEquals(fecha.format(new GregorianCalendar(2026, 11, 27).getTime()), texto(main, R.id.saldo_layout_limite_fecha_text));
        assertEquals(fecha.format(new GregorianCalendar(2026, 11, 5).getTime()), texto(main, R.id.saldo_layout_corte_fecha_text));
        // The credit line label shows for this credit account, in contrast to the type E account
        // in the next test.
        assertTrue(main.findViewById(R.id.saldo_layout_linea_credito_label_text).isShown());
    }

    @Test
    public void cuentaTipoEOcultaLasFilasDeCredito() throws Exception {
        // An account of type E still shows its available balance but sets all seven credit views
        // to GONE, not just INVISIBLE, so they take no space.
        MainActivity main = iniciarSesion("luis.mendez@example.com", "Debito2026");
        assertEquals("$4,820.30", texto(main, R.id.saldo_layout_saldo_text));
        for (int id : new int[]{R.id.saldo_layout_linea_credito_label_text, R.id.saldo_layout_linea_credito_text,
                R.id.saldo_layout_actual_text, R.id.saldo_layout_minimo_text, R.id.saldo_layout_limite_fecha_text,
                R.id.saldo_layout_corte_fecha_label_text, R.id.saldo_layout_corte_fecha_text}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void recargarMuestraElSaldoCambiadoEnElServidor() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        // The change is made while holding the data object's monitor, so it is not interleaved
        // with code that holds the same lock.
        synchronized (servidor.datos()) {
            usuario(0).getJSONArray("Cuentas").getJSONObject(0).getJSONObject("Saldos").put("CreditoDisp", "14000.50");
        }
        main.findViewById(R.id.saldo_reload_button).performClick();
        esperar(() -> texto(main, R.id.saldo_layout_saldo_text).equals("$14,000.50"));
        // Reload makes a second GetSaldoCuentaUsuario. The Statement singleton keeps the raw text
        // "14000.50", while the view shows it formatted as "$14,000.50".
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "GetSaldoCuentaUsuario"), servidor.llamadas());
        assertEquals("14000.50", Statement.getInstance().getCuentaFromIndex(0).CreditoDisp);
    }

    @Test
    public void copiarLaClabeLaDejaEnElPortapapeles() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        tocar(main, R.id.card_view_row_button_clabe);
        ClipboardManager portapapeles = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds only the 18 digits, without the "CLABE:" prefix shown on the card row.
        assertEquals("030180004100123401", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
        esperar(() -> muestra(main, "Clabe 030180004100123401 copiada en portapapeles."));
    }

    // ---- Profile photo ----

    /** Presses the header photo button and picks an option of its dialog; returns the intent started for result. */
    private ShadowActivity.IntentForResult elegirFoto(MainActivity main, int opcion) {
        // The option is an index into the photo dialog's items: these tests use 0 for the camera
        // and 1 for the gallery.
        tocar(main, R.id.button_logo);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialogo).clickOnItem(opcion);
        idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private File imagen(File archivo) throws Exception {
        // A 40 x 30 red PNG is small but valid, so it decodes. The camera test uses its width to
        // prove the saved copy was resized.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return archivo;
    }

    /** The photo is saved under "userpick" and Picasso puts it in the header (its batches wait on the clock). */
    private void fotoGuardadaYMostrada(MainActivity main) throws Exception {
        ImageView vista = (ImageView) main.findViewById(R.id.image_view_photo);
        // Each poll advances the main looper's clock by 250 ms, so Picasso's delayed work can run
        // before the drawable is checked.
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return vista.getDrawable() instanceof BitmapDrawable;
        });
        // A missing key gives an empty path, and new File("") has length 0, so the check fails
        // unless a non-empty image was written.
        assertTrue(new File(preferencias(main).getString("userpick", "")).length() > 0);
    }

    @Test
    public void fotoDeGaleriaSeGuardaYSeMuestra() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        ShadowActivity.IntentForResult pedido = elegirFoto(main, 1);
        // The started intent is a chooser that wraps the gallery pick intent in EXTRA_INTENT, so
        // the action is read from the inner intent.
        Intent elegir = pedido.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, elegir.getAction());
        File foto = imagen(new File(main.getFilesDir(), "galeria.png"));
        // The result carries the image's file URI as its data, the way a gallery returns the
        // picked item.
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        fotoGuardadaYMostrada(main);
    }

    /** The device's media provider, which scans the camera's output file as the camera intent starts; keeps its file URI. */
    public static class Medios extends ContentProvider {
        /**
         * Answers every call with a file URI built from its path argument under EXTRA_STREAM. The
         * other operations return null, 0 or true and store nothing.
         */
        public Bundle call(String metodo, String ruta, Bundle extras) {
            Bundle respuesta = new Bundle();
            respuesta.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
            return respuesta;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void fotoDeCamaraSeReduceSeGuardaYSeMuestra() throws Exception {
        // The provider is registered under MediaStore.AUTHORITY before login, so the app's camera
        // path finds it when it calls that authority.
        Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        ShadowActivity.IntentForResult pedido = elegirFoto(main, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.getAction());
        Uri salida = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to the file named by EXTRA_OUTPUT, as a camera does. The result
        // intent is then null, because a camera returns the image through that file.
        imagen(new File(salida.getPath()));
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        fotoGuardadaYMostrada(main);
        // The 40-pixel-wide capture is saved 200 pixels wide, so the camera path scales to a fixed
        // width rather than keeping the size it got.
        assertEquals(200, BitmapFactory.decodeFile(preferencias(main).getString("userpick", "")).getWidth());
    }

    @Test
    public void laFotoSeConservaParaElMismoUsuarioYOtroUsuarioLaBorra() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        File foto = imagen(new File(main.getCacheDir(), "foto.png"));
        // A photo path is seeded for this user before logging in again as the same user.
        preferencias(main).edit().putString("userpick", foto.getPath()).commit();
        MainActivity otra = iniciarSesion(MARIANA, CLAVE_MARIANA);
        fotoGuardadaYMostrada(otra);
        // The same login keeps the seeded path exactly.
        assertEquals(foto.getPath(), preferencias(otra).getString("userpick", ""));
        // A login as a different user clears the stored path. esperar is needed because the
        // clearing follows the server reply.
        iniciarSesion("jorge.ramirez@example.com", "Ramirez1979");
        // Preferences are per app, not per activity, so the first activity's context reads the
        // value the later login left.
        esperar(() -> preferencias(main).getString("userpick", "").isEmpty());
    }

    // ---- Drawer ----

    @Test
    public void cadaOpcionDelMenuAbreSuPantallaYInicioVuelveALaPrimeraPestania() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        // Parallel arrays: the i-th menu item must open the i-th fragment class.
        int[] opciones = {R.id.nav_activar, R.id.nav_tutoriales, R.id.nav_condiciones, R.id.nav_contactanos, R.id.nav_ajustes};
        Class<?>[] pantallas = {ActivarTarjetaFragment.class, VideosFragment.class, TerminosFragment.class,
                ContactoFragment.class, ActualizarUsuarioFragment.class};
        for (int i = 0; i < opciones.length; i++) {
            menu(main, opciones[i]);
            assertEquals(pantallas[i], actual(main).getClass());
            // the balance screen's card and balance parts leave with it
            assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SaldoFragment));
        }
        // findViewById returns the first tab's label. It turns gray while a drawer screen is shown
        // and goes back to color_general when the home option reselects the first tab.
        TextView inicio = (TextView) main.findViewById(R.id.tab_item_label);
        assertEquals(Color.GRAY, inicio.getCurrentTextColor());
        menu(main, R.id.nav_home);
        assertTrue(actual(main) instanceof MisTarjetasFragment);
        assertEquals(main.getResources().getColor(R.color.color_general), inicio.getCurrentTextColor());
    }

    @Test
    public void girarLaPantallaPrincipalLaRehaceConElSaldo() throws Exception {
        ShadowActivity login = shadowOf(escribirLogin(MARIANA, CLAVE_MARIANA));
        esperar(() -> login.peekNextStartedActivity() != null);
        // The main activity is built from the intent the login started, so it gets the same
        // extras. recreate runs a full destroy and create, and the balance must show again without
        // a new login.
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class, login.getNextStartedActivity()).setup();
        controlador.recreate();
        idle();
        assertEquals("$15,124.60", texto(controlador.get(), R.id.saldo_layout_saldo_text));
    }

    @Test
    public void cerrarSesionVuelveAlLoginConLaTareaLimpia() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        menu(main, R.id.nav_cerrar);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are exactly NEW_TASK plus CLEAR_TASK, so the login starts a fresh task and
        // back cannot return to the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        // Logging out empties the Statement singleton, leaving no accounts and an empty name, so
        // the next user sees none of this user's data.
        assertEquals(0, Statement.getInstance().countCuentas());
        assertEquals("", Statement.getInstance().Nombre);
    }

    // ---- Recover the password ----

    private RecuperarContraseniaActivity recuperar(String correo) {
        // Recovery is opened the way the app does it, from the intent started by the
        // forgot-password button, and then the address is typed and sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btnOlvidasteContrasenia).performClick();
        RecuperarContraseniaActivity pantalla = Robolectric.buildActivity(RecuperarContraseniaActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        escribir(pantalla, R.id.recuperar_contrasenia_destino_edit, correo);
        pantalla.findViewById(R.id.recuperar_contrasenia_boton).performClick();
        return pantalla;
    }

    @Test
    public void recuperarContraseniaAvisaSegunElCorreo() throws Exception {
        RecuperarContraseniaActivity registrado = recuperar(MARIANA);
        esperar(() -> muestra(registrado, "Se envio un correo para cambiar contraseña"));
        RecuperarContraseniaActivity desconocido = recuperar("nadie@example.com");
        esperar(() -> muestra(desconocido, "Este correo no se encuentra registrado"));
        // One call per attempt. Both the registered and the unknown address reach the server, and
        // its answer picks the message.
        assertEquals(Arrays.asList("RecuperarContraseniaConDatos", "RecuperarContraseniaConDatos"), servidor.llamadas());
    }

    @Test
    public void recuperarContraseniaSinCorreoNoLlama() throws Exception {
        RecuperarContraseniaActivity pantalla = recuperar("");
        idle();
        // With no address the screen warns at once. idle is enough because no reply is awaited,
        // and the call log stays empty.
        assertTrue(muestra(pantalla, "Por favor introduzca su correo."));
        assertTrue(servidor.llamadas().isEmpty());
    }

    // ---- Profile and password ----

    private MainActivity cambiarContrasenia(String nueva, String repetida) throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        menu(main, R.id.nav_ajustes);
        // The change-password box is ticked before typing; the two password fields are compared
        // before anything is sent.
        main.findViewById(R.id.actualizar_check_cambiar).performClick();
        escribir(main, R.id.actualizar_edit_contrasenia, nueva);
        escribir(main, R.id.actualizar_edit_contrasenia_repetir, repetida);
        main.findViewById(R.id.actualizar_usuario_button).performClick();
        return main;
    }

    @Test
    public void actualizarUsuarioCambiaLaContraseniaYVuelveAEntrar() throws Exception {
        MainActivity main = cambiarContrasenia("Nueva2027x", "Nueva2027x");
        esperar(() -> muestra(main, "Usuario actualizado con éxito."));
        // The server now stores the new password, and the app logs in again with it, hence the
        // second Login after ActualizarUsuario.
        assertEquals("Nueva2027x", usuario(0).getString("Contrasenia"));
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "ActualizarUsuario", "Login"), servidor.llamadas());
    }

    @Test
    public void fechaDeNacimientoElegidaSeEnviaConSuMes() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        menu(main, R.id.nav_ajustes);
        // Calendar.APRIL is 3, but the server receives month 04: the app adds one to the picker's
        // zero-based month when it formats the date.
        elegirFecha(main, R.id.actualizar_edit_fecha_nacimiento, 1985, Calendar.APRIL, 20);
        main.findViewById(R.id.actualizar_usuario_button).performClick();
        esperar(() -> muestra(main, "Usuario actualizado con éxito."));
        assertEquals("1985-04-20T00:00:00", usuario(0).getString("FechaDeNacimiento"));
    }

    @Test
    public void contraseniasDistintasNoSeEnvian() throws Exception {
        MainActivity main = cambiarContrasenia("Nueva2027x", "Otra2027x");
        idle();
        assertTrue(muestra(main, "Las contraseñas no coinciden"));
        // Mismatched passwords stop before ActualizarUsuario, so only the login's two calls are
        // logged.
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario"), servidor.llamadas());
    }

    // ---- Terms, contact, More menu ----

    @Test
    public void terminosMuestraSuPagina() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        menu(main, R.id.nav_condiciones);
        // The fragment's root view is the WebView itself, so getView can be cast.
        WebView pagina = (WebView) actual(main).getView();
        assertEquals("file:///android_asset/terminosweb.html", shadowOf(pagina).getLastLoadedUrl());
        // Opening the asset throws if the page file is not bundled, so this line proves it exists.
        main.getAssets().open("terminosweb.html").close();
    }

    @Test
    public void contactoLlamaAlNumeroDelCodigo() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        menu(main, R.id.nav_contactanos);
        main.findViewById(R.id.contacto_telefono_boton).performClick();
        Intent llamada = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        // ACTION_CALL places the call directly, rather than just opening the dialer, with the
        // number set in the app.
        assertEquals("tel:55550100", llamada.getDataString());
    }

    @Test
    public void menuMasDesdeAjustesYVideosAbreSusFilas() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, CLAVE_MARIANA);
        menu(main, R.id.nav_ajustes);
        // Back from a drawer screen lands on the More menu.
        atras(main);
        assertTrue(actual(main) instanceof MasFragment);
        // The menu rows 0, 1 and 2 open the terms, the videos and the profile screen, in that
        // order.
        tocarFila(main.findViewById(R.id.mas_menu_lista), 0);
        assertTrue(actual(main) instanceof TerminosFragment);
        menu(main, R.id.nav_tutoriales);
        atras(main);
        assertTrue(actual(main) instanceof MasFragment);
        tocarFila(main.findViewById(R.id.mas_menu_lista), 1);
        assertTrue(actual(main) instanceof VideosFragment);
        atras(main);
        tocarFila(main.findViewById(R.id.mas_menu_lista), 2);
        assertTrue(actual(main) instanceof ActualizarUsuarioFragment);
    }
}
