package com.brirolio.brirolioMovil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolio.brirolioMovil.Activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The program's start (README): the stand-in server, then the launcher LoginActivity under
 * Robolectric, a login as the first user of the data file, and what the main screen shows.
 * Left out of `mvn test`; run with `mvn -q test -Dtest=Arranque`.
 */
public class Arranque extends PruebaBase {

    @Test
    public void iniciar() throws Exception {
        // Uses the first entry of "usuarios", so the login follows the order of the data file.
        JSONObject usuario = servidor.datos().getJSONArray("usuarios").getJSONObject(0);
        MainActivity main = iniciarSesion(usuario.getString("Usuario"), usuario.getString("Contrasenia"));
        StringBuilder pantalla = new StringBuilder("\n=== Pantalla principal de " + usuario.getString("Usuario") + " ===\n");
        // The content area comes first, then the tab bar after a separator line.
        mostrar(main.findViewById(R.id.content), pantalla);
        pantalla.append("--- pestañas ---\n");
        mostrar(main.findViewById(R.id.tab_bar_container), pantalla);
        System.out.println(pantalla);
    }

    /** Every shown text of the view tree, one per line. */
    private void mostrar(View vista, StringBuilder pantalla) {
        // A hidden view is skipped with all its children; isShown is false when any ancestor is
        // hidden.
        if (!vista.isShown()) {
            return;
        }
        // Empty texts are left out so blank views add no lines.
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            pantalla.append(((TextView) vista).getText()).append('\n');
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                mostrar(((ViewGroup) vista).getChildAt(i), pantalla);
            }
        }
    }
}
