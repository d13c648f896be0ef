/*
 * Shows a paged list of account movements fetched from a SOAP service and lets the user filter
 * them by query type and date range. onCreate sets the default range, which runs from 20 days back
 * to today, and sets up the formatters. onCreateView wires the list, the type spinner and the date
 * buttons. Choosing a spinner row sets tipoConsulta and calls refrescarMovimientos, which resets
 * paging, clears the list and calls obtenerMovimientos; the ServiceTask result comes back through
 * onSuccess or onFailure. onSuccess appends parsed Movimiento rows and shows the load-more button
 * while pages remain. A CardNavigatorEvent, received only between onStart and onStop, reloads the
 * current account, and a date picked in the picker arms the download button to refresh.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.CardNavigatorEvent;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.DateFragmentInterface;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.Movimiento;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements ServiceInterface so the service task can deliver onSuccess and onFailure here, and
 * DateFragmentInterface so the date picker can report back through chosenDate.
 */
public class MovimientosFragment extends Fragment implements ServiceInterface,DateFragmentInterface {

    /**
     * Backing list shared by MovimientosAdapter and clickedTable, whose positions index straight
     * into it; onSuccess appends to it and only refrescarMovimientos clears it.
     */
    private List<Movimiento> movimientos;
    private MovimientosAdapter adapter;
    /**
     * The origin format reads and writes the server's yyyy-MM-dd date part, and the destiny format
     * renders dates for display in the Spanish (Mexico) locale.
     */
    private SimpleDateFormat dateFormatOrigin;
    private SimpleDateFormat dateFormatDestiny;
    /**
     * US locale, so a Cargo value is parsed with '.' as the decimal mark and ',' as grouping.
     */
    private NumberFormat numberFormat;
    private TypefaceProvider typefaceProvider;
    /**
     * Always the number of the next page to request. It is 0 right after a refresh and goes up by
     * one for each request sent, and back down when one fails.
     */
    private int paginaActual;
    /**
     * Code sent as the "tipo" argument. seleccionarTipo sets it from the spinner position, and a
     * value of 0 also locks the date fields in refrescarMovimientos.
     */
    private int tipoConsulta;

    private DatePickerFragment dateFragment;


    /**
     * The start string ends in T00:00:00 and the end string in T23:59:59, so both boundary days
     * are covered in full.
     */
    private String dateInicioServer;
    private String dateFinServer;

    private String dateFinDisplay;
    private String dateInicioDisplay;
    private Date dateInicio;


    private TextView tvInicioFecha;
    private TextView tvFinFecha;

    private Button btnInicio;
    private Button btnFin;
    private Spinner spinnerTipo;

    /**
     * Empty-state panel, toggled by onSuccess.
     */
    private RelativeLayout rlSinMovimientos;

    private Cuenta cuenta;

    /**
     * Load-more button, hidden until a response reports more pages than have been requested.
     */
    private Button btnMovimientos;
    /**
     * Has no click listener until chosenDate assigns one.
     */
    private Button btnMovimientosDescarga;

    private TextView tvIndicadorDescarga;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Movimientos", "on Create");
        movimientos = new ArrayList<>();
        dateFormatOrigin = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatDestiny = new SimpleDateFormat("dd MMM yyyy", new Locale("es","MX"));
        numberFormat = NumberFormat.getInstance(Locale.US);

        typefaceProvider = TypefaceProvider.getInstance();

        paginaActual = 0;
        tipoConsulta = 0;

        dateFragment = new DatePickerFragment();
        dateFragment.setDelegate(this);

        cuenta = Statement.getInstance().getCuentaActual();
        Helper.printLog(this, Statement.getInstance().getCuentaActual());


        Calendar calendar = Calendar.getInstance();
        // The default range starts 20 days before now; for example, on day 25 of a month the start
        // is day 5 of that month.
        calendar.add(Calendar.DATE,-20);

        dateFinDisplay = dateFormatDestiny.format(new Date());

        // The end of the default range is the last second of the current day.
        dateFinServer = dateFormatOrigin.format(new Date()) + "T23:59:59";

