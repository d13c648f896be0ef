package com.brirolio.brirolioMovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brirolio.brirolioMovil.Activities.LoginActivity;
import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Fragments.MisTarjetasFragment;

import org.junit.Test;

public class InicioTest extends PruebaBase {

    private String texto(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loginAbreLaPantallaPrincipalConTarjetaYSaldo() throws Exception {
        MainActivity main = iniciarSesion("mariana.lopez@example.com", "Brirolio2026");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MisTarjetasFragment);
        assertEquals("5256780012345671", texto(main, R.id.card_view_row_text_number));
        assertEquals("$15,124.60", texto(main, R.id.saldo_layout_saldo_text));
    }

    @Test
    public void usuarioVacioAvisaYNoLlamaAlServicio() throws Exception {
        LoginActivity login = escribirLogin("", "Brirolio2026");
        shadowOf(Looper.getMainLooper()).idle();
        TextView aviso = (TextView) login.findViewById(R.id.snackbar_text);
        assertEquals("Por favor verifique sus datos de acceso.", aviso.getText().toString());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(servidor.llamadas().isEmpty());
    }
}
