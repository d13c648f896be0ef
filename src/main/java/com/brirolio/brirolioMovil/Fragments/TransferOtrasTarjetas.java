/*
 * Collects a destination card number and an amount for a transfer to another card, shows the
 * current account's available credit, and hands the data to a confirmation screen. onCreate takes
 * the current account from the Statement singleton. Between onStart and onStop the fragment is
 * registered on the EventBus, so onEvent can refresh the credit label when a CardNavigatorEvent
 * arrives. As the user types, the card field gets a dash after each group of four digits. The
 * transfer button validates the input, strips the dashes and asks delegate to attach a
 * ConfirmarTransferFragment, while cancel goes back to TransferMenuFragment, so delegate must be
 * set before either button is pressed.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.CardNavigatorEvent;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.Locale;

public class TransferOtrasTarjetas extends Fragment {

	private TypefaceProvider typefaceProvider;
	private EditText tarjeta;
	private EditText monto;
	private TextView tvSaldo;
	private Cuenta cuenta;
	private Statement saldo;
	public MisTarjetasFragment delegate;
	private NumberFormat numberFormat;
	
	public TransferOtrasTarjetas() {}
	
	 @Override
	  public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  typefaceProvider = TypefaceProvider.getInstance();
		  saldo = Statement.getInstance();
		  cuenta = saldo.getCuentaActual();
		  // English rules make the comma a grouping separator, so a credit string like "1,234.5"
		  // parses as 1234.5.
		  numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
	  }
	 
	 public void onStart(){
		 super.onStart();
		 // onEvent writes to tvSaldo, which is assigned in onCreateView; registering here means
		 // that has already happened before any event is delivered.
		 EventBus.getDefault().register(this);
	 }
	 public void onStop(){
		 EventBus.getDefault().unregister(this);
		 super.onStop();
	 }
	  
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View layout = inflater.inflate(R.layout.transfer_otras_tarjetas_layout, container,	false);
			TextView tv = (TextView) layout.findViewById(R.id.transfer_otras_tarjetas_saldo_label);
			tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			tvSaldo = (TextView) layout.findViewById(R.id.transfer_otras_tarjetas_saldo);
			tvSaldo.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			
			// A parsed value is shown as US currency, for example "1,500.5" becomes "$1,500.50";
			// if parsing throws, the raw CreditoDisp text is shown unchanged.
			String creditoDisp = cuenta.CreditoDisp;
			try{
			double credito = numberFormat.parse(creditoDisp).doubleValue();
			NumberFormat currFormat = NumberFormat.getCurrencyInstance(Locale.US);
			creditoDisp = currFormat.format(credito);
			}catch(Exception e){
				
			}
			tvSaldo.setText(creditoDisp);
			
			((Button)layout.findViewById(R.id.transfer_otras_tarjetas_boton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					realizarTransferencia();
				}
			});
			
			((ImageButton)layout.findViewById(R.id.transfer_otras_tarjetas_cancel_boton)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelar();
				}
			});
			
			tv = (TextView) layout.findViewById(R.id.transfer_otras_tarjetas_titulo);
			tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			tv = (TextView) layout.findViewById(R.id.transfer_otras_tarjetas_monto_label);
			tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			tv = (TextView) layout.findViewById(R.id.transfer_otras_tarjetas_moneda_label);
			tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			tv = (TextView) layout.findViewById(R.id.transfer_otras_tarjetas_boton_label);
			tv.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			this.monto = (EditText) layout.findViewById(R.id.transfer_otras_tarjetas_monto_edit);
			this.monto.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			this.tarjeta = (EditText) layout.findViewById(R.id.transfer_otras_tarjetas_destino_edit);
			
			tarjeta.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			tarjeta.addTextChangedListener(new TextWatcher() {
				// Set by onTextChanged, which runs before afterTextChanged for the same edit, so
				// it tells whether the current edit only deleted text.
				private boolean backspace;
				@Override
				public void afterTextChanged(Editable s)
				{
					// Lengths 4, 9 and 14 are the points just after each four-digit group plus the
					// dashes before it: "1234" becomes "1234-", and "1234-5678" becomes
					// "1234-5678-". Skipping deletions lets a dash be erased, because removing it
					// from "1234-" leaves length 4 with backspace true.
					if((s.length() == 4 || s.length() == 9 || s.length() == 14) && !backspace){
						// formatCardValue appends to s itself, and the new lengths 5, 10 and 15
						// match no trigger length, so the watcher calls caused by this change do
						// nothing further.
						tarjeta.setText(formatCardValue(s).toString());
						// setText moves the cursor to the start, so it is put back at the end for
						// continued typing.
						tarjeta.setSelection(tarjeta.getText().length());
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// count is the number of characters inserted, so zero means the edit only
					// removed characters.
					if(count == 0){
						backspace = true;
					}else{
						backspace = false;
					}
				}
			});
			
			return layout;
	    }
	  
	  /**
	   * EventBus calls this by its onEvent name for each posted CardNavigatorEvent; it re-reads
	   * the current account from the singleton and formats its credit the same way onCreateView
	   * does.
	   */
	  public void onEvent(CardNavigatorEvent event) {
		  cuenta = saldo.getCuentaActual();
		  String creditoDisp = cuenta.CreditoDisp;
			try{
			double credito = numberFormat.parse(creditoDisp).doubleValue();
			NumberFormat currFormat = NumberFormat.getCurrencyInstance(Locale.US);
			creditoDisp = currFormat.format(credito);
			}catch(Exception e){
				
			}
			tvSaldo.setText(creditoDisp);
	  }
	  
	  /**
	   * A card is checked before an amount. Only valid input reaches setArguments and
	   * attachController, because each failed check shows a snackbar and returns early.
	   */
	  public void realizarTransferencia(){
		  ConfirmarTransferFragment confirmar = new ConfirmarTransferFragment();
		  confirmar.delegate = this.delegate;
		  Bundle bundle = new Bundle();
		  
		  if(tarjeta.getText().length() == 0){
			  Helper.makeTextSnackbar(getView(), "Por favor introduzca una tarjeta", Snackbar.LENGTH_SHORT).show();
			  return;
		  }else if(monto.getText().length() == 0 || !monto.getText().toString().matches(".*\\d+.*")){
			  Helper.makeTextSnackbar(getView(), "Por favor introduzca un monto válido", Snackbar.LENGTH_SHORT).show();
			  return;
		  }else{
		  bundle.putString("monto", monto.getText().toString());
		  bundle.putString("origen", saldo.getCuentaActual().NumTarjeta);
		  // Dashes added while typing are removed, so "1234-5678-9012-3456" is sent as
		  // "1234567890123456".
		  bundle.putString("destino", deformatCardValue(tarjeta.getText().toString()));
		  bundle.putString("idClabe", "0");
		  bundle.putString("nombreDestino", "");
		  bundle.putInt("tipoTransferencia", ConfirmarTransferFragment.OTRAS_TARJETAS);
		  confirmar.setArguments(bundle);
		  }
		  
		  delegate.attachController(confirmar);
	  }
	  
	  /**
	   * Replaces this screen with a new transfer menu that uses the same delegate.
	   */
	  public void cancelar(){
		  TransferMenuFragment menu = new TransferMenuFragment();
		  menu.delegate = this.delegate;
		  delegate.attachController(menu);
	  }
	  
	  private String deformatCardValue(String card){
		  return card.replaceAll("-", "");
	  }
	  
		/**
		 * Mutates and returns the same Editable. After one append the length becomes 5, 10 or 15,
		 * so the later checks fail and at most one dash is added per call.
		 */
		private Editable formatCardValue(Editable card)
		{
			if(card.length() == 4){
				card.append('-');
			}
			
			if(card.length() == 9){
				card.append('-');
			}
			
			if(card.length() == 14){
				card.append('-');
			}
	    	
	    	return card;
	    }
}
