/*
 * Lists payment banks from the Statement singleton and sends the user on to the next payment
 * screen. onAttach casts the host activity to FragmentComm, and both click handlers use it to swap
 * fragments. Tapping a row opens PayBancosFragment with the row index as "bancoId", and the cancel
 * button goes back to PayMenuFragment. The adapter reads the bank count and each bank from the
 * singleton on every call instead of keeping a copy.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Banco;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

public class ListaBancosFragment extends Fragment {

    private FragmentComm fragmentComm;
    private TypefaceProvider typefaceProvider;
    public Statement saldo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        saldo = Statement.getInstance();
    }

    public ListaBancosFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Crear view
        View view = inflater.inflate(R.layout.pay_lista_bancos_layout, container, false);
        TextView title = (TextView) view.findViewById(R.id.pay_lista_bancos_titulo);
        ((TextView) view.findViewById(R.id.pay_lista_bancos_transfer_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));


        title.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        // Configurar tabla de bancos
        ListView bancosTable = (ListView) view.findViewById(R.id.pay_lista_bancos);
        // Passes the list position, not a bank field, so the index must line up with the
        // singleton's bank order.
        bancosTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                clickedTable(i);
            }
        });

        ImageButton backButton =(ImageButton) view.findViewById(R.id.pay_lista_bancos_cancel_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedCancel();
            }
        });

        // Uses the fragment's activity for the inflater; the adapter constructor assumes it is not
        // null.
        bancosTable.setAdapter(new BancosAdapter(super.getActivity()));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentComm; otherwise this cast throws
        // ClassCastException as soon as the fragment attaches.
        fragmentComm = (FragmentComm) activity;
    }

    /**
     * The next fragment receives the row position under "bancoId" and looks the bank up by that
     * index.
     */
    public void clickedTable(int idBanco) {
        Bundle args = new Bundle();
        args.putInt("bancoId", idBanco);
        PayBancosFragment tpView = new PayBancosFragment();
        tpView.setArguments(args);
        fragmentComm.requestFragmentChange(tpView);

    }

    /**
     * Cancelling replaces this screen with a new PayMenuFragment rather than popping a back stack.
     */
    public void clickedCancel() {
        PayMenuFragment tpView = new PayMenuFragment();
        fragmentComm.requestFragmentChange(tpView);
    }

    /**
     * Adapter for the table of banks
     */
    public class BancosAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater = null;

        public BancosAdapter(Activity a) {
            activity = a;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Read on every call, so the count follows the singleton's current number of banks.
         */
        public int getCount() {
            return Statement.getInstance().getNumeroBancos();
        }

        public Object getItem(int position) {
            return new Object();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when available and fetches the bank for this position from the
         * singleton each time.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (vi == null)
                vi = inflater.inflate(R.layout.pay_cadena_row, null);

            Banco banco = Statement.getInstance().getBancoAt(position);

            TextView bancoNombre = (TextView) vi.findViewById(R.id.pay_cadena_row_nombre);
            TextView bancoDescription = (TextView) vi.findViewById(R.id.pay_cadena_row_descripcion);

            bancoNombre.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
            bancoDescription.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

            bancoNombre.setText(banco.nombre);

            // Every bank gets the same fixed description text; only the name comes from the Banco
            // object.
            bancoDescription.setText("Pago reflejado en un 48 horas / Sin comisión");

            return vi;
        }
    }
}
