/*
 * Lists every account held by the Statement singleton so the user can pick one to open in
 * PeajeFragment. No filtering is applied: PeajeAdapter reads Statement directly by index for the
 * count, the account type, the card number and the card image. As a result, a row position is also
 * the account's index in Statement. Tapping a row passes that index under tarjetaId through the
 * activity's FragmentComm.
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

import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

public class ListaPeajeTarjetas extends Fragment {

	private FragmentComm fragmentComm; // Para comunicar con la activity.
	private TypefaceProvider typefaceProvider; // Entrega el typeface.
	private Statement statement; // Tiene administrado el statement.

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typefaceProvider = TypefaceProvider.getInstance();
		// The adapter reads this singleton on every getCount and getView call, so the list
		// reflects whatever accounts Statement holds when it redraws.
		statement = Statement.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lista_peaje, container, false);

		TextView title = (TextView) rootView.findViewById(R.id.lista_peaje_titulo);
		title.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

		ListView lvPeaje = (ListView) rootView.findViewById(R.id.lista_peaje_lista);

		lvPeaje.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				clickedTable(position);
			}
		});

		lvPeaje.setAdapter(new PeajeAdapter(super.getActivity()));
		return rootView;
	}

	public void clickedTable(int position) {
		Bundle bun = new Bundle();
		// The position equals the account's index in Statement because PeajeAdapter maps rows
		// one-to-one onto countCuentas.
		bun.putInt("tarjetaId", position);
		PeajeFragment peajeFragment = new PeajeFragment();
		peajeFragment.setArguments(bun);
		fragmentComm.requestFragmentChange(peajeFragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must implement FragmentComm, or this cast fails when the fragment attaches.
		fragmentComm = (FragmentComm) activity;
	}

	public class PeajeAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;

		public PeajeAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return statement.countCuentas();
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
			// Reuses the NIP list's tarjeta_nip_row layout, inflating a new row only when no
			// recycled view is given. The alias view in that layout is left untouched here.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.tarjeta_nip_row, null);
			TextView brand = (TextView) convertView
					.findViewById(R.id.tarjeta_nip_row_text_brand);
			brand.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			TextView number = (TextView) convertView
					.findViewById(R.id.tarjeta_nip_row_text_number);
			number.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
			ImageView imgCard = (ImageView) convertView
					.findViewById(R.id.tarjeta_nip_row_img_card);
			// Each field is looked up again from Statement by position, so a reused row always
			// shows the account at its current index.
			brand.setText(statement.getCuentaFromIndex(position).TipoCuenta);
			number.setText(statement.getCuentaFromIndex(position).NumTarjeta);
			imgCard.setImageDrawable(Helper.getCardDrawable(getActivity(),
					statement.getCuentaFromIndex(position).CodigoProducto));
			return convertView;
		}
	}
}
