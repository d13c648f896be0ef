/*
 * Shows a summary of the selected premium and the vehicle, and saves the quote through the service
 * when the button is pressed. Callers must call setDatosPoliza and setTipoPrima before the view is
 * created, because onCreateView and guardarPoliza read both. guardarPoliza shows a waiting dialog
 * and sends the premium id, the user fields from the Statement singleton and the vehicle ids. Both
 * callbacks dismiss the dialog and turn the failure codes into messages. A response Codigo of 0
 * leads to siguientePantalla, which picks the next screen from the number of linked accounts.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.BrirolioApiInterface;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.PolizaDatos;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SeguroGuardarPolizaFragment extends Fragment {
    private FragmentComm fragmentComm;
    private TextView tvMonto,tvMarca,tvModelo,tvTipo,tvSubtipo,tvSerie;
    private TypefaceProvider typefaceProvider;
    private NumberFormat numberFormat;
    /**
     * Vehicle brand, model, type, subtype and serial, with their ids, set through setDatosPoliza.
     */
    private PolizaDatos polizaDatos;
    /**
     * Premium map in the same shape as the premium list, with IdPrima and PrimaTotal keys, set
     * through setTipoPrima.
     */
    private Map<String,String> prima;
    private View thisView;
    /**
     * Created once in onCreate, shown while the save request runs, and dismissed in both
     * callbacks.
     */
    private Dialog dialog;

    public SeguroGuardarPolizaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        // With the US locale, "2,300" parses to 2300.0, which the currency format below shows as
        // "$2,300.00".
        numberFormat = NumberFormat.getInstance(Locale.US);
        dialog = Helper.makeWaitingDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.seguro_guardarpoliza_layout, container, false);

        // declarar TextViews
        tvMonto = (TextView) rootView.findViewById(R.id.seguro_guardarpoliza_tv_monto);
        tvMarca = (TextView) rootView.findViewById(R.id.seguro_guardarpoliza_tv_marca);
        tvModelo = (TextView) rootView.findViewById(R.id.seguro_guardarpoliza_tv_modelo);
        tvTipo = (TextView) rootView.findViewById(R.id.seguro_guardarpoliza_tv_tipo);
        tvSubtipo = (TextView) rootView.findViewById(R.id.seguro_guardarpoliza_tv_subtipo);
        tvSerie = (TextView) rootView.findViewById(R.id.seguro_guardarpoliza_tv_serie);

        //declarar boton
        Button agregarBoton = (Button) rootView.findViewById(R.id.seguro_guardarpoliza_agregar_boton);
        agregarBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarPoliza();
            }
        });

        //llenar datos
        String precio = prima.get("PrimaTotal");
        try{
            double precioDouble = numberFormat.parse(precio).doubleValue();
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
            precio = defaultFormat.format(precioDouble);
        }catch (Exception ex){
        }

        tvMonto.setText(precio);
        tvMarca.setText(polizaDatos.marca);
        tvModelo.setText(polizaDatos.modelo);
        tvTipo.setText(polizaDatos.tipo);
        tvSubtipo.setText(polizaDatos.subtipo);
        tvSerie.setText(polizaDatos.noSerie);

        thisView = rootView;
        return rootView;
    }
    public void setDatosPoliza(PolizaDatos datosPoliza){
        polizaDatos = datosPoliza;
    }
    public void setTipoPrima(Map<String,String> primaSeleccionada){
        prima = primaSeleccionada;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentComm = (FragmentComm)activity;
    }
    public void guardarPoliza(){
        // parseInt runs before the dialog opens, so a non-numeric IdPrima throws before any
        // request is sent.
        int idPrima = Integer.parseInt(prima.get("IdPrima"));
        Statement statement = Statement.getInstance();
        // Shown before the request; the first step of each callback dismisses it.
        dialog.show();
        //servicio
        BrirolioApiInterface.GuardarCotizacion(idPrima, false, statement.Usuario, statement.Id, statement.Email, polizaDatos.idMarca, polizaDatos.idTipo, polizaDatos.idSubtipo, polizaDatos.idModelo, polizaDatos.noSerie, new ServiceInterface() {
            @Override
            public void onFailure(Long errorCode, ServiceType serviceType) {
                dialog.dismiss();
                // errorCode is a Long, and comparing it with the int literal unboxes it. -3 gets
                // the "no cards available" message; every other code gets the generic one.
                if(errorCode == -3){
                    Helper.makeTextSnackbar(getView(),"Por el momento no existen tarjetas disponibles. Por favor intente de nuevo más tarde.", Snackbar.LENGTH_LONG).show();
                }else{
                    Helper.makeTextSnackbar(getView(),"Error al guardar poliza. Por favor intente más tarde.",Snackbar.LENGTH_LONG).show();
                }

            }

            @Override
            public void onSuccess(SoapObject soapObject, ServiceType serviceType) {
                dialog.dismiss();
                try {
                    // parse JSON
                    String JSONRespuesta = Helper.safeGetPropertyAsString(soapObject,"JSONObject");
                    JSONObject jsonObject = new JSONObject(JSONRespuesta);

                    //revisar codigo de respuesta
                    boolean datosCorrectos = jsonObject.getInt("Codigo") == 0;
                    if(datosCorrectos){
                        siguientePantalla();
                    }else{
                        Helper.makeTextSnackbar(getView(),"Error al guardar poliza: "+jsonObject.getString("MensajeRespuesta"),Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception ex){
                    Helper.makeTextSnackbar(getView(),"Error al guardar poliza. Por favor intente más tarde..",Snackbar.LENGTH_LONG).show();
                }

            }
        });

    }
    public View getViewNew(){
        return getView();
    }
    /**
     * Chooses where to go after a successful save, using the linked-account count kept in the
     * Statement singleton.
     */
    public void siguientePantalla(){
        Statement statement = Statement.getInstance();
        // A non-zero count opens the virtual card screen; zero opens the user's insurance list.
        if(statement.countCuentas()!=0){ // si hay cuentas ligadas
            //ir a tarjeta virtual
            TarjetaVirtualFragment tarjetaVirtualFragment = new TarjetaVirtualFragment();
            fragmentComm.requestFragmentChange(tarjetaVirtualFragment);
        }else {
            //ir mis seguros
            SegurosMisFragment fragment = new SegurosMisFragment();
            fragmentComm.requestFragmentChange(fragment);
        }
    }
}
