/*
 * Shows a fixed three-entry menu (terms, tutorials, settings) and opens the matching screen when
 * an entry is tapped. MasAdapter draws the entries in a set order, and clickedTable maps the same
 * positions to TerminosFragment, VideosFragment and ActualizarUsuarioFragment. Screen changes go
 * through the FragmentComm of the host activity, which is set in onAttach. The labels in
 * MasAdapter, its count and the cases in clickedTable must be kept in step.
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
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

public class MasFragment extends Fragment
{
	private TypefaceProvider		 typefaceProvider;
	private FragmentComm             fragmentComm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.typefaceProvider = TypefaceProvider.getInstance();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        TextView menuLabel;
        ListView menu;
        MasAdapter adapter;
        
        // No container is passed, so the inflated layout is not attached here; the returned view
        // is added by the fragment manager.
        view = inflater.inflate(R.layout.mas_layout, null);
        
        menuLabel = (TextView) view.findViewById(R.id.mas_menu);
        menuLabel.setTypeface(this.typefaceProvider.getTypeface("light", this.getActivity()));
        
        menu = (ListView) view.findViewById(R.id.mas_menu_lista);
        adapter = new MasAdapter(this.getActivity());
        // Clicks pass the raw position, which clickedTable reads using the adapter's fixed row
        // order.
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				clickedTable(position);
			}
        });
        menu.setAdapter(adapter);
        
        return view;
    }
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement FragmentComm, or the cast throws; clickedTable needs
		// this reference.
		this.fragmentComm = (FragmentComm) activity;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Position 0 opens terms, 1 opens the videos screen shown as "Tutoriales", and 2 opens user
	 * settings; any other position does nothing.
	 */
	public void clickedTable(int position)
	{
		switch (position)
		{
			case 0:
				TerminosFragment termsFragment = new TerminosFragment();
				this.fragmentComm.requestFragmentChange(termsFragment);
				break;
			case 1:
				VideosFragment videosFragment = new VideosFragment();
				this.fragmentComm.requestFragmentChange(videosFragment);
				break;
            case 2:
                ActualizarUsuarioFragment actualizarFragment = new ActualizarUsuarioFragment();
                this.fragmentComm.requestFragmentChange(actualizarFragment);
                break;
		}
	}
	
	/**
	 * Builds the three menu rows; each one's icon and label are decided only by its position.
	 */
	public class MasAdapter extends BaseAdapter
	{
		private LayoutInflater inflater=null; 
		private Activity activity;
		private TypefaceProvider typefaceProvider;
		private Statement statement;
		
		public MasAdapter(Activity activity) {
		    this.activity = activity;
		    this.typefaceProvider = TypefaceProvider.getInstance();
		    this.statement = Statement.getInstance();
		     
	         this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    } 
		
		@Override
		public int getCount()
		{
			// Fixed at three rows, which must match the cases in getView and clickedTable.
			return 3;
		}
		
		@Override
		public Object getItem(int arg0)
		{
			return new Object();
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}
		
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {  
	        ImageView imagen;
	        TextView texto;
	        // All rows share one layout, so a recycled row is reused and only its image and text
	        // are reset below.
	        View rowView = convertView;
	        if (rowView == null)
	        {
	            rowView = this.inflater.inflate(R.layout.mas_menu_row, null);
	        }
	        
	        imagen = (ImageView) rowView.findViewById(R.id.mas_row_image);
	        texto = (TextView) rowView.findViewById(R.id.mas_row_text);
	        
	        // Each case sets both the icon and the label, so a recycled row never keeps values
	        // from another entry.
	        switch (position)
	        {
	        	case 0:
	        		imagen.setImageResource(R.drawable.ico_drawer_terminos);
			        texto.setText("Términos");
	        		break;
	        	case 1:
	        		imagen.setImageResource(R.drawable.ico_drawer_tutoriales);
			        texto.setText("Tutoriales");
	        		break;
	        	case 2:
	        		imagen.setImageResource(R.drawable.ico_drawer_ajustes);
			        texto.setText("Ajustes");
	        		break;
	        }
	        
	        return rowView;
	    }
	}
}
