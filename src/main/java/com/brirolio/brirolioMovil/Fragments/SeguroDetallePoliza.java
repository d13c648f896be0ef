package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Cotizacion;
import com.brirolio.brirolioMovil.R;

/**
 * Read-only screen showing a stored quote; every field comes from the Cotizacion passed in.
 */
public class SeguroDetallePoliza extends Fragment {

    private TextView tvTipoPoliza;
    private TextView tvVencimiento;
    private TextView tvMarca;
    private TextView tvModelo;
    private TextView tvTipo;
    private TextView tvSubtipo;
    private TextView tvSerie;
    private TextView tvPoliza;

    private Cotizacion cotizacion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        // setCotizacion must be called before the view is created, or these reads fail on a null
        // cotizacion.
        tvPoliza.setText(cotizacion.Folio);

        tvTipoPoliza.setText(cotizacion.Descripcion);

        // Only exactly 1 takes the singular "día"; 0 and every other value use "días".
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
     * Must be called before the fragment's view is created, because onCreateView reads the value
     * immediately.
     */
    public void setCotizacion(Cotizacion cotizacion){
        this.cotizacion = cotizacion;
    }




}
