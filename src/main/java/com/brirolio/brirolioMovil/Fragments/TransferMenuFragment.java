/*
 * Landing screen for transfers: it shows the current account's available credit and offers four
 * buttons, each opening one transfer screen (own cards, other cards, CLABE, favourites). Each
 * pressed* method builds its target fragment, copies this fragment's delegate into it and hands it
 * to delegate.attachController, so the delegate must be set before any tap. The credit label is
 * formatted when the view is built, and again whenever a CardNavigatorEvent arrives while the
 * fragment is started.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.CardNavigatorEvent;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.Locale;

public class TransferMenuFragment extends Fragment {
    /**
     * Host that swaps the visible screen. It is copied into every fragment this menu opens, so the
     * whole chain of transfer screens shares one delegate.
     */
    public MisTarjetasFragment delegate;
    private TypefaceProvider typefaceProvider;

    private Statement saldo;
    private Cuenta cuenta;
    /**
     * Parses CreditoDisp with English separators, reading "2,500.75" as 2500.75.
     */
    private NumberFormat numberFormat;

    private TextView tvSaldo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        saldo = Statement.getInstance();
        // Read once at creation; onEvent replaces it when the current account changes.
        cuenta = saldo.getCuentaActual();
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
    }
    /**
     * Paired with unregister in onStop, so CardNavigatorEvent is delivered only while this
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        //Registro el EvenBus al subscriber
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop(){
        //Desregistro el EvenBus
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transfer_menu_layout, container, false);
        TextView saldoLabel = (TextView)rootView.findViewById(R.id.transfer_menu_saldo_label);
        tvSaldo = (TextView)rootView.findViewById(R.id.transfer_menu_saldo);
        TextView misTarjetasLabel = (TextView)rootView.findViewById(R.id.transfer_menu_mis_tarjetas_label);
        TextView otrasTarjetasLabel = (TextView)rootView.findViewById(R.id.transfer_menu_otras_tarjetas_label);
        TextView clabeLabel = (TextView)rootView.findViewById(R.id.transfer_menu_clabe_label);
        TextView favoritosLabel = (TextView)rootView.findViewById(R.id.transfer_menu_favoritos_label);

        saldoLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvSaldo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        misTarjetasLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        otrasTarjetasLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        clabeLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        favoritosLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        Button misTarjetas = (Button) rootView.findViewById(R.id.transfer_menu_mis_tarjetas_button);
        Button otrasTarjetas = (Button) rootView.findViewById(R.id.transfer_menu_otras_tarjetas_button);
        Button clabe = (Button) rootView.findViewById(R.id.transfer_menu_clabe_button);
        Button favoritos = (Button) rootView.findViewById(R.id.transfer_menu_favoritos_button);

        misTarjetas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedMisTarjetas();
            }
        });

        otrasTarjetas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedOtrasTarjetas();
            }
        });

        clabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedClabe();
            }
        });

        favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedFavoritos();
            }
        });

        // Reformats the credit as US currency, turning "2500" into "$2,500.00". If parsing throws,
        // the raw CreditoDisp text is shown instead.
        String newValue = cuenta.CreditoDisp;
        try {
            double d_newValue = numberFormat.parse(newValue).doubleValue();
            newValue = NumberFormat.getCurrencyInstance(Locale.US).format(d_newValue);
        } catch (Exception oops) {}

        tvSaldo.setText(newValue);

        return rootView;
    }
    /**
     * The target screen must receive the delegate before attachController is called, because that
     * screen later uses the same delegate for its own navigation.
     */
    public void pressedMisTarjetas(){
        TransferMisTarjetas afragment = new TransferMisTarjetas();
        afragment.delegate = delegate;
        afragment.delegate.attachController(afragment);
    }
    public void pressedOtrasTarjetas(){
        TransferOtrasTarjetas afragment = new TransferOtrasTarjetas();
        afragment.delegate = delegate;
        afragment.delegate.attachController(afragment);
    }
    public void pressedClabe(){
        TransferClabe afragment = new TransferClabe();
        afragment.delegate = delegate;
        afragment.delegate.attachController(afragment);
    }
    /**
     * The favourites screen starts its own GetFavoritos request in onCreate as soon as it is
     * created here.
     */
    public void pressedFavoritos(){
        TransferFavoritos afragment = new TransferFavoritos();
        afragment.delegate = delegate;
        afragment.delegate.attachController(afragment);
    }
    /**
     * tvSaldo is assigned in onCreateView, which runs before onStart registers this subscriber, so
     * it is set when the event arrives.
     */
    public void onEvent(CardNavigatorEvent event){
        cuenta = saldo.getCuentaActual();
        String newValue = cuenta.CreditoDisp;
        try {
            double d_newValue = numberFormat.parse(newValue).doubleValue();
            newValue = NumberFormat.getCurrencyInstance(Locale.US).format(d_newValue);
        } catch (Exception oops) {}

        tvSaldo.setText(newValue);
    }
}