        dateInicioDisplay = dateFormatDestiny.format(calendar.getTime());
        dateInicioServer = dateFormatOrigin.format(calendar.getTime()) + "T00:00:00";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so onEvent only fires while the
        // fragment is started, and the same subscriber is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Requests one page for the current account, type and range. The reply arrives later through
     * onSuccess or onFailure, so cuenta must already be set, which onCreate and onEvent do.
     */
    public void obtenerMovimientos(){
        Log.i("Movimientos: ", "Obteniendo movimientos");

        ServiceTask accountTask = new ServiceTask("wsMobile/GetMovimientosPorTipo",
                "GetMovimientosPorTipo",
                "wsMobile",
                ServiceType.GET_MOVIMIENTOS,
                this,
                super.getActivity(),true);

        accountTask.execute(
                new Argument("numeroDeCuenta", cuenta.NumCuenta),
                new Argument("Email", Statement.getInstance().Email),
                new Argument("Pagina", "" + paginaActual),
                new Argument("tipo", "" + tipoConsulta),
                new Argument("fechainicio",dateInicioServer),
                new Argument("fechaFin",dateFinServer));

        Helper.printLog(this, dateInicioServer);
        Helper.printLog(this, dateFinServer);
        // Incremented after the request is built, so the request carries the old value; the first
        // call sends Pagina 0 and leaves the counter at 1.
        paginaActual++;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.movimientos_fragment, container, false);

        ListView lvMovimientos = (ListView)view.findViewById(R.id.movimientos_lista);
        // The adapter reads the fragment's movimientos field directly, so a notifyDataSetChanged
        // call is enough to show whatever that list holds.
        adapter = new MovimientosAdapter(super.getActivity());

