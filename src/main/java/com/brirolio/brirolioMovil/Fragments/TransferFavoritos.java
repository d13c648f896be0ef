/*
 * Shows the current account's available credit and lets the user pick a favourite card as the
 * destination, enter an amount and continue to ConfirmarTransferFragment as a transfer to other
 * cards. On creation it starts a GetFavoritos request for the user's id; onSuccess turns the SOAP
 * reply into Favorito objects and stores them in the shared Statement singleton, and
 * seleccionarTarjeta checks saldo.countFavoritos() before opening the TarjetasList dialog. The
 * chosen account comes back as a SeleccionEvent on the EventBus, which is received only between
 * onStart and onStop. CardNavigatorEvent refreshes the credit label, and all navigation goes
 * through the delegate, which must be set before any button is pressed.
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

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.CardNavigatorEvent;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Favorito;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.SeleccionEvent;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class TransferFavoritos extends Fragment implements ServiceInterface {
    /**
     * Host used for every screen change; it is not assigned here, so whoever creates this fragment
     * must set it before cancelar, transfer or agregarFavorito run, or they throw
     * NullPointerException.
     */
    public MisTarjetasFragment delegate;

    private TypefaceProvider typefaceProvider;
    /**
     * Shared Statement singleton holding the current account and the favourites list; reads and
     * writes here go through it rather than through local copies.
     */
    private Statement saldo;

    private Cuenta cuenta;
    /**
     * English-locale parser for CreditoDisp, so "1,234.5" reads as 1234.5, with the comma taken as
     * a thousands separator.
     */
    private NumberFormat numberFormat;
    private TextView tvSaldo;
    private EditText editMonto;
    private TextView tvDestino;
    /**
     * Destination chosen in the dialog; it stays null until a SeleccionEvent arrives, and transfer
     * refuses to continue while it is null.
     */
    private Cuenta cuentaSeleccionada;
    /**
     * The open selection dialog, kept so onEvent(SeleccionEvent) can dismiss it; it is assigned
     * only in seleccionarTarjeta.
     */
    private DialogFragment tarjetas;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        saldo = Statement.getInstance();
        // Captured once at creation; later account switches are picked up in
        // onEvent(CardNavigatorEvent).
        cuenta = saldo.getCuentaActual();
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);

        // The request is started with execute and reports back through onSuccess or onFailure with
        // GET_FAVORITOS; until onSuccess runs, seleccionarTarjeta sees whatever favourites
        // Statement already held.
        ServiceTask conn = new ServiceTask("wsMobile/GetFavoritos", "GetFavoritos", "wsMobile", ServiceType.GET_FAVORITOS, this, super.getActivity(), true);
        conn.execute(new Argument("idUsuario", Statement.getInstance().Id));
    }
    /**
     * Registration here is paired with unregister in onStop, so both onEvent handlers run only
     * while the fragment is started, and events posted while it is stopped are not received.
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
        View rootView = inflater.inflate(R.layout.transfer_favoritos_layout, container, false);
        TextView saldoLabel = (TextView)rootView.findViewById(R.id.transfer_favoritos_saldo_label);
        saldoLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView titulo = (TextView)rootView.findViewById(R.id.transfer_favoritos_titulo);
        titulo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView montoLabel = (TextView)rootView.findViewById(R.id.transfer_favoritos_monto_label);
        montoLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView monedaLabel = (TextView)rootView.findViewById(R.id.transfer_favoritos_moneda_label);
        monedaLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView botonLabel = (TextView)rootView.findViewById(R.id.transfer_favoritos_boton_label);
        botonLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        Button button = (Button)rootView.findViewById(R.id.transfer_favoritos_button_agregar);
        button.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        tvDestino = (TextView)rootView.findViewById(R.id.transfer_favoritos_destino_label);
        tvDestino.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        editMonto = (EditText)rootView.findViewById(R.id.transfer_favoritos_monto_edit);
        editMonto.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        tvSaldo = (TextView)rootView.findViewById(R.id.transfer_favoritos_saldo);
        tvSaldo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        // CreditoDisp is parsed and reformatted as US currency, so "1500.5" becomes "$1,500.50".
        // Parsing stops at the first character it cannot read, so "12abc" shows as "$12.00". If
        // parsing throws, for example on null or text with no leading number, the exception is
        // swallowed and the raw string is shown unchanged.
        String newValue = cuenta.CreditoDisp;
        try {
            double d_newValue = numberFormat.parse(newValue).doubleValue();
            newValue = NumberFormat.getCurrencyInstance(Locale.US).format(d_newValue);
        } catch (Exception oops) {}

        tvSaldo.setText(newValue);

        Button buttonTransfer = (Button) rootView.findViewById(R.id.transfer_favoritos_boton);
        buttonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transfer();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agregarFavorito();
            }
        });

        ImageButton buttonCancel = (ImageButton) rootView.findViewById(R.id.transfer_favoritos_cancel_boton);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelar();
            }
        });

        Button buttonSeleccionarTarjeta = (Button) rootView.findViewById(R.id.transfer_favoritos_destino_button);
        buttonSeleccionarTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarTarjeta();
            }
        });

        return rootView;
    }

    /**
     * Re-reads the current account from Statement and repeats the formatting from onCreateView.
     * tvSaldo is set by then, because events are delivered only after onStart, which follows
     * onCreateView.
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
     * Expects tarjetas to have been assigned by seleccionarTarjeta. The label shows the full
     * NumTarjeta followed by TipoCuenta.
     */
    public void onEvent(SeleccionEvent  selection){
        tarjetas.dismiss();
        cuentaSeleccionada = selection.cuenta;
        tvDestino.setText(cuentaSeleccionada.NumTarjeta + " - " + cuentaSeleccionada.TipoCuenta);
    }

    public void seleccionarTarjeta(){
        // With no stored favourites, only a snackbar is shown and no dialog opens.
        if(saldo.countFavoritos() == 0) {
            Helper.makeTextSnackbar(getView(), "No cuenta con tarjetas favoritas", Snackbar.LENGTH_SHORT).show();
        }else{
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            // Any earlier dialog tagged "list_dialog" is removed in the same transaction, so at
            // most one selection list is shown. addToBackStack lets Back undo the show.
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("list_dialog");
            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);

            // FAVORITAS selects the favourites list in TarjetasList; TransferMisTarjetas passes
            // MIS_TARJETAS for the user's own cards.
            tarjetas = TarjetasList.newInstance(TarjetasList.FAVORITAS);
            tarjetas.show(ft, "list_dialog");
        }
    }

    /**
     * Returns to the transfer menu by giving a new TransferMenuFragment the same delegate and
     * passing it to attachController.
     */
    public void cancelar(){
        TransferMenuFragment afragment = new TransferMenuFragment();
        afragment.delegate = delegate;
        afragment.delegate.attachController(afragment);
    }

    /**
     * The confirmation fragment is created before validation, but it is attached only if both
     * checks pass.
     */
    public void transfer(){
        ConfirmarTransferFragment afragment = new ConfirmarTransferFragment();
        afragment.delegate = delegate;
        Bundle args = new Bundle();

        if(cuentaSeleccionada == null) {
            Helper.makeTextSnackbar(getView(), "Por favor seleccione una tarjeta", Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Only one digit somewhere is required, so "12.50" and "abc1" both pass. The text is
        // passed on unparsed as "monto".
        if (editMonto.getText().length() == 0 || !editMonto.getText().toString().matches(".*\\d+.*")) {
            Helper.makeTextSnackbar(getView(), "Por favor introduzca un monto válido", Snackbar.LENGTH_SHORT).show();
            return;
        }

        args.putString("monto", editMonto.getText().toString());
        args.putString("origen", saldo.getCuentaActual().NumTarjeta);
        // The destination is the favourite's account number, and the name shown on confirmation
        // comes from its alias. It goes as a transfer to other cards, and idClabe is always "0"
        // here.
        args.putString("destino", cuentaSeleccionada.NumCuenta);
        args.putString("idClabe", "0");
        args.putString("nombreDestino", cuentaSeleccionada.Alias);
        args.putInt("tipoTransferencia", ConfirmarTransferFragment.OTRAS_TARJETAS);
        afragment.setArguments(args);

        afragment.delegate.attachController(afragment);
    }
    /**
     * Uses changeMainScreen instead of attachController, and the new fragment gets no delegate
     * from here.
     */
    public void agregarFavorito(){
        AgregarFavoritoFragment afragment = new AgregarFavoritoFragment();
        delegate.changeMainScreen(afragment);
    }
    @Override
    public void onSuccess(SoapObject result, ServiceType type) {
        // Replies for other service types are ignored.
        if (type != ServiceType.GET_FAVORITOS) {
            return;
        }

        List<Favorito> favoritos = new ArrayList<>();

        // A null result leaves the stored favourites unchanged. A result with zero properties
        // falls through the loop and stores an empty list.
        if (result == null) return;

        for (int i = 0; i < result.getPropertyCount(); i++) {
            // Each property is cast to SoapObject, so a property that is not an object throws
            // ClassCastException.
            SoapObject child = (SoapObject) result.getProperty(i);

            Favorito favorito = new Favorito();
            // ksoap2 renders an empty element as "anyType{}", so stripping it turns an empty alias
            // into "". The other fields keep that text as it is.
            favorito.alias = Helper.safeGetPropertyAsString(child, "Alias").replace("anyType{}", "");
            favorito.productoDesc = Helper.safeGetPropertyAsString(child, "ProductoDesc");
            favorito.producto = Helper.safeGetPropertyAsString(child, "Producto");
            favorito.tarjeta = Helper.safeGetPropertyAsString(child, "Tarjeta");
            favorito.numCuenta = Helper.safeGetPropertyAsString(child, "NumCuenta");
            favorito.Id = Helper.safeGetPropertyAsString(child, "IdFavorito");

            favoritos.add(favorito);
        }

        // Replaces the whole favourites list in Statement with the list just built.
        Statement.getInstance().setFavoritos(favoritos);
    }
    /**
     * Failures are ignored, so the favourites in Statement keep whatever they held before.
     */
    @Override
    public void onFailure(Long result, ServiceType type){

    }
}
