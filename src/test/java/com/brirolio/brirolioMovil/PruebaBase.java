package com.brirolio.brirolioMovil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirolio.brirolioMovil.Objects.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import servidor.ServidorWsMobile;

/**
 * Each test gets a fresh stand-in server (its data file as shipped) and a fresh Statement.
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
    }

    @After
    public void detenerServidor() {
        servidor.detener();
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
