/*
 * Lists the retail chains held by the Statement singleton and opens the barcode screen for the one
 * tapped. The adapter inner class builds one row per merchant straight from the fragment's
 * comercioList. A row tap passes its position as the ComercioId argument of a new
 * PayBarrasFragment, which finds the merchant in the same list by that index. Cancel returns to
 * PayMenuFragment, and both moves go through the host's FragmentComm.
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

import com.brirolio.brirolioMovil.Objects.Comercio;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

import java.util.List;

public class PayCadenasFragment extends Fragment {
    private Statement saldo;
    private TypefaceProvider typefaceProvider;
    private FragmentComm fragmentComm;
    /**
     * Fetched in onCreate, which runs before onCreateView creates the adapter that reads it.
     */
    private List<Comercio> comercioList;
    private ComerciosAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saldo = Statement.getInstance();
        comercioList = saldo.getComercios();
        typefaceProvider = TypefaceProvider.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentComm = (FragmentComm) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pay_cadenas_layout, container, false);
        ListView comercios_list = (ListView) v.findViewById(R.id.pay_cadenas_tabla);
        TextView titulo = (TextView) v.findViewById(R.id.pay_cadenas_titulo);
        TextView transferLabel = (TextView) v.findViewById(R.id.pay_cadenas_transfer_label);
        titulo.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        transferLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        // A new adapter is made for each view and nothing calls notifyDataSetChanged, so rows show
        // whatever the shared list holds when they are drawn.
        adapter = new ComerciosAdapter(super.getActivity());
        comercios_list.setAdapter(adapter);
        comercios_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                clickedTable(position);
            }
        });
        ImageButton cancel_button = (ImageButton) v.findViewById(R.id.pay_cadenas_cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedCancel();
            }
        });
        return v;
    }
    public void pressedCancel(){
        PayMenuFragment payMenuFragment = new PayMenuFragment();
        fragmentComm.requestFragmentChange(payMenuFragment);
    }
    /**
     * Position is the adapter index, and getItemId returns it unchanged, so it is also the list
     * index; tapping the third row sends ComercioId 2.
     */
    public void clickedTable(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("ComercioId",position);
        PayBarrasFragment payBarrasFragment =  new PayBarrasFragment();
        payBarrasFragment.setArguments(bundle);
        fragmentComm.requestFragmentChange(
                payBarrasFragment
        );
    }
    /**
     * A non-static inner class: it reads the outer fragment's comercioList, typefaceProvider and
     * getActivity() rather than keeping data of its own.
     */
    public class ComerciosAdapter extends BaseAdapter {
        private LayoutInflater inflater=null;
        private Activity activity;

        public ComerciosAdapter(Activity activity) {
            this.activity=activity;
            inflater=(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return comercioList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return comercioList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null)
                rowView = inflater.inflate(R.layout.pay_cadena_row, null);
            Comercio comercio = comercioList.get(position);

            TextView nombre = (TextView) rowView.findViewById(R.id.pay_cadena_row_nombre);
            TextView descripcion = (TextView) rowView.findViewById(R.id.pay_cadena_row_descripcion);
            nombre.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
            descripcion.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
            nombre.setText(comercio.nombre);
            descripcion.setText(comercio.descripcion);
            return rowView;
        }
    }
}
