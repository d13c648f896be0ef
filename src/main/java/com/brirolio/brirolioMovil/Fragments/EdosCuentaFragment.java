/*
 * Shows the current account's statement periods in a spinner and lets the user download the
 * selected one as a PDF and open it. onCreate sends the GetEdosCuenta SOAP request. onSuccess
 * turns each returned period into an EstadosCuenta in edosCuenta, copies its label into meses and
 * binds the spinner. Choosing an item builds a download URL from that period and starts a
 * DownloadTask. downloadFinished stores the local path and shows the PDF panel, whose button hands
 * the file to an external viewer through FileProvider. Spinner positions index edosCuenta and
 * meses directly, so both lists must stay in the same order.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.DownloadInterface;
import com.brirolio.brirolioMovil.Objects.DownloadTask;
import com.brirolio.brirolioMovil.Objects.EstadosCuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Serves as the callback target of both the SOAP ServiceTask and the DownloadTask, so results from
 * each land in this fragment.
 */
public class EdosCuentaFragment extends Fragment implements ServiceInterface, DownloadInterface {

    public EdosCuentaFragment() {
        // Required empty public constructor
    }

    /**
     * Account read from the Statement singleton when the fragment is created; it supplies the
     * request argument and the card header texts.
     */
    private Cuenta cuenta;
    private Statement saldo;
    /**
     * Spinner labels in the same order as edosCuenta; the adapter reads only this list.
     */
    private List<String> meses;
    private List<EstadosCuenta> edosCuenta;
    private Spinner spinnerCuenta;
    private TypefaceProvider typefaceProvider;
    private TextView tvBrand;
    /**
     * Panel holding the open-PDF button; only enableAbrir changes its visibility, after a download
     * completes.
     */
    private RelativeLayout layoutPDF;
    private RelativeLayout layoutSinMovs;
    /**
     * Local path of the last finished download, assigned only in downloadFinished.
     */
    private String localPDF;

    // Constants
    private static final String PDF_URL = "https://statements.cardservice.example";
    /**
     * Call ID handed to DownloadTask and checked in downloadFinished to recognise this download.
     */
    private static final int DescargarID = 1;
    private static final int VerID       = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saldo = Statement.getInstance();
        typefaceProvider = TypefaceProvider.getInstance();
        meses = new ArrayList<String>();
        // Later URL and file-name building calls getCuentaActual() again instead of using this
        // field.
        cuenta = saldo.getCuentaActual();

        edosCuenta = new ArrayList<EstadosCuenta>();

        // The request goes out in onCreate, before any view exists. onSuccess writes to
        // spinnerCuenta and layoutSinMovs, so it needs the response to arrive after onCreateView.
        // The response type passed here is not checked by onSuccess.
        ServiceTask getEdosCuentaTask = new ServiceTask("wsMobile/GetEdosCuenta", "GetEdosCuenta", "wsMobile", ServiceType.GET_MOVIMIENTOS, this, super.getActivity(), true);
        getEdosCuentaTask.execute(new Argument("numeroDeCuenta", cuenta.NumCuenta));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Crear view
        View view = inflater.inflate(R.layout.edoscuenta_fragment, container, false);
        // Kept as a field because buildURL and downloadPDF read its selected position and
        // onSuccess attaches the adapter later.
        spinnerCuenta = (Spinner) view.findViewById(R.id.edoscuenta_spinner);

        TextView tv1 = (TextView) view.findViewById(R.id.edoscuenta_titulo);
        tv1.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        tvBrand = (TextView) view.findViewById(R.id.edoscuenta_tarjeta_brand);
        tvBrand.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvBrand.setText(cuenta.TipoCuenta);

        TextView tvNumeroCuenta = (TextView) view.findViewById(R.id.edoscuenta_tarjeta_numero);
        tvNumeroCuenta.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        tvNumeroCuenta.setText(cuenta.NumTarjeta);

        TextView tvDescargar = (TextView) view.findViewById(R.id.edoscuenta_descarga_indicador_text);
        tvDescargar.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvDescargar2 = (TextView) view.findViewById(R.id.edoscuenta_descarga_indicador_text);
        tvDescargar2.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView tvAccion = (TextView) view.findViewById(R.id.edoscuenta_pdf_instrucciones);
        tvAccion.setTypeface(typefaceProvider.getTypeface("bold", getActivity()));

