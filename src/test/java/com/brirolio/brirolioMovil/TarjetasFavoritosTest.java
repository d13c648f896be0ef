/*
 * Drives My cards, favourites and card-to-card transfers through MainActivity and checks both the
 * rows shown and the server's account data. lista logs in and opens the card list; filas and fila
 * wait for and read its rows through the adapter. The transfer tests attach the transfer menu to
 * the logged-in My cards screen, pick or type a destination, confirm with the slider and then
 * check balances and movements in servidor's data. Snackbars are awaited by text with aviso,
 * because each reply arrives after the tap that sent it.
 */
package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Fragments.ListaTarjetasFragment;
import com.brirolio.brirolioMovil.Fragments.MisTarjetasFragment;
import com.brirolio.brirolioMovil.Fragments.TransferMenuFragment;
import com.brirolio.brirolioMovil.Objects.Statement;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * My cards and favourites (ListaTarjetas, AgregarTarjeta, EditarAlias, AgregarFavorito) and the
 * transfers between cards (TransferMenu -> TransferMisTarjetas / TransferOtrasTarjetas /
 * TransferFavoritos -> ConfirmarTransfer), screens this build opens from nowhere.
 */
public class TarjetasFavoritosTest extends PruebaBase {

    /**
     * Mariana has two cards and two favourites, so her list has six rows: two section headers and
     * four entries.
     */
    private static final String MARIANA = "mariana.lopez@example.com";
    private MainActivity main;

    /** Waits for a snackbar with that text. */
    private void aviso(String mensaje) throws Exception {
        // Searches the whole decor view for the snackbar's text view and retries until one shows
        // exactly that message.
        esperar(() -> hay(main.getWindow().getDecorView(),
                v -> v.getId() == R.id.snackbar_text && ((TextView) v).getText().toString().equals(mensaje)));
    }

    /** Logs in and opens ListaTarjetasFragment; waits until it lists that many rows. */
    private ListView lista(String usuario, String contrasenia, int filas) throws Exception {
        main = iniciarSesion(usuario, contrasenia);
        main.requestFragmentChange(new ListaTarjetasFragment());
        return filas(filas);
    }

    private ListView filas(int filas) throws Exception {
        // The null check covers the time before the fragment's view exists; the count then has to
        // match exactly.
        esperar(() -> main.findViewById(R.id.list_tarjetas_lista) != null
                && ((ListView) main.findViewById(R.id.list_tarjetas_lista)).getAdapter().getCount() == filas);
        return main.findViewById(R.id.list_tarjetas_lista);
    }

    /** A row as the list's adapter draws it (the list shows only the first rows on screen). */
    private String fila(ListView lista, int fila, int id) {
        // Building the row with no view to reuse also reads rows below the visible part of the
        // list.
        return texto(lista.getAdapter().getView(fila, null, lista), id);
    }

    private JSONObject saldos(String numCuenta) throws Exception {
        return servidor.cuentaPorNumero(numCuenta).getJSONObject("Saldos");
    }

