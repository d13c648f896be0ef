package com.brirolio.brirolioMovil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brirolio.brirolioMovil.Activities.LoginActivity;
import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Fragments.TabBarItem;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import de.greenrobot.event.EventBus;
import servidor.ServidorWsMobile;

/**
 * Each test gets a fresh stand-in server (its data file as shipped), a fresh Statement, EventBus
 * and SnackbarManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    protected ServidorWsMobile servidor;

    @Before
    public void iniciarServidor() throws Exception {
        // A new server per test, so data changed by one test never reaches the next.
        servidor = ServidorWsMobile.iniciar();
        // The app's wsMobile calls go to this property's URL, so it must be set before any
        // activity is built.
        System.setProperty("wsmobile.url", servidor.url(ServidorWsMobile.RUTA_WSMOBILE));
        // Clearing the Statement singleton makes the next getInstance() start empty, without a
        // session or accounts from an earlier test.
        Field instancia = Statement.class.getDeclaredField("_instance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        // Clearing the default EventBus drops subscribers registered by an earlier test's
        // activities, which would otherwise still receive this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Material's SnackbarManager is static too: a bar an earlier test left shown would hold
        // every later one in its queue.
        Field barras = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        barras.setAccessible(true);
        barras.set(null, null);
    }

    @After
    public void detenerServidor() {
        // Stopped after every test, so the next test's server starts on its own.
        servidor.detener();
    }

    /** Starts the manifest's launcher (LoginActivity), types the user and password and presses login. */
    protected LoginActivity escribirLogin(String usuario, String contrasenia) throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest. If it stops being LoginActivity, the cast below
        // throws ClassCastException.
        Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
        escribir(login, R.id.login_etUsuario, usuario);
        escribir(login, R.id.login_etPassword, contrasenia);
        login.findViewById(R.id.login_btnLogin).performClick();
        return login;
    }

    /** Logs in as a user would and starts the MainActivity that LoginActivity asks for. */
    protected MainActivity iniciarSesion(String usuario, String contrasenia) throws Exception {
        ShadowActivity login = shadowOf(escribirLogin(usuario, contrasenia));
        // Login answers on a background task, so the start request shows up only after the looper
        // has run its result.
        esperar(() -> login.peekNextStartedActivity() != null);
        Intent intent = login.getNextStartedActivity();
        // Built from LoginActivity's own intent, so MainActivity gets whatever extras login put in
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Drags the slider's button from its left edge to the right end, as a finger would. */
    protected void deslizar(Activity actividad) {
        View boton = actividad.findViewById(R.id.confirmar_slider_iv_button);
        View slider = (View) boton.getParent();
        int[] xy = new int[2];
        boton.getLocationOnScreen(xy);
        // Every event shares one down time, and each step adds x ms to the event time.
        long t = SystemClock.uptimeMillis();
        // Steps of 20 px, 0 included, up to the slider width. A 300 px slider gets 16 events: one
        // DOWN, then 15 MOVEs.
        for (int x = 0; x <= slider.getWidth(); x += 20) {
            int accion = x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The 5 px offset puts the touch inside the button rather than on its corner.
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + x, accion, xy[0] + 5 + x, xy[1] + 5, 0));
        }
        idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected void esperar(Callable<Boolean> condicion) throws Exception {
        // Wall-clock limit of 15 s. Sleeps below let background threads run meanwhile.
        long limite = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < limite) {
            // Idle first, so a result that is already posted is seen before the check.
            idle();
            if (condicion.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("La condición no se cumplió a tiempo");
    }

    // ---- Helpers the test classes share ----

    /** Points the wsMobile calls at a port nothing listens on; returns the server's URL to restore. */
    protected String sinConexion() throws Exception {
        int puerto;
        // Port 0 asks the system for a free port. The socket closes at the end of the block, so
        // nothing listens there.
        try (ServerSocket cerrado = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            puerto = cerrado.getLocalPort();
        }
        System.setProperty("wsmobile.url", "http://127.0.0.1:" + puerto + "/wsMobile.asmx");
        // Callers put this back in "wsmobile.url" to restore the connection.
        return servidor.url(ServidorWsMobile.RUTA_WSMOBILE);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    protected String texto(Dialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }

    protected void tocar(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** The screen shown in R.id.content. */
    protected Fragment actual(FragmentActivity a) {
        // Null when nothing is shown in R.id.content.
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits for a snackbar and returns its text. */
    protected String snackbar(Activity a) throws Exception {
        // snackbar_text exists only while a Snackbar is shown.
        esperar(() -> a.findViewById(R.id.snackbar_text) != null);
        return texto(a, R.id.snackbar_text);
    }

    /** Whether a view of the tree (the root included) meets the condition. */
    protected boolean hay(View v, Predicate<View> condicion) {
        if (condicion.test(v)) {
            return true;
        }
        // Depth first, stopping at the first match. A view that is not a ViewGroup has no children
        // to visit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hay(((ViewGroup) v).getChildAt(i), condicion)) {
                return true;
            }
        }
        return false;
    }

    /** Taps row i of the list as its adapter draws it (the list shows only the first rows on screen). */
    protected void tocarFila(ListView lista, int i) {
        // A row built by the adapter works for positions beyond the ones on screen. Position and
        // id are both i.
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        idle();
    }

    /** Waits for the list to hold n rows, then taps row i. */
    protected void tocarFila(Activity a, int idLista, int n, int i) throws Exception {
        // Waits for exactly n rows. A list that reaches more than n fails only at the time limit.
        esperar(() -> ((ListView) a.findViewById(idLista)).getAdapter().getCount() == n);
        tocarFila((ListView) a.findViewById(idLista), i);
    }

    /** Picks a drawer item as the NavigationView's listener receives it; returns the screen it opened. */
    protected Fragment menu(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
        return actual(main);
    }

    /** Taps the tab with that tag (2 Movimientos, 3 Edo de Movimientos). */
    protected void pestania(MainActivity main, int tag) {
        // Clicks every TabBarItem with that tag, not just the first one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabBarItem && ((TabBarItem) f).TAG == tag) {
                f.getView().findViewById(R.id.tab_item_button).performClick();
            }
        }
        idle();
    }

    /** Opens the picker with its button and accepts that date. */
    protected void elegirFecha(Activity a, int boton, int anio, int mes, int dia) {
        tocar(a, boton);
        // The latest dialog must be the picker the button just opened, or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // mes is zero-based as in DatePicker: 4 means May.
        picker.updateDate(anio, mes, dia);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for a shown dialog that holds that view and returns it. */
    protected Dialog dialogoCon(int id) throws Exception {
        esperar(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(id) != null));
        // When several shown dialogs hold the view, the first in list order is returned.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(id) != null).findFirst().get();
    }
}
