/*
 * Drives the movements and statement tabs after a login. Tests switch tabs, pick a movement type
 * on the spinner or dates on the pickers, and read rows back from the list adapter; the test
 * server's call log checks how many requests paging made. Before each test the statement address
 * property points at the test server and real spinner selection is turned on. After each test both
 * are cleared, so every test starts from the same settings.
 */
package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Objects.Movimiento;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Movements (tab Movimientos) and account statements (tab Edo de Movimientos). */
public class MovimientosTest extends PruebaBase {

    /**
     * Login of a user whose account has today's movements, transfers, historic pages and
     * statements.
     */
    private static final String MARIANA = "mariana.lopez@example.com";
    /**
     * Login of a user whose account has no movements, and so no statements.
     */
    private static final String JORGE = "jorge.ramirez@example.com";
    /**
     * Assigned by each test's login. The helpers below read their views from it, so they must run
     * after it is set.
     */
    private MainActivity main;

    @Before
    public void urlEstados() {
        // The base address from servidor.url("") must be in the property before the statement tab
        // is opened.
        System.setProperty("edoscuenta.url", servidor.url(""));
        // Spinner.setSelection as on a device (Robolectric's shadow otherwise also calls the listener itself)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void quitarUrlEstados() {
        // Clearing both properties keeps them from reaching later test classes in the same JVM.
        System.clearProperty("edoscuenta.url");
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Looked up on every call rather than kept, so it always reads the list of the screen shown
     * now.
     */
    private ListView lista() {
        return main.findViewById(R.id.movimientos_lista);
    }

    /** Waits for that many rows and returns their descriptions. */
    private List<String> filas(int cuantas) throws Exception {
        // Waiting for an exact count, not a minimum, fails the test when a page brings extra rows
        // or a reload leaves old ones. Rows are read through the adapter, so rows scrolled off
        // screen still count.
        esperar(() -> lista().getAdapter().getCount() == cuantas);
        List<String> descripciones = new ArrayList<>();
        for (int i = 0; i < cuantas; i++) {
            descripciones.add(((Movimiento) lista().getAdapter().getItem(i)).descripcion);
        }
        return descripciones;
    }

    /**
     * Positions as these tests use them: 1 shows transfers and 2 historic movements, while the
     * list loaded on entering the tab comes before any selection. idle lets the listener start its
     * request.
     */
    private void tipo(int posicion) {
        ((Spinner) main.findViewById(R.id.movimientos_tipo_spinner)).setSelection(posicion);
        idle();
    }

    /** Opens the picker with its button and accepts the date that many days from today. */
    private void elegirFecha(int boton, int dias) {
        // Calendar.MONTH is zero-based and is passed on unchanged, as a date picker reports
        // months. Adding -45 days rolls back across month and year boundaries as needed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dias);
        elegirFecha(main, boton, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void movimientosDelDiaYDetalleDeUnaFila() throws Exception {
        main = iniciarSesion(MARIANA, "Brirolio2026");
        pestania(main, 2);
        // The two rows are the list loaded on entering the tab, shown before any type is picked.
        assertEquals(Arrays.asList("Compra Tienda La Esquina", "Compra Farmacia Centro"), filas(2));
        tocarFila(lista(), 0);
        // Tapping row 0 opens a detail dialog. The latest dialog holds that row's description, its
        // amount formatted with a dollar sign and two decimals, and its authorization number.
        Dialog detalle = ShadowDialog.getLatestDialog();
        assertEquals("Compra Tienda La Esquina", texto(detalle, R.id.detalle_movimiento_descripcion));
        assertEquals("$87.50", texto(detalle, R.id.detalle_movimiento_monto));
        assertEquals("718204", texto(detalle, R.id.detalle_movimiento_autorizacion));
    }

    @Test
    public void tipoTransferenciasMuestraLasTransferenciasDelPeriodo() throws Exception {
        main = iniciarSesion(MARIANA, "Brirolio2026");
        pestania(main, 2);
        // Waiting for the first load before changing the type keeps that load's reply from landing
        // after, and replacing, the transfer rows.
        filas(2);
        tipo(1);
        assertEquals(Arrays.asList("Transferencia SPEI a cuenta ****4412", "Transferencia SPEI a cuenta ****0925",
                "Transferencia SPEI a cuenta ****7710"), filas(3));
    }

    /** Logs in as Mariana and asks for the historic movements. */
    private void historico() throws Exception {
        main = iniciarSesion(MARIANA, "Brirolio2026");
        pestania(main, 2);
        filas(2);
        tipo(2);
    }

    @Test
    public void historicoPaginaConVerMas() throws Exception {
        historico();
        assertEquals("Supermercado El Ahorro", filas(5).get(0));
        View mas = main.findViewById(R.id.movimientos_mas_button);
        assertEquals(View.VISIBLE, mas.getVisibility());
        tocar(main, R.id.movimientos_mas_button);
        // Each tap on the more button appends the next page of five. Rows 0 to 4 stay and rows 5
        // to 9 arrive, so row 5 is the first of the new page.
        assertEquals("Servicio de streaming", filas(10).get(5));
        tocar(main, R.id.movimientos_mas_button);
        // The third tap adds the last two rows, 12 in all, and after it the button is gone.
        assertEquals(Arrays.asList("Farmacia Centro", "Supermercado El Ahorro"), filas(12).subList(10, 12));
        assertEquals(View.GONE, mas.getVisibility());
        // Four GetMovimientosPorTipo calls: three for the historic pages and one for the list
        // loaded on entering the tab. A repeated or skipped page request changes this count.
        assertEquals(4, Collections.frequency(servidor.llamadas(), "GetMovimientosPorTipo"));
    }

    @Test
    public void verMasSinConexionAvisaYLuegoTraeEsaPagina() throws Exception {
        historico();
        filas(5);
        // sinConexion returns the working address, which is restored below so the retry can reach
        // the server.
        String url = sinConexion();
        tocar(main, R.id.movimientos_mas_button);
        assertEquals("Error de conexión.", snackbar(main));
        System.setProperty("wsmobile.url", url);
        tocar(main, R.id.movimientos_mas_button);
        // After the retry, row 5 is still the first row of page two. The failed request must not
        // have moved the paging forward.
        assertEquals("Servicio de streaming", filas(10).get(5));
    }

    @Test
    public void fechasElegidasYConsultar() throws Exception {
        historico();
        filas(5);
        // The range runs from 45 to 30 days ago, and exactly two movements of the account fall
        // inside it.
        elegirFecha(R.id.movimientos_inicio_button, -45);
        elegirFecha(R.id.movimientos_fin_button, -30);
        tocar(main, R.id.movimientos_descarga_button);
        assertEquals(Arrays.asList("Gasolinera Ruta 57", "Tienda Departamental Norte"), filas(2));
    }

    @Test
    public void sinMovimientosMuestraElAviso() throws Exception {
        main = iniciarSesion(JORGE, "Ramirez1979");
        pestania(main, 2);
        // With no movements the empty-state container shows, and the adapter still exists with
        // zero rows rather than being null.
        esperar(() -> main.findViewById(R.id.movimientos_sin_movimientos_container).getVisibility() == View.VISIBLE);
        assertEquals(0, lista().getAdapter().getCount());
    }

    @Test
    public void estadoDeCuentaSeDescargaYSeAbre() throws Exception {
        main = iniciarSesion(MARIANA, "Brirolio2026");
        pestania(main, 3);
        esperar(() -> main.findViewById(R.id.edoscuenta_pdf_container).getVisibility() == View.VISIBLE);
        Spinner periodos = main.findViewById(R.id.edoscuenta_spinner);
        String periodo = texto(periodos.getSelectedView(), R.id.spinner_edoscuenta_view_titulo);
        // The expected name is the account number, an underscore and the selected period title
        // with spaces changed to underscores, inside a Brirolio folder.
        String nombre = "Brirolio/4100123401_" + periodo.replace(' ', '_') + ".pdf";
        // kept in the app's own files, not in the shared storage other apps read
        assertFalse(new File(Environment.getExternalStorageDirectory(), nombre).exists());
        // ISO-8859-1 maps each byte to one char, so the PDF header and trailer compare byte for
        // byte.
        File pdf = new File(main.getFilesDir(), nombre);
        String contenido = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(contenido.startsWith("%PDF-1.4") && contenido.endsWith("%%EOF\n"));
        // The account number and a known movement in the content show that the file is this
        // account's statement.
        assertTrue(contenido.contains("(Cuenta: 4100123401") && contenido.contains("Compra Tienda La Esquina"));
        tocar(main, R.id.edoscuenta_pdf_boton);
        // Opening uses ACTION_VIEW on a content URI from the app's file provider, with a read
        // grant. That lets the viewer read a file kept in this app's private storage.
        Intent ver = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("application/pdf", ver.getType());
        assertEquals("content://com.brirolio.brirolioMovil.archivos/estados_de_cuenta/" + pdf.getName(), ver.getData().toString());
        assertTrue((ver.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void descargaRechazadaMuestraLaFalla() throws Exception {
        main = iniciarSesion(MARIANA, "Brirolio2026");
        // the session is replaced on the server (e.g. a login elsewhere): the PDF request is refused
        servidor.datos().getJSONArray("usuarios").getJSONObject(0).put("Sesion", "otra-sesion");
        // Once the stored session differs from the app's, the statement request is refused. The
        // snackbar text ends right after its colon, so the code shown is empty, and the PDF
        // container stays gone.
        pestania(main, 3);
        assertEquals("Falló Descarga. Codigo de error: ", snackbar(main));
        assertEquals(View.GONE, main.findViewById(R.id.edoscuenta_pdf_container).getVisibility());
    }

    @Test
    public void cuentaSinMovimientosNoTieneEstados() throws Exception {
        main = iniciarSesion(JORGE, "Ramirez1979");
        pestania(main, 3);
        esperar(() -> main.findViewById(R.id.edoscuenta_sinmovs_container).getVisibility() == View.VISIBLE);
        // The period spinner has no entries when the account has nothing to list.
        assertEquals(0, ((Spinner) main.findViewById(R.id.edoscuenta_spinner)).getCount());
    }
}
