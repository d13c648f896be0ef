/*
 * Builds a `FragmentTabHost` in code with four titled tabs, each showing `MisTarjetasFragment`
 * with the same argument bundle. Tab content lives in this fragment's child fragment manager. Each
 * tab's indicator is a small inflated layout whose text colour follows the tab's state.
 * `onDestroyView` drops the host reference, so a new host is built each time the view is created.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.brirolio.brirolioMovil.R;

public class TabFragment extends Fragment {

    private FragmentTabHost _tabHost;

    private class TabInfo {

        private String tag;
        private Class clazz;
        private Bundle args;
        private Fragment fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initializeTabHost( inflater );
    }

    private View initializeTabHost( LayoutInflater inflater) {

        _tabHost = new FragmentTabHost( getActivity() );
        // The child fragment manager ties the tab content fragments to this fragment's lifecycle.
        _tabHost.setup( getActivity(), getChildFragmentManager(), R.layout.tab_fragment );

        // A null divider drawable removes the separators between tab indicators.
        _tabHost.getTabWidget().setDividerDrawable( null );

        // One bundle is shared as the arguments of all four tabs' fragments.
        Bundle b1 = new Bundle();
        b1.putString( "whatever", "whatever" );

        // The tab host tells tabs apart by these tag strings, so each one must be distinct.
        _tabHost.addTab( _tabHost.newTabSpec( "Tab1" ).setIndicator( buildTabLayout( inflater, "Detalle" ) ),
                MisTarjetasFragment.class, b1);

        _tabHost.addTab( _tabHost.newTabSpec( "Tab2" ).setIndicator( buildTabLayout( inflater, "Cuenta" ) ),
                MisTarjetasFragment.class, b1);

        _tabHost.addTab( _tabHost.newTabSpec( "Tab3" ).setIndicator( buildTabLayout( inflater, "NIP" ) ),
                MisTarjetasFragment.class, b1);

        _tabHost.addTab( _tabHost.newTabSpec( "Tab4" ).setIndicator( buildTabLayout( inflater, "Disp." ) ),
                MisTarjetasFragment.class, b1);

        return _tabHost;
    }

    private View buildTabLayout( LayoutInflater inflater, String title ) {

        View tabLayout = inflater.inflate( R.layout.cool_tab_layout, null );

        TextView textView = (TextView) tabLayout.findViewById( R.id.tab_textView );
        // A colour state list lets the title colour change with the tab's selected or pressed
        // state.
        textView.setTextColor( getResources().getColorStateList( R.color.abc_background_cache_hint_selector_material_light ) );
        textView.setText( title );

        return tabLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the destroyed view hierarchy; `onCreateView` builds a new host next time.
        _tabHost = null;
    }
}
