/*
 * Shows the user's own cards followed by their favorite cards in one list, and opens edit,
 * add-card and add-favorite screens from it. onCreate requests the favorites from the service.
 * onSuccess turns each returned SoapObject into a Favorito, adds it to favoritas, hands the list
 * to the shared Statement and refreshes the adapter. The adapter builds rows by position: a "Mis
 * Tarjetas" header, then Statement.countCuentas() account rows, then a "Tarjetas Favoritas"
 * header, then one row per favorite. clickedTable uses the same position layout to send an index
 * and a favorita flag to EditarAliasFragment. The buttons and row clicks switch screens through
 * the host activity's FragmentComm.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Favorito;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ListaTarjetasFragment extends Fragment implements ServiceInterface
{
	private TypefaceProvider		 typefaceProvider;
	private Statement                statement;
	private FragmentComm             fragmentComm;
	private TarjetasAdapter          adapter;
	/**
	 * Favorites parsed from the service reply; the adapter reads this list directly in getCount
	 * and getView, so any change must be followed by notifyDataSetChanged.
	 */
	private List<Favorito>           favoritas;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.statement = Statement.getInstance();
		this.typefaceProvider = TypefaceProvider.getInstance();
		this.favoritas = new ArrayList<>();
		
		// This fragment is passed as the ServiceInterface callback, and the GET_FAVORITOS code
		// lets onSuccess recognise this reply; the user id comes from the Statement singleton.
		new ServiceTask("wsMobile/GetFavoritos","GetFavoritos","wsMobile",ServiceType.GET_FAVORITOS,this, super.getActivity(),true)
                .execute(new Argument("idUsuario", Statement.getInstance().Id));
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement FragmentComm, or this cast throws ClassCastException;
		// every screen change in this fragment goes through this reference.
		this.fragmentComm = (FragmentComm) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = null;
        ListView tarjetasList;
        TextView titulo, botonTitulo, botonAgregarFavorito;
        Button botonAgregarTarjeta, botonAgregarFavoritos;
        view = inflater.inflate(R.layout.lista_tarjetas_layout, container, false);
        tarjetasList = (ListView) view.findViewById(R.id.list_tarjetas_lista);
        // The adapter holds no copy of the data; it reads Statement and favoritas each time a row
        // is built.
        this.adapter = new TarjetasAdapter(super.getActivity());
        tarjetasList.setAdapter(this.adapter);
        // The raw list position is forwarded, header rows included; clickedTable decides what each
        // position means.
        tarjetasList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				clickedTable(position);
			}
        });
        titulo =(TextView) view.findViewById(R.id.lista_tarjetas_titulo);
        titulo.setTypeface(this.typefaceProvider.getTypeface("light", this.getActivity()));
        botonTitulo =(TextView) view.findViewById(R.id.lista_tarjetas_agregar_boton_text);
        botonTitulo.setTypeface(this.typefaceProvider.getTypeface("light", this.getActivity()));
        botonAgregarFavorito =(TextView) view.findViewById(R.id.lista_tarjetas_favoritas_button_label);
        botonAgregarFavorito.setTypeface(this.typefaceProvider.getTypeface("light", this.getActivity()));
        botonAgregarTarjeta =(Button) view.findViewById(R.id.lista_tarjetas_agregar_boton);
        botonAgregarTarjeta.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				agregarTarjeta();
			}
        });
        botonAgregarFavoritos =(Button) view.findViewById(R.id.lista_tarjetas_favoritas_button);
        botonAgregarFavoritos.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				agregarFavorito();
			}
        });

        return view;
    }
	
	/**
	 * Replaces the current screen with the add-card form through the host activity.
	 */
	public void agregarTarjeta()
	{
		AgregarTarjetaFragment nextFrag = new AgregarTarjetaFragment();
		this.fragmentComm.requestFragmentChange(nextFrag);
	}
	
	public void agregarFavorito()
	{
		AgregarFavoritoFragment nextFrag = new AgregarFavoritoFragment();
		this.fragmentComm.requestFragmentChange(nextFrag);
	}
	
	/**
	 * Action to be taken upon successful reception of a service.
	 * 
	 * Based on the code called by the request, the application will
	 * process the given response accordingly.
	 * 
	 * @param resultado Returned data from the service's reply.
	 * @param serviceType Code for the requested service by the application.
	 */
	@Override
	public void onSuccess(SoapObject resultado, ServiceType serviceType)
	{
		// Replies to any other request type are ignored.
		if (serviceType != ServiceType.GET_FAVORITOS)
		{
			return;
		}
		// A null reply leaves the list unchanged, so only the headers and account rows are shown.
		if (resultado == null)
		{
			return;
		}
		
		// Each top-level property is one favorite and is cast to a nested SoapObject; a child of
		// another type would make the cast throw.
		for (int i = 0; i < resultado.getPropertyCount(); i++)
		{
			SoapObject favorito = (SoapObject) resultado.getProperty(i);
			Favorito newFavorito;
			
			newFavorito = new Favorito();
			
			// The literal text anyType{}, matched case-insensitively, is treated as a missing
			// alias and stored as an empty string, so it never appears in the alias field.
			if (Helper.safeGetPropertyAsString(favorito, "Alias").equalsIgnoreCase("anyType{}"))
			{
				newFavorito.alias = "";
			}
			else
			{
				newFavorito.alias = Helper.safeGetPropertyAsString(favorito, "Alias");	
			}
								 
			newFavorito.productoDesc = Helper.safeGetPropertyAsString(favorito, "ProductoDesc");
			newFavorito.producto = Helper.safeGetPropertyAsString(favorito, "Producto");
			newFavorito.tarjeta = Helper.safeGetPropertyAsString(favorito, "Tarjeta");
			newFavorito.numCuenta = Helper.safeGetPropertyAsString(favorito, "NumCuenta");
			newFavorito.Id = Helper.safeGetPropertyAsString(favorito, "IdFavorito");
			
			this.favoritas.add(newFavorito);
		}
		// Gives the list to the shared Statement so other screens can reach the favorites.
		Statement.getInstance().setFavoritos(this.favoritas);
		// Makes the ListView ask getCount again, so the new favorite rows appear below the second
		// header.
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Action to be taken upon failed reception of a service.
	 * 
	 * @param errorCode Code given for the error detected.
	 * @param serviceType Code for the requested service by the application.
	 */
	@Override
	public void onFailure(Long errorCode, ServiceType serviceType) 
	{
	}
	
	/**
	 * Turns a list position back into a target, using the same layout as the adapter. For example,
	 * with 2 accounts, position 0 is the header, 1 and 2 open accounts 0 and 1, 3 is the favorites
	 * header, and 4 opens favorite 0.
	 */
	public void clickedTable(int position)
	{
		Bundle bundle = new Bundle();
		EditarAliasFragment nextFrag = new EditarAliasFragment();

        // The first header row does nothing.
        if (position == 0){
            return;
        }
		// Account rows start at position 1, so position minus one gives the account index, and
		// favorita 0 marks it as one of the user's own cards.
		if (position <= this.statement.countCuentas())
		{
			bundle.putInt("tarjetaId", position-1);
			bundle.putInt("favorita",  0);
			nextFrag.setArguments(bundle);
			this.fragmentComm.requestFragmentChange(nextFrag);
		}

		// The favorites header only logs and opens nothing.
		if (position == this.statement.countCuentas()+1)
		{
			Helper.printLog(this, position+"whatever");
		}
		else if (position > this.statement.countCuentas()+1)
		{
			Helper.printLog(this, position+"whoops");
			// Subtracting the account count plus the two header rows gives the favorite index;
			// with 2 accounts, position 5 becomes 5 - 4 = 1.
			bundle.putInt("tarjetaId", position-(this.statement.countCuentas()+2));
			bundle.putInt("favorita",  1);
			nextFrag.setArguments(bundle);
			this.fragmentComm.requestFragmentChange(nextFrag);
		}
	}
	
	/**
	 * Must keep the same position order as clickedTable; changing one without the other makes
	 * clicks open the wrong card.
	 */
	public class TarjetasAdapter extends BaseAdapter
	{
		private LayoutInflater inflater=null; 
		private Activity activity;
		private TypefaceProvider typefaceProvider;
		private Statement statement;
		
		public TarjetasAdapter(Activity activity) {
		    this.activity = activity;
		    this.typefaceProvider = TypefaceProvider.getInstance();
		    this.statement = Statement.getInstance();
		     
	         this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    } 
		
		@Override
		public int getCount()
		{
			// Two header rows plus every account and every favorite; 2 accounts and 3 favorites
			// give 7 rows.
			return 2+this.statement.countCuentas()+ListaTarjetasFragment.this.favoritas.size();
		}
		
		@Override
		public Object getItem(int arg0)
		{
			// Rows carry no item object; clicks work from the position alone.
			return new Object();
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}
		
		/**
		 * convertView is ignored and a new row is inflated on every call, because separator and
		 * card rows use different layouts. The four branches cover every non-negative position, so
		 * rowView is always set.
		 */
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {  
	        TextView texto;
	        ImageView logo;
	        View rowView = null;
	        
	        if (position == 0)
	        {
	        	rowView = this.inflater.inflate(R.layout.separator_row, null);
            	texto = (TextView) rowView.findViewById(R.id.separator_row_subtitle);
            	texto.setTypeface(this.typefaceProvider.getTypeface("light", this.activity));
            	texto.setText("Mis Tarjetas");
	        }
	        else if ((position-1) < this.statement.countCuentas())
		    {
	            rowView = this.inflater.inflate(R.layout.tarjeta_row, null);
	            
	            texto = (TextView) rowView.findViewById(R.id.tarjeta_row_text_brand);
	            texto.setTypeface(this.typefaceProvider.getTypeface("light", this.activity));
	            // Account rows sit one position below their account index because of the leading
	            // header.
	            texto.setText(this.statement.getCuentaFromIndex(position-1).TipoCuenta);
	            
	            texto = (TextView) rowView.findViewById(R.id.tarjeta_row_text_number);
	            texto.setTypeface(this.typefaceProvider.getTypeface("light", this.activity));
	            texto.setText(this.statement.getCuentaFromIndex(position-1).NumTarjeta);
	            
	            texto = (TextView) rowView.findViewById(R.id.tarjeta_row_text_alias);
	            texto.setTypeface(this.typefaceProvider.getTypeface("light", this.activity));
	            texto.setText(this.statement.getCuentaFromIndex(position-1).Alias);

                logo = (ImageView) rowView.findViewById(R.id.tarjeta_row_img_card);
                // The card image is chosen from the account's product code; getActivity() here
                // refers to the enclosing fragment.
                logo.setImageDrawable(Helper.getCardDrawable(getActivity(), this.statement.getCuentaFromIndex(position-1).CodigoProducto));
	        }
	        else if ((position-1) == this.statement.countCuentas())
        	{
	        	rowView = this.inflater.inflate(R.layout.separator_row, null);
            	texto = (TextView) rowView.findViewById(R.id.separator_row_subtitle);
            	texto.setTypeface(this.typefaceProvider.getTypeface("light", this.activity));
            	texto.setText("Tarjetas Favoritas");
        	}
        	else if((position-1) > this.statement.countCuentas())
            {
				rowView = this.inflater.inflate(R.layout.tarjeta_row, null);

				int pos;
				// Index into favoritas after removing both headers and the accounts; with 2
				// accounts, position 4 gives (4-1)-(2+1) = 0.
				pos = (position-1)-(this.statement.countCuentas()+1);

				texto = (TextView) rowView.findViewById(R.id.tarjeta_row_text_brand);
				texto.setTypeface(this.typefaceProvider.getTypeface("light", this.activity));
				texto.setText(ListaTarjetasFragment.this.favoritas.get(pos).productoDesc);

				texto = (TextView) rowView.findViewById(R.id.tarjeta_row_text_number);
				texto.setTypeface(this.typefaceProvider.getTypeface("light", this.activity));
				texto.setText(ListaTarjetasFragment.this.favoritas.get(pos).tarjeta);

				texto = (TextView) rowView.findViewById(R.id.tarjeta_row_text_alias);
				texto.setTypeface(this.typefaceProvider.getTypeface("light", this.activity));
				texto.setText(ListaTarjetasFragment.this.favoritas.get(pos).alias);

                logo = (ImageView) rowView.findViewById(R.id.tarjeta_row_img_card);
                // Favorites pick their image from producto, where account rows use CodigoProducto.
                logo.setImageDrawable(Helper.getCardDrawable(getActivity(), ListaTarjetasFragment.this.favoritas.get(pos).producto));
			}
	        return rowView;
	    }
	}
}
