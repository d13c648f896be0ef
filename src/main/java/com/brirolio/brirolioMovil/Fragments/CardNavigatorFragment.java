/*
 * Shows a horizontal carousel of three card slots (previous, current, next) over the accounts held
 * by the shared Statement singleton, and lets the user swipe between them. onAttach puts a
 * CardView fragment in the center slot, onCreateView wires a gesture detector to the root view,
 * and actualizarCuentas fills the side images and center texts from the statement index. A drag
 * moves all three slots through onScroll; on release, either reset snaps them back or onFling runs
 * fling. When fling ends, switchPositions changes the index, redraws and slides the side slots in,
 * then terminarCiclo requests the new account's balance. onSuccess writes the returned balance
 * fields into that account and posts an event on the default EventBus.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirolio.brirolioMovil.Constants;
import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.CardNavigatorEvent;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.IdServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.R;

import de.greenrobot.event.EventBus;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own gesture listener, touch listener and service callback, so all three paths share
 * the position and flag fields below.
 */
public class CardNavigatorFragment extends Fragment implements
        GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, View.OnTouchListener,
        ServiceInterface {

    private ImageView prevCardView;
    private ImageView nextCardView;
    /**
     * Created in onAttach and placed in the center container; actualizarCuentas rewrites its
     * public text views and the animations fade them.
     */
    private CardView centerCardView;

    /**
     * The three containers are what move; every animation targets these rather than the views
     * inside them.
     */
    private RelativeLayout prevLayout;
    private RelativeLayout nextLayout;
    private RelativeLayout centerLayout;

    private GestureDetectorCompat detector;
    /**
     * Set to the Statement singleton by actualizarCuentas; the carousel moves the index it keeps.
     */
    private Statement saldo;
    private Cuenta cuenta;
    /**
     * Screen X of each container, read once on the first allowed touch; switchPositions and the
     * fling animations place views at these positions.
     */
    private float absoluteCenterX;
    private float absolutePrevX;
    private float absoluteNextX;
    /**
     * Translation X of each container as inflated; reset and terminarCiclo return to these.
     */
    private float startCenterX;
    private float startPrevX;
    private float startNextX;
    /**
     * Translation X of each container during a drag; onScroll adds the finger movement to them.
     */
    private float currentCenterX;
    private float currentPrevX;
    private float currentNextX;
    /**
     * False until onTouch has read the screen positions.
     */
    private boolean hasRetrieved;
    /**
     * True when the next ACTION_UP should animate the slots back; onScroll sets it, and a reset or
     * the start of a fling clears it.
     */
    private boolean canReset;
    /**
     * Blocks onTouch while an animation runs, or from the start when the statement has no
     * accounts.
     */
    private boolean isTouchAllowed;
    /**
     * Gesture limits in pixels (velocity in pixels per second), checked in onFling.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_navigator_layout, container, false);
        centerLayout = (RelativeLayout) view.findViewById(R.id.card_navigator_card_view);
        prevLayout = (RelativeLayout) view.findViewById(R.id.card_navigator_prev_card_view);
        nextLayout = (RelativeLayout) view.findViewById(R.id.card_navigator_next_card_view);
        prevCardView = (ImageView) view.findViewById(R.id.card_navigator_image_prev_card);
        nextCardView = (ImageView) view.findViewById(R.id.card_navigator_image_next_card);
        // Taken before any drag so that later resets have a base value to return to.
        startCenterX = ViewCompat.getTranslationX(centerLayout);
        startPrevX = ViewCompat.getTranslationX(prevLayout);
        startNextX = ViewCompat.getTranslationX(nextLayout);
        currentCenterX = startCenterX;
        currentPrevX = startPrevX;
        currentNextX = startNextX;
        // The detector gets both listener roles from this fragment; onTouch feeds it every event.
        detector = new GestureDetectorCompat(getActivity(), this);
        detector.setOnDoubleTapListener(this);
        canReset =  true;
        isTouchAllowed = true;
        view.setOnTouchListener(this);
        // With no accounts the placeholder card stays in place and swiping is disabled.
        if(Statement.getInstance().countCuentas() == 0){
            isTouchAllowed = false;
        }
        // Runs after onAttach has created centerCardView, but the CardView's own views may not
        // exist yet, so the center texts can be skipped here while the side images still update.
        actualizarCuentas();
        return view;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Bundle bundle = new Bundle();

        // With accounts, the current one fills the card; otherwise fixed placeholder values are
        // sent, and isExisting false makes CardView dim the image. These keys are the ones
        // CardView.onCreateView reads.
        if(Statement.getInstance().countCuentas() > 0) {
            Cuenta currentCuenta = Statement.getInstance().getCuentaActual();
            bundle.putString("tarjeta", currentCuenta.NumTarjeta);
            bundle.putString("brand", currentCuenta.TipoCuenta);
            bundle.putString("codigo", currentCuenta.CodigoProducto);
            bundle.putString("clabe", currentCuenta.Clabe);
            bundle.putString("cuenta", currentCuenta.NumCuenta);
            bundle.putString("alias", currentCuenta.Alias);
            bundle.putBoolean("isExisting", true);
            Helper.printLog(this, currentCuenta.Clabe);
        }else{
            bundle.putString("tarjeta", "**** **** **** ****");
            bundle.putString("brand", "Contoso MasterCard");
            bundle.putString("codigo", "K150");
            bundle.putString("clabe", "000000000000000000");
            bundle.putString("cuenta", "000000000");
            bundle.putString("alias",  "");
            bundle.putBoolean("isExisting", false);

        }
        centerCardView = new CardView();
        centerCardView.setArguments(bundle);
        // replace removes any fragment already in that container before adding the new CardView.
        fm.beginTransaction()
                .replace(R.id.card_navigator_card_view, centerCardView)
                .commit();

    }

    /**
     * Redraws from the statement's current index: the previous image hides at index 0, the next
     * image hides on the last account, and the center texts change only once CardView has created
     * its views. Example: with 3 accounts and index 2, the previous image shows account 1 and the
     * next image is gone, since 2 + 1 >= 3.
     */
    public void actualizarCuentas() {
        saldo = Statement.getInstance();
        if(saldo.getIndex() == 0){
            prevCardView.setVisibility(View.GONE);
        }else{
            prevCardView.setVisibility(View.VISIBLE);
            prevCardView.setImageDrawable(Helper.getCardDrawable(getActivity(),
                    saldo.getCuentaFromIndex(saldo.getIndex()-1).CodigoProducto));
        }
        if(saldo.getIndex() + 1 >= saldo.countCuentas()){
            nextCardView.setVisibility(View.GONE);
        }else{
            nextCardView.setVisibility(View.VISIBLE);
            nextCardView.setImageDrawable(Helper.getCardDrawable(getActivity(),
                    saldo.getCuentaFromIndex(saldo.getIndex()+1).CodigoProducto));
        }
        Cuenta cuenta = saldo.getCuentaActual();
        // When the statement gives no current account, the center keeps the texts it already
        // shows.
        if(cuenta != null) {
            if (centerCardView.tvTarjeta != null) {
                centerCardView.tvTarjeta.setText(cuenta.NumTarjeta);
                centerCardView.tvBrand.setText(cuenta.TipoCuenta);
                // A blank Clabe clears the line instead of showing the bare prefix.
                if (cuenta.Clabe.trim().length() > 0) {
                    centerCardView.tvClabe.setText("CLABE:" + cuenta.Clabe);
                } else {
                    centerCardView.tvClabe.setText("");
                }
                centerCardView.tvCuenta.setText("Cuenta: " + cuenta.NumCuenta);
                centerCardView.imgTarjeta.setImageDrawable(Helper.getCardDrawable(getActivity(), cuenta.CodigoProducto));
            }
        }
    }

    /**
     * Slides the center slot 1000 px off in the swipe direction, moves the side slots through
     * flingNext and flingPrev, and fades the center texts, all over 500 ms. direccion is -1 for a
     * right-to-left swipe (toward the next account) and 1 for left-to-right; the end listener
     * passes it to switchPositions, which changes the index.
     */
    public void fling(int direccion) {

            ViewPropertyAnimatorCompatSet animatorSet = new ViewPropertyAnimatorCompatSet();
            ViewPropertyAnimatorCompat center = ViewCompat.animate(centerLayout).translationX(startCenterX + (1000*direccion));

            // Copied into a final local so the listener can hand it to switchPositions.
            final int dir = direccion;
            animatorSet.play(center);
            animatorSet.play(flingNext(direccion));
            animatorSet.play(flingPrev(direccion));
            animatorSet.play(ViewCompat.animate(centerCardView.tvBrand).alpha(0));
            animatorSet.play(ViewCompat.animate(centerCardView.tvTarjeta).alpha(0));
            animatorSet.play(ViewCompat.animate(centerCardView.tvClabe).alpha(0));
            animatorSet.play(ViewCompat.animate(centerCardView.tvCuenta).alpha(0));
            animatorSet.setDuration(500);
            animatorSet.setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    // Touch stays blocked for the whole animation, so a second swipe cannot start
                    // before the index changes.
                    isTouchAllowed = false;
                }

                @Override
                public void onAnimationEnd(View view) {
                    isTouchAllowed = true;
                   switchPositions(dir);
                }

                @Override
                public void onAnimationCancel(View view) {
                    // A cancelled fling re-enables touch without calling switchPositions, so the
                    // index stays the same.
                    isTouchAllowed = true;
                }
            });
            // Cleared before onTouch reaches its ACTION_UP check, which runs after the detector
            // has called onFling, so reset does not undo the fling.
            canReset =  false;
            animatorSet.start();
    }

    /**
     * Snaps the center slot back to its screen position while its texts are hidden and parks the
     * side slots 100 px outside their places. It then moves the index, redraws the content, slides
     * the sides in and fades the texts up over 400 ms. A positive dir means the previous card
     * moved to the center, so the index goes down by one; otherwise it goes up.
     */
    public void switchPositions(int dir) {
        ViewCompat.setX(centerLayout, absoluteCenterX);
        ViewCompat.setX(nextLayout, absoluteNextX + 100);
        ViewCompat.setX(prevLayout, absolutePrevX - 100);
        ViewCompat.setAlpha(centerCardView.tvBrand, 0);
        ViewCompat.setAlpha(centerCardView.tvTarjeta, 0);
        ViewCompat.setAlpha(centerCardView.tvClabe, 0);
        ViewCompat.setAlpha(centerCardView.tvCuenta, 0);
        if(dir > 0) {
            saldo.setIndex(saldo.getIndex() -1);
        }else{
            saldo.setIndex(saldo.getIndex() +1);
        }
        // Runs while the texts are at alpha 0, so the new account's texts appear only through the
        // fade-in.
        actualizarCuentas();
        ViewPropertyAnimatorCompatSet animatorSet = new ViewPropertyAnimatorCompatSet();
        animatorSet.play(ViewCompat.animate(prevLayout).x(absolutePrevX));
        animatorSet.play(ViewCompat.animate(nextLayout).x(absoluteNextX));
        animatorSet.play(ViewCompat.animate(centerCardView.tvBrand).alpha(1));
        animatorSet.play(ViewCompat.animate(centerCardView.tvTarjeta).alpha(1));
        animatorSet.play(ViewCompat.animate(centerCardView.tvClabe).alpha(1));
        animatorSet.play(ViewCompat.animate(centerCardView.tvCuenta).alpha(1));
        animatorSet.setDuration(400);
        animatorSet.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                isTouchAllowed = false;
            }

            @Override
            public void onAnimationEnd(View view) {
                isTouchAllowed = true;
                // Only a completed slide-in leads to the balance request; a cancelled one does
                // not.
                terminarCiclo();
            }

            @Override
            public void onAnimationCancel(View view) {
                isTouchAllowed = true;
            }
        });
        animatorSet.start();

    }

    /**
     * Clears the drag offsets back to their start values, then requests the balance of the account
     * now at the statement index.
     */
    public void terminarCiclo() {
        currentCenterX = startCenterX;
        currentNextX = startNextX;
        currentPrevX = startPrevX;
        obtenerSaldoCuenta(saldo.getIndex());


    }

    /**
     * Starts an IdServiceTask for the account at index, sending its NumCuenta and the statement's
     * Id. The index is also given to the task, and this fragment receives the outcome through
     * onSuccess or onFailure.
     */
    public void obtenerSaldoCuenta(int index){
        Cuenta currentCuenta = saldo.getCuentaFromIndex(index);
        Helper.printLog(this, "Obtener cuenta from " + currentCuenta.NumCuenta);
        IdServiceTask task = new IdServiceTask("wsMobile/GetSaldoCuentaUsuario",
                "GetSaldoCuentaUsuario", "wsMobile",  ServiceType.GET_SALDO_CUENTA_USUARIO,
                this, super.getActivity(), true, index);
        task.execute(new Argument("NumCuenta", currentCuenta.NumCuenta),
                new Argument("IdUser", saldo.Id));
    }

    /**
     * With direccion 1 the next slot moves a further 200 px right of its drag offset; with -1 it
     * moves to the center's screen X, taking the center's place.
     */
    public ViewPropertyAnimatorCompat flingNext(int direccion) {
        ViewPropertyAnimatorCompat nextAnim;
        if(direccion > 0) {
            nextAnim = ViewCompat.animate(nextLayout).translationX(currentNextX + (200 * direccion));
        }else{
            nextAnim = ViewCompat.animate(nextLayout).x(absoluteCenterX);
        }
        return nextAnim;
    }

    /**
     * Mirror of flingNext: with 1 the previous slot moves to the center's screen X; with -1 it
     * moves 300 px further left of its drag offset.
     */
    public ViewPropertyAnimatorCompat flingPrev(int direccion) {
        ViewPropertyAnimatorCompat prevAnim;
        if(direccion > 0) {
            prevAnim = ViewCompat.animate(prevLayout).x(absoluteCenterX);
        }else{
            prevAnim = ViewCompat.animate(prevLayout).translationX(currentPrevX + (300 * direccion));
        }
        return prevAnim;
    }

    /**
     * Animates all three slots back to their inflated translations and fades the center texts back
     * to full over 800 ms, undoing a drag that did not become a fling.
     */
    public void reset() {
        currentCenterX = startCenterX;
        currentPrevX = startPrevX;
        currentNextX = startNextX;
        ViewPropertyAnimatorCompat center = ViewCompat.animate(centerLayout).translationX(startCenterX);
        ViewPropertyAnimatorCompat prev = ViewCompat.animate(prevLayout).translationX(startPrevX);
        ViewPropertyAnimatorCompat next = ViewCompat.animate(nextLayout).translationX(startNextX);
        ViewPropertyAnimatorCompatSet animatorSet = new ViewPropertyAnimatorCompatSet();
        animatorSet.play(center);
        animatorSet.play(prev);
        animatorSet.play(next);
        animatorSet.play(ViewCompat.animate(centerCardView.tvBrand).alpha(1));
        animatorSet.play(ViewCompat.animate(centerCardView.tvTarjeta).alpha(1));
        animatorSet.play(ViewCompat.animate(centerCardView.tvClabe).alpha(1));
        animatorSet.play(ViewCompat.animate(centerCardView.tvCuenta).alpha(1));
        animatorSet.setDuration(800);
        animatorSet.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                isTouchAllowed = false;
            }

            @Override
            public void onAnimationEnd(View view) {
                isTouchAllowed = true;
            }

            @Override
            public void onAnimationCancel(View view) {
                isTouchAllowed = true;
            }
        });
        animatorSet.start();
    }

    @Override
    public void onFailure(Long taskId, ServiceType task) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the event go elsewhere while an animation runs, and always for the
        // MEJORAVIT app type.
        if(!isTouchAllowed)
            return false;
        if(Constants.appType == Constants.APPTYPE.MEJORAVIT)
            return false;

        // Screen positions are read on the first touch, when layout has placed the views; one int
        // array is reused for all three reads.
        if(!hasRetrieved) {
            int[] centerCoords = new int[2];
            centerLayout.getLocationOnScreen(centerCoords);
            absoluteCenterX = centerCoords[0];
            Helper.printLog(this, absoluteCenterX);
            prevLayout.getLocationOnScreen(centerCoords);
            absolutePrevX = centerCoords[0];
            Helper.printLog(this, absolutePrevX);
            nextLayout.getLocationOnScreen(centerCoords);
            absoluteNextX = centerCoords[0];
            Helper.printLog(this, absoluteNextX);
            hasRetrieved = true;
        }
        // The detector runs first so that a fling seen on this ACTION_UP can clear canReset before
        // the check below.
        detector.onTouchEvent(event);
        if(event.getAction() == MotionEvent.ACTION_UP && canReset) {
            Helper.printLog(this, "resetting");
            reset();
            canReset = false;
        }
        // Consuming the event keeps this view receiving the rest of the gesture, so the detector
        // sees the moves and the ACTION_UP.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Helper.printLog(this, "onDown");
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Helper.printLog("onScroll", e.toString());
        return true;
    }

    /**
     * Moves all three slots together with the finger and fades the center texts by distance.
     * GestureDetector gives distanceX as previous minus current X, so it is negated: a finger
     * moving 10 px right gives distanceX -10 and adds 10 to each offset. Alpha uses the offset
     * before this step: 225 px from the start gives 1 - 225/450 = 0.5.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        float alpha = 1.0f;
        alpha -= (Math.abs(startCenterX - currentCenterX)/450);
        currentCenterX += distanceX * -1;
        currentPrevX+= distanceX * -1;
        currentNextX+= distanceX * -1;
        ViewCompat.setAlpha(centerCardView.tvTarjeta, alpha);
        ViewCompat.setAlpha(centerCardView.tvBrand, alpha);
        ViewCompat.setAlpha(centerCardView.tvClabe, alpha);
        ViewCompat.setAlpha(centerCardView.tvCuenta, alpha);
        ViewCompat.setTranslationX(centerLayout, currentCenterX);
        ViewCompat.setTranslationX(prevLayout, currentPrevX);
        ViewCompat.setTranslationX(nextLayout, currentNextX);
        // Marks the drag so the next ACTION_UP resets the slots unless a fling starts.
        canReset = true;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Ignores gestures that drift more than 250 px vertically, then needs more than 120 px of
     * horizontal travel and more than 200 px/s. Example: X 600 to X 400 at 800 px/s is
     * right-to-left and moves only if a next account exists. At either end of the list nothing
     * moves, and the ACTION_UP reset brings the slots back.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Helper.printLog(this, "onFling");
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            return false;

        // right to left swipe
        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if(saldo.getIndex() +1 < saldo.countCuentas()) {
                fling(-1);
            }
        }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if(saldo.getIndex() > 0) {
                fling(1);
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Helper.printLog(this, "ontap");
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Reads the TarjetaId property as the index of the account to update. The balance fields come
     * from the nested Saldos object and DisponeCredito from the top level, and the account is
     * written back at that index before the event is posted. Activa is true only when
     * EstadoOperativo equals "true", ignoring case.
     */
    @Override
    public void onSuccess(SoapObject result, ServiceType serviceType) {
        switch(serviceType){
            case GET_SALDO_CUENTA_USUARIO:
                int index = Integer.parseInt(Helper.safeGetPropertyAsString(result,"TarjetaId"));
                Cuenta currentCuenta = saldo.getCuentaFromIndex(index);
                Helper.printLog(this, "clabe antes de re-escribir: " + currentCuenta.Clabe);
                    SoapObject saldos = Helper.safeGetPropertyAsSoapObject(result,"Saldos");
                    Helper.printLog(this, "Recibido " + saldos);
                        currentCuenta.DisponeCredito = Helper.safeGetPropertyAsString(result,"DisponeCredito");
                        currentCuenta.DiaCorte =  Helper.safeGetPropertyAsString(saldos, "DiaCorte");
                        currentCuenta.PagoMinimo =  Helper.safeGetPropertyAsString(saldos, "PagoMinimo");
                        currentCuenta.FechaLimitePago =  Helper.safeGetPropertyAsString(saldos, "FechaLimitePago");
                        currentCuenta.LimiteCredito =  Helper.safeGetPropertyAsString(saldos, "LimiteCredito");
                        currentCuenta.CreditoDisp =  Helper.safeGetPropertyAsString(saldos, "CreditoDisp");
                        currentCuenta.SaldoActual =  Helper.safeGetPropertyAsString(saldos, "Saldo");
                        currentCuenta.Activa = Helper.safeGetPropertyAsString(saldos, "EstadoOperativo").equalsIgnoreCase("true");
                        saldo.replaceCuentaAt(currentCuenta, index);
                Helper.printLog(this, "clabe después de re-escribir: " + saldo.getCuentaFromIndex(index).Clabe);
                EventBus.getDefault().post(new CardNavigatorEvent("Nuevo saldo"));
                break;
        }
    }
}
