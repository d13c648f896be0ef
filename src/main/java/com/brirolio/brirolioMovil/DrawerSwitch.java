/*
 * Maps a navigation drawer item id to a newly created screen fragment, and MainActivity.selectItem
 * calls it for items other than logout and home. Each call builds a fresh instance, so no fragment
 * state carries over between picks.
 */
package com.brirolio.brirolioMovil;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Fragments.ActivarTarjetaFragment;
import com.brirolio.brirolioMovil.Fragments.ActualizarUsuarioFragment;
import com.brirolio.brirolioMovil.Fragments.ContactoFragment;
import com.brirolio.brirolioMovil.Fragments.TerminosFragment;
import com.brirolio.brirolioMovil.Fragments.VideosFragment;

public class DrawerSwitch {
		
		public static Fragment selectItem(int itemId) {
			switch (itemId) {
	        case R.id.nav_activar:
	            return new ActivarTarjetaFragment();
	        case R.id.nav_tutoriales:
                return new VideosFragment();
            case R.id.nav_condiciones:
                return new TerminosFragment();
            case R.id.nav_contactanos:
                return new ContactoFragment();
            case R.id.nav_ajustes:
                return new ActualizarUsuarioFragment();
	        }
			// Any id without a case returns null, including nav_cerrar and nav_home, which
			// MainActivity handles before calling here.
			return null;
		}

}
