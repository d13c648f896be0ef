/*
 * Transfer between the user's own accounts: it shows the current account's available credit, lets
 * the user pick another own account that accepts transfers, takes an amount and continues to
 * ConfirmarTransferFragment marked MIS_TARJETAS. Choosing goes through a TarjetasList dialog, and
 * the chosen account returns as a SeleccionEvent on the EventBus. That event, and the
 * CardNavigatorEvent that refreshes the credit label, is received only between onStart and onStop.
 * Account data comes from the Statement singleton, and navigation goes through the delegate, which
 * must be set before any button is tapped.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brirolio.brirolioMovil.Objects.CardNavigatorEvent;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.SeleccionEvent;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TransferMisTarjetas extends Fragment {
    /**
     * Host for screen changes, set by the creator; clickedTransfer and clickedCancel dereference
     * it.
     */
    public MisTarjetasFragment delegate;

    private TypefaceProvider typefaceProvider;
    private Statement saldo;

    private Cuenta cuenta;
    /**
     * Null until a SeleccionEvent arrives; clickedTransfer stops with a snackbar while it is null.
     */
    private Cuenta cuentaSeleccionada;
    private NumberFormat numberFormat;
    private TextView tvSaldo;
    private EditText editMonto;
    private TextView tvDestino;
    /**
     * Assigned only in clickedMostrarLista and dismissed when a selection arrives.
     */
    private DialogFragment tarjetas;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // saldo is fetched first because cuenta is read from it on the next line.
        saldo = Statement.getInstance();
        cuenta = saldo.getCuentaActual();
        typefaceProvider = TypefaceProvider.getInstance();
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
    }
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
        View rootView = inflater.inflate(R.layout.transfer_mis_tarjetas_layout, container, false);


        TextView saldoLabel = (TextView)rootView.findViewById(R.id.transfer_mis_tarjetas_saldo_label);
        saldoLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        tvSaldo = (TextView)rootView.findViewById(R.id.transfer_mis_tarjetas_saldo);
        tvSaldo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView montoLabel = (TextView)rootView.findViewById(R.id.transfer_mis_tarjetas_monto_label);
        montoLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView monedaLabel = (TextView)rootView.findViewById(R.id.transfer_mis_tarjetas_moneda_label);
        monedaLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        tvDestino = (TextView)rootView.findViewById(R.id.transfer_mis_tarjetas_destino_label);
        tvDestino.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView titulo = (TextView)rootView.findViewById(R.id.transfer_mis_tarjetas_titulo);
        titulo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        editMonto = (EditText)rootView.findViewById(R.id.transfer_mis_tarjetas_monto_edit);
        editMonto.setTypeface(typefaceProvider.getTypeface("light", getActivity()));



        TextView botonLabel = (TextView)rootView.findViewById(R.id.transfer_mis_tarjetas_transfer_boton_label);
        botonLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        Button buttonTransfer = (Button) rootView.findViewById(R.id.transfer_mis_tarjetas_transfer_boton);
        buttonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedTransfer();
            }
        });

        ImageButton buttonCancel = (ImageButton) rootView.findViewById(R.id.transfer_mis_tarjetas_cancel_boton);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedCancel();
            }
        });

        // Shows the credit as US currency, turning "980.5" into "$980.50". On a parse failure the
        // raw CreditoDisp text stays.
        String newValue = cuenta.CreditoDisp;
        try {
            double d_newValue = numberFormat.parse(newValue).doubleValue();
            newValue = NumberFormat.getCurrencyInstance(Locale.US).format(d_newValue);
        } catch (Exception oops) {}

        tvSaldo.setText(newValue);

        Button buttonSeleccionarTarjeta = (Button) rootView.findViewById(R.id.transfer_mis_tarjetas_destino_button);
        buttonSeleccionarTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedMostrarLista();
            }
        });

        return rootView;
    }

    /**
     * The Bundle keys match the favourites flow, but here nombreDestino comes from NombreCuenta
     * and tipoTransferencia is MIS_TARJETAS. idClabe is fixed at "0".
     */
    public void clickedTransfer(){
        ConfirmarTransferFragment afragment = new ConfirmarTransferFragment();
        afragment.delegate = delegate;
        Bundle args = new Bundle();
        if(cuentaSeleccionada == null){
            Helper.makeTextSnackbar(getView(), "Por favor seleccione una tarjeta", Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Any text with at least one digit passes, so "1,000" and "x5" are accepted. The amount is
        // passed on as typed.
        if (editMonto.getText().length() == 0 || !editMonto.getText().toString().matches(".*\\d+.*")) {
            Helper.makeTextSnackbar(getView(), "Por favor introduzca un monto válido", Snackbar.LENGTH_SHORT).show();
            return;
        }

        args.putString("monto", editMonto.getText().toString());
        args.putString("origen", saldo.getCuentaActual().NumTarjeta);
        args.putString("destino", cuentaSeleccionada.NumCuenta);
        args.putString("idClabe", "0");
        args.putString("nombreDestino", cuentaSeleccionada.NombreCuenta);
        args.putInt("tipoTransferencia", ConfirmarTransferFragment.MIS_TARJETAS);
        afragment.setArguments(args);

        afragment.delegate.attachController(afragment);
    }

    /**
     * Back to the transfer menu with the same delegate.
     */
    public void clickedCancel(){
        TransferMenuFragment afragment = new TransferMenuFragment();
        afragment.delegate = delegate;
        afragment.delegate.attachController(afragment);
    }

    /**
     * This list is built only to decide whether any candidate exists. The dialog builds its own
     * list from MIS_TARJETAS.
     */
    public void clickedMostrarLista(){
        ArrayList<Cuenta> clist = new ArrayList<>();
        // Candidates are accounts flagged RecibeTransferencia, tested against the current
        // account's NumCuenta so that the source is left out.
        Cuenta selectedCard = saldo.getCuentaActual();
        for(int i = 0; i < saldo.countCuentas(); i++)
        {
            Cuenta mcuenta = saldo.getCuentaFromIndex(i);
            if(mcuenta.RecibeTransferencia && mcuenta.NumCuenta != selectedCard.NumCuenta){
                clist.add(mcuenta);
            }
        }

        // With no candidates, only a snackbar is shown and no dialog opens.
        if(clist.size() == 0) {
            Helper.makeTextSnackbar(getView(), "No cuenta con tarjetas disponibles para realizar transferencia", Snackbar.LENGTH_SHORT).show();
        }else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            // Removes any earlier dialog tagged "list_dialog" in the same transaction so that only
            // one list is showing. The back-stack entry lets Back undo the show.
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("list_dialog");
            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);

            tarjetas = TarjetasList.newInstance(TarjetasList.MIS_TARJETAS);
            tarjetas.show(ft, "list_dialog");
        }
    }

    /**
     * Refreshes only the credit label; cuentaSeleccionada is kept even if the current account
     * changes.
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

    /**
     * Closes the dialog and stores the choice. The label shows only the card ending, so
     * NumTerminacion "4821" with TipoCuenta "Debito" reads "*4821 - Debito".
     */
    public void onEvent(SeleccionEvent  selection){
        tarjetas.dismiss();
        cuentaSeleccionada = selection.cuenta;
        tvDestino.setText("*" + cuentaSeleccionada.NumTerminacion + " - " + cuentaSeleccionada.TipoCuenta);
    }


}
