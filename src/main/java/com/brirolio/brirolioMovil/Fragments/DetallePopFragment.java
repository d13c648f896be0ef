/*
 * Dialog fragment whose onCreate only defers to DialogFragment's default behavior.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DetallePopFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
