/*
 * Shows a contact screen: each listed text view gets the "light" typeface from TypefaceProvider,
 * and the button starts a phone call to a fixed number.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

public class ContactoFragment extends Fragment {
    private TypefaceProvider typefaceProvider;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Shared provider, fetched once and used by setFont for every text view.
        typefaceProvider =  TypefaceProvider.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflar la vista
        View view = inflater.inflate(R.layout.contacto_layout, container, false);

        TextView tv = (TextView)view.findViewById(R.id.contacto_titulo);
        setFont(tv);

        tv = (TextView)view.findViewById(R.id.contacto_dudas);
        setFont(tv);

        tv = (TextView)view.findViewById(R.id.contacto_telefono_text);
        setFont(tv);

        tv = (TextView)view.findViewById(R.id.contacto_telefono2_text);
        setFont(tv);

        tv = (TextView)view.findViewById(R.id.contacto_bullet1);
        setFont(tv);

        tv = (TextView)view.findViewById(R.id.contacto_bullet2);
        setFont(tv);

        Button llamar = (Button)view.findViewById(R.id.contacto_telefono_boton);
        llamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials without user confirmation; Android requires the CALL_PHONE
                // permission for it, and startActivity throws SecurityException without it.
                Intent call = new Intent(Intent.ACTION_CALL);
                call.setData(Uri.parse("tel:55550100"));
                startActivity(call);
            }
        });


        return view;
    }

    /**
     * Needs getActivity() to be non-null, which holds while onCreateView runs.
     */
    private void setFont(TextView tv){
        tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    }
}