        lvMovimientos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedTable(position);
            }
        });


        TextView tvTitulo = (TextView)view.findViewById(R.id.movimientos_titulo);
        tvTitulo.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        TextView tvInicioLabel = (TextView)view.findViewById(R.id.movimientos_inicio_label_text);
        tvInicioLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        tvInicioFecha = (TextView)view.findViewById(R.id.movimientos_inicio_fecha_text);
        tvInicioFecha.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        TextView tvFinLabel = (TextView)view.findViewById(R.id.movimientos_fin_label_text);
        tvFinLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        tvFinFecha = (TextView)view.findViewById(R.id.movimientos_fin_fecha_text);
        tvFinFecha.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        tvIndicadorDescarga = (TextView)view.findViewById(R.id.movimientos_descarga_indicador_text);
        tvIndicadorDescarga.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        btnMovimientos = (Button)view.findViewById(R.id.movimientos_mas_button);
        btnMovimientos.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        btnMovimientos.setVisibility(View.GONE);

        spinnerTipo = (Spinner)view.findViewById(R.id.movimientos_tipo_spinner);
        // No load is started here. The first request comes from the spinner's initial selection
        // callback, which calls seleccionarTipo(0).
        spinnerTipo.setAdapter(new DropDownAdapter(super.getActivity()));

        rlSinMovimientos = (RelativeLayout)view.findViewById(R.id.movimientos_sin_movimientos_container);



        spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                seleccionarTipo(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the code falls back to the day's-movements type.
                seleccionarTipo(0);
            }
        });

        tvInicioFecha.setText(dateInicioDisplay);
        tvFinFecha.setText(dateFinDisplay);

        btnMovimientos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Movimientos", "clicked btnMovimientos");
                obtenerMovimientos();
            }
        });


        btnInicio = (Button)view.findViewById(R.id.movimientos_inicio_button);
        btnInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the picker created in onCreate with this fragment as its delegate; the
                // "inicio" tag is what chosenDate receives as referencia.
                dateFragment.show(getActivity().getSupportFragmentManager(), "inicio");
            }
        });

        btnFin = (Button)view.findViewById(R.id.movimientos_fin_button);
        btnFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFragment = new DatePickerFragment();
                dateFragment.show(getActivity().getSupportFragmentManager(), "fin");
            }
        });

        btnMovimientosDescarga = (Button)view.findViewById(R.id.movimientos_descarga_button);

        lvMovimientos.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity's fragment manager is kept in fm. replace swaps out whatever is already in
        // the navigator container, so reattaching leaves one CardNavigatorFragment rather than
        // stacking copies.
        fm = ((FragmentActivity)activity).getSupportFragmentManager();


        fm.beginTransaction()
                .replace(R.id.movimientos_navigator_layout, new CardNavigatorFragment())
                .commit();


    }

    private FragmentManager fm;

    /**
     * Opens a title-less dialog for the tapped row, showing its description, formatted amount,
     * display date and authorization number. The position maps to movimientos because the adapter
     * serves the same list.
     */
    public void clickedTable(int position){
        final Movimiento movimiento = movimientos.get(position);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.detalle_movimientos_layout);

        TextView tvTitulo = (TextView)dialog.findViewById(R.id.detalle_movimiento_titulo);
        tvTitulo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvDescLabel = (TextView)dialog.findViewById(R.id.detalle_movimiento_descripcion_label);
        tvDescLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvMontoLabel = (TextView)dialog.findViewById(R.id.detalle_movimiento_monto_label);
        tvMontoLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvfechaLabel = (TextView)dialog.findViewById(R.id.detalle_movimiento_fecha_label);
        tvfechaLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvAutorizacionLabel = (TextView)dialog.findViewById(R.id.detalle_movimiento_autorizacion_label);
        tvAutorizacionLabel.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvDescripcion = (TextView)dialog.findViewById(R.id.detalle_movimiento_descripcion);
        tvDescripcion.setText(movimiento.descripcion);
        tvDescripcion.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvMonto = (TextView)dialog.findViewById(R.id.detalle_movimiento_monto);
        tvMonto.setText(movimiento.cargo);
        tvMonto.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvFecha = (TextView)dialog.findViewById(R.id.detalle_movimiento_fecha);
        tvFecha.setText(movimiento.fecha);
        tvFecha.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvAutorizacion = (TextView)dialog.findViewById(R.id.detalle_movimiento_autorizacion);
        tvAutorizacion.setText(movimiento.numAutorizacion);
        tvAutorizacion.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        Button btnCerrar = (Button)dialog.findViewById(R.id.detalle_movimiento_cerrar_button);
        btnCerrar.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; the list and its state stay untouched.
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Maps the spinner position to the service code: 0 to 0, 1 to 3, 2 to 1 in a MEJORAVIT build
     * or 2 otherwise, and 3 to 1. Position 3 exists only outside MEJORAVIT, so the history row
     * sends 1 in both builds. An unmatched position leaves the code as it was.
     */
    public void seleccionarTipo(int position){
        switch (position){
            case 0:
                tipoConsulta = 0;
                break;
            case 1:
                tipoConsulta = 3;
                break;
            case 2:
                tipoConsulta = Constants.appType == Constants.APPTYPE.MEJORAVIT ? 1 : 2;
                break;
            case 3:
                tipoConsulta = 1;
                //historico
                break;
        }

        // Every selection, including a repeat of the current one, reloads from page 0.
        refrescarMovimientos();
    }

    @Override
    public void onFailure(Long errorCode, ServiceType serviceType) {
        // The failed page was not loaded, so the next request asks for it again.
        paginaActual--;
        Helper.makeTextSnackbar(getView(), "Error de conexión.", Snackbar.LENGTH_SHORT).show();
    }


    @Override
    public void onSuccess(SoapObject result, ServiceType serviceType) {
        // Hidden before parsing and shown again at the end only if pages remain, so a reply never
        // leaves a stale load-more button.
        btnMovimientos.setVisibility(View.GONE);
        if(Helper.safeGetPropertyAsString(result, "Success").equalsIgnoreCase("true")){

            // Paginas must hold an integer string for parseInt, and Movimientos must be present
            // for the count checks below.
            int paginas = Integer.parseInt(Helper.safeGetPropertyAsString(result,"Paginas"));

            SoapObject soapMovimientos = Helper.safeGetPropertyAsSoapObject(result,"Movimientos");

            String montoFinal = "";


            // The empty panel appears only when this page has no items and the total page count is
            // 0 or less; a page with no items but a count of 3 keeps it hidden.
            if(soapMovimientos.getPropertyCount() == 0 && paginas <= 0){
                rlSinMovimientos.setVisibility(View.VISIBLE);
            }else{
                rlSinMovimientos.setVisibility(View.GONE);
            }

            for(int i = 0; i < soapMovimientos.getPropertyCount(); i++){
                // Each child of Movimientos is cast to SoapObject, one per movement.
                SoapObject soapObject = (SoapObject)soapMovimientos.getProperty(i);
                Movimiento movimiento = new Movimiento();
                String fecha = "";
                // First attempt: parse the date and format the amount as US currency, e.g. 1234.5
                // becomes "$1,234.50".
                try {
                    // Keeps the first 10 characters, the yyyy-MM-dd part of a timestamp. A shorter
                    // string throws here and goes to the fallback below.
                    fecha = Helper.safeGetPropertyAsString(soapObject, "Fecha").substring(0, 10);
                    Date movimientoDate = dateFormatOrigin.parse(fecha);
                    fecha = dateFormatDestiny.format(movimientoDate);

                    double doubledMonto = numberFormat.parse(Helper.safeGetPropertyAsString(soapObject,"Cargo")).doubleValue();

                    montoFinal = NumberFormat.getCurrencyInstance(Locale.US).format(doubledMonto);


                }catch(Exception e){
                    Helper.printLog(this,"error en locale " + e.getMessage());
                    e.printStackTrace();

                    try{

                        double doubledMonto = numberFormat.parse(Helper.safeGetPropertyAsString(soapObject,"Cargo")).doubleValue();
                        // Same US currency format, but with the symbol forced to "$", so 1234.5
                        // still gives "$1,234.50".
                        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);

                        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
                        symbols.setCurrencySymbol("$");

                        decimalFormat.setDecimalFormatSymbols(symbols);
                        Helper.printLog(this, decimalFormat.format(doubledMonto));
                        montoFinal = decimalFormat.format(doubledMonto);
                    }catch (Exception e2){
                        Helper.printLog(this, e2.getMessage());
                        // When the amount cannot be parsed at all, the row shows an empty amount.
                        montoFinal = "";
                    }
                }

                movimiento.cargo = montoFinal;
                movimiento.descripcion = Helper.safeGetPropertyAsString(soapObject,"Descripcion");
                movimiento.fecha = fecha;
                movimiento.numAutorizacion = Helper.safeGetPropertyAsString(soapObject,"NumAutorizacion");
                movimiento.RFC = Helper.safeGetPropertyAsString(soapObject,"RFC");
                movimientos.add(movimiento);
            }

            // paginaActual already points at the next page. With Paginas 3, the button shows after
            // the first and second replies (counter 1 and 2) and stays hidden after the third
            // (counter 3).
            if(paginas > paginaActual){
                btnMovimientos.setVisibility(View.VISIBLE);
            }

            // Notified once, after the whole page has been appended.
            adapter.notifyDataSetChanged();
        }else if(Helper.safeGetPropertyAsString(result,"UserResponse").equals("No hay registros para la busqueda solicitada")){

            // Reached only when Success is not "true" and UserResponse matches this exact text;
            // any other unsuccessful reply leaves the screen unchanged.
            rlSinMovimientos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus delivers this by the onEvent method name. It reloads the selected account from
     * Statement before refreshing, so the next request uses the new account number.
     */
    public void onEvent(CardNavigatorEvent event) {
        cuenta = Statement.getInstance().getCuentaActual();
        refrescarMovimientos();
    }

    /**
     * For type 0, both fields show today's date in gray and the date buttons lose their listeners;
     * the stored server range is not changed and is still sent. Other types restore the stored
     * display dates, black text and the picker listeners.
     */
    public void refrescarMovimientos(){
        if(tipoConsulta == 0){
            tvInicioFecha.setText(dateFormatDestiny.format(new Date()));
            tvFinFecha.setText(dateFormatDestiny.format(new Date()));

            tvInicioFecha.setTextColor(Color.GRAY);
            tvFinFecha.setTextColor(Color.GRAY);

            btnInicio.setOnClickListener(null);
            btnFin.setOnClickListener(null);
        }else{
            tvInicioFecha.setText(dateInicioDisplay);
            tvFinFecha.setText(dateFinDisplay);
            tvInicioFecha.setTextColor(Color.BLACK);
            tvFinFecha.setTextColor(Color.BLACK);

            btnInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dateFragment.show(getActivity().getSupportFragmentManager(), "inicio");
                }
            });

            btnFin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dateFragment.show(getActivity().getSupportFragmentManager(), "fin");
                }
            });
        }

        // Paging resets and the old rows are cleared and redrawn before the new request is sent,
        // so rows from the previous account or type never mix with the new page.
        paginaActual = 0;
        movimientos.clear();
        adapter.notifyDataSetChanged();
        obtenerMovimientos();
    }

    /**
     * ListView adapter over the fragment's movimientos list; item ids are simply positions.
     */
    public class MovimientosAdapter extends BaseAdapter{
        private Activity activity;
        private LayoutInflater inflater = null;

        public MovimientosAdapter(Activity activity){
            this.activity = activity;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return movimientos.size();
        }

        @Override
        public Object getItem(int position) {
            return movimientos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vista = convertView;
            // A recycled row is reused as is, and every field is overwritten below so no old
            // values survive.
            if(vista == null){
                vista = inflater.inflate(R.layout.movimiento_row, null);
            }

            Movimiento movimiento = movimientos.get(position);

            TextView tvDetalle = (TextView)vista.findViewById(R.id.movimiento_row_detalle);
            tvDetalle.setText(movimiento.descripcion);
            tvDetalle.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

            TextView tvFecha = (TextView)vista.findViewById(R.id.movimiento_row_fecha);
            tvFecha.setText(movimiento.fecha);
            tvFecha.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

            TextView tvMonto = (TextView)vista.findViewById(R.id.movimiento_row_monto);
            tvMonto.setText(movimiento.cargo);
            tvMonto.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

            TextView tvMoneda = (TextView)vista.findViewById(R.id.movimiento_row_moneda);
            // The currency label is fixed text for every row, independent of how the amount was
            // formatted.
            tvMoneda.setText("MXN");
            tvMoneda.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

            return vista;
        }




    }

    /**
     * referencia is the tag passed to show(): "inicio" (any case) sets the start and any other tag
     * sets the end. Neither choice reloads by itself; it arms the download button and changes the
     * indicator so the new range is queried only when the user taps it.
     */
    @Override
    public void chosenDate(int year, int month, int day, String referencia) {
        if(referencia.equalsIgnoreCase("inicio")){
            chosenDateInicio(year, month, day);
        }else {
            chosenDateFin(year, month, day);
        }

        btnMovimientosDescarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refrescarMovimientos();
            }
        });

        tvIndicadorDescarga.setText("Consultar");
        tvIndicadorDescarga.setTextColor(getActivity().getResources().getColor(R.color.color_general));

    }

    public void chosenDateInicio(int year, int month, int day){
        // Calendar months are zero-based, hence the +1; month 0 with day 5 gives "-01-05" in the
        // string, followed by the start-of-day time.
        dateInicioServer = String.format("%04d-%02d-%02dT00:00:00", year, (month + 1), day);

        Calendar calendar = GregorianCalendar.getInstance();
        // set only changes the date fields and keeps the current time of day, which the day-only
        // display format ignores.
        calendar.set(year, month, day);
        dateInicio = calendar.getTime();

        Date newDate = calendar.getTime();
        dateInicioDisplay = dateFormatDestiny.format(newDate);
        tvInicioFecha.setText(dateInicioDisplay);

        Helper.printLog(this, "dateInicio " + dateInicioServer);

    }

    public void chosenDateFin(int year, int month, int day){
        // Same conversion as the start date, but ending at the last second of the day so the whole
        // end day is included.
        dateFinServer = String.format("%04d-%02d-%02dT23:59:59", year, (month + 1), day);

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(year, month, day);

        Date newDate = calendar.getTime();
        dateFinDisplay = dateFormatDestiny.format(newDate);
        tvFinFecha.setText(dateFinDisplay);

        Helper.printLog(this, "datefin " + dateFinServer);
    }

    /**
     * Spinner adapter whose rows are positions. The labels are chosen in code, and the positions
     * must agree with the mapping in seleccionarTipo.
     */
    public class DropDownAdapter extends BaseAdapter{

        private Activity activity;
        private LayoutInflater inflater = null;

        public DropDownAdapter(Activity activity){
            this.activity = activity;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount(){
            // Three rows in a MEJORAVIT build, where the history row is position 2, and four
            // otherwise, where it is position 3.
            return Constants.appType == Constants.APPTYPE.MEJORAVIT ? 3 : 4;
        }


        @Override
        public Object getItem(int position) {
            // The item is the boxed position itself; nothing else backs this adapter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if(row == null){
                row = inflater.inflate(R.layout.spinner_movimientos_view, null);
            }

            TextView tvTitulo = (TextView)row.findViewById(R.id.spinner_movimientos_view_titulo);
            tvTitulo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

            // Labels for the closed spinner. getDropDownView repeats the same switch with its own
            // layout, so a label change has to be made in both places.
            switch (position){
                case 0:
                    tvTitulo.setText("Movimientos del d\u00eda");
                    break;
                case 1:
                    tvTitulo.setText("Transferencias");
                    break;
                case 2:
                    if(Constants.appType == Constants.APPTYPE.MEJORAVIT)
                        tvTitulo.setText("Hist\u00f3rico de movimientos");
                    else
                        tvTitulo.setText("Pagos");
                    break;
                case 3:
                    tvTitulo.setText("Hist\u00f3rico de movimientos");
                    break;
            }

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if(row == null){
                row = inflater.inflate(R.layout.spinner_movimientos_dropview, null);
            }

            TextView tvTitulo = (TextView)row.findViewById(R.id.spinner_movimientos_dropview_titulo);
            tvTitulo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

            // Same label mapping as getView, applied to the open drop-down list rows.
            switch (position){
                case 0:
                    tvTitulo.setText("Movimientos del d\u00eda");
                    break;
                case 1:
                    tvTitulo.setText("Transferencias");
                    break;
                case 2:
                    if(Constants.appType == Constants.APPTYPE.MEJORAVIT)
                        tvTitulo.setText("Hist\u00f3rico de movimientos");
                    else
                        tvTitulo.setText("Pagos");
                    break;
                case 3:
                    tvTitulo.setText("Hist\u00f3rico de movimientos");
                    break;
            }

            return row;
        }
    }

}
