/*
 * Lists the quotes whose Estatus is false, one row each with brand, model and formatted premium,
 * and shows the sum of their premiums. setListaCotizacion must supply the list before onCreateView
 * runs, because the rows and the total are built there.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Cotizacion;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SeguroSumaFragment extends Fragment {

    private FragmentComm fragmentComm;
    /**
     * Running sum of the listed premiums, reset each time the view is built.
     */
    private double montoTotal;
    private NumberFormat numberFormat;
    private List<Cotizacion> cotizaciones;
    private LinearLayout cotizacionListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        montoTotal = 0;
        // US format, so "1,200.50" parses to 1200.5.
        numberFormat = NumberFormat.getInstance(Locale.US);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seguro_suma_layout, container, false);

        cotizacionListLayout = (LinearLayout)view.findViewById(R.id.seguro_suma_list_layout);
        TextView tvMonto = (TextView)view.findViewById(R.id.seguro_suma_tv_monto);

        // setListaCotizacion must be called first, because a null list throws a
        // NullPointerException here. The total starts again with each view, which is made again
        // without a new onCreate when the fragment comes back.
        montoTotal = 0;
        for(Cotizacion cotizacion : cotizaciones) {
            // Quotes with Estatus true are skipped. Premiums "1,200.50" and "800" give a total of
            // 2000.5, shown as "$2,000.50".
            if(!cotizacion.Estatus) {
                montoTotal += parseMonto(cotizacion.PrimaTotal);
                View cotizacionView = getCotizacionView(cotizacion.Marca + " " + cotizacion.Modelo, NumberFormat.getCurrencyInstance(Locale.US).format(parseMonto(cotizacion.PrimaTotal)));
                // The view is freshly inflated each time, so this layout starts empty and rows do
                // not pile up.
                cotizacionListLayout.addView(cotizacionView);
            }
        }
        tvMonto.setText(NumberFormat.getCurrencyInstance(Locale.US).format(montoTotal));
        return view;
    }

    public void setListaCotizacion(List<Cotizacion> cotizaciones) {
        this.cotizaciones = cotizaciones;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement FragmentComm.
        fragmentComm = (FragmentComm)activity;
    }

    /**
     * Returns 0 when the text cannot be parsed, including null. Such a quote adds nothing to the
     * total, and its row shows "$0.00".
     */
    public double parseMonto(String monto) {
        double parsed = 0;
        try {
            parsed = numberFormat.parse(monto).doubleValue();
        }
        catch (Exception e) {

        }
        return parsed;
    }

    public View getCotizacionView(String marca, String monto) {
        // Needs the fragment to be attached, because getActivity supplies the inflater service.
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root's layout attributes from the XML are dropped, and
        // LinearLayout's default parameters apply when the row is added.
        View cotizacionView = inflater.inflate(R.layout.seguro_resumen_cell_layout, null);
        TextView montoTv = (TextView)cotizacionView.findViewById(R.id.seguro_resumen_cell_tv_monto);
        TextView marcaTv = (TextView)cotizacionView.findViewById(R.id.seguro_resumen_cell_tv_marca);

        montoTv.setText(monto);
        marcaTv.setText(marca);
        return cotizacionView;
    }
}
