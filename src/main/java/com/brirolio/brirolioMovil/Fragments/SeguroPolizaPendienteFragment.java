/*
 * Holds one pending quote, passed in through setCotizacion and read back from the arguments in
 * onCreate, and fills the amount and vehicle views from it. It turns two sliders into payment and
 * deletion requests. A slide counts only when the listener built in setSeekBarChangeListeners sees
 * the bar released at 100. It then calls confirmResult, which tells the two bars apart by
 * reference and starts a SOAP call with its own anonymous callback. Slider and accept events from
 * EventBus reach the onEvent methods only between onStart and onStop. Each callback dismisses the
 * one shared waiting dialog, reads Codigo from the returned JSON, and then opens the receipt
 * dialog, shows a snackbar or asks the host activity for the quotes list.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirolio.brirolioMovil.Objects.AceptarEvent;
import com.brirolio.brirolioMovil.Objects.BrirolioApiInterface;
import com.brirolio.brirolioMovil.Objects.Cotizacion;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.SliderEvent;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Screen for one pending quote: shows its total premium and vehicle data, and offers two sliders,
 * one to pay and one to delete. setCotizacion must be called before the fragment is shown; it keeps
 * the quote in the arguments, which onCreate reads.
 */
public class SeguroPolizaPendienteFragment extends Fragment
    implements ServiceInterface {

    private final String identifierConfirm = "Aceptar";
    private final String identifierEliminar = "Eliminar";
    private Cotizacion cotizacion;
    private FragmentComm fragmentComm;
    private FragmentManager fragmentManager;
    /**
     * Plain number parser in US format, so the premium text "1,234.5" parses to 1234.5.
     */
    private NumberFormat numberFormat;
    private TypefaceProvider typefaceProvider;

    private TextView tvMonto, tvMarca, tvModelo, tvTipo, tvSubtipo, tvSerie;

    /**
     * One waiting dialog shared by every request. It is shown before each service call and
     * dismissed in that call's callback.
     */
    private Dialog dialog;

    /**
     * Built and styled in onAttach, each with one of the two identifier constants.
     */
    private TransferSlider slider, sliderEliminar;
    /**
     * confirmResult compares the SeekBar it receives against these two by reference to pick the
     * action. Any other bar does nothing.
     */
    private SeekBar seekConfirm, seekEliminar;

    public SeguroPolizaPendienteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typefaceProvider = TypefaceProvider.getInstance();
        // A fixed locale keeps the comma as the grouping sign and the dot as the decimal sign,
        // whatever the device language.
        numberFormat = NumberFormat.getInstance(Locale.US);
        // Created once per fragment. onAttach has already run by this point, so getActivity is
        // set.
        dialog = Helper.makeWaitingDialog(getActivity());
        // Read from the arguments, which the system keeps when it re-creates this screen after a
        // rotation or a process restore without calling setCotizacion.
        cotizacion = (Cotizacion) getArguments().getSerializable("cotizacion");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.seguro_polizapendiente_layout, container, false);

        tvMonto = (TextView)view.findViewById(R.id.seguro_polizapendiente_tv_monto);
        tvMarca = (TextView)view.findViewById(R.id.seguro_polizapendiente_tv_marca);
        tvModelo = (TextView)view.findViewById(R.id.seguro_polizapendiente_tv_modelo);
        tvTipo = (TextView)view.findViewById(R.id.seguro_polizapendiente_tv_tipo);
        tvSubtipo = (TextView)view.findViewById(R.id.seguro_polizapendiente_tv_subtipo);
        tvSerie = (TextView)view.findViewById(R.id.seguro_polizapendiente_tv_serie);

        String premio = cotizacion.PrimaTotal;
        try {
            // NumberFormat.parse reads only the leading number, so "1234.5" becomes 1234.5 and is
            // shown as "$1,234.50". If parsing throws, for example on text with no leading number,
            // the catch leaves the raw PrimaTotal text unchanged.
            double dPremio = numberFormat.parse(premio).doubleValue();
            premio =  NumberFormat.getCurrencyInstance(Locale.US).format(dPremio);
        }
        catch (Exception e) {

        }

        tvMonto.setText(premio);
        tvMarca.setText(cotizacion.Marca);
        tvModelo.setText(cotizacion.Modelo);
        tvTipo.setText(cotizacion.Tipo);
        tvSubtipo.setText(cotizacion.Subtipo);
        tvSerie.setText(cotizacion.NoSerie);


        seekConfirm = (SeekBar)view.findViewById(R.id.slider_confirm);
        seekEliminar = (SeekBar)view.findViewById(R.id.sld_eliminar);
        // Each call creates a separate listener, so every bar keeps its own progress and completed
        // state.
        setSeekBarChangeListeners(seekConfirm);
        setSeekBarChangeListeners(seekEliminar);

        return view;
    }

    /**
     * EventBus finds this method by its name and the event type. It replaces this screen with the
     * user's quotes list through the host activity.
     */
    public void onEvent(AceptarEvent event) {
        SegurosMisFragment frag = new SegurosMisFragment();
        fragmentComm.requestFragmentChange(frag);
    }

    /**
     * The message carries the slider identifier and is compared case-insensitively against the two
     * constants that onAttach gives the sliders. Any other identifier is ignored.
     */
    public void onEvent(SliderEvent event) {
        // equalsIgnoreCase is called on the message, so the event must carry a non-null message.
        String identifier = event.getMessage();
        if(identifier.equalsIgnoreCase(identifierConfirm)) {
            dialog.show();
            // The confirm slider event requests AsignarNumeroCotizacion. The Resultado string from
            // a successful reply becomes the folio shown in the receipt dialog.
            BrirolioApiInterface.AsignarNumeroCotizacion(cotizacion.IdCotizacion, new ServiceInterface() {
                @Override
                public void onSuccess(SoapObject body, ServiceType type) {
                    try {
                        dialog.dismiss();
                        // Codigo 0 is the only success value. Any other code shows the server's
                        // MensajeRespuesta. A missing key or malformed JSON shows an error.
                        JSONObject joResult = new JSONObject(Helper.safeGetPropertyAsString(body, "JSONObject"));
                        boolean isError = true;
                        if(joResult.getInt("Codigo") == 0)
                            isError = false;
                        if(!isError) {
                            String folio = joResult.getString("Resultado");
                            SeguroResultadoFragment frag = new SeguroResultadoFragment();
                            frag.setFolio(folio);
                            // Shown on the activity's manager saved in onAttach, so it goes
                            // through the activity's manager rather than through this fragment.
                            frag.show(fragmentManager, "resultado");
                        }
                        else {
                            String message = joResult.getString("MensajeRespuesta");
                            Helper.makeTextSnackbar(getView(),message,Snackbar.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e) {
                        if (getView() != null) // no screen to show it on once the user has left
                            Helper.makeTextSnackbar(getView(),"Error al recibir respuesta. Por favor intente más tarde.", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Long errorCode, ServiceType type) {
                    // The error code is not read. Every transport failure gets the same message,
                    // and the screen stays as it is.
                    dialog.dismiss();
                    Helper.makeTextSnackbar(getView(), "Error al pagar cotización. Por favor intente más tarde", Snackbar.LENGTH_LONG).show();
                }
            });
        } else if(identifier.equalsIgnoreCase(identifierEliminar)){
            dialog.show();
            // Unlike payment, deletion returns to the quotes list after any parsed reply, whether
            // Codigo is 0 or not.
            BrirolioApiInterface.EliminarCotizacion(cotizacion.IdCotizacion, new ServiceInterface() {
                @Override
                public void onSuccess(SoapObject body, ServiceType type) {
                    // Dismissed before parsing, so the dialog also closes when the JSON cannot be
                    // read.
                    dialog.dismiss();
                    try {
                        JSONObject joResult = new JSONObject(Helper.safeGetPropertyAsString(body, "JSONObject"));
                        boolean isError = true;
                        if(joResult.getInt("Codigo") == 0)
                            isError = false;
                        if(!isError) {
                            String mensaje = "Cotización eliminada correctamente.";
                            Helper.makeTextSnackbar(getView(), mensaje,Snackbar.LENGTH_LONG).show();
                        }
                        else {
                            String message = joResult.getString("MensajeRespuesta");
                            Helper.makeTextSnackbar(getView(), message,Snackbar.LENGTH_LONG).show();
                        }
                        // Reached for both success and server error. When parsing throws, the
                        // catch skips it and the user stays on this screen.
                        SegurosMisFragment frag = new SegurosMisFragment();
                        pushFragment(frag);


                    }
                    catch (Exception e) {
                        Helper.makeTextSnackbar(getView(),"Error al recibir respuesta. Por favor intente más tarde.", Snackbar.LENGTH_LONG).show();

                    }

                }

                @Override
                public void onFailure(Long errorCode, ServiceType type) {
                    dialog.dismiss();
                    // On a transport failure this path keeps the screen, while the deletion
                    // started from confirmResult goes back to the list.
                    Helper.makeTextSnackbar(getView(), "Error al eliminar cotización. Por favor intente más tarde", Snackbar.LENGTH_LONG).show();

                }
            });
        }
    }

    /**
     * Delegates to the host activity through fragmentComm, which onAttach sets. The callbacks that
     * call this need onAttach to have run.
     */
    public void pushFragment(Fragment frag) {
        fragmentComm.requestFragmentChange(frag);
    }
    /**
     * Replaces any earlier arguments bundle. Cotizacion has to be Serializable for
     * putSerializable, and setArguments cannot be called once the fragment is added and its state
     * saved.
     */
    public void setCotizacion(Cotizacion cotizacion) {
        this.cotizacion = cotizacion;
        Bundle args = new Bundle();
        args.putSerializable("cotizacion", cotizacion);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // Both casts throw ClassCastException if the host activity is not a FragmentComm and a
        // FragmentActivity.
        fragmentComm = (FragmentComm)activity;
        // Kept for the receipt, which may arrive after this screen was left.
        fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();

        // The confirm slider keeps its default look and only gets an identifier. The delete slider
        // gets its own instructions, icon, frame and red text.
        slider = new TransferSlider();

        slider.setIdentifier(identifierConfirm);

        sliderEliminar = new TransferSlider();
        sliderEliminar.setTextoInstrucciones("Deslice para eliminar");
        sliderEliminar.setLogoSlide(R.drawable.eliminar);
        sliderEliminar.setMarcoSlide(R.drawable.buttonbarline_null);
        sliderEliminar.setTextoColor("#c75458");
        sliderEliminar.setIdentifier(identifierEliminar);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the fragment is registered once while started and
        // gets no events while stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onSuccess(SoapObject body, ServiceType type) {
        switch (type) {

        }
    }

    @Override
    public void onFailure(Long errorCode, ServiceType type) {

    }


    /**
     * Called by the seekbar listener right after a full slide, with the bar that was slid.
     */
    public void confirmResult(SeekBar seekBar){
        Cuenta cuenta;
        if(seekBar == seekConfirm) {
            dialog.show();
            // With no current account, the request never starts: the dialog, shown just before, is
            // dismissed and a snackbar explains why.
            if ((cuenta = Statement.getInstance().getCuentaActual()) == null) {
                Helper.makeTextSnackbar(getView(), "No cuentas con tarjeta para realizar la transacción", Snackbar.LENGTH_LONG).show();
                dialog.dismiss();
                return;
            }
            // Pays with the current account's number. On Codigo 0 the Resultado string is the
            // folio for the receipt dialog, and any other code shows MensajeRespuesta.
            BrirolioApiInterface.PagarCotizacion(cotizacion.IdCotizacion, cuenta.NumCuenta, new ServiceInterface() {
                @Override
                public void onSuccess(SoapObject body, ServiceType type) {
                    try {
                        dialog.dismiss();
                        JSONObject joResult = new JSONObject(Helper.safeGetPropertyAsString(body, "JSONObject"));
                        boolean isError = true;
                        if(joResult.getInt("Codigo") == 0)
                            isError = false;
                        if(!isError) {
                            String folio = joResult.getString("Resultado");
                            SeguroResultadoFragment frag = new SeguroResultadoFragment();
                            frag.setFolio(folio);
                            frag.show(fragmentManager, "resultado");
                        }
                        else {
                            String message = joResult.getString("MensajeRespuesta");
                            Helper.makeTextSnackbar(getView(),message,Snackbar.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e) {
                        if (getView() != null) // no screen to show it on once the user has left
                            Helper.makeTextSnackbar(getView(),"Error al recibir respuesta. Por favor intente más tarde.", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Long errorCode, ServiceType type) {
                    dialog.dismiss();
                    // Error code -3 has its own message; any other failure the generic one, while
                    // the screen is still shown.
                    if (errorCode == -3) {
                        Helper.makeTextSnackbar(getView(), "No se realizo el cargo", Snackbar.LENGTH_LONG).show();
                    }
                    else if (getView() != null) {
                        Helper.makeTextSnackbar(getView(), "Error al pagar cotización. Por favor intente más tarde", Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        } else if(seekBar == seekEliminar) {
            dialog.show();
            // Deletion from the slider. A parsed reply returns to the quotes list whether Codigo
            // is 0 or not.
            BrirolioApiInterface.EliminarCotizacion(cotizacion.IdCotizacion, new ServiceInterface() {
                @Override
                public void onSuccess(SoapObject body, ServiceType type) {
                    dialog.dismiss();
                    try {
                        JSONObject joResult = new JSONObject(Helper.safeGetPropertyAsString(body, "JSONObject"));
                        boolean isError = true;
                        if(joResult.getInt("Codigo") == 0)
                            isError = false;
                        if(!isError) {
                            String mensaje = "Cotización eliminada correctamente.";
                            Helper.makeTextSnackbar(getView(), mensaje,Snackbar.LENGTH_LONG).show();
                        }
                        else {
                            String message = joResult.getString("MensajeRespuesta");
                            Helper.makeTextSnackbar(getView(), message,Snackbar.LENGTH_LONG).show();
                        }
                        SegurosMisFragment frag = new SegurosMisFragment();
                        pushFragment(frag);


                    }
                    catch (Exception e) {
                        Helper.makeTextSnackbar(getView(),"Error al recibir respuesta. Por favor intente más tarde.", Snackbar.LENGTH_LONG).show();

                    }

                }

                @Override
                public void onFailure(Long errorCode, ServiceType type) {
                    dialog.dismiss();
                    // Both branches behave the same: every transport failure, -3 or any other,
                    // shows one message and returns to the list.
                    if (errorCode == -3) {
                        Helper.makeTextSnackbar(getView(), "Error al eliminar cotización. Por favor intente más tarde", Snackbar.LENGTH_LONG).show();
                        SegurosMisFragment frag = new SegurosMisFragment();
                        pushFragment(frag);
                    }
                    else {
                        Helper.makeTextSnackbar(getView(), "Error al eliminar cotización. Por favor intente más tarde", Snackbar.LENGTH_LONG).show();
                        SegurosMisFragment frag = new SegurosMisFragment();
                        pushFragment(frag);
                    }
                }
            });
        }
    }

    /**
     * A full slide is detected as progress exactly 100, so the bar's maximum must be 100 for
     * either action to fire.
     */
    public void setSeekBarChangeListeners(SeekBar seekBar) {
        SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
            // Progress at the moment of release. The snap-back animation below also rewrites it.
            int progress;
            // Blocks a second trigger until the bar is back at 0.
            boolean completed = false;
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Returning to 0, by animation or by hand, re-arms the bar for the next slide.
                if(i==0){
                    completed = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                progress = seekBar.getProgress();
                // A full slide triggers the action; anything less animates back to the start
                if ((progress == 100)&&!completed) {
                    // Set before anything else, so a second release at 100 during the 600 ms delay
                    // cannot call confirmResult again.
                    completed = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 600 ms after release. It animates from 0 to the maximum and
                            // sets progress to 100 minus that value, so an animated 25 shows 75
                            // and the end value shows 0, which resets completed.
                            ValueAnimator animator = ValueAnimator.ofInt(0, seekBar.getMax());
                            animator.setDuration(600);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                int prog = progress;

                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    prog = (Integer) valueAnimator.getAnimatedValue();
                                    prog = 100 - prog;
                                    seekBar.setProgress(prog);
                                }
                            });
                            animator.start();

                        }
                    }, 600);
                    // Runs at once, before the delayed reset starts, so the request and its
                    // waiting dialog begin while the bar is still full.
                    confirmResult(seekBar);


                } else {
                    completed = false;
                    // Snap-back over 500 ms. Each update sets the animated value minus one, so a
                    // release at 40 first shows 39 and ends at -1, which SeekBar clamps to 0.
                    ValueAnimator animator = ValueAnimator.ofInt(progress, 0);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            progress = (Integer) valueAnimator.getAnimatedValue();
                            progress--;
                            seekBar.setProgress(progress);
                        }
                    });
                    animator.start();
                }
            }
        };
        // A SeekBar holds one listener, so this replaces any listener set before.
        seekBar.setOnSeekBarChangeListener(changeListener);
    }
}
