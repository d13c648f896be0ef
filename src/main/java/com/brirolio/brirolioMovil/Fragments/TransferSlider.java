/*
 * Implements a slide-to-confirm control: the user drags a button image to the right across a
 * background image, and a drag near the right edge posts one SliderEvent. onTouch measures the
 * button and the view on the first touch, allows sliding only if the touch starts on or left of
 * the button's right edge, and passes events on to a GestureDetectorCompat. The detector's
 * onScroll callback moves the button. Releasing before the trigger point animates the button back,
 * and touches are ignored while that animation runs. The setters change text, images, color and
 * event identifier, and they only take effect if called before onCreateView.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.SliderEvent;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

import de.greenrobot.event.EventBus;

public class TransferSlider extends Fragment implements View.OnTouchListener,	GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private String identifier;
	private TypefaceProvider typefaceProvider;
	private GestureDetectorCompat detector;
	private ImageView ivButton;
	private ImageView ivMarco;
	private float startX;
	private float startAbsoluteX;
	private float widthAbsoluteX;
	private float currentX;
	private float widthTotalX;
	/**
	 * Set when a touch begins over the button area and cleared on release; onScroll moves nothing
	 * while it is false.
	 */
	private boolean canSlide;
	/**
	 * False only while the reset animation runs, so a drag cannot start during the snap-back.
	 */
	private boolean canTouch;
	/**
	 * Set once the button has actually moved, so a tap without a drag does not start a reset
	 * animation.
	 */
	private boolean canReset;
	private boolean hasRetrieved;
	/**
	 * Only onCreate clears this flag, so one fragment instance posts its SliderEvent at most once.
	 */
	private boolean triggered;
	private String textoInstrucciones = "Deslice para aceptar";
	private int logoSlide = R.drawable.slider_button_original;
	private int marcoSlide = R.drawable.slider_bg;
	/**
	 * Parsed with Color.parseColor in onCreateView, so it must be a "#RRGGBB" or "#AARRGGBB"
	 * string.
	 */
	private String textoColor = "#ff71c754";

	public TransferSlider() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		typefaceProvider = TypefaceProvider.getInstance();
		hasRetrieved = false;
		canTouch = true;
		canSlide = false;
		triggered = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.confirmar_slider, container,
				false);
		this.ivButton = (ImageView) layout
				.findViewById(R.id.confirmar_slider_iv_button);
		this.ivButton.setImageResource(logoSlide);

		this.ivMarco = (ImageView) layout.findViewById(R.id.confirmar_slider_iv_bg);
        this.ivMarco.setImageResource(getMarcoSlide());

		TextView tv = (TextView) layout.findViewById(R.id.confirmar_slider_tv);

		tv.setTextColor(Color.parseColor(textoColor));
		tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
		tv.setText(textoInstrucciones);

		this.detector = new GestureDetectorCompat(super.getActivity(), this);
		this.detector.setOnDoubleTapListener(this);
		// The button's translation before any drag; it is the start value for currentX and the
		// target that reset returns to.
		this.startX = ViewCompat.getTranslationX(ivButton);
		this.currentX = this.startX;
		// The listener is on the whole layout, not on the button, so onTouch decides itself
		// whether a touch counts as grabbing the button.
		layout.setOnTouchListener(this);

		return layout;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (!canSlide) {
			return false;
		}

		// distanceX is the previous x minus the current x, so it is negated: a finger moving 10 px
		// right gives distanceX of -10 and adds 10 to currentX.
		currentX += (distanceX * -1);

		// The trigger point is 80 px before the view's right edge; with a 600 px wide view, the
		// event fires once currentX passes 520. The button stops moving there instead of leaving
		// the track.
		if (currentX > widthTotalX - 80) {
			if (!triggered) {
				triggered = true;
				continueTransfer();
			}
			return false;
		}
		ViewCompat.setTranslationX(ivButton, currentX);
		canReset = true;
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		// Sizes and screen positions are only known after layout, so they are read on the first
		// touch and kept for later ones.
		if (!this.hasRetrieved) {
			int coords[] = new int[2];
			ivButton.getLocationOnScreen(coords);
			this.startAbsoluteX = coords[0];
			this.widthAbsoluteX = ivButton.getWidth();
			this.widthTotalX = this.getView().getWidth();
			this.hasRetrieved = true;
		}

		if (!canTouch) {
			return false;
		}
		float x = event.getRawX();

		// Both values are screen coordinates. With the button at x 20 and 100 px wide, a touch at
		// any x up to 120 enables sliding.
		if (x <= this.startAbsoluteX + this.widthAbsoluteX) {
			this.canSlide = true;
		}

		// When a drag ends before the trigger point, the button animates back. canSlide is cleared
		// so the next drag must start on the button again.
		if (event.getAction() == MotionEvent.ACTION_UP && canReset) {
			if (!triggered) {
				reset();
			}
			this.canSlide = false;
			this.canReset = false;
		}

		// The detector sees the event only after the flags above are updated, so onScroll reads
		// the current value of canSlide.
		detector.onTouchEvent(event);

		return true;
	}

	/**
	 * currentX goes back to startX at once, while the image takes 800 ms to slide back. The
	 * listener turns touch off for that time so the drag position and the image stay in step.
	 */
	public void reset() {
		currentX = startX;
		ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();
		set.play(ViewCompat.animate(ivButton).translationX(startX));
		set.setDuration(800);
		set.setListener(new ViewPropertyAnimatorListener() {

			@Override
			public void onAnimationCancel(View arg0) {
			}

			@Override
			public void onAnimationEnd(View arg0) {
				TransferSlider.this.canTouch = true;
			}

			@Override
			public void onAnimationStart(View arg0) {
				TransferSlider.this.canTouch = false;
			}

		});
		set.start();
	}

	/**
	 * Posts "Seleccion" when no identifier was set or when the identifier is empty; otherwise it
	 * posts the identifier, so a subscriber can tell which slider fired.
	 */
	public void continueTransfer() {
        String id = "Seleccion";
        if(this.identifier != null && this.identifier.length() > 0){
            id = this.identifier;
        }
        EventBus.getDefault().post(new SliderEvent(id));
	}

	public String getTextoInstrucciones() {
		return textoInstrucciones;
	}

	public void setTextoInstrucciones(String textoInstrucciones) {
		this.textoInstrucciones = textoInstrucciones;
	}

	public int getLogoSlide() {
		return logoSlide;
	}

	public void setLogoSlide(int logoSlide) {
		this.logoSlide = logoSlide;
	}

	public int getMarcoSlide() {
		return marcoSlide;
	}

	public void setMarcoSlide(int marcoSlide) {
		this.marcoSlide = marcoSlide;
	}

	public String getTextoColor() {
		return textoColor;
	}

	public void setTextoColor(String textoColor) {
		this.textoColor = textoColor;
	}

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
