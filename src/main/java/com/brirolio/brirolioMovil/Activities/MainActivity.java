/*
 * Hosts the signed-in screens: a toolbar, a navigation drawer whose header shows the session
 * user's name, initials and picture, a tab bar, and a content area whose fragment is swapped on
 * request. onCreate reads the name from the shared Statement session and the picture path from
 * LoginActivity's preferences. Drawer picks go through selectItem, which logs out, returns to the
 * first tab or asks DrawerSwitch for a fragment. The tab bar gets this activity as its
 * FragmentComm callback.
 */
package com.brirolio.brirolioMovil.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirolio.brirolioMovil.DrawerSwitch;
import com.brirolio.brirolioMovil.Fragments.FragmentFoto;
import com.brirolio.brirolioMovil.Fragments.MisTarjetasFragment;
import com.brirolio.brirolioMovil.Fragments.TabBar;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements FragmentComm{
	
	private Button botonLogo;
	private TypefaceProvider typefaceProvider;
	
	DrawerLayout drawerLayout;
	private CharSequence title;
	private CharSequence drawerTitle;
	
	private TabBar tabBar;
	
	private FragmentManager fm;
	
	private FragmentComm fragmentComm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragment is restored: the tab bar and the screens get their callbacks only from the
		// code below, so a re-created activity (a rotation) builds them again from the session.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		//Fuente
		typefaceProvider = TypefaceProvider.getInstance();
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);

        // Reads the picture path kept under "userpick" in LoginActivity's preferences; the value
        // is empty when none is stored or after a user switch cleared it.
        String img_path = getLoginPreferences().getString("userpick", "");

	    fm = getSupportFragmentManager();
	    final ActionBar actionBar = getSupportActionBar();
	    // The home button shows the menu icon, and onOptionsItemSelected makes it open the drawer.
	    actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    
	    title = drawerTitle = getTitle();
	    
	    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    
	    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if ( navigationView != null ) {
            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                	
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                        	// The item is marked checked and the drawer closed before selectItem
                        	// changes the content.
                        	menuItem.setChecked(true);
                        	drawerLayout.closeDrawer(GravityCompat.START);
                            selectItem(menuItem.getItemId());
                            return true;
                        }
                    });
        }

	    navigationView.addHeaderView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nav_header, null));

        View header=navigationView.getHeaderView(0);

        TextView nombre = (TextView) header.findViewById(R.id.nav_header_nombre);
        nombre.setTypeface(typefaceProvider.getTypeface("light", this));
        nombre.setText(Statement.getInstance().Nombre);

        TextView iniciales = (TextView) header.findViewById(R.id.nav_header_iniciales);
        iniciales.setTypeface(typefaceProvider.getTypeface("light", this));

        // The picture fragment sits inside the drawer header and gets the stored path.
        FragmentFoto fragmentFoto = ((FragmentFoto) getSupportFragmentManager().findFragmentById(header.findViewById(R.id.header_foto_logo_menu).getId()));
        fragmentFoto.setPathPick(img_path);

        if (Statement.getInstance().Nombre != null && !Statement.getInstance().Nombre.trim().isEmpty()){
            // Whitespace runs are collapsed before splitting, so "Juan  Perez Gomez" gives [Juan,
            // Perez, Gomez] and the initials "JG" from the first and third words, "ana lopez"
            // gives "AL", and "ana" gives "A".
            String[] nombre_list = Statement.getInstance().Nombre.trim().replaceAll("\\s+", " ").split("\\s");
            if (nombre_list.length>2){
                iniciales.setText((""+nombre_list[0].charAt(0)+nombre_list[2].charAt(0)).toUpperCase());
            }else if(nombre_list.length>1){
                iniciales.setText((""+nombre_list[0].charAt(0)+nombre_list[1].charAt(0)).toUpperCase());
            }
            else {
                iniciales.setText((""+nombre_list[0].charAt(0)).toUpperCase());
            }
        }
	    
	    tabBar = new TabBar();
	    getSupportFragmentManager().beginTransaction().replace(R.id.tab_bar_container, tabBar).commit();
	    // commit() runs the transaction later, so setting the callback right after it still
	    // happens before the tab bar is attached.
	    tabBar.callback = this;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);	
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The action bar home/up action opens the drawer.
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	drawerLayout.openDrawer(GravityCompat.START);
	        return true;
	    }

	    return super.onOptionsItemSelected(item);
	}

    private void selectItem(int itemId) {
    	System.out.println("whatever "+itemId);
        // Every drawer pick clears the tab highlight, since the content no longer matches a tab.
        tabBar.deselectCurrentItem();
        if (itemId == R.id.nav_cerrar) {
        	Intent i = new Intent(this,LoginActivity.class);
            // Starts login in a fresh task and clears this one, so Back cannot return to the
            // signed-in screens after Statement is reset.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Statement.getInstance().reset();
            this.startActivity(i);
        } else if (itemId == R.id.nav_home){
            tabBar.selectFirstItem();
        } else {
            // Any other item maps to a fragment through DrawerSwitch.
            requestFragmentChange(DrawerSwitch.selectItem(itemId));
            System.out.println("whatever "+itemId);
        	System.out.println("savcsac 2131231151");
        }
    }
    
    @Override
    public void onBackPressed(){
    	// Back does not call super, so it never closes this activity; it always shows
    	// MisTarjetasFragment.
    	requestFragmentChange(new MisTarjetasFragment());
    }
    
	/**
	 * Returns the system status bar height in pixels, or 0 if the dimension resource is not found.
	 */
	public int getStatusBarHeight() { 
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	
	@Override
	public void requestFragmentChange(Fragment fragment){
    	// No back-stack entry is added, so each swap simply replaces the current content.
    	getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * Same preferences file LoginActivity writes the username and the "userpick" path to.
     */
    public SharedPreferences getLoginPreferences() {
        return getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
	
}
