/*
 * Shows the current user's CLABE entries in a list that is fetched from a SOAP service when the
 * fragment is created. onCreate starts a ServiceTask, and its reply arrives in onSuccess.
 * onSuccess turns each property of the response into an OnlineClabe, appends it to clabeList,
 * hands the list to the Statement singleton and tells ClabeAdapter to redraw. The adapter reads
 * clabeList directly, so the list and the adapter share one backing store. Tapping a row opens
 * EditarClabeFragment with that entry's id and alias, and the add button opens
 * AgregarClabeFragment; both go through the hosting activity's FragmentComm.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.OnlineClabe;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ListaClabesFragment extends Fragment implements ServiceInterface {

	private FragmentComm fragmentComm;
	private TypefaceProvider typefaceProvider;
	/**
	 * Backing list read by ClabeAdapter. Entries are added only in onSuccess, so it stays empty
	 * until the service replies.
	 */
	private List<OnlineClabe> clabeList;
	private Cuenta cuenta;
	/**
	 * Created in onCreateView; onSuccess calls notifyDataSetChanged on it once the new entries are
	 * in clabeList.
	 */
	private ClabeAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clabeList = new ArrayList<OnlineClabe>();
		cuenta = Statement.getInstance().getCuentaActual();
		typefaceProvider = TypefaceProvider.getInstance();
		// Requests the CLABEs for the user id held by Statement. The reply comes back tagged
		// OBTENER_CLABES, which is how onSuccess picks the branch that parses it.
		new ServiceTask("wsMobile/ConsultaCLABE", "ConsultaCLABE", "wsMobile",
				ServiceType.OBTENER_CLABES, this, super.getActivity(), true)
				.execute(new Argument("idUsuarioOnline",
						Statement.getInstance().Id));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement FragmentComm, or this cast throws ClassCastException
		// when the fragment attaches.
		fragmentComm = (FragmentComm) activity;
	}

	@Override
	public void onSuccess(SoapObject response, ServiceType type) {
		switch (type) {
		case OBTENER_CLABES:
			// Each child property of the response is one CLABE record, and its fields are read by
			// name from that child SoapObject. For example, a response with three children adds
			// three rows.
			for (int i = 0; i < response.getPropertyCount(); i++) {
				OnlineClabe clabe = new OnlineClabe();
				Helper.printLog(this, response.getProperty(i));
				SoapObject jBody = (SoapObject) response.getProperty(i);
				clabe.clabe = Helper.safeGetPropertyAsString(jBody, "CLABE");
				clabe.banco = Helper.safeGetPropertyAsString(jBody, "Banco");
				clabe.idClabe = Helper.safeGetPropertyAsString(jBody, "Id");
				clabe.alias = Helper.safeGetPropertyAsString(jBody, "Nombre");
				clabeList.add(clabe);
				// Statement receives clabeList after each addition, so the last call passes it
				// with every record of this response added.
				Statement.getInstance().setClabes(clabeList);
				Helper.printLog(this, "agregado item " + clabe.clabe);
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onFailure(Long errorCode, ServiceType type) {

	}

	// Funcion que se ejecuta al dar click sobre una CLABE.
	public void clickedTable(int position) {
		Bundle bun = new Bundle();
		// The ListView position matches the clabeList index because ClabeAdapter maps rows
		// one-to-one onto clabeList.
		OnlineClabe clabe = clabeList.get(position);
		Helper.printLog(this, "position: " + position);
		Helper.printLog(this, "idClabe: " + clabe.idClabe + "clabe: "
				+ clabe.clabe);
		// EditarClabeFragment receives the tapped entry through the argument keys clabeId and
		// alias.
		bun.putString("clabeId", clabe.idClabe);
		bun.putString("alias", clabe.alias);
		EditarClabeFragment fragment = new EditarClabeFragment();
		fragment.setArguments(bun);
		fragmentComm.requestFragmentChange(fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lista_clabes_layout,
				container, false);
		ListView lvStatement = (ListView) rootView
				.findViewById(R.id.lista_clabes_lista);
		TextView title = (TextView) rootView
				.findViewById(R.id.lista_tarjetas_titulo);
		TextView bLabel = (TextView) rootView
				.findViewById(R.id.lista_clabes_agregar_boton_label);
		Button bAgregar = (Button) rootView
				.findViewById(R.id.lista_clabes_agregar_boton);
		title.setTypeface(typefaceProvider.getTypeface("light",
				getActivity()));
		bLabel.setTypeface(typefaceProvider.getTypeface("light",
				getActivity()));
		// Listener que dispara el click sobre agregar.
		bAgregar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickedAgregar();
			}
		});
		// Listener que dispara el click sobre una CLABE.
		lvStatement.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				clickedTable(position);

			}
		});
		// Se crea el adapter.
		adapter = new ClabeAdapter(super.getActivity());
		// With the adapter attached here, rows appear as soon as onSuccess fills clabeList and
		// notifies the adapter.
		lvStatement.setAdapter(adapter);
		return rootView;
	}

	public void clickedAgregar() {
		AgregarClabeFragment fragment = new AgregarClabeFragment();
		fragmentComm.requestFragmentChange(fragment);
	}

	/**
	 * Renders each element of clabeList as a clabe_row view that shows the CLABE number and the
	 * bank name.
	 */
	public class ClabeAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;

		public ClabeAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return clabeList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return clabeList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Row ids are simply the positions.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new clabe_row is inflated only when no recycled view is passed in. Text and
			// typeface are set on every call, so a reused row shows the current entry.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.clabe_row, null);
			OnlineClabe clabe = clabeList.get(position);
			TextView clabeText = (TextView) convertView
					.findViewById(R.id.clabe_row_text_clabe);
			TextView bancoText = (TextView) convertView
					.findViewById(R.id.clabe_row_text_banco);

			clabeText.setTypeface(typefaceProvider.getTypeface("light",
					getActivity()));
			bancoText.setTypeface(typefaceProvider.getTypeface("light",
					getActivity()));
			clabeText.setText(clabe.clabe);
			bancoText.setText(clabe.banco);

			return convertView;
		}
	}

}