        TextView tvPDF = (TextView) view.findViewById(R.id.edoscuenta_pdf_boton_text);
        tvPDF.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        Button boton = (Button) view.findViewById(R.id.edoscuenta_pdf_boton);

        // Opens whatever file the most recent download produced.
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirPDF();
            }
        });

        layoutPDF = (RelativeLayout) view.findViewById(R.id.edoscuenta_pdf_container);
        layoutSinMovs = (RelativeLayout) view.findViewById(R.id.edoscuenta_sinmovs_container);

        TextView tvMovs = (TextView) view.findViewById(R.id.edoscuenta_tv_sinmovs);
        tvMovs.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        return view;
    }

    /**
     * Runs on every spinner selection, so picking a period starts its download at once with no
     * separate confirm step.
     */
    private void enableDescargar() {
        String url = buildURL();
        downloadPDF(url);
    }

    /**
     * Shown only after a download succeeds, so the open button is offered only once a file exists.
     */
    private void enableAbrir() {
        layoutPDF.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the spinner position as the index into edosCuenta. For example, account 123, group G1,
     * month 3 and product P produce the query NumCuenta=123&Grupo=G1&M=3&…&Prod=P&S=<session>,
     * with the year filled the same way.
     */
    private String buildURL() {
        int position = spinnerCuenta.getSelectedItemPosition();
        EstadosCuenta eC = edosCuenta.get(position);

        // The base can be replaced through the system property edoscuenta.url. Otherwise PDF_URL
        // is used, and the handler path and query string are appended to it.
        String url = System.getProperty("edoscuenta.url", PDF_URL) + String.format("/CreatePDF.ashx?NumCuenta=%s&Grupo=%s&M=%s&Y=%s&Prod=%s&S=%s",
                                                saldo.getCuentaActual().NumCuenta, eC.grupoLiquidacion, eC.mes, eC.anio, saldo.getCuentaActual().CodigoProducto, saldo.Sesion);
        Helper.printLog(this, url);
        return url;
    }

    /**
     * Builds the file name from the account, the month name and the year. For example, account 123
     * with Mes "3" gives 123_Marzo_<year>.pdf in filesDir/Brirolio/. Downloading the same period
     * again targets the same path.
     */
    public void downloadPDF(String url) {
        Helper.printLog(this, "to download from " + url);
        int position = spinnerCuenta.getSelectedItemPosition();

        String pdfName = saldo.getCuentaActual().NumCuenta + "_" +
                            getMonth(edosCuenta.get(position).mes) + "_" +
                            edosCuenta.get(position).anio;

        // The statement stays in the app's own storage; the viewer reads it through FileProvider.
        String pdfPath = getActivity().getFilesDir().getPath();
        String path = pdfPath + "/Brirolio/";
        File dir = new File(path);
        // Creates the folder on first use. The returned boolean is ignored, since it is also false
        // when the folder already exists.
        dir.mkdirs();
        path += (pdfName + ".pdf");
        // Passing DescargarID is what lets downloadFinished tell this result apart.
        new DownloadTask(getActivity(), this, path, DescargarID).execute(url);
    }

    /**
     * Does nothing when the stored file is not on disk.
     */
    public void abrirPDF() {
        File file = new File(localPDF);
        Helper.printLog(this, "before checking if file exists");
        Helper.printLog(this, localPDF);
        if (file.exists()) {
            Helper.printLog(this, "file exists");
            // The authority is the package name plus ".archivos", and it must match the
            // FileProvider authority the app declares, or getUriForFile throws.
            Uri path = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".archivos", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // FLAG_GRANT_READ_URI_PERMISSION lets the external viewer read the content URI of this
            // private file.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            }
            catch(ActivityNotFoundException e) {
                Helper.printLog(this, "No pdf viewer for this app");
                Helper.makeTextSnackbar(getView(), "Necesitas instalar una aplicación para ver documents PDF", Snackbar.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Only a "Success" value equal to "1", ignoring case, fills the list. In any other case the
     * spinner still gets an adapter, but with no entries.
     */
    @Override
    public void onSuccess(SoapObject response, ServiceType type) {
        String success = Helper.safeGetPropertyAsString(response, "Success");

        if(success.equalsIgnoreCase("1")) {
            SoapObject datosEdosCuentas = Helper.safeGetPropertyAsSoapObject(response, "DatosEdosCuentas");

            // When the service returns no periods, the no-statements panel is shown; otherwise it
            // is hidden.
            if(response == null || datosEdosCuentas.getPropertyCount() == 0) {
                layoutSinMovs.setVisibility(View.VISIBLE);
            }
            else {
                layoutSinMovs.setVisibility(View.GONE);
            }

            // Each child is cast to SoapObject and becomes one period, in the order the service
            // returned them.
            for (int i = 0; i < datosEdosCuentas.getPropertyCount(); i++) {
                SoapObject datosEdoCuenta = (SoapObject) datosEdosCuentas.getProperty(i);
                EstadosCuenta est = new EstadosCuenta();
                est.grupoLiquidacion = Helper.safeGetPropertyAsString(datosEdoCuenta, "GrupoLiquidacion");
                est.mes = Helper.safeGetPropertyAsString(datosEdoCuenta, "Mes");
                est.anio = Helper.safeGetPropertyAsString(datosEdoCuenta, "Anio");

                // Label shown in the spinner; for example, Mes "3" becomes "Marzo" followed by the
                // year. A non-numeric Mes makes getMonth throw NumberFormatException.
                est.mesAnio = getMonth(est.mes) + " " + est.anio;


                edosCuenta.add(est);
            }
        }

        for(EstadosCuenta est : edosCuenta) {
            meses.add(est.mesAnio);
        }
        // A Spinner normally reports its initial selection once laid out, so the first period is
        // usually downloaded without a tap.
        spinnerCuenta.setAdapter(new DropDownAdapter(getActivity()));

        spinnerCuenta.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        enableDescargar();
                    }
                    @Override public void onNothingSelected(AdapterView<?> parent) {}
                });

    }

    /**
     * Maps 1 to "Enero" through 12 to "Diciembre". Any other number returns "NOIDED", and parseInt
     * throws on text that is not an integer.
     */
    private String getMonth(String month) {
        int m = Integer.parseInt(month);
        switch (m) {
            case 1 : return "Enero";
            case 2 : return "Febrero";
            case 3 : return "Marzo";
            case 4 : return "Abril";
            case 5 : return "Mayo";
            case 6 : return "Junio";
            case 7 : return "Julio";
            case 8 : return "Agosto";
            case 9 : return "Septiembre";
            case 10 : return "Octubre";
            case 11 : return "Noviembre";
            case 12 : return "Diciembre";
            default : return "NOIDED";
        }
    }

    @Override
    public void onFailure(Long errorCode, ServiceType type) {
    }

    @Override
    public void downloadFailed(Long errorCode) {
        Helper.makeTextSnackbar(getView(), "Falló Descarga. Codigo de error: ", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The response is the local file path. Results carrying any other call ID are ignored.
     */
    @Override
    public void downloadFinished(String response, int callID) {
        if(callID == DescargarID) {
            localPDF = response;
            Helper.printLog(this, "Finished downloading and returned safely!");
            Helper.printLog(this, response);
            enableAbrir();
        }
    }

    /**
     * Custom adapter for drop down list
     **/
    public class DropDownAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater = null;

        /**
         * The inflater is looked up once here and only when an activity is supplied; getView and
         * getDropDownView rely on it.
         */
        public DropDownAdapter(Activity a) {
            activity = a;
            if (activity != null) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        /**
         * Count follows meses, so the spinner reflects whatever onSuccess has appended.
         */
        public int getCount() {
            return meses.size();
        }

        /**
         * Returns the position itself; callers index edosCuenta with the selected position
         * instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and re-applies font and label, since a recycled view still
         * holds the previous row's text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (vi == null) {
                vi = inflater.inflate(R.layout.spinner_edocuenta_view, null);
            }
            TextView txtMesAnio = (TextView) vi.findViewById(R.id.spinner_edoscuenta_view_titulo);
            txtMesAnio.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
            txtMesAnio.setText(meses.get(position));
            return vi;
        }

        /**
         * The open list uses its own row layout and TextView id, separate from the closed spinner
         * view.
         */
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View vi = convertView;
            if (vi == null) {
                vi = inflater.inflate(R.layout.spinner_edocuenta_dropview, null);
            }
            TextView txtMesAnio = (TextView) vi.findViewById(R.id.spinner_edoscuenta_dropview_titulo);
            txtMesAnio.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
            txtMesAnio.setText(meses.get(position));
            return vi;
        }
    }
}
