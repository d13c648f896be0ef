/*
 * Lists only those accounts in the Statement singleton whose CambiaNIP flag is set, so the user
 * can pick a card for CambiarNipFragment. onCreate copies the matching accounts into cuentas.
 * NipAdapter renders them with brand, number, alias and a card image. A row tap opens the next
 * fragment through the activity's FragmentComm. The filter runs once in onCreate, so accounts
 * added to Statement later appear only after the fragment is created again.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

import java.util.ArrayList;
import java.util.List;

public class ListaNipFragment extends Fragment {

	private FragmentComm fragmentComm;
	private TypefaceProvider typefaceProvider;
	public Statement saldo;
	/**
	 * Filtered subset of Statement's accounts. The list shows rows by their positions here, and
	 * taps report those same positions.
	 */
	private List<Cuenta> cuentas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saldo = Statement.getInstance();
		typefaceProvider = TypefaceProvider.getInstance();
		cuentas = new ArrayList<Cuenta>();
		// Obtener cuentas desde la lista principal
		for (int i = 0; i < saldo.countCuentas(); i++) {
			// Verificar que se pueda cambiar el NIP
			if (saldo.getCuentaFromIndex(i).CambiaNIP) {
				cuentas.add(saldo.getCuentaFromIndex(i));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lista_nip_fragment,
				container, false);
		// Obtener TextView y cambiar typeface
		TextView title = (TextView) rootView
				.findViewById(R.id.lista_nip_titulo);
		title.setTypeface(typefaceProvider.getTypeface("light",
				getActivity()));

		ListView lvNip = (ListView) rootView
				.findViewById(R.id.lista_nip_lista);

		// Listener que recibe el click sobre los elementos de la lista.
		lvNip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				clickedTable(position);
			}
		});

		lvNip.setAdapter(new NipAdapter(super.getActivity()));
		return rootView;
	}

	// Funcion que se ejecuta al dar click sobre una tarjeta.
	public void clickedTable(int position) {
		Bundle bun = new Bundle();
		// Sends the tapped row's position within cuentas under the key TarjetaId.
		bun.putInt("TarjetaId", position);

		CambiarNipFragment fragment = new CambiarNipFragment();
		fragment.setArguments(bun);

		fragmentComm.requestFragmentChange(fragment);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement FragmentComm, or this cast throws when the fragment
		// attaches.
		fragmentComm = (FragmentComm) activity;
	}

	public class NipAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;

		public NipAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The row count follows the filtered list, not the full set of accounts in Statement.
			return cuentas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return new Object();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates tarjeta_nip_row only when no recycled view is given. Every field is
			// rewritten on each call, so a reused row does not keep old data.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.tarjeta_nip_row, null);
			TextView brand = (TextView) convertView
					.findViewById(R.id.tarjeta_nip_row_text_brand);
			brand.setTypeface(typefaceProvider.getTypeface("light",
					getActivity()));
			TextView number = (TextView) convertView
					.findViewById(R.id.tarjeta_nip_row_text_number);
			number.setTypeface(typefaceProvider.getTypeface("light",
					getActivity()));
			TextView alias = (TextView) convertView
					.findViewById(R.id.tarjeta_nip_row_text_alias);
			alias.setTypeface(typefaceProvider.getTypeface("light",
					getActivity()));
			ImageView imgCard = (ImageView) convertView
					.findViewById(R.id.tarjeta_nip_row_img_card);
			// Asignar Brand a Textview
			brand.setText(cuentas.get(position).TipoCuenta);
			// Asignar numero de la tarjeta
			number.setText(cuentas.get(position).NumTarjeta);
			// Asignar alias al text view
			alias.setText(cuentas.get(position).Alias);
			// Cargar drawable para cada tarjeta
			imgCard.setImageDrawable(Helper.getCardDrawable(getActivity(),
					cuentas.get(position).CodigoProducto));
			return convertView;
		}
	}
}
