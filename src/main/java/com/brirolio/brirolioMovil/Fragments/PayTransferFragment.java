/*
 * Shows the current account's interbank transfer details, fills in its CLABE and a masked account
 * label, and lets the user copy the CLABE or leave the screen. The account is read once in
 * onCreate from the Statement singleton, so the views built in onCreateView and both button
 * handlers all work on that same Cuenta reference. The host activity is cast to FragmentComm in
 * onAttach. pressedCancel goes through it to swap in the pay menu. The light typeface from
 * TypefaceProvider is applied to every label, value and instruction view before the texts are set.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.MyClipboardManager;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

public class PayTransferFragment extends Fragment {

    /**
     * Shared typeface source, fetched in onCreate and used only while building the views.
     */
    private TypefaceProvider typefaceProvider;
    /**
     * Host activity seen through FragmentComm, set in onAttach. pressedCancel needs it, so the
     * cancel button only works once the fragment is attached.
     */
    private FragmentComm fragmentComm;
    private Statement statement;
    /**
     * Account captured when the fragment is created. Switching the current account in Statement
     * afterwards does not change what this screen shows or copies until a new fragment is made.
     */
    private Cuenta cuenta;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must stay
     * public and take no parameters.
     */
    public PayTransferFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after onAttach and before onCreateView, so cuenta is already set when the views are
        // filled below.
        this.typefaceProvider = TypefaceProvider.getInstance();
        this.statement        = Statement.getInstance();
        this.cuenta           = this.statement.getCuentaActual();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the host activity does not implement
        // FragmentComm.
        fragmentComm = (FragmentComm)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View        verticalFrame         = inflater.inflate(R.layout.pay_spei_layout, container, false);
        TextView    titulo                = (TextView)verticalFrame.findViewById(R.id.pay_spei_titulo);
        TextView    transferenciaInterbanc= (TextView)verticalFrame.findViewById(R.id.pay_spei_transfer_label);
        TextView    clabeTit              = (TextView)verticalFrame.findViewById(R.id.pay_spei_clabe_label);
        final       TextView clabe        = (TextView)verticalFrame.findViewById(R.id.pay_spei_clabe);
        TextView    beneficiarioTit       = (TextView)verticalFrame.findViewById(R.id.pay_spei_beneficiario_label);
        TextView    beneficiario          = (TextView)verticalFrame.findViewById(R.id.pay_spei_beneficiario);
        TextView    cuentaTit             = (TextView)verticalFrame.findViewById(R.id.pay_spei_tarjeta_label);
        TextView    cuentaTxt             = (TextView)verticalFrame.findViewById(R.id.pay_spei_tarjeta);
        TextView    instruccionPrimero    = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_uno_numero);
        TextView    instruccionPrimeroTxt = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_uno);
        TextView    instruccionSegundo     = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_dos_numero);
        TextView    instruccionSegundoTxt  = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_dos);
        TextView    instruccionTercero     = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_tres_numero);
        TextView    instruccionTerceroTxt  = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_tres);
        TextView    instruccionCuarto      = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_seis_numero);
        TextView    instruccionCuartoTxt   = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_seis);
        TextView    instruccionQuinto      = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_siete_numero);
        TextView    instruccionQuintoTxt   = (TextView)verticalFrame.findViewById(R.id.pay_spei_instruccion_siete);
        TextView    mensajeFinal          = (TextView)verticalFrame.findViewById(R.id.pay_spei_mensaje);

        // Every view gets the same "light" face. Each call asks the provider again with the
        // current activity as context.
        transferenciaInterbanc.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        mensajeFinal.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        titulo.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        clabeTit.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        clabe.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        beneficiarioTit.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        beneficiario.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        cuentaTit.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        cuentaTxt.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionPrimero.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionPrimeroTxt.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionSegundo.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionSegundoTxt.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionTercero.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionTerceroTxt.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionCuarto.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionCuartoTxt.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionQuinto.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        instruccionQuintoTxt.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));

        // Trimming makes a whitespace-only CLABE count as absent. For example "   " has trimmed
        // length 0, so the fallback message is shown instead.
        if (this.cuenta.Clabe.trim().length() > 0) {
            clabe.setText(this.cuenta.Clabe);
        } else {
            clabe.setText("Cuenta sin CLABE habilitada");
        }
        // Builds the label as type, a dash and the ending digits. For example TipoCuenta "Débito"
        // and NumTerminacion "1234" give "Débito- *1234".
        cuentaTxt.setText(this.cuenta.TipoCuenta + "- *" + this.cuenta.NumTerminacion);

        ImageButton cancelButton = (ImageButton)verticalFrame.findViewById(R.id.pay_spei_cancel_button);
        ImageButton copyButton   = (ImageButton)verticalFrame.findViewById(R.id.pay_spei_clabe_copy_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedCancel();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedCopy();
            }
        });

        return verticalFrame;
    }

    //BUTTON PRESSED

    public void pressedCancel(){
        // A fresh menu fragment is created on every press. Replacing this screen with it is left
        // to the host through requestFragmentChange.
        PayMenuFragment payMenuFragment = new PayMenuFragment();
        this.fragmentComm.requestFragmentChange(payMenuFragment);
    }

    public void pressedCopy(){
        // Copies the stored cuenta.Clabe value, not the text in the clabe view, so the fallback
        // message shown on screen is never what gets copied.
        MyClipboardManager mClip = new MyClipboardManager();
        mClip.copyToClipboard(getActivity(), this.cuenta.Clabe);
        // getView() returns the view that onCreateView returned, and it serves as the snackbar
        // anchor. The same Clabe value is echoed in the confirmation text.
        Helper.makeTextSnackbar(getView(), "Clabe " + this.cuenta.Clabe + " copiada en portapapeles.", Snackbar.LENGTH_SHORT).show();
    }
}
