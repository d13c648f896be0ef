/*
 * Login tests. A valid login reaches the main screen with the first account's card number and
 * balance. An empty user name is stopped on the login screen with a warning, before any service
 * call.
 */
package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brirolio.brirolioMovil.Activities.LoginActivity;
import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Fragments.MisTarjetasFragment;

import org.junit.Test;

public class InicioTest extends PruebaBase {

    @Test
    public void loginAbreLaPantallaPrincipalConTarjetaYSaldo() throws Exception {
        MainActivity main = iniciarSesion("mariana.lopez@example.com", "Brirolio2026");
        assertTrue(actual(main) instanceof MisTarjetasFragment);
        assertEquals("5256780012345671", texto(main, R.id.card_view_row_text_number));
        assertEquals("$15,124.60", texto(main, R.id.saldo_layout_saldo_text));
    }

    @Test
    public void usuarioVacioAvisaYNoLlamaAlServicio() throws Exception {
        LoginActivity login = escribirLogin("", "Brirolio2026");
        idle();
        assertEquals("Por favor verifique sus datos de acceso.", texto(login, R.id.snackbar_text));
        // The pause and second idle give any delayed navigation or request time to run. The null
        // next activity and empty call log therefore mean none happened, not just that none had
        // happened yet.
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(servidor.llamadas().isEmpty());
    }
}
