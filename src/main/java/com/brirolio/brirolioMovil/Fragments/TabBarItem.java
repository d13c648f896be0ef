/*
 * One tab of `TabBar`, configured entirely from its arguments bundle when its view is created. It
 * starts with the off icon, or highlighted when its tag is 1. A click on an enabled tab highlights
 * it and reports to `parentTabBar`, which unhighlights the previous tab. `setSelected` and
 * `unSelect` touch the views, so they work only after `onCreateView`.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.graphics.Color;
import android.media.Image;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.R;

public class TabBarItem extends Fragment implements View.OnClickListener {

    /**
     * Copied from the "tag" argument in `onCreateView`; it is 0 before that.
     */
    public int TAG;
    public String label;

    private Button button;
    private ImageView tabIcon;
    private TextView textView;

    public Image icon_on;
    public Image icon_off;

    private boolean isEnabled;
    private int iconOnId;
    private int iconOffId;

    /**
     * Set by `TabBar` after adding the item; while null, a click only changes the highlight.
     */
    public TabBar parentTabBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.tab_item, container, false);

        // Arguments must be set before the view is created, as `TabBar` does; a null bundle would
        // throw here.
        Bundle args = getArguments();

        isEnabled = args.getBoolean( "enabled" );

        iconOnId = args.getInt( "icon_on_id" );
        iconOffId = args.getInt("icon_off_id" );

        String tabLabel = args.getString( "label_text" );
        TAG = args.getInt( "tag" );

        tabIcon = (ImageView) view.findViewById( R.id.tab_item_image );
        tabIcon.setImageResource( iconOffId );

        textView = (TextView) view.findViewById( R.id.tab_item_label );
        textView.setText( tabLabel );

        button = (Button) view.findViewById( R.id.tab_item_button );
        button.setOnClickListener( this );

        // Tag 1 is `TabBar`'s first tab, which starts highlighted.
        if (TAG == 1) {

            setSelected();
        }

        if (!isEnabled) {

            // A disabled tab is shown at 30% opacity, and `onClick` returns early for it.
            ViewCompat.setAlpha( tabIcon, 0.3f);
            ViewCompat.setAlpha( textView, 0.3f);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        if (!isEnabled) {
            return ;
        }

        setSelected();

        if (parentTabBar != null) {
            parentTabBar.itemSelected( this );
        }
    }

    public void setSelected() {

        tabIcon.setImageResource( iconOnId );
        // `getResources` requires the fragment to be attached.
        textView.setTextColor(getResources().getColor(R.color.color_general));
    }

    public void unSelect() {

        tabIcon.setImageResource( iconOffId );
        textView.setTextColor( Color.GRAY );
    }
}
