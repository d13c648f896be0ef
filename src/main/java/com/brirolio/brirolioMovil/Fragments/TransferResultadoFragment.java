/*
 * Shows the result of a transfer in a full-screen dialog with a transparent background: the amount
 * as US currency, the recipient name and the destination. The creator must supply the values as
 * arguments under the keys monto, origen, destino, idClabe and nombreDestino, which onCreate
 * reads. onCreateDialog builds the window, onStart stretches it to the full screen and
 * onCreateView fills in the content. Pressing accept closes the dialog and posts an AceptarEvent
 * on the EventBus for whatever screen handles the next step.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brirolio.brirolioMovil.Objects.AceptarEvent;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.Locale;

public class TransferResultadoFragment extends DialogFragment{
	private TypefaceProvider typefaceProvider;
	private FragmentComm fragmentComm;
	private String monto;
	private String origen;
	private String destino;
	private String idClabe;
	private String nombreDestino;
	private NumberFormat numberFormat;
	private Statement saldo;
	private Cuenta cuenta;

	public TransferResultadoFragment() {
	}
	
	 @Override
	  public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  // Reads the values the creator placed with setArguments. Keys that are absent come back
		  // as null, and a null nombreDestino or destino shows as empty text.
		  Bundle arguments = getArguments();
		 
		  this.typefaceProvider = TypefaceProvider.getInstance();
		  monto = arguments.getString("monto");
		  origen = arguments.getString("origen");
		  destino = arguments.getString("destino");
		  idClabe = arguments.getString("idClabe");
		  nombreDestino = arguments.getString("nombreDestino");
		  // English rules treat the comma as a grouping separator when the amount string is
		  // parsed.
		  numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
		  saldo = Statement.getInstance();
		  cuenta = saldo.getCuentaActual();
	  }
	 
	 @Override
	 public void onStart(){
		 super.onStart();
		 // getDialog returns null when the fragment is not shown as a dialog, so the resize is
		 // skipped then. Otherwise the window is set to full size once more as the dialog starts.
		 Dialog curDialog = getDialog();
		 if(null != curDialog){
			 curDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 }
	 }
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The hosting activity must implement FragmentComm, or this cast throws a
		// ClassCastException.
		this.fragmentComm = (FragmentComm) activity;
	}
	
	/** The system calls this only when creating the layout in a dialog. */
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
		  // Title-less, transparent, full-screen dialog
		  RelativeLayout transparentLayout = new RelativeLayout(getActivity());
		  ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(  
				    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  
		  transparentLayout.setLayoutParams(params);
		  
		  Dialog dialog = new Dialog(getActivity());
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  // This empty layout only gives the window a full-size body; DialogFragment later sets
		  // the view returned by onCreateView as the dialog's content.
		  dialog.setContentView(transparentLayout);
		  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		  dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		  return dialog;
	  }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.resultado_transfer_fragment, container, false);
		TextView tv = (TextView) layout.findViewById(R.id.resultado_transfer_exito_tv);
		tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
		tv = (TextView) layout.findViewById(R.id.resultado_transfer_moneda_tv);
		tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
		tv = (TextView) layout.findViewById(R.id.resultado_transfer_monto_tv);
		tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
		// The local copy leaves the field untouched. For example "2500" becomes "$2,500.00", and
		// text that cannot be parsed is shown as received.
		String monto = this.monto;
		try{
		double dMonto = numberFormat.parse(monto).doubleValue();
		NumberFormat currFormat = NumberFormat.getCurrencyInstance(Locale.US);
		monto = currFormat.format(dMonto);
		}catch(Exception e){
			
		}
		tv.setText(monto);
		tv = (TextView) layout.findViewById(R.id.resultado_transfer_destinatario_tv);
		tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
		tv.setText(nombreDestino);
		tv = (TextView) layout.findViewById(R.id.resultado_transfer_destino_tv);
		tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
		tv.setText(destino);
		tv = (TextView) layout.findViewById(R.id.resultado_transfer_aceptar_tv);
		tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
		((Button)layout.findViewById(R.id.resultado_transfer_aceptar_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickAceptar();
			}
		});
		
		return layout;
    }
	
	/**
	 * The dialog is dismissed before the event is posted. Subscribers get the fixed identifier
	 * "Seleccion", the same default that TransferSlider posts.
	 */
	public void clickAceptar(){
		dismiss();
		EventBus.getDefault().post(new AceptarEvent("Seleccion"));
	}
}
