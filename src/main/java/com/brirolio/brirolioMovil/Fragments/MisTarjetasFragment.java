/*
 * Holds a card navigator pane and a content pane, each filled by a child fragment. onAttach saves
 * the host's FragmentComm, keeps the child fragment manager in fm, and commits
 * CardNavigatorFragment to the navigator pane and SaldoFragment to the content pane.
 * attachController swaps only the content pane, and changeMainScreen asks the host to replace the
 * whole screen. fm is assigned in onAttach, so attachController works only after the fragment has
 * been attached.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;

public class MisTarjetasFragment extends Fragment
{
	private FragmentComm 			fragmentComm;
	private FragmentManager 		fm;
	
	private RelativeLayout			navigatorLayout;
	private RelativeLayout			contentLayout;
	private TypefaceProvider		typefaceProvider;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.typefaceProvider = TypefaceProvider.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.mis_tarjetas_fragment, container, false);
        
        navigatorLayout = (RelativeLayout) view.findViewById(R.id.mis_tarjetas_navigator_layout);
        contentLayout = (RelativeLayout) view.findViewById(R.id.mis_tarjetas_content_layout);
        
        return view;
    }
	
	/**
	 * Replaces whatever child is in the content pane and leaves the navigator as it is; fm must
	 * already be set by onAttach.
	 */
	public void attachController(Fragment fragment)
	{
		fm.beginTransaction().replace(R.id.mis_tarjetas_content_layout, fragment).commit();
	}
	
	/**
	 * Moves away from this container entirely, replacing the screen through the host activity.
	 */
	public void changeMainScreen(Fragment fragment)
	{
		this.fragmentComm.requestFragmentChange(fragment);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement FragmentComm, or this cast throws ClassCastException.
		this.fragmentComm = (FragmentComm) activity;
		
		// The child manager holds both children, so they are restored, shown and removed together
		// with this fragment and its containers.
		this.fm = getChildFragmentManager();
		CardNavigatorFragment navigator = new CardNavigatorFragment();
		SaldoFragment saldoFragment = new SaldoFragment();
		// Gives SaldoFragment a reference back to this container.
		saldoFragment.delegate = this;
		
		// These commits happen before onCreateView has inflated the container layouts; the child
		// manager adds the children once this fragment's view exists.
		fm.beginTransaction().replace(R.id.mis_tarjetas_navigator_layout, navigator).commit();
		fm.beginTransaction().replace(R.id.mis_tarjetas_content_layout, saldoFragment).commit();
	}
}
