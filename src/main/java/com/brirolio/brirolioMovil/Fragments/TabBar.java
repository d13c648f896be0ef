/*
 * Bottom tab bar holding three `TabBarItem` fragments. `onAttach` builds each item's argument
 * bundle (icons, label, enabled flag, tag) and adds the items through the activity's support
 * fragment manager into `tab_bar_layout`. It then opens the cards screen that matches the first
 * tab. An item click calls back `itemSelected`, which unhighlights the previous item and asks the
 * host `callback` to show the screen for the item's tag. `callback` must be assigned before the
 * fragment is attached, because `onAttach` uses it without a null check.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.R;

public class TabBar extends Fragment {

    /**
     * The activity's manager, not the child manager, so the tab items are registered with the
     * activity.
     */
    private FragmentManager fm;
    private LinearLayout layout;
    private TabBarItem firstItem;
    /**
     * The highlighted item; it is set in `onAttach`, so the unselect methods need attach to have
     * run first.
     */
    private TabBarItem currentSelectedItem;

    /**
     * `TabBarItem` highlights itself at creation when its tag is 1, so `INICIO` must stay 1 for
     * the first tab to start highlighted.
     */
    private int INICIO = 1;
    private int MOVIMIENTOS = 2;
    private int ESTADO_CUENTA = 3;

    public FragmentComm callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate( R.layout.tab_bar, container, false);
        layout = (LinearLayout) view.findViewById( R.id.tab_bar_layout );

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach( activity );

        fm = ((FragmentActivity) activity).getSupportFragmentManager();

        TabBarItem tab1 = new TabBarItem();
        Bundle args = new Bundle();
        args.putInt( "icon_on_id" , R.drawable.ico_bar_inicio_on );
        args.putInt("icon_off_id", R.drawable.ico_bar_inicio );
        args.putString( "label_text", "Inicio");
        args.putBoolean( "enabled", true );
        args.putInt("tag", INICIO);
        tab1.setArguments(args);

        TabBarItem tab2 = new TabBarItem();
        Bundle args2 = new Bundle();
        args2.putInt( "icon_on_id" , R.drawable.ico_bar_movimientos_on );
        args2.putInt("icon_off_id", R.drawable.ico_bar_movimientos_off );
        args2.putString( "label_text", "Movimientos");

        Statement statement = Statement.getInstance();
        // With no accounts the Movimientos tab is created disabled, so it is drawn at 0.3 opacity
        // and ignores clicks.
        if (statement.countCuentas() == 0) {
            args2.putBoolean("enabled", false);
        } else {
            args2.putBoolean("enabled", true);
        }
        args2.putInt("tag", MOVIMIENTOS);
        tab2.setArguments(args2);

        TabBarItem tab3 = new TabBarItem();
        Bundle args3 = new Bundle();
        // Icons and label depend on the app type, but the tag is always `ESTADO_CUENTA`;
        // `itemSelected` checks the app type again to pick the screen.
        if (Constants.appType == Constants.APPTYPE.AON) {
            args3.putInt("icon_on_id", R.drawable.ico_bar_seguros_on);
            args3.putInt("icon_off_id", R.drawable.ico_bar_seguros);
            args3.putString("label_text", "Seguros");
            args3.putBoolean("enabled", true);
            args3.putInt("tag", ESTADO_CUENTA);
        }
        else {
            args3.putInt("icon_on_id", R.drawable.ico_bar_edocta_on);
            args3.putInt("icon_off_id", R.drawable.ico_bar_edocta_off);
            args3.putString("label_text", "Edo de Movimientos");
            args3.putBoolean("enabled", true);
            args3.putInt("tag", ESTADO_CUENTA);
        }
        tab3.setArguments(args3);

        // Items are added in this order, which is their order in the layout.
        addItem( tab1 );
        tab1.parentTabBar = this;
        // Marking tab1 as current lets the first click on another tab unhighlight it.
        currentSelectedItem = tab1;
        firstItem = tab1;

        addItem( tab2 );
        tab2.parentTabBar = this;

        addItem( tab3 );
        tab3.parentTabBar = this;

        // The opening screen matches the highlighted first tab.
        callback.requestFragmentChange(new MisTarjetasFragment());
    }

    public void addItem( TabBarItem item ) {

        fm.beginTransaction().add(R.id.tab_bar_layout, item, "Tab" + 1).commit();
    }

    /**
     * Also triggers a screen change to the cards screen through `itemSelected`.
     */
    public void selectFirstItem() {

        firstItem.setSelected();
        itemSelected(firstItem);
    }

    public void deselectCurrentItem() {

        currentSelectedItem.unSelect();
    }

    /**
     * Items are compared by `TAG`, so a second tap on the current tab keeps it highlighted and
     * requests its screen again.
     */
    public void itemSelected( TabBarItem item ) {

        if (currentSelectedItem != null)
            if (currentSelectedItem.TAG != item.TAG) {
                currentSelectedItem.unSelect();
            }
        currentSelectedItem = item;

        // Without a callback, the highlight still moves but no screen change happens.
        if (callback == null) {
            return ;
        }

        if (item.TAG == INICIO) {

            callback.requestFragmentChange( new MisTarjetasFragment() );
        }
        else if (item.TAG == MOVIMIENTOS) {

            callback.requestFragmentChange( new MovimientosFragment() );
        }
        else if (item.TAG == ESTADO_CUENTA) {

            if (Constants.appType == Constants.APPTYPE.AON) {

                callback.requestFragmentChange(new SegurosMisFragment());
            } else {

                callback.requestFragmentChange(new EdosCuentaFragment());
            }
        }
    }

    /**
     * Same effect as `deselectCurrentItem`.
     */
    public void unSelectCurrentItem() {

        currentSelectedItem.unSelect();
    }
}
