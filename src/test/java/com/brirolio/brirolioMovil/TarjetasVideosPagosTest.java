/*
 * Drives the logged-in app under Robolectric to check card blocking and activation, the tutorial
 * video list and the three pay-in screens against the test server. Each test logs in through the
 * inherited iniciarSesion and then navigates with the drawer or the balance screen's pay button.
 * It asserts on views, the shared Statement singleton and the server's record of calls. The
 * @Before hook points the pay-in and thumbnail base URLs at that server before any login.
 */
package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Fragments.ActivarTarjetaFragment;
import com.brirolio.brirolioMovil.Fragments.PayMenuFragment;
import com.brirolio.brirolioMovil.Objects.Statement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Activate/block cards, tutorial videos and pay-in instructions, run as a user from the login. */
public class TarjetasVideosPagosTest extends PruebaBase {

    /**
     * Login used by most tests; its account has two cards, and the first test asserts that both
     * start active.
     */
    private static final String MARIANA = "mariana.lopez@example.com";

    @Before
    public void urls() {
        // url("") gives the server's base address, set again for every test as system properties
        // that the app can read.
        System.setProperty("pagos.url", servidor.url(""));
        System.setProperty("youtube.img.url", servidor.url(""));
    }

    /** Opens "Activar tarjeta" from the drawer and waits until every card's state has come back. */
    private ListView abrirActivar(MainActivity main) throws Exception {
        Fragment f = menu(main, R.id.nav_activar);
        assertTrue(f instanceof ActivarTarjetaFragment);
        // Relies on the loading dialog being the most recently shown one; once it closes, every
        // row's switch reflects the card state the server returned.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        return f.getView().findViewById(R.id.activa_tarjeta_lista);
    }

    private SwitchCompat interruptor(ListView lista, int fila) {
        // getChildAt counts only rows that are laid out, so fila must be a visible row; with one
        // or two cards every row fits.
        return lista.getChildAt(fila).findViewById(R.id.tarjeta_activa_row_switch);
    }

    /** SaldoFragment's pay button, then the given PayMenu button. */
    private void pagar(MainActivity main, int boton) {
        tocar(main, R.id.saldo_layout_pay_button);
        assertTrue(actual(main) instanceof PayMenuFragment);
        tocar(main, boton);
    }

    @Test
    public void bloquearTarjetaLaDejaBloqueadaEnLaSiguienteConsulta() throws Exception {
        ListView lista = abrirActivar(iniciarSesion(MARIANA, "Brirolio2026"));
        assertEquals(2, lista.getChildCount());
        assertTrue(interruptor(lista, 0).isChecked());
        assertTrue(interruptor(lista, 1).isChecked());
        // The click sends BloquearTarjeta, and the wait polls the singleton's first account until
        // the reply marks it inactive.
        interruptor(lista, 0).performClick();
        esperar(() -> !Statement.getInstance().getCuentaFromIndex(0).Activa);
        assertTrue(servidor.llamadas().contains("BloquearTarjeta"));

        // A fresh login reloads the states from the server, so an unchecked switch shows the block
        // was stored and not only drawn.
        lista = abrirActivar(iniciarSesion(MARIANA, "Brirolio2026"));
        assertFalse(interruptor(lista, 0).isChecked());
        assertTrue(interruptor(lista, 1).isChecked());
    }

    @Test
    public void activarTarjetaBloqueadaLaDejaOperativa() throws Exception {
        // This user's first card starts blocked, the reverse of the previous test.
        ListView lista = abrirActivar(iniciarSesion("jorge.ramirez@example.com", "Ramirez1979"));
        assertFalse(interruptor(lista, 0).isChecked());
        interruptor(lista, 0).performClick();
        esperar(() -> Statement.getInstance().getCuentaFromIndex(0).Activa);
        assertTrue(servidor.llamadas().contains("ActivarTarjeta"));

        lista = abrirActivar(iniciarSesion("jorge.ramirez@example.com", "Ramirez1979"));
        assertTrue(interruptor(lista, 0).isChecked());
    }

    @Test
    public void activarSinConexionAvisaYDejaElInterruptorComoLaTarjeta() throws Exception {
        MainActivity main = iniciarSesion("jorge.ramirez@example.com", "Ramirez1979");
        ListView lista = abrirActivar(main);
        // With the connection cut, the click must fail with the connection snackbar and leave no
        // progress dialog open.
        sinConexion();
        interruptor(lista, 0).performClick();
        assertEquals("Error de conexión.", snackbar(main));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
        // Running the queued main-thread work must put the switch back to the card's real, still
        // blocked state.
        idle();
        assertFalse(interruptor(lista, 0).isChecked());
    }

