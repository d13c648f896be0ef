/*
 * Lets the user register a new CLABE under an alias. On button press it checks the typed value
 * against the CLABEs the Statement singleton already holds. Only when none matches does it send an
 * AgregaCLABE SOAP call through ServiceTask, along with the user's id, email and RFC. ServiceTask
 * reports back through onSuccess, which returns to the CLABE list on a true Success flag and shows
 * an error snackbar otherwise. Both cancel and success navigate through the FragmentComm host
 * captured in onAttach.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.OnlineClabe;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * AgregarClabe.
 */
public class AgregarClabeFragment extends Fragment implements ServiceInterface {

  private EditText aliasEdit;
  private EditText clabeEdit;
  /**
   * Host activity, cast in onAttach; it is used to swap this screen for the CLABE list.
   */
  private FragmentComm fragmentComm;
  /**
   * Statement singleton that supplies the user Id, Email and RFC sent with the request.
   */
  private Statement saldo;
  private TypefaceProvider typefaceProvider;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.typefaceProvider = TypefaceProvider.getInstance();
    this.saldo = Statement.getInstance();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View layout = inflater
        .inflate(R.layout.agregar_clabe_layout, container, false);

    aliasEdit = layout.findViewById(R.id.agregar_clabe_alias_edit);
    aliasEdit.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

    clabeEdit = layout.findViewById(R.id.agregar_clabe_clabe_edit);
    clabeEdit.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

    ((TextView) layout.findViewById(R.id.agregar_clabe_titulo)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    ((TextView) layout.findViewById(R.id.agregar_clabe_button_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    ((Button) layout.findViewById(R.id.agregar_clabe_button))
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            clickedAgregarClabe();
          }
        });

    ((ImageButton) layout.findViewById(R.id.agregar_clabe_button_cancelar))
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            clickedCancelar();
          }
        });
    return layout;
  }

  @Override
  public void onSuccess(final SoapObject result, final ServiceType serviceType) {
    switch (serviceType) {
      case AGREGA_CLABE: {
        final String success = Helper.safeGetPropertyAsString(result, "Success");
        // The flag arrives as text, so "true" in any letter case counts as success and every other
        // value falls to the error message.
        if (success.equalsIgnoreCase("true")) {
          // On success the screen reuses the cancel path to go back to the CLABE list, then shows
          // the confirmation snackbar.
          clickedCancelar();
          Helper.makeTextSnackbar(this.getView(), "CLABE Agregada", Snackbar.LENGTH_SHORT).show();
        } else {
          Helper.makeTextSnackbar(this.getView(),
              "Error al agregar CLABE. Por favor verifique que la CLABE sea correcta",
              Snackbar.LENGTH_SHORT).show();
        }
        break;
      }
    }
  }

  @Override
  public void onFailure(final Long id, final ServiceType serviceType) {

  }

  /**
   * Blocks duplicates before any network call. The typed CLABE is compared, ignoring letter case,
   * with each stored OnlineClabe, and the first match shows a snackbar and returns without
   * sending.
   */
  public void clickedAgregarClabe() {
    final Statement statement = Statement.getInstance();
    for (final OnlineClabe clabe : (List<OnlineClabe>) statement.getClabes()) {
      Log.e("Clabes", "Comparando con una CLABE guardada");
      if(clabeEdit.getText().toString().equalsIgnoreCase(clabe.clabe)) {
        Helper.makeTextSnackbar(this.getView(), "CLABE repetida.", Snackbar.LENGTH_SHORT).show();
        return;
      }
    }

    final ServiceTask serviceTask = new ServiceTask("wsMobile/AgregaCLABE", "AgregaCLABE",
        "wsMobile", ServiceType.AGREGA_CLABE, this, super.getActivity(), true);

    // The user's alias travels as Nombre, while the user's own id, email and RFC come from the
    // Statement fetched in onCreate.
    serviceTask.execute(
        new Argument("IdUsuarioOnline", this.saldo.Id),
        new Argument("CLABE", clabeEdit.getText().toString()),
        new Argument("EmailAviso", this.saldo.Email),
        new Argument("Nombre", aliasEdit.getText().toString()),
        new Argument("RFC", this.saldo.RFC));
  }

  public void clickedCancelar() {
    fragmentComm.requestFragmentChange(new ListaClabesFragment());
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // The cast requires the host activity to implement FragmentComm; any other host throws
    // ClassCastException here.
    this.fragmentComm = (FragmentComm) activity;
  }
}
