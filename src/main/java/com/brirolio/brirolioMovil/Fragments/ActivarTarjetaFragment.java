/*
 * Lists every account held by the Statement singleton with a switch showing whether its card is
 * active, and activates or blocks a card when the user flips that switch. On creation it shows a
 * progress dialog and starts one card-status query per account, passing the account's index to
 * each task. onSuccess reads TarjetaId from each reply and uses it as the index into Statement. It
 * stores the card state there and counts replies, closing the dialog and refreshing the list once
 * the count reaches the number of accounts. Activate and block replies update the same stored
 * flag, and the adapter redraws rows straight from Statement, so Statement is the state shared by
 * requests, replies and rows.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.IdServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements ServiceInterface so that every task started here reports back through onSuccess or
 * onFailure.
 */
public class ActivarTarjetaFragment extends Fragment implements ServiceInterface {

    private TypefaceProvider typefaceProvider;
    /**
     * Shared singleton holding the user Id and the account list; requests, replies and rows all
     * reach accounts through it by index.
     */
    private Statement saldo;
    private ActivaTarjetaAdapter adapter;
    /**
     * Progress dialog last shown; each mostrarDialogo call replaces this reference, and
     * ocultarDialogo dismisses only the dialog it points to at that moment.
     */
    private Dialog dialog;
    /**
     * Counts status replies, including failed ones, against the number of accounts to decide when
     * the initial loading is finished.
     */
    private int respuestasRecibidas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Statement must be read before the queries start, because obtenerEstadosTarjetas loops
        // over its accounts; the counter is reset so each instance starts from zero.
        saldo = Statement.getInstance();
        respuestasRecibidas = 0;
        // Queries start here in onCreate, before onCreateView builds the adapter that the replies
        // refresh.
        obtenerEstadosTarjetas();
        typefaceProvider = TypefaceProvider.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activa_tarjeta_layout, container, false);
        ListView list = (ListView)view.findViewById(R.id.activa_tarjeta_lista);
        TextView title = (TextView)view.findViewById(R.id.activa_tarjeta_titulo);
        title.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        // The adapter reads rows directly from saldo, so a reply only needs to call
        // notifyDataSetChanged to redraw them.
        adapter = new ActivaTarjetaAdapter(super.getActivity());
        list.setAdapter(adapter);
        return view;
    }

    /**
     * Shows the dialog, then starts one query per account; done stays true only when there are no
     * accounts, and since no reply would then arrive to close the dialog, it is closed here. With
     * 3 accounts, 3 tasks start and the dialog waits for 3 replies.
     */
    private void obtenerEstadosTarjetas(){
        boolean done = true;
        mostrarDialogo();
        for (int i=0; i<saldo.countCuentas(); i++) {
            Cuenta cuenta = saldo.getCuentaFromIndex(i);
            Helper.printLog(this, "Checando diacorte " + cuenta.NumCuenta + " " + cuenta.DiaCorte);
            done = false;
            obtenerEstadoTarjeta(i);
        }
        if (done)
            ocultarDialogo();
    }

    /**
     * Sends ConsultaEstadoTarjeta for the account at key with its account number, the user Id and
     * its card number; key is also handed to the task itself.
     */
    private void obtenerEstadoTarjeta(int key){
        Cuenta cuenta = saldo.getCuentaFromIndex(key);
        Helper.printLog(this, "Obtener cuenta from " + cuenta.NumCuenta);
        IdServiceTask task = new IdServiceTask("wsMobile/ConsultaEstadoTarjeta", "ConsultaEstadoTarjeta",
                "wsMobile", ServiceType.CONSULTA_ESTADO_TARJETA, this, super.getActivity(), false, key);
        Argument cuentaArg = new Argument("cuenta", cuenta.NumCuenta);
        Argument idArg = new Argument("idUser", saldo.Id);
        Argument tarjetaArg = new Argument("tarjeta", cuenta.NumTarjeta);
        task.execute(cuentaArg, idArg, tarjetaArg);
    }

    /**
     * Builds a fresh untitled dialog with the progress_wheel layout on a transparent window
     * background and shows it.
     */
    private void mostrarDialogo(){
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_wheel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void ocultarDialogo(){
        dialog.dismiss();
    }

    /**
     * Called from a row switch: true sends ActivarTarjeta and false sends BloquearTarjeta, each
     * with the account number, user Id and card number of the account at index. The reply arrives
     * in onSuccess as ACTIVAR_CUENTA or BLOQUEAR_CUENTA, which hides the dialog shown here.
     */
    public void activarBloquearTarjeta(int index, boolean activar){
        mostrarDialogo();
        if (activar) {
            IdServiceTask task = new IdServiceTask("wsMobile/ActivarTarjeta", "ActivarTarjeta", "wsMobile",
                    ServiceType.ACTIVAR_CUENTA, this, super.getActivity(), true, index);
            Argument cuentaArg = new Argument("cuenta", saldo.getCuentaFromIndex(index).NumCuenta);
            Argument idArg = new Argument("idUser", Statement.getInstance().Id);
            Argument tarjetaArg = new Argument("tarjeta", saldo.getCuentaFromIndex(index).NumTarjeta);
            task.execute(cuentaArg, idArg, tarjetaArg);
        } else {
            IdServiceTask task = new IdServiceTask("wsMobile/BloquearTarjeta", "BloquearTarjeta", "wsMobile",
                    ServiceType.BLOQUEAR_CUENTA, this, super.getActivity(), true, index);
            Argument cuentaArg = new Argument("cuenta", saldo.getCuentaFromIndex(index).NumCuenta);
            Argument idArg = new Argument("idUser", Statement.getInstance().Id);
            Argument tarjetaArg = new Argument("tarjeta", saldo.getCuentaFromIndex(index).NumTarjeta);
            task.execute(cuentaArg, idArg, tarjetaArg);
        }
    }

    @Override
    public void onSuccess(SoapObject result, ServiceType type) {
        // Every branch parses TarjetaId from the reply with Integer.parseInt and uses it as the
        // index into saldo, so it must be a numeric string.
        switch (type) {
            // Full balance reply: copies credit, cut-off day, minimum payment, due date, limit,
            // available credit and balance from the nested Saldos object; EstadoOperativo counts
            // as active only when it reads "true", ignoring case.
            case GET_SALDO_CUENTA_USUARIO:
                int tarjetaId = Integer.parseInt(Helper.safeGetPropertyAsString(result, "TarjetaId"));
                Cuenta cuenta = saldo.getCuentaFromIndex(tarjetaId);
                SoapObject saldosObject = Helper.safeGetPropertyAsSoapObject(result, "Saldos");
                Helper.printLog(this, "Recibido " + saldosObject);
                cuenta.DisponeCredito = Helper.safeGetPropertyAsString(result,"DisponeCredito");
                cuenta.DiaCorte = Helper.safeGetPropertyAsString(saldosObject, "DiaCorte");
                cuenta.PagoMinimo = Helper.safeGetPropertyAsString(saldosObject, "PagoMinimo");
                cuenta.FechaLimitePago = Helper.safeGetPropertyAsString(saldosObject, "FechaLimitePago");
                cuenta.LimiteCredito = Helper.safeGetPropertyAsString(saldosObject, "LimiteCredito");
                cuenta.CreditoDisp = Helper.safeGetPropertyAsString(saldosObject, "CreditoDisp");
                cuenta.SaldoActual = Helper.safeGetPropertyAsString(saldosObject, "Saldo");
                cuenta.Activa =
                        (Helper.safeGetPropertyAsString(saldosObject, "EstadoOperativo").equalsIgnoreCase("true"));
                // Writes the changed account back at the same index so that the rows read the new
                // values.
                saldo.replaceCuentaAt(cuenta, tarjetaId);
                // Counted toward the same total as status replies, so a mix of both reply types
                // can end the loading.
                ++respuestasRecibidas;
                // With 2 accounts, the second reply brings the counter to 2, which hides the
                // dialog and redraws every row at once.
                if (respuestasRecibidas >= saldo.countCuentas()) {
                    ocultarDialogo();
                    adapter.notifyDataSetChanged();
                }
                break;
            // Status reply: the card is active only when EstadoOperativo equals "Operativa",
            // ignoring case; any other text marks it inactive.
            case CONSULTA_ESTADO_TARJETA:
                tarjetaId = Integer.parseInt(Helper.safeGetPropertyAsString(result, "TarjetaId"));
                cuenta = saldo.getCuentaFromIndex(tarjetaId);
                cuenta.Activa = (Helper.safeGetPropertyAsString(result, "EstadoOperativo").
                        equalsIgnoreCase("Operativa"));
                saldo.replaceCuentaAt(cuenta, tarjetaId);
                ++respuestasRecibidas;
                if (respuestasRecibidas >= saldo.countCuentas()){
                    ocultarDialogo();
                    adapter.notifyDataSetChanged();
                }
                break;
            case ACTIVAR_CUENTA:
                // Only the literal "1" counts as success; the stored state is left unchanged
                // otherwise, and the list is redrawn from it so the switch shows the card's state.
                if (Helper.safeGetPropertyAsString(result, "Success").equalsIgnoreCase("1")){
                    tarjetaId = Integer.parseInt(Helper.safeGetPropertyAsString(result, "TarjetaId"));
                    cuenta = saldo.getCuentaFromIndex(tarjetaId);
                    cuenta.Activa = true;
                    saldo.replaceCuentaAt(cuenta, tarjetaId);
                } else {
                    Helper.makeTextSnackbar(getView(), "Error al activar cuenta", Snackbar.LENGTH_SHORT).show();
                }
                ocultarDialogo();
                adapter.notifyDataSetChanged();
                break;
            case BLOQUEAR_CUENTA:
                // Mirrors the activate branch: "1" marks the card inactive, and anything else
                // shows an error and leaves Activa as it was.
                if (Helper.safeGetPropertyAsString(result, "Success").equalsIgnoreCase("1")){
                    tarjetaId = Integer.parseInt(Helper.safeGetPropertyAsString(result, "TarjetaId"));
                    cuenta = saldo.getCuentaFromIndex(tarjetaId);
                    cuenta.Activa = false;
                    saldo.replaceCuentaAt(cuenta, tarjetaId);
                } else {
                    Helper.makeTextSnackbar(getView(), "Error al bloquear cuenta", Snackbar.LENGTH_SHORT).show();
                }
                // The dialog closes and the list redraws whether or not the block succeeded.
                ocultarDialogo();
                adapter.notifyDataSetChanged();
            default:
                break;
        }
    }

    @Override
    public void onFailure(Long id, ServiceType type) {
        // A failed status reply still counts, so the list is redrawn from the stored states and
        // the dialog closes as after any other reply.
        if (type == ServiceType.CONSULTA_ESTADO_TARJETA)
            ++respuestasRecibidas;
        ocultarDialogo();
        adapter.notifyDataSetChanged();
        Helper.makeTextSnackbar(getView(), "Error de conexión.", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Row adapter bound to saldo by position: the count comes from countCuentas and each row shows
     * the account at that index.
     */
    public class ActivaTarjetaAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater = null;

        public ActivaTarjetaAdapter(Activity activity){
            this.activity = activity;
            inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return saldo.countCuentas();
        }

        @Override
        public Object getItem(int position) {
            // Rows never go through getItem; getView takes the account from saldo by position.
            return new Object();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row keeps its previous texts and listener, so every field and the switch
            // are set again below for the new position.
            if (convertView == null)
                vi = inflater.inflate(R.layout.tarjeta_activa_row, null);

            Cuenta cuenta = saldo.getCuentaFromIndex(position);
            TextView brand = (TextView)vi.findViewById(R.id.tarjeta_activa_row_text_brand);
            TextView number = (TextView)vi.findViewById(R.id.tarjeta_activa_row_text_number);
            TextView alias = (TextView)vi.findViewById(R.id.tarjeta_activa_row_text_alias);
            SwitchCompat switchBtn = (SwitchCompat)vi.findViewById(R.id.tarjeta_activa_row_switch);
            ImageView image = (ImageView)vi.findViewById(R.id.tarjeta_activa_row_img_card);

            brand.setText(cuenta.TipoCuenta);
            brand.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
            number.setText(cuenta.NumTarjeta);
            number.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
            alias.setText(cuenta.Alias);
            alias.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
            // Se quita el listener para que setChecked no dispare una activación/bloqueo
            switchBtn.setOnCheckedChangeListener(null);
            switchBtn.setChecked(cuenta.Activa);
            // The listener captures this row's position, so a flip acts on the account shown in
            // the row now, even when the view is recycled.
            switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean b) {
                    changedSwitch(position, b);
                }
            });
            // The card image is chosen from the account's product code.
            image.setImageDrawable(Helper.getCardDrawable(getActivity(), cuenta.CodigoProducto));

            return vi;
        }

        /**
         * b is the new checked state, so switching on activates the card and switching off blocks
         * it.
         */
        public void changedSwitch(int position, boolean b){
            activarBloquearTarjeta(position, b);
        }

    }
}
