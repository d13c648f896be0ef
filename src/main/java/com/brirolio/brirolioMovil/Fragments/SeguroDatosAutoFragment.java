/*
 * Collects a vehicle's brand, model, type, subtype and serial number through four spinners and a
 * text field, then hands them to the policy-saving screen. When the view is built, brands and
 * models are requested from the SOAP service. Choosing a brand requests its types, and choosing a
 * type requests its subtypes. Each reply is parsed from JSON into a list of string maps, and one
 * adapter class reads these lists according to its kind. Every spinner shows a placeholder at
 * position 0, so list row n appears at position n+1. Selections are copied into a PolizaDatos as
 * they happen, and the button validates them before asking the host activity to change fragments.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.BrirolioApiInterface;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.PolizaDatos;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SeguroDatosAutoFragment extends Fragment {

    /**
     * Rows from the service, one map per item, holding the id as a decimal string and the display
     * name; the adapters read these fields directly, so a spinner shows a list's current contents
     * after the next notifyDataSetChanged.
     */
    private List<Map<String, String>> marcas, modelos, tipos, subtipos;
    /**
     * Set in onAttach from the host activity; used to move to the next screen.
     */
    private FragmentComm fragmentComm;
    private TypefaceProvider typefaceProvider;
    private Spinner   marcaSpinner, modeloSpinner, tipoSpinner, subtipoSpinner;
    private EditText editSerie;
    /**
     * Passed unchanged to the next screen; it stays null unless setPolizaSeleccionada is called
     * before the button is pressed.
     */
    private Map<String, String> polizaSeleccionada;

    /**
     * Accumulates the choices: each spinner listener writes its id and name here, and
     * pushSiguientePaso adds the serial number.
     */
    private PolizaDatos datosCotizacion;

    /**
     * Kinds for MarcaAdapter; each picks which of the four lists an adapter counts and titles.
     */
    private final int MARCA = 1;
    private final int MODELO = 2;
    private final int TIPO = 3;
    private final int SUBTIPO = 4;

    MarcaAdapter adapterMarca;
    MarcaAdapter adapterModelo;
    MarcaAdapter adapterTipo;
    MarcaAdapter adapterSubtipo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so it is ready before onCreateView styles the labels.
        typefaceProvider = TypefaceProvider.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.seguro_datos_layout, container, false);

        setFont(rootView.findViewById(R.id.lista_tarjetas_titulo), typefaceProvider);
        setFont(rootView.findViewById(R.id.lista_clabes_agregar_boton_label), typefaceProvider);
        Button botonAgregar = (Button) rootView.findViewById(R.id.seguro_datos_agregar_boton);

        // Fresh lists each time the view is built, so rows from an earlier view are not appended
        // to.
        marcas = new ArrayList<>();
        modelos = new ArrayList<>();
        tipos = new ArrayList<>();
        subtipos = new ArrayList<>();

        datosCotizacion = new PolizaDatos();

        // All four adapters share one class; the int selects the list, and the activity supplies
        // the inflater.
        adapterMarca = new MarcaAdapter(getActivity(), MARCA);
        adapterModelo = new MarcaAdapter(getActivity(), MODELO);
        adapterTipo = new MarcaAdapter(getActivity(), TIPO);
        adapterSubtipo = new MarcaAdapter(getActivity(), SUBTIPO);

        editSerie = (EditText) rootView.findViewById(R.id.seguro_datos_edit_serie);
        setFont(editSerie, typefaceProvider);

        marcaSpinner = (Spinner) rootView.findViewById(R.id.seguro_datos_spinner_marca);
        marcaSpinner.setAdapter(adapterMarca);
        marcaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, which the spinner also reports when it is first
                // laid out, so no request is made then.
                if(i == 0) return;
                // Shift past the placeholder: selecting position 3 reads marcas.get(2).
                int position = i-1;
                // The id was stored as a string during parsing, so it is parsed back here; a later
                // brand selection overwrites the previous id and name.
                int idMarca = Integer.parseInt(marcas.get(position).get("IdMarca"));
                String marca = marcas.get(position).get("Marca");

                datosCotizacion.idMarca = idMarca;
                datosCotizacion.marca = marca;

                // Loads the types for the chosen brand; the type spinner is reset when the reply
                // arrives.
                obtenerTipos(idMarca);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        modeloSpinner = (Spinner) rootView.findViewById(R.id.seguro_datos_spinner_modelo);
        modeloSpinner.setAdapter(adapterModelo);
        modeloSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) return;
                int position = i-1;
                int idModelo = Integer.parseInt(modelos.get(position).get("IdModelo"));
                String modelo = modelos.get(position).get("Modelo");

                // Models do not depend on the brand here; they are loaded once, together with the
                // brands.
                datosCotizacion.idModelo = idModelo;
                datosCotizacion.modelo = modelo;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        tipoSpinner = (Spinner) rootView.findViewById(R.id.seguro_datos_spinner_tipo);
        tipoSpinner.setAdapter(adapterTipo);
        tipoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) return;
                int position = i-1;
                int idTipo = Integer.parseInt(tipos.get(position).get("IdTipo"));
                String tipo = tipos.get(position).get("Tipo");

                datosCotizacion.idTipo = idTipo;
                datosCotizacion.tipo = tipo;

                // Loads the subtypes of the chosen type.
                obtenerSubtipos(idTipo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        subtipoSpinner = (Spinner) rootView.findViewById(R.id.seguro_datos_spinner_subtipo);
        subtipoSpinner.setAdapter(adapterSubtipo);
        subtipoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) return;
                final int position = i-1;
                final int idSubtipo = Integer.parseInt(subtipos.get(position).get("IdSubtipo"));
                final String subtipo = subtipos.get(position).get("Subtipo");

                datosCotizacion.idSubtipo = idSubtipo;
                datosCotizacion.subtipo = subtipo;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The brand and model requests start together and run independently; each success appends
        // to its list and refreshes its adapter, and each failure shows a connection snackbar.
        BrirolioApiInterface.ObtenerMarcas(new ServiceInterface() {
            @Override
            public void onFailure(Long aLong, ServiceType serviceType) {
                Helper.makeTextSnackbar(getView(), "Error de conexión. Por favor intente más tarde", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(SoapObject result, ServiceType serviceType) {

                try {
                    // The service returns JSON text inside the SOAP property "JSONObject", with
                    // the rows under "Resultado". After a parse error the rows read before it
                    // are shown.
                    JSONObject details = new JSONObject(Helper.safeGetPropertyAsString(result, "JSONObject"));
                    JSONArray brands = details.getJSONArray("Resultado");

                    // Each id is read as an int and stored as its decimal string, so a non-numeric
                    // id throws and ends the loop.
                    for (int i = 0; i < brands.length(); i++) {
                        JSONObject brand = brands.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("IdMarca", brand.getInt("IdMarca") + "");
                        map.put("Marca", brand.getString("Marca"));

                        marcas.add(map);
                    }

                    adapterMarca.notifyDataSetChanged();

                } catch (Exception e) {
                    adapterMarca.notifyDataSetChanged();
                }

            }
        });

        BrirolioApiInterface.ObtenerModelos(new ServiceInterface() {
            @Override
            public void onFailure(Long aLong, ServiceType serviceType) {
                Helper.makeTextSnackbar(getView(), "Error de conexión. Por favor intente más tarde", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(SoapObject result, ServiceType serviceType) {
                try {
                    JSONObject details = new JSONObject(Helper.safeGetPropertyAsString(result, "JSONObject"));
                    JSONArray models = details.getJSONArray("Resultado");

                    for (int i = 0; i < models.length(); i++) {
                        JSONObject model = models.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("IdModelo", model.getInt("IdModelo") + "");
                        map.put("Modelo", model.getString("Modelo"));

                        modelos.add(map);
                    }

                    adapterModelo.notifyDataSetChanged();

                } catch (Exception e) {
                    // As with brands, rows parsed before an error stay visible.
                    adapterModelo.notifyDataSetChanged();
                }
            }
        });

        botonAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushSiguientePaso();
            }
        });


        return rootView;
    }


    /**
     * Runs the checks in screen order and stops at the first failure, showing a snackbar that
     * names the missing field. Only when all four spinners are off their placeholder and the
     * serial number is non-empty does it fill noSerie and request the change.
     */
    public void pushSiguientePaso(){
        SeguroGuardarPolizaFragment fragment = new SeguroGuardarPolizaFragment();

        if (marcaSpinner.getSelectedItemPosition() == 0){
            Helper.makeTextSnackbar(getView(), "Por favor selecciona la marca de tu automóvil", Snackbar.LENGTH_LONG).show();
            return;
        }

        if (modeloSpinner.getSelectedItemPosition() == 0){
            Helper.makeTextSnackbar(getView(), "Por favor selecciona el modelo de tu automóvil", Snackbar.LENGTH_LONG).show();
            return;
        }

        if (tipoSpinner.getSelectedItemPosition() == 0){
            Helper.makeTextSnackbar(getView(), "Por favor selecciona el tipo correspondiente", Snackbar.LENGTH_LONG).show();
            return;
        }

        if (subtipoSpinner.getSelectedItemPosition() == 0){
            Helper.makeTextSnackbar(getView(), "Por favor selecciona el subtipo correspondiente ", Snackbar.LENGTH_LONG).show();
            return;
        }

        if (editSerie.getText().length() == 0){
            Helper.makeTextSnackbar(getView(), "Por favor introduce el número de serie de su automóvil", Snackbar.LENGTH_LONG).show();
            return;
        }

        // The serial number is stored only after every check passes, exactly as typed.
        datosCotizacion.noSerie = editSerie.getText().toString();

        fragment.setDatosPoliza(datosCotizacion);
        fragment.setTipoPrima(polizaSeleccionada);
        // fragmentComm is the host activity, set in onAttach.
        fragmentComm.requestFragmentChange(fragment);
    }

    /**
     * Requests the types for a brand; on success it replaces the whole tipos list, so repeated
     * brand changes never mix the types of two brands.
     */
    public void obtenerTipos(int idMarca){

        BrirolioApiInterface.ObtenerTipos(idMarca, new ServiceInterface() {
            @Override
            public void onSuccess(SoapObject result, ServiceType serviceType) {

                // Empties the old types and moves the spinner to its placeholder before the new
                // rows are added, so the selected position cannot point to a row of a different
                // list.
                if (tipos.size() > 0) tipos.clear();
                tipoSpinner.setSelection(0);

                try {

                    JSONObject details = new JSONObject(Helper.safeGetPropertyAsString(result, "JSONObject"));
                    JSONArray types = details.getJSONArray("Resultado");

                    for (int i = 0; i < types.length(); i++) {
                        JSONObject type = types.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("IdTipo", type.getInt("IdTipo") + "");
                        map.put("Tipo", type.getString("Tipo"));

                        tipos.add(map);
                    }

                    adapterTipo.notifyDataSetChanged();

                } catch (Exception e) {
                    adapterTipo.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Long aLong, ServiceType serviceType) {

            }
        });

    }

    /**
     * Same pattern as obtenerTipos, replacing subtipos for the given type and resetting its
     * spinner.
     */
    public void obtenerSubtipos(int idTipo){

        BrirolioApiInterface.ObtenerSubtipos(idTipo, new ServiceInterface() {
            @Override
            public void onSuccess(SoapObject result, ServiceType serviceType) {

                if (subtipos.size() > 0) subtipos.clear();
                subtipoSpinner.setSelection(0);

                try {

                    JSONObject details = new JSONObject(Helper.safeGetPropertyAsString(result, "JSONObject"));
                    JSONArray subtypes = details.getJSONArray("Resultado");

                    for (int i = 0; i < subtypes.length(); i++) {
                        JSONObject subtype = subtypes.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("IdSubtipo", subtype.getInt("IdSubtipo") + "");
                        map.put("Subtipo", subtype.getString("Subtipo"));

                        subtipos.add(map);
                    }

                    adapterSubtipo.notifyDataSetChanged();

                } catch (Exception e) {
                    adapterSubtipo.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Long aLong, ServiceType serviceType) {

            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FragmentComm; otherwise this cast throws ClassCastException when
        // the fragment attaches.
        fragmentComm = (FragmentComm) activity;
    }

    /**
     * Applies the light typeface to any TextView, including subclasses such as EditText and
     * Button; other views and null are left untouched, since instanceof is false for them.
     */
    public void setFont(View view, TypefaceProvider typefaceProvider){
        if (view instanceof TextView) {
            ((TextView)view).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        }
    }

    /**
     * Stores the map handed to the next screen as its premium type; call this before the button is
     * pressed.
     */
    public void setPolizaSeleccionada(Map<String, String> map){
        this.polizaSeleccionada = map;
    }

    /**
     * Serves one of the four lists, chosen by tipoAdapter, with an extra placeholder row at
     * position 0 whose title is the field name.
     */
    public class MarcaAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater=null;
        private int tipoAdapter;

        public MarcaAdapter(Activity activity, int tipoAdapter) {

            this.activity = activity;
            inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.tipoAdapter = tipoAdapter;
        }

        @Override
        public int getCount() {
            // One is added for the placeholder: 3 brands give a count of 4, an empty list still
            // gives 1 so the placeholder shows, and an unknown kind gives 0.
            int size = 0;
            switch (tipoAdapter){
                case MARCA: size = marcas.size(); break;
                case MODELO: size = modelos.size(); break;
                case TIPO: size = tipos.size(); break;
                case SUBTIPO: size = subtipos.size(); break;
                default: return 0;
            }
            return size+1;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row; the listeners read the lists directly
            // instead of going through getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup parent) {

            // A recycled view is reused; a new one is inflated only when none is given.
            if(view==null)
                view = inflater.inflate(R.layout.spinner_datos_auto_layout, null);

            TextView titulo = (TextView) view.findViewById(R.id.spinner_datosauto_view_titulo);

            setFont(titulo, typefaceProvider);

            titulo.setText(getTitle(i));

            return view;
        }

        @Override
        public View getDropDownView(final int i, View view, ViewGroup parent) {
            if(view==null)
                view = inflater.inflate(R.layout.spinner_movimientos_dropview, null);

            // Both branches set the state, because a recycled view may previously have shown the
            // placeholder or a real row.
            if(i == 0) {
                view.setEnabled(false);
                view.setBackgroundColor(Color.parseColor("#888888"));
            }
            else {
                view.setEnabled(true);
                view.setBackgroundColor(Color.parseColor("#DEDEDE"));
            }

            TextView titulo = (TextView) view.findViewById(R.id.spinner_movimientos_dropview_titulo);

            setFont(titulo, typefaceProvider);

            titulo.setText(getTitle(i));

            return view;
        }

        /**
         * Keeps the placeholder from being chosen in the dropdown, so position 0 is reached only
         * as the initial selection or through setSelection(0).
         */
        @Override
        public boolean isEnabled(int position) {
            if(position == 0)
                return false;
            else
                return true;
        }

        /**
         * Maps an adapter position to text: 0 gives the field label, n gives the name in list row
         * n-1, and an unknown kind gives an empty string.
         */
        public String getTitle(int pos) {
            switch (tipoAdapter){
                case MARCA: return pos == 0 ? "Marca" : marcas.get(pos-1).get("Marca");
                case MODELO: return pos == 0 ? "Modelo" : modelos.get(pos-1).get("Modelo");
                case TIPO: return pos == 0 ? "Tipo" : tipos.get(pos-1).get("Tipo");
                case SUBTIPO: return pos == 0 ? "Subtipo" : subtipos.get(pos-1).get("Subtipo");
            }
            return "";
        }
    }

}
