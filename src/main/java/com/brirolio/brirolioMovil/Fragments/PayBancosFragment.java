/*
 * Shows how to pay the current account at a bank branch. onCreate takes the account and the chosen
 * bank from the shared Statement singleton, and onCreateView fills a layout of six numbered
 * instruction rows with them. Both the cancel button and the back key replace the host's content
 * with ListaBancosFragment. The bank is chosen by the integer argument bancoId, so the fragment
 * needs an arguments bundle before it is shown. The host activity is cast to FragmentComm on
 * attach and to MainActivity on back, so it has to be both.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Activities.MainActivity;
import com.brirolio.brirolioMovil.Objects.Banco;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

public class PayBancosFragment extends Fragment {
    /**
     * Shared singleton state; this fragment only reads the current account and one bank from it.
     */
    private Statement saldo;
    private TypefaceProvider typefaceProvider;
    private FragmentComm fragmentComm;
    private Cuenta cuenta;
    private Banco banco;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so cuenta and banco are set before the view code
        // reads them; getArguments() returns null when no bundle was set, and the next lines then
        // throw.
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        saldo = Statement.getInstance();
        cuenta = saldo.getCuentaActual();
        // bancoId goes straight to getBancoAt as the lookup key; a bundle without the key yields
        // Bundle's default of 0.
        int bancoId = getArguments().getInt("bancoId");
        banco = saldo.getBancoAt(bancoId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The back key returns to the bank list
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching only ACTION_UP makes one press cause one fragment change, not one for
                // the down and another for the up event; returning true consumes it, while every
                // other key returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((MainActivity) getActivity()).requestFragmentChange(new ListaBancosFragment());
                    Log.e("que pedo ", "que pedo ");
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The framework calls onAttach before onCreate, so fragmentComm is ready before any button
        // exists; a host that does not implement FragmentComm fails here with ClassCastException.
        fragmentComm = (FragmentComm) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pay_bancos_layout, container, false);
        TextView titulo = (TextView) v.findViewById(R.id.pay_bancos_titulo);
        TextView mensaje = (TextView) v.findViewById(R.id.pay_bancos_mensaje);
        TextView transferLabel = (TextView) v.findViewById(R.id.pay_bancos_transfer_label);
        TextView tarjetaLabel = (TextView) v.findViewById(R.id.pay_bancos_tarjeta_label);
        TextView tarjeta = (TextView) v.findViewById(R.id.pay_bancos_tarjeta);
        TextView instruccionUnoNumero = (TextView) v.findViewById(R.id.pay_bancos_instruccion_uno_numero);
        TextView instruccionUno = (TextView) v.findViewById(R.id.pay_bancos_instruccion_uno);
        TextView instruccionDosNumero = (TextView) v.findViewById(R.id.pay_bancos_instruccion_dos_numero);
        TextView instruccionDos = (TextView) v.findViewById(R.id.pay_bancos_instruccion_dos);
        TextView instruccionTresNumero = (TextView) v.findViewById(R.id.pay_bancos_instruccion_tres_numero);
        TextView instruccionTres = (TextView) v.findViewById(R.id.pay_bancos_instruccion_tres);
        TextView instruccionCuatroNumero = (TextView) v.findViewById(R.id.pay_bancos_instruccion_cuatro_numero);
        TextView instruccionCuatro = (TextView) v.findViewById(R.id.pay_bancos_instruccion_cuatro);
        TextView instruccionCincoNumero = (TextView) v.findViewById(R.id.pay_bancos_instruccion_cinco_numero);
        TextView instruccionCinco = (TextView) v.findViewById(R.id.pay_bancos_instruccion_cinco);
        TextView instruccionSeisNumero = (TextView) v.findViewById(R.id.pay_bancos_instruccion_seis_numero);
        TextView instruccionSeis = (TextView) v.findViewById(R.id.pay_bancos_instruccion_seis);
        // Every label and instruction row asks the provider for the same "light" typeface,
        // overriding the layout's font.
        transferLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        titulo.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        mensaje.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        tarjetaLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        tarjeta.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        instruccionUnoNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionUno.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionDosNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionDos.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionTresNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionTres.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionCuatroNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionCuatro.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionCincoNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionCinco.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionSeisNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionSeis.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        // Shows the account as type, dash, asterisk and ending digits; for example TipoCuenta
        // "Debito" and NumTerminacion "4321" give "Debito- *4321".
        tarjeta.setText(cuenta.TipoCuenta+"- *"+cuenta.NumTerminacion);
        // The match ignores case, so "otros" or "OTROS" also get the generic wording, and any
        // other name goes into step one; steps two to six keep the layout's text. A null nombre
        // throws here.
        if(banco.nombre.equalsIgnoreCase("Otros")){
            instruccionUno.setText("Presentarse en ventanilla del banco");
        } else {
            instruccionUno.setText("Presentarse en ventanilla de "+banco.nombre);
        }

        ImageButton cancel_button = (ImageButton) v.findViewById(R.id.pay_bancos_cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedCancel();
            }
        });
        return v;
    }
    public void pressedCancel(){
        // Same target as the back key, but reached through FragmentComm rather than a cast to
        // MainActivity.
        ListaBancosFragment listaBancosFragment = new ListaBancosFragment();
        fragmentComm.requestFragmentChange(listaBancosFragment);
    }
}
