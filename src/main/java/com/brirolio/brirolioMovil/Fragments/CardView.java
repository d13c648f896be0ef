/*
 * Shows one card: it reads the card fields from its argument bundle, fills its text views and
 * image, and copies the current account's Clabe to the clipboard when its button is pressed. Its
 * text and image views are public so CardNavigatorFragment can rewrite and animate them after
 * swipes without creating a new fragment.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.MyClipboardManager;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

public class CardView extends Fragment {

    private TypefaceProvider typefaceProvider;
    public TextView tvBrand;
    public TextView tvTarjeta;
    public TextView tvClabe;
    public TextView tvCuenta;
    public TextView tvAlias;
    public ImageView imgTarjeta;
    public String clabeActual;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before onCreateView, which needs it for every text view's typeface.
        typefaceProvider = TypefaceProvider.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_view, container, false);
        // The keys match the bundle that CardNavigatorFragment.onAttach builds, which sets every
        // one; clabe is trimmed below, so it must not be null.
        Bundle bundle = getArguments();
        String tarjetaOriginal = bundle.getString("tarjeta");
        String brand = bundle.getString("brand");
        String codigo = bundle.getString("codigo");
        String clabe = bundle.getString("clabe");
        String _cuenta = bundle.getString("cuenta");
        String _alias = bundle.getString("alias");
        boolean isExisting =  bundle.getBoolean("isExisting");
        clabeActual = bundle.getString("clabe");
        tvBrand = (TextView) view.findViewById(R.id.card_view_row_text_brand);
        tvBrand.setText(brand);
        tvBrand.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        tvCuenta = (TextView) view.findViewById(R.id.card_view_row_text_cuenta);
        tvCuenta.setText("Cuenta: " +_cuenta);
        tvCuenta.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        tvTarjeta = (TextView) view.findViewById(R.id.card_view_row_text_number);
        tvTarjeta.setText(tarjetaOriginal);
        tvTarjeta.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        tvAlias = (TextView) view.findViewById(R.id.card_view_row_text_alias);
        tvAlias.setText(_alias);
        tvAlias.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        tvClabe = (TextView) view.findViewById(R.id.card_view_row_text_clabe);
        // A blank clabe leaves the line empty rather than showing the label alone.
        if(clabe.trim().length() > 0) {
            tvClabe.setText("CLABE:" + clabe);
        }else{
            tvClabe.setText("");
        }
        Helper.printLog(this, clabe);
        tvClabe.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        imgTarjeta = (ImageView) view.findViewById(R.id.card_view_row_img_card);
        imgTarjeta.setImageDrawable(Helper.getCardDrawable(getActivity(), codigo));

        Button bCopyClabe = (Button) view.findViewById(R.id.card_view_row_button_clabe);
        bCopyClabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedClabe();
            }
        });
        // Placeholder cards, sent with isExisting false, show the image at 40% opacity.
        if(!isExisting){
            ViewCompat.setAlpha(imgTarjeta, 0.4f);
        }
        return view;
    }

    /**
     * Reads the Clabe of the statement's current account rather than clabeActual, so after swipes
     * it copies the card now shown, then confirms with a short snackbar.
     */
    public void pressedClabe() {
        String clabe = Statement.getInstance().getCuentaActual().Clabe;
        MyClipboardManager mClip = new MyClipboardManager();
        mClip.copyToClipboard(getActivity(), clabe);
        Helper.makeTextSnackbar(getView(), "Clabe " + clabe + " copiada en portapapeles.", Snackbar.LENGTH_SHORT).show();
    }
}
