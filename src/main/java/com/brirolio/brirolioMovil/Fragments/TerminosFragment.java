/*
 * Builds its whole view as a WebView created in code, with no layout file, and points it at the
 * terms page bundled in the app's assets. Each time the view is created, a new WebView is made and
 * loads the page again.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Shows the terms and conditions page from the assets.
 */
public class TerminosFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl("file:///android_asset/terminosweb.html");
        return webView;
    }
}