    @Test
    public void bloquearConTarjetaQueYaNoEsLaDeLaCuentaAvisaError() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, "Brirolio2026");
        ListView lista = abrirActivar(main);
        // Changes the card number the server holds for the account, under its data lock, so the
        // request the click sends no longer matches and is refused; the local account must then
        // stay active.
        synchronized (servidor.datos()) {
            servidor.cuentaPorNumero("4100123401").put("NumTarjeta", "5256780012349999");
        }
        interruptor(lista, 0).performClick();
        assertEquals("Error al bloquear cuenta", snackbar(main));
        assertTrue(Statement.getInstance().getCuentaFromIndex(0).Activa);
    }

    @Test
    public void videosDeLaAppYReproduccion() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, "Brirolio2026");
        ListView lista = menu(main, R.id.nav_tutoriales).getView().findViewById(R.id.lista_videos_lista);
        // The list fills asynchronously; waiting for any row before asserting three catches both
        // an empty list and a wrongly sized one.
        esperar(() -> lista.getAdapter().getCount() > 0);
        assertEquals(3, lista.getAdapter().getCount());
        // Builds row 2 straight from the adapter, so the check does not depend on that row being
        // laid out.
        View fila = lista.getAdapter().getView(2, null, lista);
        assertEquals("Paga tu crédito en tiendas y bancos", texto(fila, R.id.video_row_title));
        fila.findViewById(R.id.video_row_button_play).performClick();
        // Play starts a view intent whose data is the watch URL with the row's video id appended.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=MjvTutor003", video.getDataString());
    }

    @Test
    public void pagoPorSpei() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, "Brirolio2026");
        pagar(main, R.id.pay_menu_transfer_button);
        assertEquals("Contoso MasterCard- *671", texto(main, R.id.pay_spei_tarjeta));
        assertEquals("030180004100123401", texto(main, R.id.pay_spei_clabe));
        // The copy button puts the CLABE on the system clipboard and confirms it with a snackbar.
        tocar(main, R.id.pay_spei_clabe_copy_button);
        ClipboardManager portapapeles = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("030180004100123401", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Clabe 030180004100123401 copiada en portapapeles.", snackbar(main));

        // The debit account, the second one, has no CLABE
        tocar(main, R.id.pay_spei_cancel_button);
        // Switches the singleton's current account to the second one; cancel has already returned
        // to the pay menu, so the transfer button reopens the screen for that account.
        Statement.getInstance().setIndex(1);
        tocar(main, R.id.pay_menu_transfer_button);
        assertEquals("Contoso Débito- *438", texto(main, R.id.pay_spei_tarjeta));
        assertEquals("Cuenta sin CLABE habilitada", texto(main, R.id.pay_spei_clabe));
    }

    @Test
    public void pagoEnVentanillaDelBancoElegido() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, "Brirolio2026");
        pagar(main, R.id.pay_menu_bancos_button);
        // Row 11 is a bank with its own counter instruction, while row 13 falls back to the
        // generic text.
        tocarFila(main.findViewById(R.id.pay_lista_bancos), 11);
        assertEquals("Contoso MasterCard- *671", texto(main, R.id.pay_bancos_tarjeta));
        assertEquals("Presentarse en ventanilla de Santander", texto(main, R.id.pay_bancos_instruccion_uno));
        tocar(main, R.id.pay_bancos_cancel_button);
        tocarFila(main.findViewById(R.id.pay_lista_bancos), 13);
        assertEquals("Presentarse en ventanilla del banco", texto(main, R.id.pay_bancos_instruccion_uno));
    }

    @Test
    public void pagoEnTiendaConCodigoDeBarras() throws Exception {
        MainActivity main = iniciarSesion(MARIANA, "Brirolio2026");
        pagar(main, R.id.pay_menu_comercios_button);
        tocarFila(main.findViewById(R.id.pay_cadenas_tabla), 11);
        assertEquals("OXXO", texto(main, R.id.pay_barras_comercio));
        assertEquals("Contoso MasterCard - *671", texto(main, R.id.pay_barras_tarjeta));
        assertEquals("Solicitar Pago de Servicios", texto(main, R.id.pay_barras_instruccion_dos));
        ImageView codigo = main.findViewById(R.id.pay_barras_imagen);
        // Each poll moves the clock 200 ms before checking for the barcode bitmap; plain idling
        // would never advance the clock, and the wait would not end.
        esperar(() -> {
            // Picasso hands its results to the main thread in batches every 200 ms of clock time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return codigo.getDrawable() instanceof BitmapDrawable;
        });
        assertNotNull(((BitmapDrawable) codigo.getDrawable()).getBitmap());
    }
}
