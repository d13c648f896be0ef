/*
 * Acts as the payment menu, where each of four buttons replaces the host's content with a new
 * fragment through FragmentComm. The targets are the transfer screen, the bank list, the retail
 * chain list, and MisTarjetasFragment for cancel. When the build's app type is AON, the container
 * of the bank entry is hidden, so only transfers and chains can be reached. Besides the typeface
 * provider and the host link, the fragment holds no data.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

public class PayMenuFragment extends Fragment {
    private TypefaceProvider typefaceProvider;
    /**
     * Set in onAttach, which the framework runs before onCreate and onCreateView, so every click
     * handler finds it ready; a host that is not a FragmentComm throws ClassCastException there.
     */
    private FragmentComm fragmentComm;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentComm = (FragmentComm) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pay_menu_layout, container, false);
        TextView titulo = (TextView) v.findViewById(R.id.pay_menu_titulo);
        // The title and the three labels share the "light" typeface; the buttons keep the styling
        // from the layout.
        titulo.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        TextView transferLabel = (TextView) v.findViewById(R.id.pay_menu_transfer_label);
        transferLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        TextView bancosLabel = (TextView) v.findViewById(R.id.pay_menu_bancos_label);
        bancosLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        TextView comerciosLabel = (TextView) v.findViewById(R.id.pay_menu_comercios_label);
        comerciosLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        Button transfer_button = (Button) v.findViewById(R.id.pay_menu_transfer_button);
        transfer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedTransferir();
            }
        });
        Button bancos_button = (Button) v.findViewById(R.id.pay_menu_bancos_button);
        bancos_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedBancos();
            }
        });
        Button comercios_button = (Button) v.findViewById(R.id.pay_menu_comercios_button);
        comercios_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedComercios();
            }
        });
        ImageButton cancel_button = (ImageButton) v.findViewById(R.id.pay_menu_button_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedCancel();
            }
        });
        // Hides the bank container and everything inside it; any other app type shows all four
        // entries.
        if(Constants.appType==Constants.APPTYPE.AON){
            RelativeLayout aonHide = (RelativeLayout) v.findViewById(R.id.pay_menu_bancos_container);
            aonHide.setVisibility(View.GONE);
        }
        return v;
    }
    /**
     * Each pressed method creates a new fragment with no arguments and leaves the swap to the
     * host.
     */
    public void pressedTransferir(){
        PayTransferFragment fragment = new PayTransferFragment();
        fragmentComm.requestFragmentChange(fragment);
    }
    public void pressedBancos(){
        ListaBancosFragment fragment = new ListaBancosFragment();
        fragmentComm.requestFragmentChange(fragment);
    }
    public void pressedComercios(){
        PayCadenasFragment fragment = new PayCadenasFragment();
        fragmentComm.requestFragmentChange(fragment);
    }
    /**
     * Cancel leaves the payment screens for MisTarjetasFragment, while cancel on the chain list
     * comes back to this menu.
     */
    public void pressedCancel(){
        MisTarjetasFragment cancelFragment = new MisTarjetasFragment();
        fragmentComm.requestFragmentChange(cancelFragment);
    }
}
