/*
 * Shows the user's insurance quotes and policies as a list, loaded from a SOAP service whose
 * response carries a JSON text. The list `cotizaciones` is shared state: the web callback fills
 * it, `TarjetasAdapter` draws one row per entry, the row click handler picks an entry by position,
 * and the footer button passes the list on. Tapping a row opens a policy detail screen when its
 * `Estatus` is true and a pending-policy screen when it is false. All navigation goes through the
 * host activity's `FragmentComm`, which `onAttach` stores before any view or click exists.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.BrirolioApiInterface;
import com.brirolio.brirolioMovil.Objects.Cotizacion;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SegurosMisFragment extends Fragment {

    /**
     * Host activity cast in `onAttach`; every screen change here calls its
     * `requestFragmentChange`, so the activity must implement `FragmentComm` or the cast throws
     * `ClassCastException`.
     */
    private FragmentComm fragmentComm;
    private TypefaceProvider typefaceProvider;
    /**
     * Shared `Statement` singleton; only its `Email` is read, as the key for the quote query.
     */
    private Statement saldo;
    private ListView segurosLista;
    private TarjetasAdapter adapter;
    /**
     * Row positions in the `ListView` are indices into this list, because no header view is added.
     */
    private List<Cotizacion> cotizaciones;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        typefaceProvider = TypefaceProvider.getInstance();
        saldo = Statement.getInstance();

        // Created once per fragment instance; each onCreateView empties it before fetching again.
        cotizaciones = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // `attachToRoot` is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate( R.layout.mis_seguros_layout, container, false );

        segurosLista = (ListView) view.findViewById( R.id.mis_seguros_lista );
        // The view is made again without a new onCreate when the fragment comes back.
        cotizaciones.clear();
        adapter = new TarjetasAdapter( getActivity() );
        segurosLista.setAdapter( adapter );
        // The footer sits after the last data row, so the data rows keep positions 0 to `size() -
        // 1`.
        segurosLista.addFooterView( getFooterView() );

        TextView textView = (TextView) view.findViewById( R.id.mis_seguros_titulo );
        setFont( textView, typefaceProvider );

        textView = (TextView) view.findViewById( R.id.mis_seguros_agregar_boton_label );
        setFont( textView, typefaceProvider );

        Button button = (Button) view.findViewById( R.id.mis_seguros_agregar_boton );
        // Opens the duration screen that starts a new quote.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragmentComm.requestFragmentChange(new SeguroDuracionFragment());
            }
        });

        segurosLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For example, tapping the third row gives position 2, which is the third entry of
                // `cotizaciones`.
                Cotizacion cotizacion = cotizaciones.get( position );
                if (cotizacion.Estatus) {

                    SeguroDetallePoliza detallePoliza = new SeguroDetallePoliza();
                    detallePoliza.setCotizacion(cotizacion);

                    fragmentComm.requestFragmentChange(detallePoliza);
                }
                else {

                    SeguroPolizaPendienteFragment extraInfoFragment = new SeguroPolizaPendienteFragment();
                    extraInfoFragment.setCotizacion(cotizacion);

                    fragmentComm.requestFragmentChange(extraInfoFragment);
                }
            }
        });

        // The call is asynchronous, so the list is still empty when the view is returned, and rows
        // appear only when a callback calls `notifyDataSetChanged`.
        BrirolioApiInterface.ObtenerCotizaciones( saldo.Email, new ServiceInterface() {
            @Override
            public void onFailure(Long errorCode, ServiceType serviceType) {

                // On a service failure the list stays as it was, empty after a fresh
                // `onCreateView`.
                Helper.makeTextSnackbar( getView(), "Error al obtener cotizaciones. Por favor intente m\u00e1s tarde", Snackbar.LENGTH_LONG ).show();
            }

            @Override
            public void onSuccess(SoapObject response, ServiceType serviceType) {

                try {

                    // Expected payload: a JSON object whose `Resultado` array holds one object per
                    // quote; a missing key or bad JSON throws into the catch below.
                    String data = Helper.safeGetPropertyAsString(response, "JSONObject");
                    JSONObject jsonObject = new JSONObject( data );
                    JSONArray jsonArray =  jsonObject.getJSONArray("Resultado");

                    Cotizacion cotizacion;
                    String dias;
                    for (int x=0; x<jsonArray.length(); x++) {
                        // Reuses `jsonObject` for each array element; the outer object is no
                        // longer needed once `jsonArray` is taken.
                        jsonObject = jsonArray.getJSONObject(x);

                        cotizacion = new Cotizacion();
                        cotizacion.IdCotizacion = jsonObject.getInt("idCotizacion");
                        cotizacion.Estatus = jsonObject.getBoolean("Estatus");
                        cotizacion.Modelo = jsonObject.getString("Modelo");
                        cotizacion.Marca = jsonObject.getString("Marca");
                        cotizacion.Tipo = jsonObject.getString("Tipo");
                        cotizacion.Subtipo = jsonObject.getString("Subtipo");
                        cotizacion.NoSerie = jsonObject.getString("Noseriecoche");
                        cotizacion.PrimaTotal = jsonObject.getString("PrimaTotal");
                        cotizacion.Descripcion = jsonObject.getString("Descripcion");
                        cotizacion.FechaRegistro = jsonObject.getString("FechaRegistro");
                        cotizacion.FechaAsignacion = jsonObject.getString("FechaAsignacion");
                        cotizacion.Folio = jsonObject.getString("Folio");

                        // `DiasVencer` holds either a day count as text or the phrase "Seguro
                        // Vencido". For example, "15" gives `Vencido` false and `DiasVencer` 15,
                        // and "Seguro Vencido" gives `Vencido` true with `DiasVencer` 0.
                        dias = jsonObject.getString("DiasVencer");
                        cotizacion.Vencido = dias.equalsIgnoreCase("Seguro Vencido");
                        try {

                            // Any text that is not an integer falls back to 0 days, so the row
                            // shows "Vence en 0 días" unless `Vencido` hides that block.
                            cotizacion.DiasVencer = Integer.parseInt(dias);
                        }
                        catch (Exception ex) {

                            cotizacion.DiasVencer = 0;
                        }

                        // Any missing key throws out of the loop, so quotes parsed before the bad
                        // one stay in the list, the rest are dropped and an error is shown.
                        cotizaciones.add(cotizacion);
                    }

                    // Only reached when every quote parsed; after a parse error the catch shows
                    // the earlier additions.
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {

                    // Both a missing JSON key and a non-JSON payload arrive here; the message is
                    // logged before the user sees the snackbar.
                    Log.e("SegurosMisFragment", "Error: " + e.getMessage());
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    if (getView() != null) // no screen to show it on once the user has left
                        Helper.makeTextSnackbar( getView(), "Error al obtener cotizaciones. Por favor intente m\u00e1s tarde", Snackbar.LENGTH_LONG ).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach( activity );

        // Runs before `onCreateView`, so click handlers and callbacks always find `fragmentComm`
        // set.
        fragmentComm = (FragmentComm) activity;
    }

    /**
     * Inner (non-static) class, so it reads the fragment's current `cotizaciones` directly;
     * `getCount` follows that list's size without any copy.
     */
    public class TarjetasAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        private Activity activity;

        private TypefaceProvider typefaceProvider;
        private Statement statement;

        public TarjetasAdapter( Activity a ) {

            activity = a;
            typefaceProvider = TypefaceProvider.getInstance();
            statement = Statement.getInstance();

            // The inflater comes from the activity passed in, which is `getActivity()` at the time
            // the adapter is built.
            inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        @Override
        public int getCount() {

            return cotizaciones.size(); //Dato a ingresar en la lista.
        }

        @Override
        public Object getItem( int position ) {

            return new Object();
        }

        @Override
        public long getItemId( int position ) {

            // The id is the position, matching the index used in `cotizaciones`.
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            // Inflates a new row on every call and sets every shown field from the entry, so no
            // text or visibility carries over from another row.
            View vi = inflater.inflate( R.layout.seguros_mis_layout , null);

            LinearLayout vencimiento = (LinearLayout) vi.findViewById( R.id.seguro_cell_layout_vencimiento );
            LinearLayout pendiente = (LinearLayout) vi.findViewById( R.id.seguro_cell_layout_estatus_pendiente );

            TextView tvModelo = (TextView) vi.findViewById( R.id.seguro_cell_tv_modelo );
            TextView tvNumeroPoliza = (TextView) vi.findViewById( R.id.seguro_cell_tv_poliza );
            TextView tvIntervalo = (TextView) vi.findViewById( R.id.seguro_cell_tv_intervalo );
            TextView tvDuracion = (TextView) vi.findViewById( R.id.seguro_cell_tv_duracion );
            TextView tvPendiente = (TextView) vi.findViewById( R.id.seguro_cell_tv_estatus_pendiente );

            setFont( tvModelo, typefaceProvider );
            setFont( tvNumeroPoliza, typefaceProvider );
            setFont( tvIntervalo, typefaceProvider );
            setFont( tvDuracion, typefaceProvider );
            setFont( tvPendiente, typefaceProvider );

            Cotizacion cotizacion = cotizaciones.get( position );
            // Issued policy: shows the folio and days left. Pending: hides the expiry block and
            // labels the policy as pending.
            if (cotizacion.Estatus) {

                pendiente.setVisibility( View.GONE );
                vencimiento.setVisibility( View.VISIBLE );

                tvNumeroPoliza.setText( "P\u00f3liza " + cotizacion.Folio );
                tvDuracion.setText( "Vence en " + cotizacion.DiasVencer + " d\u00edas");

            }
            else {

                pendiente.setVisibility( View.VISIBLE );
                vencimiento.setVisibility( View.GONE );

                tvNumeroPoliza.setText( "P\u00f3liza pendiente" );
            }

            // Checked after `Estatus` and overrides either branch. For example, `Estatus` true
            // with "Seguro Vencido" shows "Póliza <folio>" plus the pending block reading "Póliza
            // vencida".
            if (cotizacion.Vencido) {

                pendiente.setVisibility( View.VISIBLE );
                vencimiento.setVisibility( View.GONE );

                tvPendiente.setText( "P\u00f3liza vencida" );
            }

            tvModelo.setText( cotizacion.Marca + " " + cotizacion.Modelo );

            return vi;
        }

    }

    /**
     * Builds the list footer; `getActivity()` must be non-null, which holds while `onCreateView`
     * runs.
     */
    public View getFooterView() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View footerView = inflater.inflate( R.layout.seguros_mis_footer, null );

        Button btn = (Button) footerView.findViewById( R.id.seguros_footer_button );
        // Uses the same light typeface as `setFont`, set directly on the button.
        btn.setTypeface( typefaceProvider.getTypeface( "light", getActivity() ) );

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pushSumaFragment();
            }
        });

        return footerView;
    }

    /**
     * Passes `cotizaciones` as it stands at click time; if the fetch has not returned or failed
     * part way, the sum screen gets an empty or partial list.
     */
    public void pushSumaFragment() {

        SeguroSumaFragment fragment = new SeguroSumaFragment();
        fragment.setListaCotizacion( cotizaciones );

        fragmentComm.requestFragmentChange( fragment );
    }

    /**
     * Looks up the "light" typeface for the current activity on each call, so it needs the
     * fragment to be attached.
     */
    public void setFont( TextView textView, TypefaceProvider typefaceProvider ) {

        textView.setTypeface( typefaceProvider.getTypeface( "light", getActivity() ) );
    }
}
