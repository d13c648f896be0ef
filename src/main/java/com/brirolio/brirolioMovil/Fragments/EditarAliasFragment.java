/*
 * Lets the user rename, or delete by a slide gesture, either a saved account or a favorite, both
 * taken from the shared Statement singleton. onCreate picks which one from the "favorita" and
 * "tarjetaId" arguments, and onCreateView fills the card details from it and wires the clear, edit
 * and delete buttons. onAttach places a TransferSlider in the slider container; finishing the
 * slide arrives as a SliderEvent over EventBus and sends the matching delete request. Each
 * ServiceTask reports back through onSuccess or onFailure, which show a Snackbar chosen by
 * ServiceType.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirolio.brirolioMovil.Objects.AceptarEvent;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Favorito;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.SliderEvent;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import org.ksoap2.serialization.SoapObject;

public class EditarAliasFragment extends Fragment implements ServiceInterface {
    private EditText editAlias;
    private FragmentManager fm;
    private TypefaceProvider typefaceProvider;
    /**
     * Fixed in onCreate; when true only favorito is set and cuenta is null, and the reverse when
     * false, so every branch below must read only the object its flag selects.
     */
    private boolean esFavorito;
    private Cuenta cuenta;
    /**
     * Index into Statement's account or favorite list; it is used again when requests are built
     * and when a successful alias update is written back.
     */
    private int tarjetaId;
    private Statement saldo;
    private Button eliminarTarjeta;
    private FragmentComm fragmentComm;
    private Favorito favorito;
    private RelativeLayout slideEliminar;
    private RelativeLayout eliminarBoton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Expects non-null arguments. Only "favorita" equal to 1 selects the favorite path; any
        // other value, including a missing key that getInt returns as 0, selects the account path.
        // Example: favorita=1, tarjetaId=3 gives favorito = getFavoritoFromIndex(3) and cuenta =
        // null.
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        saldo = Statement.getInstance();
        Bundle b = this.getArguments();
        int fav = b.getInt("favorita");
        tarjetaId = b.getInt("tarjetaId");
        // Registered once here and released in onDestroy, so SliderEvent and AceptarEvent reach
        // the onEvent methods for the fragment's whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this);
        esFavorito = (fav == 1);
        if (esFavorito) {
            cuenta = null;
            favorito = saldo.getFavoritoFromIndex(tarjetaId);
        }
        else {
            favorito = null;
            cuenta = saldo.getCuentaFromIndex(tarjetaId);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cambiar_alias_layout, container, false);
        TextView titulo = (TextView) view.findViewById(R.id.cambiar_alias_titulo);
        titulo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView textBoton = (TextView) view.findViewById(R.id.cambiar_alias_boton_label);
        textBoton.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView textBrand = (TextView) view.findViewById(R.id.cambiar_alias_text_brand);
        // Each ternary reads from favorito or cuenta depending on esFavorito, relying on onCreate
        // having set only the matching object.
        textBrand.setText(esFavorito ? favorito.productoDesc : cuenta.TipoCuenta);
        textBrand.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        TextView textNumero = (TextView) view.findViewById(R.id.cambiar_alias_text_number);
        textNumero.setText(esFavorito ? favorito.numCuenta : cuenta.NumTarjeta);
        textNumero.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

        ImageView imageCard = (ImageView) view.findViewById(R.id.cambiar_alias_img_card);
        String numProduto = esFavorito ? favorito.producto : cuenta.CodigoProducto;
        // The product code of whichever object was chosen selects the card image through
        // Helper.getCardDrawable.
        Drawable drawable = Helper.getCardDrawable(getActivity(), numProduto);
        imageCard.setImageDrawable(drawable);
        editAlias = (EditText) view.findViewById(R.id.cambiar_alias_tarjeta_edit);
        editAlias.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
        ImageButton btnClear = (ImageButton) view.findViewById(R.id.cambiar_alias_button_cancel);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedCancel();
            }
        });
        Button btnEditar = (Button) view.findViewById(R.id.cambiar_alias_boton);
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedEditar();
            }
        });
        eliminarBoton = (RelativeLayout) view.findViewById(R.id.boton_eliminar_container);
        // Start state: delete button shown and slider hidden; the click below swaps them and
        // onEvent(SliderEvent) swaps them back.
        eliminarBoton.setVisibility(View.VISIBLE);
        slideEliminar = (RelativeLayout) view.findViewById(R.id.eliminar_slider_container);
        slideEliminar.setVisibility(View.INVISIBLE);
        eliminarTarjeta = (Button) view.findViewById(R.id.boton_eliminar_tarjetas);
        eliminarTarjeta.setVisibility(View.VISIBLE);
        eliminarTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideEliminar.setVisibility(View.VISIBLE);
                eliminarBoton.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate and onCreateView. The activity must be a FragmentActivity that
        // implements FragmentComm, or the casts throw ClassCastException. The slider is added with
        // replace through the activity's FragmentManager, so attaching again swaps in a new slider
        // instead of stacking one.
        super.onAttach(activity);
        fm = ((FragmentActivity) activity).getSupportFragmentManager();
        fragmentComm = (FragmentComm) activity;
        TransferSlider slide = new TransferSlider();
        slide.setTextoInstrucciones("Deslice para eliminar");
        slide.setLogoSlide(R.drawable.eliminar);
        slide.setMarcoSlide(R.drawable.buttonbarline_null);
        slide.setTextoColor("#c75458");
        fm.beginTransaction().replace(R.id.eliminar_slider_container, slide).commit();
    }

    /**
     * Called by EventBus, which matches on the method name and parameter type. The delete result
     * arrives later through onSuccess; the visibility reset here happens right away, whatever that
     * result is.
     */
    public void onEvent(SliderEvent event) {
        eliminaciones();
        slideEliminar.setVisibility(View.INVISIBLE);
        eliminarBoton.setVisibility(View.VISIBLE);
    }

    public void eliminaciones() {
        // Picks the delete call by esFavorito, so eliminarTarjetas only runs when cuenta is set.
        if (esFavorito) {
            eliminarFavoritos();
        } else {
            eliminarTarjetas();
        }
    }

    public void clickedCancel() {
        ListaTarjetasFragment reg = new ListaTarjetasFragment();
        fragmentComm.requestFragmentChange(reg);
    }

    public void clickedEditar() {
        // Only an empty field is rejected; an alias made of spaces passes and is sent as typed.
        if (editAlias.getText().toString().length() == 0)
            Helper.makeTextSnackbar(getView(), "Por favor llene el campo de alias", Snackbar.LENGTH_LONG).show();
        else {
            if (esFavorito) {
                ServiceTask updateFavoritoTask = new ServiceTask("wsMobile/ActualizaAliasFavorito", "ActualizaAliasFavorito", "wsMobile", ServiceType.ACTUALIZA_ALIAS_FAVORITO, this, super.getActivity(), true);
                // The favorite id is read again from Statement at send time and turned into text
                // by string concatenation.
                updateFavoritoTask.execute(new Argument("idFavorito", "" + Statement.getInstance().getFavoritoFromIndex(tarjetaId).Id), new Argument("alias", editAlias.getText().toString()));
            } else {
                ServiceTask updateAliasTask = new ServiceTask("wsMobile/ActualizaAlias", "ActualizaAlias", "wsMobile", ServiceType.ACTUALIZA_ALIAS, this, super.getActivity(), true);
                // The account path sends the account number, the user id from Statement and the
                // new alias.
                updateAliasTask.execute(new Argument("numCuenta", cuenta.NumCuenta), new Argument("idUser", Statement.getInstance().Id), new Argument("alias", editAlias.getText().toString()));
            }
        }
    }

    public void eliminarTarjetas() {
        Log.e("objeto ", Statement.getInstance().toString());
        Argument idArgument = new Argument("id", Statement.getInstance().Id);
        Log.e("id", Statement.getInstance().Id);

        // cuenta is non-null here only because eliminaciones calls this method on the account path
        // alone.
        Argument numCuentaArgument = new Argument("numCuenta", cuenta.NumCuenta);
        Log.e("cuenta", cuenta.NumCuenta);

        Argument[] arguments = {idArgument, numCuentaArgument};
        ServiceTask elimnarTarjeta = new ServiceTask("wsMobile/EliminarTarjeta", "EliminarTarjeta", "wsMobile", ServiceType.ELIMINAR_TARJETAS, this, super.getActivity(), true);
        elimnarTarjeta.execute(arguments);
    }

    public void eliminarFavoritos() {
        Argument idUserArgument = new Argument("idUser", Statement.getInstance().Id);
        // The user id and the favorite's id, looked up again by tarjetaId, identify the favorite
        // to delete.
        Argument idFavoritoArgument = new Argument("idFavorito", "" + Statement.getInstance().getFavoritoFromIndex(tarjetaId).Id);
        Argument[] arguments = {idUserArgument, idFavoritoArgument};
        ServiceTask elimnarFavoritos = new ServiceTask("wsMobile/EliminaFavorito", "EliminaFavorito", "wsMobile", ServiceType.ELIMINA_FAVORITO, this, super.getActivity(), true);
        elimnarFavoritos.execute(arguments);
    }

    @Override
    public void onFailure(Long errorCode, ServiceType serviceType) {
        // One connection message for every service type; errorCode does not change it.
        Helper.makeTextSnackbar(getView(), "Error de conexión", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(SoapObject soapObject, ServiceType serviceType) {
        // Alias calls read the "Exito" property and delete calls read "Success"; any value other
        // than "false", in any case, counts as success.
        switch (serviceType) {
            case ACTUALIZA_ALIAS:
                String exito = Helper.safeGetPropertyAsString(soapObject, "Exito");
                if (exito.equalsIgnoreCase("false"))
                    Helper.makeTextSnackbar(getView(), "Error al actualizar alias", Snackbar.LENGTH_LONG).show();
                else {
                    Helper.makeTextSnackbar(getView(), "Alias editado exitosamente!", Snackbar.LENGTH_LONG).show();
                    // Only the account path writes the new alias back into Statement, so the local
                    // list shows it without reloading; the favorite path only shows the message.
                    Statement.getInstance().getCuentaFromIndex(tarjetaId).Alias = editAlias.getText().toString();
                }
                break;
            case ACTUALIZA_ALIAS_FAVORITO:
                String exitoFavorito = Helper.safeGetPropertyAsString(soapObject, "Exito");
                if (exitoFavorito.equalsIgnoreCase("false"))
                    Helper.makeTextSnackbar(getView(), "Error al actualizar alias", Snackbar.LENGTH_LONG).show();
                else
                    Helper.makeTextSnackbar(getView(), "Alias editado exitosamente!", Snackbar.LENGTH_LONG).show();
                break;

            case ELIMINAR_TARJETAS:
                Log.e("editarAliasFragment", soapObject.toString());
                // On a failed delete the server's own "UserResponse" text is shown instead of a
                // fixed message.
                if (Helper.safeGetPropertyAsString(soapObject, "Success").equalsIgnoreCase("false"))
                    Helper.makeTextSnackbar(getView(), Helper.safeGetPropertyAsString(soapObject, "UserResponse"), Snackbar.LENGTH_LONG).show();
                else
                    Helper.makeTextSnackbar(getView(), "Tarjeta Eliminada!", Snackbar.LENGTH_LONG).show();
                break;
            case ELIMINA_FAVORITO:
                Log.e("editarAliasFragment", soapObject.toString());
                if (Helper.safeGetPropertyAsString(soapObject, "Success").equalsIgnoreCase("false"))
                    Helper.makeTextSnackbar(getView(), Helper.safeGetPropertyAsString(soapObject, "UserResponse"), Snackbar.LENGTH_LONG).show();
                else
                    Helper.makeTextSnackbar(getView(), "Tarjeta Eliminada de Favoritos!", Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    public void onEvent(AceptarEvent event) {

    }
}
