/*
 * Loads the available insurance premiums from the service, lists each one's term and price, and
 * opens the vehicle-data screen with the premium the user taps. onCreate starts an empty list.
 * onCreateView builds the list and adapter, then requests the premiums. The success callback
 * parses the JSON "Resultado" array into maps, swaps them into segurosArray and refreshes the
 * adapter, which reads that field directly. The host activity must implement FragmentComm, because
 * onAttach casts it and every screen change goes through it.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.BrirolioApiInterface;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SeguroDuracionFragment extends Fragment{
    private FragmentComm fragmentComm;
    private ListView listView;
    private TypefaceProvider typefaceProvider;
    private NumberFormat numberFormat;
    /**
     * Rows read by the adapter; each map holds the IdPrima, Vigencia and PrimaTotal strings. It
     * starts empty, so the list shows zero rows until the service answers.
     */
    private List<Map<String,String>> segurosArray;
    private SeguroDuracion adapter;
    public SeguroDuracionFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        // The English locale reads PrimaTotal with '.' as the decimal point and ',' for grouping,
        // so "1,234.5" parses to 1234.5.
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        segurosArray = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.seguro_duracion_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.seguro_duracion_lista);
        // The adapter reads the outer segurosArray at every call, so replacing that field and
        // calling reloadTableData is enough to refresh the rows.
        adapter = new SeguroDuracion(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // Row position equals the index in segurosArray, because the adapter builds row n
                // from element n.
                clickedTable(pos);
            }
        });
        setFont((TextView)rootView.findViewById(R.id.lista_tarjetas_titulo),this.typefaceProvider);

        // load available primas
        BrirolioApiInterface.ObtenerPrimas(new ServiceInterface() {
            @Override
            public void onFailure(Long errorCode, ServiceType serviceType) {
                // show error on screen
                Helper.makeTextSnackbar(getView(),"Error de conexión. Por favor intente de nuevo más tarde.",Snackbar.LENGTH_LONG).show();
            }
            @Override
            public void onSuccess(SoapObject soapObject, ServiceType serviceType) {
                try {
                    // parse JSON
                    String JSONRespuesta = Helper.safeGetPropertyAsString(soapObject,"JSONObject");
                    JSONObject jsonObject = new JSONObject(JSONRespuesta);
                    // getJSONArray and getString throw if a key is missing, and the catch below
                    // handles that.
                    JSONArray resultado = jsonObject.getJSONArray("Resultado");
                    List<Map<String, String>> primas = new ArrayList<>();
                    for(int i=0;i<resultado.length();i++){
                        JSONObject objeto = resultado.getJSONObject(i);
                        Map<String, String> mapa = new HashMap<>();
                        mapa.put("IdPrima",objeto.getString("IdPrima"));
                        mapa.put("Vigencia",objeto.getString("Vigencia"));
                        mapa.put("PrimaTotal",objeto.getString("PrimaTotal"));
                        primas.add(mapa);
                    }
                    // The list is swapped only after every element has parsed, so a failure
                    // partway keeps the previous rows.
                    segurosArray = primas;

                    // reload table data
                    reloadTableData();
                }
                catch (Exception ex){
                    Helper.makeTextSnackbar(getView(),"Error en servicio. Por favor intente de nuevo más tarde.",Snackbar.LENGTH_LONG);
                }
            }
        });

        return rootView;
    }
    // method to reload table
    public void reloadTableData(){
        // Only tells the list to redraw; the data must already be in segurosArray.
        adapter.notifyDataSetChanged();
    }
    //click en tabla
    public void clickedTable(int pos){
        SeguroDatosAutoFragment fragment = new SeguroDatosAutoFragment();
        // The chosen premium map is handed to the next screen as the same object held in the list.
        fragment.setPolizaSeleccionada(segurosArray.get(pos));
        fragmentComm.requestFragmentChange(fragment);
    }
    // adapter showing each prima in seguro_duracion_cell rows
    public class SeguroDuracion extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater = null;
        private TypefaceProvider typefaceProvider;
        private Statement statement;

        public SeguroDuracion(Activity activity) {
            this.activity = activity;
            typefaceProvider =TypefaceProvider.getInstance();
            statement = Statement.getInstance();
            // Needs a non-null activity, so it is built only in onCreateView, while the fragment
            // is attached.
            inflater=(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() { return segurosArray.size(); }

        @Override
        public Object getItem(int position) {
            return new Object();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // inflate xml layout
            View vi = inflater.inflate(R.layout.seguro_duracion_cell, null);

            // get the data of this prima
            Map<String,String> poliza = segurosArray.get(position);
            // Example: "1500.5" parses to 1500.5 and is shown as "$1,500.50". If parsing throws,
            // for example on null or non-numeric text, the exception is ignored and the raw string
            // is shown.
            String precio = poliza.get("PrimaTotal");
            try{
                double precioDouble = numberFormat.parse(precio).doubleValue();
                NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
                precio = defaultFormat.format(precioDouble);
            }catch (Exception ex){
            }
            // setting information to screen
            TextView tvVigencia = (TextView)vi.findViewById(R.id.seguro_duracion_tv_duracion); // Textview de vigencia
            TextView tvPrecio = (TextView)vi.findViewById(R.id.seguro_duracion_tv_precio); // Textview de precio

            tvVigencia.setText(poliza.get("Vigencia"));
            tvPrecio.setText(precio);

            setFont((TextView)vi.findViewById(R.id.seguro_duracion_tv_duracion),typefaceProvider);
            setFont((TextView)vi.findViewById(R.id.seguro_duracion_tv_precio),typefaceProvider);

            return vi;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement FragmentComm.
        fragmentComm = (FragmentComm)activity;
    }
    /**
     * Applies the "light" typeface, loaded through getActivity, so it works only while the
     * fragment is attached.
     */
    public void setFont(TextView textView,TypefaceProvider typefaceProvider){
        textView.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

    }

}
