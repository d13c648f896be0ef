/*
 * Shows a saved CLABE entry and lets the user delete it by a slide gesture. onCreate reads
 * "clabeId" and "alias" from the arguments. onAttach places a TransferSlider in the slider
 * container; when the slide finishes, a SliderEvent arrives over EventBus and triggers the
 * EliminaCLABE SOAP request. A successful reply, like the cancel button, returns to
 * SegurosMisFragment through FragmentComm. The MEJORAVIT app type hides the delete controls.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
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

public class EditarClabeFragment extends Fragment implements ServiceInterface {
    private TypefaceProvider typefaceProvider;
    private RelativeLayout sliderLayout;
    private FragmentManager fm;
    /**
     * Both are set from the fragment arguments in onCreate; clabeId is sent as the idCLABE
     * parameter when deleting.
     */
    public String clabeId, alias;
    private Statement saldo;
    private Cuenta cuenta;
    private FragmentComm fragmentComm;
    private RelativeLayout eliminarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Expects non-null arguments with an "alias" entry, since equalsIgnoreCase is called on it
        // directly. A value of "anyType{}", in any case, is stored as an empty string; any other
        // value is kept as given.
        super.onCreate(savedInstanceState);
        this.typefaceProvider = TypefaceProvider.getInstance();
        this.saldo = Statement.getInstance();
        Bundle bundle = this.getArguments();
        this.clabeId = bundle.getString("clabeId");
        alias = bundle.getString("alias");
        if (alias.equalsIgnoreCase("anyType{}"))
            this.alias = "";
        else
            this.alias = bundle.getString("alias");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editar_clabe_layout, container, false);
        TextView titulo = (TextView) view.findViewById(R.id.editar_clabe_titulo);
        titulo.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        TextView info_alias = (TextView) view.findViewById(R.id.editar_clabe_info_alias);
        info_alias.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));
        TextView info_eliminar = (TextView) view.findViewById(R.id.eliminar_clabe_info_eliminar);
        info_eliminar.setTypeface(this.typefaceProvider.getTypeface("light", getActivity()));

        TextView eliminarIcon = (TextView) view.findViewById(R.id.eliminar_icon);
        this.sliderLayout = (RelativeLayout) view.findViewById(R.id.eliminar_clabe_slider_container);
        // Starts hidden. The delete button reveals it by hiding eliminarLayout, its own container.
        this.sliderLayout.setVisibility(View.INVISIBLE);
        this.eliminarLayout = (RelativeLayout) view.findViewById(R.id.boton_eliminar_container);
        Button eliminarTC = (Button) view.findViewById(R.id.boton_eliminar_clabe_tarjetas);
        eliminarTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sliderLayout.setVisibility(View.VISIBLE);
                eliminarLayout.setVisibility(View.INVISIBLE);
            }
        });

        ImageButton cancelarButton = (ImageButton) view.findViewById(R.id.editar_clabe_button_cancelar);
        cancelarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pressedCancelar();
            }
        });

        // Hides only the delete button, its info text and its icon; the slider stays INVISIBLE
        // from above, and with the button gone nothing reveals it.
        if (Constants.appType == Constants.APPTYPE.MEJORAVIT){

            eliminarTC.setVisibility(View.GONE);
            info_eliminar.setVisibility(View.GONE);
            eliminarIcon.setVisibility(View.GONE);
        }

        return view;
    }

    public void pressedCancelar() {
        SegurosMisFragment miSeguroFrag = new SegurosMisFragment();
        fragmentComm.requestFragmentChange(miSeguroFrag);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.fm = ((FragmentActivity) activity).getSupportFragmentManager();
        this.fragmentComm = (FragmentComm) activity;
        TransferSlider slide = new TransferSlider();
        slide.setTextoInstrucciones("Deslice para eliminar");
        slide.setLogoSlide(R.drawable.eliminar);
        slide.setMarcoSlide(R.drawable.buttonbarline_null);
        slide.setTextoColor("#c75458");
        fm.beginTransaction().replace(R.id.eliminar_clabe_slider_container, slide).commit();
    }

    /**
     * Sends the delete right away without changing visibility; the slider stays visible until a
     * successful reply navigates away.
     */
    public void onEvent(SliderEvent event) {
        eliminarClabe();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after the fragment returns to the foreground
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void eliminarClabe() {
        Helper.printLog(this, "CLABE: " + clabeId);
        // Both values go to the service as text; the user id comes from the shared Statement and
        // the CLABE id from the arguments.
        Argument idUserArgument = new Argument("IdUsuarioOnline", "" + Statement.getInstance().Id);
        Argument clabeArgument = new Argument("idCLABE", "" + clabeId);
        Argument[] arguments = {idUserArgument, clabeArgument};
        ServiceTask eliminaCLABETask = new ServiceTask("wsMobile/EliminaCLABE", "EliminaCLABE", "wsMobile", ServiceType.ELIMINAR_CLABE, this, super.getActivity(), true);
        eliminaCLABETask.execute(arguments);
    }

    @Override
    public void onFailure(Long errorCode, ServiceType serviceType) {
        Helper.makeTextSnackbar(getView(), "Error de conexión", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(SoapObject soapObject, ServiceType serviceType) {
        switch (serviceType) {
            case ELIMINAR_CLABE:
                Helper.printLog(this, soapObject);
                if (Helper.safeGetPropertyAsString(soapObject, "Success").equalsIgnoreCase("false"))
                    Helper.makeTextSnackbar(getView(), Helper.safeGetPropertyAsString(soapObject, "UserResponse"), Snackbar.LENGTH_LONG).show();
                else {
                    Helper.makeTextSnackbar(getView(), "CLABE Eliminada!", Snackbar.LENGTH_LONG).show();
                    pressedCancelar();
                }
                break;
        }
    }
}
