/*
 * Shows a barcode and step-by-step instructions for paying the current account at a chosen retail
 * chain. onCreate reads the account and the merchant from the Statement singleton. It picks the
 * merchant by the ComercioId index that PayCadenasFragment puts in the arguments, and builds the
 * barcode image URL from both. onCreateView sets the labels, rewrites some of the seven
 * instruction rows for that merchant, and hands the URL to Picasso for the image. Cancel returns
 * to the merchant list through the host's FragmentComm.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Comercio;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PayBarrasFragment extends Fragment {
    private Statement saldo;
    private TypefaceProvider typefaceProvider;
    private FragmentComm fragmentComm;
    /**
     * The same list that PayCadenasFragment shows, so a row position there is a valid index here
     * only while the list does not change between the two screens.
     */
    private List<Comercio> comercios;
    /**
     * The barcode image URL, built once in onCreate and loaded on every onCreateView.
     */
    private String url;
    private Cuenta cuenta;
    private Comercio comercioActual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saldo = Statement.getInstance();
        cuenta = saldo.getCuentaActual();
        typefaceProvider = TypefaceProvider.getInstance();
        comercios = saldo.getComercios();
        // The key "ComercioId" must keep this capitalization to match
        // PayCadenasFragment.clickedTable; a missing key gives 0 and picks the first merchant, and
        // an index past the end of the list throws IndexOutOfBoundsException.
        int comercioId = getArguments().getInt("ComercioId");
        comercioActual = comercios.get(comercioId);
        // The base comes from the pagos.url system property when it is set, else from the default
        // literal; the two %s take tipoCodigo and NumCuenta, so tipoCodigo "T1" and NumCuenta
        // "555" end the URL in /CODIGODEBARRAS.ASHX?TIPO=T1&CUENTA=555.
        url = String.format(System.getProperty("pagos.url", "https://pagos.example") + "/CODIGODEBARRAS.ASHX?TIPO=%s&CUENTA=%s",comercioActual.tipoCodigo,cuenta.NumCuenta);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Called before onCreate, so fragmentComm is set before the cancel button can be pressed;
        // a host that is not a FragmentComm throws ClassCastException here.
        fragmentComm = (FragmentComm) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pay_barras_layout, container, false);
        TextView titulo = (TextView) v.findViewById(R.id.pay_barras_titulo);
        TextView transferLabel = (TextView) v.findViewById(R.id.pay_barras_transfer_label);
        TextView comercioLabel = (TextView) v.findViewById(R.id.pay_barras_comercio_label);
        TextView comercio = (TextView) v.findViewById(R.id.pay_barras_comercio);
        TextView tarjetaLabel = (TextView) v.findViewById(R.id.pay_barras_tarjeta_label);
        TextView tarjeta = (TextView) v.findViewById(R.id.pay_barras_tarjeta);

        TextView instruccionUnoNumero = (TextView) v.findViewById(R.id.pay_barras_instruccion_uno_numero);
        TextView instruccionUno = (TextView) v.findViewById(R.id.pay_barras_instruccion_uno);

        TextView instruccionDosNumero = (TextView) v.findViewById(R.id.pay_barras_instruccion_dos_numero);
        TextView instruccionDos = (TextView) v.findViewById(R.id.pay_barras_instruccion_dos);

        TextView instruccionTresNumero = (TextView) v.findViewById(R.id.pay_barras_instruccion_tres_numero);
        TextView instruccionTres = (TextView) v.findViewById(R.id.pay_barras_instruccion_tres);

        TextView instruccionCuatroNumero = (TextView) v.findViewById(R.id.pay_barras_instruccion_cuatro_numero);
        TextView instruccionCuatro = (TextView) v.findViewById(R.id.pay_barras_instruccion_cuatro);

        TextView instruccionCincoNumero = (TextView) v.findViewById(R.id.pay_barras_instruccion_cinco_numero);
        TextView instruccionCinco = (TextView) v.findViewById(R.id.pay_barras_instruccion_cinco);

        TextView instruccionSeisNumero = (TextView) v.findViewById(R.id.pay_barras_instruccion_seis_numero);
        TextView instruccionSeis = (TextView) v.findViewById(R.id.pay_barras_instruccion_seis);

        TextView instruccionSieteNumero = (TextView) v.findViewById(R.id.pay_barras_instruccion_siete_numero);
        TextView instruccionSiete = (TextView) v.findViewById(R.id.pay_barras_instruccion_siete);

        TextView mensaje = (TextView) v.findViewById(R.id.pay_barras_mensaje);

        // All text views get the "light" typeface; the ImageView is only looked up here and is
        // filled at the very end.
        mensaje.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        ImageView imagen = (ImageView) v.findViewById(R.id.pay_barras_imagen);
        transferLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        titulo.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        comercioLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        comercio.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        tarjetaLabel.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        tarjeta.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        instruccionUnoNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionUno.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        instruccionDosNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionDos.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        instruccionTresNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionTres.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        instruccionCuatroNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionCuatro.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        instruccionCincoNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionCinco.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        instruccionSeisNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionSeis.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        instruccionSieteNumero.setTypeface(typefaceProvider.getTypeface("light",getActivity()));
        instruccionSiete.setTypeface(typefaceProvider.getTypeface("light",getActivity()));

        // Here the dash has a space on both sides, so "Debito" and "4321" show as "Debito -
        // *4321".
        tarjeta.setText(cuenta.TipoCuenta+" - *"+cuenta.NumTerminacion);
        comercio.setText(comercioActual.nombre);

        ImageButton cancel_button = (ImageButton) v.findViewById(R.id.pay_barras_cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedCancel();
            }
        });
        // The merchant-name check comes first, so that chain keeps all seven rows and its own text
        // even if its tipoCodigo matches a later case; the others are matched on tipoCodigo,
        // ignoring case. No branch rewrites row one. nombre must be non-null, and tipoCodigo must
        // be too once the name check fails.
        if (comercioActual.nombre.equalsIgnoreCase("Chedraui")){

            instruccionDos.setText("Solicitar Pago de Tarjeta Bancaria");
            instruccionTres.setText("Seleccionar banco \"Brirolio\"");
            instruccionCuatro.setText("Proporcionar código de barras para escaneo o la referencia del código de barras para captura manual.");
            instruccionCinco.setText("También puede propocionar su número de tarjeta (16 dígitos) o su número de cuenta (9 dígitos) como referencia de pago.");
            instruccionSeis.setText("Indicar el monto a pagar");
            instruccionSiete.setText("Solicitar el comprobante de pago, el cual deberá de conservar para cualquier aclaración");
        } else if (comercioActual.tipoCodigo.equalsIgnoreCase("DIESTEL")){
            instruccionSieteNumero.setVisibility(View.GONE);
            instruccionSiete.setVisibility(View.GONE);

            mensaje.setText("Los pagos se verán reflejados al momento");
            instruccionDos.setText("Solicitar Pago de Servicios a través de PAYNET");
            instruccionTres.setText("Proporcionar código de barras para escaneo, o la referencia del código de barras para captura manual.");
            instruccionCuatro.setText("También puede proporcionar su número de tarjeta (16 dígitos) como referencia de pago.");
        } else if (comercioActual.tipoCodigo.equalsIgnoreCase("OXXO")){
            instruccionSieteNumero.setVisibility(View.GONE);
            instruccionSiete.setVisibility(View.GONE);
            instruccionDos.setText("Solicitar Pago de Servicios");
            instruccionCuatro.setText("El sistema detecta automáticamente a través del código que se trata de un pago a Brirolio.");
        } else if (comercioActual.tipoCodigo.equalsIgnoreCase("WALMART")){
            instruccionSieteNumero.setVisibility(View.GONE);
            instruccionSiete.setVisibility(View.GONE);
            instruccionDos.setText("Solicitar Pago de Servicios");
            instruccionTres.setText("Seleccionar \"Brirolio\" (Servicio 12)");
            instruccionCuatro.setText("Proporcionar código de barras para escaneo, o la referencia del código de barras para captura manual.");
        } else {
            // Any other code type keeps the layout's text in rows one to six and hides row seven,
            // as the code-type cases above do.
            instruccionSieteNumero.setVisibility(View.GONE);
            instruccionSiete.setVisibility(View.GONE);
        }
        // Picasso fetches the image asynchronously and sets it on the ImageView when it arrives,
        // so this method returns before the barcode appears.
        Picasso.with(getActivity()).load(url).into(imagen);
        return v;
    }
    public void pressedCancel(){
        // A new PayCadenasFragment rereads the merchant list from Statement in its own onCreate.
        PayCadenasFragment comerciosFragment = new PayCadenasFragment();
        fragmentComm.requestFragmentChange(comerciosFragment);
    }
}
