/*
 * An empty fragment with no view, no state, and only a public constructor.
 */
package com.brirolio.brirolioMovil.Fragments;

import androidx.fragment.app.Fragment;

public class PolizaInformacionFragment extends Fragment {


    public PolizaInformacionFragment(){

    }
}
