/*
 * Shows a policy folio in a light typeface and, when its accept button is pressed, dismisses
 * itself and then posts an AceptarEvent with the message "Seleccion" on the default EventBus.
 * setFolio has to be called before onCreateView, which copies the field into the text view only
 * once. A later call does not change a dialog that is already shown.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brirolio.brirolioMovil.Objects.AceptarEvent;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

import de.greenrobot.event.EventBus;

/**
 * Dialog with the folio of a paid policy; its accept button posts AceptarEvent, like
 * TransferResultadoFragment.
 */
public class SeguroResultadoFragment extends DialogFragment {

    private String folio;

    public void setFolio(String folio) {
        this.folio = folio;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.seguro_resultado_fragment, container, false);
        TextView tvFolio = (TextView) layout.findViewById(R.id.seguro_resultado_folio_tv);
        tvFolio.setTypeface(TypefaceProvider.getInstance().getTypeface("light", getActivity()));
        // If setFolio was never called the folio is null, and the text view shows empty text.
        tvFolio.setText(folio);
        layout.findViewById(R.id.seguro_resultado_aceptar_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                EventBus.getDefault().post(new AceptarEvent("Seleccion"));
            }
        });
        return layout;
    }
}