    @Test
    public void listaMuestraMisTarjetasYFavoritos() throws Exception {
        ListView lista = lista(MARIANA, "Brirolio2026", 6);
        assertEquals("Mis Tarjetas", fila(lista, 0, R.id.separator_row_subtitle));
        assertEquals("Nómina", fila(lista, 2, R.id.tarjeta_row_text_alias));
        assertEquals("Tarjetas Favoritas", fila(lista, 3, R.id.separator_row_subtitle));
        assertEquals("5256780045671234", fila(lista, 4, R.id.tarjeta_row_text_number));
        assertEquals("Jorge", fila(lista, 4, R.id.tarjeta_row_text_alias));
        assertEquals("Contoso Débito", fila(lista, 5, R.id.tarjeta_row_text_brand));
        assertEquals("", fila(lista, 5, R.id.tarjeta_row_text_alias));
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "GetFavoritos"), servidor.llamadas());
    }

    /** Opens AgregarTarjeta from the list and adds the unregistered card with that expiry month. */
    private void agregarTarjeta(int mes) throws Exception {
        // Six rows: header 0, cards 1 and 2, header 3, favourites 4 and 5.
        lista(MARIANA, "Brirolio2026", 6);
        tocar(main, R.id.lista_tarjetas_agregar_boton);
        escribir(main, R.id.agregar_tarjeta_tarjeta_edit, "5256780061237890");
        ((Spinner) main.findViewById(R.id.agregar_tarjeta_spinner_mes)).setSelection(mes - 1);
        Spinner anio = main.findViewById(R.id.agregar_tarjeta_spinner_anio);
        // The year is found by its label "30" instead of a fixed position, so the test does not
        // depend on how many years the spinner lists.
        anio.setSelection(((ArrayAdapter<String>) anio.getAdapter()).getPosition("30"));
        tocar(main, R.id.agregar_tarjeta_boton);
    }

    /**
     * An expiry month of 9 is accepted: the session gains a third account, and back on the list
     * the new card is row 3 of seven, after the two existing cards and their header.
     */
    @Test
    public void agregarTarjetaLaSumaAlVolverAEntrar() throws Exception {
        agregarTarjeta(9);
        esperar(() -> Statement.getInstance().countCuentas() == 3);
        assertEquals("4500135790", Statement.getInstance().getCuentaFromIndex(2).NumCuenta);
        assertEquals("Brirolio2026", Statement.getInstance().Contrasenia); // kept for the next re-login
        tocar(main, R.id.agregar_tarjeta_button_cancel);
        assertEquals("5256780061237890", fila(filas(7), 3, R.id.tarjeta_row_text_number));
        // The card leaves the server's unregistered list once it is added.
        assertFalse(servidor.datos().getJSONArray("TarjetasSinRegistrar").toString().contains("5256780061237890"));
    }

    /**
     * Month 10 does not match the card, so the call is made but Mariana still has two accounts.
     */
    @Test
    public void agregarTarjetaConOtroVencimientoSeRechaza() throws Exception {
        agregarTarjeta(10);
        aviso("La fecha de vencimiento no corresponde a la tarjeta.");
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "GetFavoritos", "AgregarTarjeta"), servidor.llamadas());
        assertEquals(2, servidor.usuarioPorId("1001").getJSONArray("Cuentas").length());
    }

    @Test
    public void cambiarAliasDeTarjetaYDeFavorito() throws Exception {
        // Row 2 is Mariana's second card, account 4100567805.
        tocarFila(lista(MARIANA, "Brirolio2026", 6), 2);
        escribir(main, R.id.cambiar_alias_tarjeta_edit, "Gastos");
        tocar(main, R.id.cambiar_alias_boton);
        aviso("Alias editado exitosamente!");
        assertEquals("Gastos", servidor.cuentaPorNumero("4100567805").getString("Alias"));
        tocar(main, R.id.cambiar_alias_button_cancel);
        ListView lista = filas(6);
        assertEquals("Gastos", fila(lista, 2, R.id.tarjeta_row_text_alias));
        // Row 5 is the favourite whose number shows as 4400246802; its alias changes without a
        // snackbar check.
        tocarFila(lista, 5);
        assertEquals("4400246802", texto(main, R.id.cambiar_alias_text_number));
        escribir(main, R.id.cambiar_alias_tarjeta_edit, "Luis");
        tocar(main, R.id.cambiar_alias_boton);
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing()); // ServiceTask's wheel: the reply came
        tocar(main, R.id.cambiar_alias_button_cancel);
        assertEquals("Luis", fila(filas(6), 5, R.id.tarjeta_row_text_alias));
    }

    @Test
    public void eliminarTarjetaConElDeslizador() throws Exception {
        // Deleting row 2 leaves Mariana only account 4100123401.
        tocarFila(lista(MARIANA, "Brirolio2026", 6), 2);
        tocar(main, R.id.boton_eliminar_tarjetas);
        deslizar(main);
        aviso("Tarjeta Eliminada!");
        assertEquals(1, servidor.usuarioPorId("1001").getJSONArray("Cuentas").length());
        assertEquals("4100123401", servidor.usuarioPorId("1001").getJSONArray("Cuentas").getJSONObject(0).getString("NumCuenta"));
    }

    @Test
    public void eliminarFavoritoConElDeslizador() throws Exception {
        // Deleting favourite row 4 leaves five rows, and the other favourite moves up to row 4.
        tocarFila(lista(MARIANA, "Brirolio2026", 6), 4);
        tocar(main, R.id.boton_eliminar_tarjetas);
        deslizar(main);
        aviso("Tarjeta Eliminada de Favoritos!");
        tocar(main, R.id.cambiar_alias_button_cancel);
        assertEquals("5256780076543219", fila(filas(5), 4, R.id.tarjeta_row_text_number));
    }

    @Test
    public void agregarFavoritoDeOtroUsuario() throws Exception {
        lista("jorge.ramirez@example.com", "Ramirez1979", 3);
        tocar(main, R.id.lista_tarjetas_favoritas_button);
        // The number is typed with dashes; the screen must accept that format.
        escribir(main, R.id.agregar_favorito_tarjeta_edit, "5256-7800-1234-5671");
        escribir(main, R.id.agregar_favorito_alias_edit, "Mariana");
        tocar(main, R.id.agregar_favorito_boton);
        aviso("Tarjeta favorita agregada exitosamente");
        tocar(main, R.id.agregar_favorito_button_cancel);
        // Jorge's list goes from three rows to four, and the new favourite at row 3 carries the
        // typed alias.
        assertEquals("Mariana", fila(filas(4), 3, R.id.tarjeta_row_text_alias));
    }

    /**
     * A favourite must be a registered card; the rejected one leaves Mariana with two favourites.
     */
    @Test
    public void agregarFavoritoDeTarjetaSinRegistrarSeRechaza() throws Exception {
        lista(MARIANA, "Brirolio2026", 6);
        tocar(main, R.id.lista_tarjetas_favoritas_button);
        escribir(main, R.id.agregar_favorito_tarjeta_edit, "5256780061237890");
        escribir(main, R.id.agregar_favorito_alias_edit, "Nueva");
        tocar(main, R.id.agregar_favorito_boton);
        aviso("Error al agregar tarjeta. Verifique que el número sea correcto");
        assertEquals(2, servidor.usuarioPorId("1001").getJSONArray("Favoritos").length());
    }

    /** Logs in and attaches TransferMenuFragment to the main screen as SaldoFragment's other builds do. */
    private void menuTransferir(int boton) throws Exception {
        main = iniciarSesion(MARIANA, "Brirolio2026");
        // After login the shown screen is My cards; the menu needs it as delegate and is attached
        // through it.
        MisTarjetasFragment mis = (MisTarjetasFragment) actual(main);
        TransferMenuFragment menu = new TransferMenuFragment();
        menu.delegate = mis;
        mis.attachController(menu);
        idle();
        // The menu shows the current account's available credit, 15124.60 at the start of every
        // test.
        assertEquals("$15,124.60", texto(main, R.id.transfer_menu_saldo));
        tocar(main, boton);
    }

    /** Opens the destination list (TarjetasList) and picks a row by its radio button. */
    private void elegir(int boton, int fila) throws Exception {
        tocar(main, boton);
        esperar(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tarjeta_seleccion_list) != null);
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.tarjeta_seleccion_list);
        // getChildAt only reaches rows already laid out, so it waits until the list has more
        // children than the index.
        esperar(() -> lista.getChildCount() > fila);
        // Selection is made through the row's radio button, not a row click.
        lista.getChildAt(fila).findViewById(R.id.tarjeta_seleccion_row_radio).performClick();
        idle();
    }

    /** Slides to confirm, waits for the result dialog and accepts it. */
    private Dialog confirmar(String monto) throws Exception {
        // The same formatted amount must show on the confirm screen and on the result dialog.
        assertEquals(monto, texto(main, R.id.confirmar_monto_tv));
        deslizar(main);
        Dialog resultado = dialogoCon(R.id.resultado_transfer_aceptar_button);
        assertEquals(monto, texto(resultado, R.id.resultado_transfer_monto_tv));
        resultado.findViewById(R.id.resultado_transfer_aceptar_button).performClick();
        return resultado;
    }

    /**
     * Moves 500 from the current account to row 0 of My cards; credit drops from 15124.60 to
     * 14624.60.
     */
    @Test
    public void transferenciaEntreMisTarjetas() throws Exception {
        menuTransferir(R.id.transfer_menu_mis_tarjetas_button);
        elegir(R.id.transfer_mis_tarjetas_destino_button, 0);
        assertEquals("*438 - Contoso Débito", texto(main, R.id.transfer_mis_tarjetas_destino_label));
        escribir(main, R.id.transfer_mis_tarjetas_monto_edit, "500");
        tocar(main, R.id.transfer_mis_tarjetas_transfer_boton);
        confirmar("$500.00");
        esperar(() -> Statement.getInstance().getCuentaActual().CreditoDisp.equals("14624.60"));
        // Only the first four calls are compared, since later refreshes may add calls after them.
        assertEquals(Arrays.asList("Login", "GetSaldoCuentaUsuario", "TransferenciaEntreMisCuentas",
                "GetSaldoCuentaUsuario"), servidor.llamadas().subList(0, 4));
        assertEquals("10375.40", saldos("4100123401").getString("Saldo"));
        assertEquals("3750.75", saldos("4100567805").getString("Saldo"));
        assertEquals("3750.75", saldos("4100567805").getString("CreditoDisp"));
        // Movement 4 of the receiving account records the transfer, naming the sender's last four
        // digits.
        JSONObject recibido = servidor.cuentaPorNumero("4100567805").getJSONArray("Movimientos").getJSONObject(4);
        assertEquals("Transferencia recibida de tarjeta ****5671", recibido.getString("Descripcion"));
        assertEquals("-500.00", recibido.getString("Cargo"));
    }

    /**
     * The dashed destination is shown as 16 digits on the confirm screen. Credit 15124.60 less
     * 1250.50 gives 13874.10, and the receiving account's credit rises from 12654.50 to 13905.00.
     */
    @Test
    public void transferenciaAOtraTarjeta() throws Exception {
        menuTransferir(R.id.transfer_menu_otras_tarjetas_button);
        escribir(main, R.id.transfer_otras_tarjetas_destino_edit, "5256-7800-4567-1234");
        escribir(main, R.id.transfer_otras_tarjetas_monto_edit, "1250.50");
        tocar(main, R.id.transfer_otras_tarjetas_boton);
        assertEquals("5256780045671234", texto(main, R.id.confirmar_clabe_tv));
        confirmar("$1,250.50");
        esperar(() -> Statement.getInstance().getCuentaActual().CreditoDisp.equals("13874.10"));
        assertEquals("13905.00", saldos("4200987615").getString("CreditoDisp"));
        assertEquals("1095.00", saldos("4200987615").getString("Saldo"));
        // Movement 25 of the sending account records the outgoing transfer with the destination's
        // last four digits.
        assertEquals("Transferencia a tarjeta ****1234", servidor.cuentaPorNumero("4100123401")
                .getJSONArray("Movimientos").getJSONObject(25).getString("Descripcion"));
    }

    /**
     * Waits for both favourites to be loaded before picking row 1 of the picker. 15124.60 less 300
     * leaves 14824.60.
     */
    @Test
    public void transferenciaAFavorito() throws Exception {
        menuTransferir(R.id.transfer_menu_favoritos_button);
        esperar(() -> Statement.getInstance().countFavoritos() == 2);
        elegir(R.id.transfer_favoritos_destino_button, 1);
        assertEquals("5256780076543219 - Contoso Débito", texto(main, R.id.transfer_favoritos_destino_label));
        escribir(main, R.id.transfer_favoritos_monto_edit, "300");
        tocar(main, R.id.transfer_favoritos_boton);
        Dialog resultado = confirmar("$300.00");
        // the favourite's empty alias (an empty element) is its name on the result
        assertEquals("", texto(resultado, R.id.resultado_transfer_destinatario_tv));
        esperar(() -> Statement.getInstance().getCuentaActual().CreditoDisp.equals("14824.60"));
        assertEquals("5120.30", saldos("4400246802").getString("Saldo"));
    }

    /**
     * 20000 exceeds the 15124.60 of credit; the call is still made, and the server refuses it with
     * neither balance changed.
     */
    @Test
    public void montoSobreElCreditoSeRechazaConElMensajeDelServidor() throws Exception {
        menuTransferir(R.id.transfer_menu_otras_tarjetas_button);
        escribir(main, R.id.transfer_otras_tarjetas_destino_edit, "5256780045671234");
        escribir(main, R.id.transfer_otras_tarjetas_monto_edit, "20000");
        tocar(main, R.id.transfer_otras_tarjetas_boton);
        deslizar(main);
        aviso("El monto excede el crédito disponible de la cuenta.");
        assertEquals("15124.60", saldos("4100123401").getString("CreditoDisp"));
        assertEquals("12654.50", saldos("4200987615").getString("CreditoDisp"));
        assertTrue(servidor.llamadas().contains("TransferenciaAOtrasCuentas"));
    }
}
