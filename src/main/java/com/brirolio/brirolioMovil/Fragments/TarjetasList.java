/*
 * Shows a dialog listing accounts as radio-button rows. The tipo value stored in the fragment's
 * arguments chooses the contents: the user's other accounts that accept transfers, the saved
 * favorites, or every account. Selection is reported only by posting a SeleccionEvent on the
 * default EventBus, so the screen that opened the dialog must subscribe there. Pressing a radio
 * does not close the dialog in this code.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Favorito;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.SeleccionEvent;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TarjetasList extends DialogFragment {

    //Static Values
    public final static int MIS_TARJETAS = 1;
    /**
     * These are the tipo codes. Any other value falls to the default branch, which lists every
     * account.
     */
    public final static int FAVORITAS = 2;

    private int tipo;

    /**
     * Storing tipo in the arguments bundle lets it survive when the fragment is recreated. A
     * TarjetasList built without this factory has no arguments, and onCreateView would then fail.
     */
    static TarjetasList newInstance(int tipo) {
        TarjetasList f = new TarjetasList();
        Bundle args = new Bundle();
        args.putInt("tipo", tipo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before any content is set, so it runs here, before
        // onCreateView's view is attached. It removes the title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tarjeta_seleccion_list, container, false);
        this.tipo = getArguments().getInt("tipo");
        ListView list = (ListView) v.findViewById(R.id.tarjeta_seleccion_list);
        // The adapter copies the list once when it is built, so later changes to Statement do not
        // appear while the dialog is open.
        list.setAdapter(new SeleccionAdapter(this.getActivity(), tipo));

        return v;
    }

    public class SeleccionAdapter extends BaseAdapter {

        //Values
        private int tipo;
        private List<Cuenta> cuentas;
        /**
         * Holds the Statement singleton, which is the only source the list is built from.
         */
        private Statement saldo;
        private LayoutInflater inflater = null;
        private Activity activity;
        private TypefaceProvider typefaceProvider;

        public SeleccionAdapter(Activity activity, int tipo) {
            this.activity = activity;
            this.saldo = Statement.getInstance();
            this.tipo = tipo;
            this.typefaceProvider = TypefaceProvider.getInstance();
            this.inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The list is built once here. Calling inicializarLista again would also need
            // notifyDataSetChanged to refresh the rows.
            inicializarLista();
        }

        public void inicializarLista() {
            cuentas = new ArrayList<Cuenta>();
            switch (this.tipo) {
                case MIS_TARJETAS:
                    // This branch keeps accounts that accept transfers and leaves out the current
                    // account.
                    Cuenta cuentaActual = saldo.getCuentaActual();
                    for (int i = 0; i < saldo.countCuentas(); i++) {
                        Cuenta cuenta = saldo.getCuentaFromIndex(i);
                        if (cuenta.RecibeTransferencia
                                && cuenta.NumCuenta != cuentaActual.NumCuenta) {
                            this.cuentas.add(cuenta);
                        }
                    }
                    break;
                case FAVORITAS:
                    for (int i = 0; i < saldo.countFavoritos(); i++) {
                        // Each favorite is copied into a fresh Cuenta so that all rows render the
                        // same way. Fields a favorite does not supply keep the defaults of Cuenta.
                        Cuenta newCuenta = new Cuenta();
                        Favorito favorito = saldo.getFavoritoFromIndex(i);
                        newCuenta.Alias = favorito.alias;
                        newCuenta.NumTarjeta = favorito.tarjeta;
                        newCuenta.NumCuenta = favorito.numCuenta;
                        newCuenta.CodigoProducto = favorito.producto;
                        newCuenta.TipoCuenta = favorito.productoDesc;
                        this.cuentas.add(newCuenta);
                    }
                    break;
                default:
                    for (int i = 0; i < saldo.countCuentas(); i++) {
                        Cuenta cuenta = saldo.getCuentaFromIndex(i);
                        this.cuentas.add(cuenta);
                    }
                    break;
            }
        }

        @Override
        public int getCount() {
            return cuentas.size();
        }

        @Override
        public Object getItem(int position) {
            return cuentas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            if (convertView == null) {
                // A recycled row is reused and only inflated when none is offered. Every field
                // below is then overwritten.
                vi = inflater.inflate(R.layout.tarjeta_seleccion_row, null);
            }

            TextView brand = (TextView) vi.findViewById(R.id.tarjeta_seleccion_row_text_brand);
            brand.setTypeface(typefaceProvider.getTypeface("light", activity));
            brand.setText(cuentas.get(position).TipoCuenta);

            TextView number = (TextView) vi.findViewById(R.id.tarjeta_seleccion_row_text_number);
            number.setTypeface(typefaceProvider.getTypeface("light", activity));
            number.setText(cuentas.get(position).NumTarjeta);

            TextView alias = (TextView) vi.findViewById(R.id.tarjeta_seleccion_row_text_alias);
            alias.setTypeface(typefaceProvider.getTypeface("light", activity));
            alias.setText(cuentas.get(position).Alias);

            RadioButton radio = (RadioButton) vi.findViewById(R.id.tarjeta_seleccion_row_radio);
            // The radio is cleared on each bind so that a recycled row does not show an earlier
            // selection.
            radio.setChecked(false);
            radio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is captured as final so each listener reports its own row.
                    pressedRadio(position);
                }
            });

            ImageView image = (ImageView) vi.findViewById(R.id.tarjeta_seleccion_row_img_card);
            // The card image is chosen from the account's CodigoProducto.
            image.setImageDrawable(Helper.getCardDrawable(activity,cuentas.get(position).CodigoProducto));


            return vi;
        }

        public void pressedRadio(int position) {
            Cuenta cuenta = cuentas.get(position);
            // The event carries the Cuenta from this adapter's list. For FAVORITAS this is the
            // copy built in inicializarLista, not an account stored in Statement.
            EventBus.getDefault().post(new SeleccionEvent(cuenta));

        }
    }
}
