/*
 * Checks the transfer-to-CLABE flow: opening it from the balance screen, checking the amount and
 * the chosen CLABE before any server call, the confirmation screen, the swipe that sends
 * RealizaDisposicion, and the refreshed balance and movement list afterwards. Tests open the
 * screen through abrir or their own login, fill the form with transferir, and assert on views,
 * dialogs and the ordered list of server calls. Real spinner selection is switched on before and
 * off after every test, so setSelection fires listeners as on a device without carrying over to
 * other classes.
 */
package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Objects.Movimiento;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** Transfer to a registered CLABE: SaldoFragment's transfer button (MEJORAVIT) -> TransferClabe. */
public class TransferenciasTest extends PruebaBase {

    /**
     * Assigned by abrir or by a test's own login; clabes() reads through it, so it must be set
     * first.
     */
    private MainActivity main;

    @Before
    public void spinnerReal() {
        // Spinner.setSelection as on a device (as MovimientosTest does)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void quitarSpinnerReal() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Spinner clabes() {
        return main.findViewById(R.id.transfer_clabe_destino_spinner);
    }

    /** Logs in and opens TransferClabe from the balance screen; waits for the CLABEs. */
    private void abrir() throws Exception {
        main = iniciarSesion("mariana.lopez@example.com", "Brirolio2026");
        tocar(main, R.id.saldo_layout_transfer_button);
        // A count of two shows that ConsultaCLABE has been answered; this account's one registered
        // CLABE sits at position 1.
        esperar(() -> clabes().getCount() == 2);
    }

    /** Picks the second CLABE, types the amount's digits and a concept and presses transfer. */
    private void transferir(String digitos) {
        // The amount field takes raw digits read as cents: "125000" shows as $1,250.00 and "000"
        // as $0.00.
        clabes().setSelection(1);
        escribir(main, R.id.transfer_clabe_monto_edit, digitos);
        escribir(main, R.id.transfer_clabe_concepto_edit, "Ahorro");
        tocar(main, R.id.transfer_clabe_boton);
    }

    @Test
    public void transferenciaBajaElSaldoYApareceEnMovimientos() throws Exception {
        abrir();
        // Opening the screen logs a Tracker hit naming the transfer screen.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("Transferencia Clabe")));
        assertEquals("$15,124.60", texto(main, R.id.transfer_clabe_saldo));
        assertEquals("Banorte - 072180009876543214", clabes().getItemAtPosition(1));
        // $1,250.00 is taken from $15,124.60, which leaves the $13,874.60 asserted after the
        // reload.
        transferir("125000");
        assertEquals("$1,250.00", texto(main, R.id.confirmar_monto_tv));
        assertEquals("072180009876543214", texto(main, R.id.confirmar_clabe_tv));
        deslizar(main);
        Dialog resultado = dialogoCon(R.id.resultado_transfer_aceptar_button);
        assertEquals("$1,250.00", texto(resultado, R.id.resultado_transfer_monto_tv));
        resultado.findViewById(R.id.resultado_transfer_aceptar_button).performClick();
        // After accepting, the form reloads; the wait needs both the balance view and the two
        // CLABEs so that the reload has finished.
        esperar(() -> main.findViewById(R.id.transfer_clabe_saldo) != null && clabes().getCount() == 2);
        assertEquals("$13,874.60", texto(main, R.id.transfer_clabe_saldo));
        // The exact order shows that only one disposition was sent and that accepting triggered a
        // new balance and CLABE query.
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "ConsultaCLABE", "RealizaDisposicion",
                "GetSaldoCuentaUsuario", "ConsultaCLABE"), servidor.llamadas());
        // the transfer is listed first under Movimientos -> Transferencias
        pestania(main, 2);
        ListView lista = main.findViewById(R.id.movimientos_lista);
        // The list first shows two movements; picking the transfers type makes it grow to four.
        esperar(() -> lista.getAdapter().getCount() == 2);
        ((Spinner) main.findViewById(R.id.movimientos_tipo_spinner)).setSelection(1);
        esperar(() -> lista.getAdapter().getCount() == 4);
        // The new transfer sorts first, described by the destination's last four digits and the
        // typed concept.
        assertEquals("Transferencia SPEI a cuenta ****3214 Ahorro", ((Movimiento) lista.getAdapter().getItem(0)).descripcion);
    }

    @Test
    public void montoSobreElCreditoSeRechazaConElMensajeDelServidor() throws Exception {
        abrir();
        // "2000000" is $20,000.00, above the $15,124.60 of available credit, so the server refuses
        // it and its message appears in an alert.
        transferir("2000000");
        deslizar(main);
        Dialog aviso = dialogoCon(R.id.alertTitle);
        assertEquals("Aviso Transferencia", texto(aviso, R.id.alertTitle));
        assertEquals("El monto excede el crédito disponible de la cuenta.", texto(aviso, android.R.id.message));
        esperar(() -> main.findViewById(R.id.transfer_clabe_saldo) != null);
        assertEquals("$15,124.60", texto(main, R.id.transfer_clabe_saldo));
        // The server's stored available credit is unchanged, so the refused transfer wrote
        // nothing.
        assertEquals("15124.60", servidor.cuentaPorNumero("4100123401").getJSONObject("Saldos").getString("CreditoDisp"));
    }

    @Test
    public void cancelarLaConfirmacionRegresaSinTransferir() throws Exception {
        abrir();
        transferir("10000");
        // Cancel drops the confirmation view and returns to the form, which loads its CLABEs
        // again.
        tocar(main, R.id.confirmar_boton_cancel);
        assertNull(main.findViewById(R.id.confirmar_monto_tv));
        esperar(() -> clabes().getCount() == 2);
        assertFalse(servidor.llamadas().contains("RealizaDisposicion"));
    }

    @Test
    public void sinClabesRegistradasPideElegirUnaSinLlamar() throws Exception {
        // This user has no registered CLABE, so the spinner offers nothing valid to choose.
        main = iniciarSesion("jorge.ramirez@example.com", "Ramirez1979");
        tocar(main, R.id.saldo_layout_transfer_button);
        esperar(() -> servidor.llamadas().contains("ConsultaCLABE"));
        // Lets the ConsultaCLABE reply reach the form before typing.
        idle();
        escribir(main, R.id.transfer_clabe_monto_edit, "10000");
        tocar(main, R.id.transfer_clabe_boton);
        assertEquals("Por favor seleccione una CLABE", texto(main, R.id.snackbar_text));
        assertNull(main.findViewById(R.id.confirmar_monto_tv));
    }

    @Test
    public void montoVacioSeRechazaSinLlamar() throws Exception {
        abrir();
        transferir("");
        // An empty amount gets a different message from a zero amount; both stop before the
        // confirmation screen.
        assertEquals("Por favor introduzca un monto válido", texto(main, R.id.snackbar_text));
        assertNull(main.findViewById(R.id.confirmar_monto_tv));
        // Only the three loading calls appear, so validation ran entirely on the device.
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "ConsultaCLABE"), servidor.llamadas());
    }

    @Test
    public void montoCeroSeRechazaSinLlamar() throws Exception {
        abrir();
        // Three zeros still format as $0.00 and are rejected by the zero-amount check.
        transferir("000");
        assertEquals("$0.00", texto(main, R.id.transfer_clabe_monto_edit));
        assertEquals("Por favor escoge un monto válido", texto(main, R.id.snackbar_text));
        assertNull(main.findViewById(R.id.confirmar_monto_tv));
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "ConsultaCLABE"), servidor.llamadas());
    }
}
