/*
 * Displays the details of one saved Cotizacion: folio, description, days until expiry, and the
 * vehicle's brand, model, type, subtype and serial number. The caller passes the quote to
 * setCotizacion, which puts it in the fragment's arguments; onCreate reads it back and
 * onCreateView copies its fields into the text views.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Cotizacion;
import com.brirolio.brirolioMovil.R;

public class SeguroDetallePoliza extends Fragment {

    private TextView tvTipoPoliza;
    private TextView tvVencimiento;
    private TextView tvMarca;
    private TextView tvModelo;
    private TextView tvTipo;
    private TextView tvSubtipo;
    private TextView tvSerie;
    private TextView tvPoliza;

    /**
     * Restored from the arguments in onCreate and read by onCreateView to fill every text view.
     */
    private Cotizacion cotizacion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, which the system keeps when it re-creates this screen after a
        // rotation or a process restore without calling setCotizacion.
        cotizacion = (Cotizacion) getArguments().getSerializable("cotizacion");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.seguro_informacion_layout, container, false);

        tvTipoPoliza = (TextView) rootView.findViewById(R.id.seguro_informacion_tv_tipopoliza);
        tvVencimiento = (TextView) rootView.findViewById(R.id.seguro_informacion_tv_vencimiento);
        tvMarca = (TextView) rootView.findViewById(R.id.seguro_informacion_tv_marca);
        tvModelo = (TextView) rootView.findViewById(R.id.seguro_informacion_tv_modelo);
        tvTipo = (TextView) rootView.findViewById(R.id.seguro_informacion_tv_tipo);
        tvSubtipo = (TextView) rootView.findViewById(R.id.seguro_informacion_tv_subtipo);
        tvSerie = (TextView) rootView.findViewById(R.id.seguro_informacion_tv_serie);
        tvPoliza = (TextView) rootView.findViewById(R.id.seguro_informacion_tv_numero);

        // cotizacion comes from the arguments that setCotizacion stores.
        tvPoliza.setText(cotizacion.Folio);

        tvTipoPoliza.setText(cotizacion.Descripcion);

        // Singular only for exactly one day: 1 gives "1 día", while 0 or 5 give "0 días" and "5
        // días".
        if(cotizacion.DiasVencer == 1)
            tvVencimiento.setText(cotizacion.DiasVencer+" día");
        else
            tvVencimiento.setText(cotizacion.DiasVencer+" días");

        tvMarca.setText(cotizacion.Marca);
        tvModelo.setText(cotizacion.Modelo);
        tvTipo.setText(cotizacion.Tipo);
        tvSubtipo.setText(cotizacion.Subtipo);
        tvSerie.setText(cotizacion.NoSerie);

        return rootView;
    }



    /**
     * Must be called before the fragment is shown; the quote goes into its arguments.
     */
    public void setCotizacion(Cotizacion cotizacion){
        // Also kept in the field, though onCreate assigns the field again from the arguments.
        this.cotizacion = cotizacion;
        Bundle args = new Bundle();
        // The key must match the one onCreate reads.
        args.putSerializable("cotizacion", cotizacion);
        setArguments(args);
    }




}
