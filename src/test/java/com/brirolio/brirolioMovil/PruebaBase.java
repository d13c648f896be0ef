package com.brirolio.brirolioMovil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brirolio.brirolioMovil.Activities.LoginActivity;
import com.brirolio.brirolioMovil.Activities.MainActivity;

import com.brirolio.brirolioMovil.Objects.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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
        servidor = ServidorWsMobile.iniciar();
        System.setProperty("wsmobile.url", servidor.url(ServidorWsMobile.RUTA_WSMOBILE));
        Field instancia = Statement.class.getDeclaredField("_instance");
        instancia.setAccessible(true);
        instancia.set(null, null);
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
        servidor.detener();
    }

    /** Starts the manifest's launcher (LoginActivity), types the user and password and presses login. */
    protected LoginActivity escribirLogin(String usuario, String contrasenia) throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
        ((EditText) login.findViewById(R.id.login_etUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.login_etPassword)).setText(contrasenia);
        login.findViewById(R.id.login_btnLogin).performClick();
        return login;
    }

    /** Logs in as a user would and starts the MainActivity that LoginActivity asks for. */
    protected MainActivity iniciarSesion(String usuario, String contrasenia) throws Exception {
        ShadowActivity login = shadowOf(escribirLogin(usuario, contrasenia));
        esperar(() -> login.peekNextStartedActivity() != null);
        Intent intent = login.getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Drags the slider's button from its left edge to the right end, as a finger would. */
    protected void deslizar(Activity actividad) {
        View boton = actividad.findViewById(R.id.confirmar_slider_iv_button);
        View slider = (View) boton.getParent();
        int[] xy = new int[2];
        boton.getLocationOnScreen(xy);
        long t = SystemClock.uptimeMillis();
        for (int x = 0; x <= slider.getWidth(); x += 20) {
            int accion = x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + x, accion, xy[0] + 5 + x, xy[1] + 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected void esperar(Callable<Boolean> condicion) throws Exception {
        long limite = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("La condición no se cumplió a tiempo");
    }
}
