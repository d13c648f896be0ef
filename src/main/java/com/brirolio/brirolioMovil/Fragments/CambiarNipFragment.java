/*
 * Changes the NIP of one card. onCreate picks the card from the Statement's accounts that allow a
 * NIP change, and onCreateView shows its type, number and product image. The button sends a
 * CambiarNIP SOAP call with the account number, card ending, CVC, new NIP and user id. ServiceTask
 * answers through onSuccess, where a Success of "1" confirms the change and any other value shows
 * the server's UserResponse, or through onFailure. Cancel goes to the NIP list through the
 * FragmentComm host set in onAttach.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.Cuenta;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class CambiarNipFragment extends Fragment implements ServiceInterface {

  private EditText editCVC;
  private EditText editNip;
  private Statement saldo;
  private Cuenta cuenta;
  /**
   * Filtered list of accounts whose CambiaNIP flag is set. The TarjetaId argument is an index into
   * this list, not into all accounts.
   */
  private List<Cuenta> cuentas;
  private FragmentComm fragmentComm;
  private int tarjetaId;
  private TypefaceProvider typefaceProvider;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.saldo = Statement.getInstance();
    // The fragment must be created with an arguments Bundle that holds TarjetaId; without
    // arguments, getArguments returns null and this line throws.
    this.tarjetaId = getArguments().getInt("TarjetaId");
    this.cuentas = new ArrayList<>();
    // Only accounts that allow a NIP change are selectable
    for (int i = 0; i < this.saldo.countCuentas(); i++) {
      if (this.saldo.getCuentaFromIndex(i).CambiaNIP) {
        this.cuentas.add(this.saldo.getCuentaFromIndex(i));
      }
    }
    // The index is applied after filtering. With accounts A (no NIP change), B and C, the list is
    // B, C and TarjetaId 1 selects C; an index past the end throws IndexOutOfBoundsException.
    this.cuenta = cuentas.get(tarjetaId);
    this.typefaceProvider = TypefaceProvider.getInstance();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View layout = inflater.inflate(R.layout.cambiar_nip_layout, container, false);

    ((TextView) layout.findViewById(R.id.cambiar_nip_titulo)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    final TextView brand = (TextView)layout.findViewById(R.id.cambiar_nip_text_brand);
    brand.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    brand.setText(this.cuenta.TipoCuenta);
    final TextView numeroTarjeta = (TextView)layout.findViewById(R.id.cambiar_nip_text_number);
    numeroTarjeta.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    numeroTarjeta.setText(this.cuenta.NumTarjeta);
    ((TextView) layout.findViewById(R.id.cambiar_nip_button_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    final ImageView icon = layout.findViewById(R.id.cambiar_nip_img_card);
    // Helper chooses the card image from the account's CodigoProducto.
    icon.setImageDrawable(Helper.getCardDrawable(getActivity(), this.cuenta.CodigoProducto));

    editCVC = layout.findViewById(R.id.cambiar_nip_cvc_edit);
    editCVC.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

    editNip = layout.findViewById(R.id.cambiar_nip_nip_edit);
    editNip.setTypeface(typefaceProvider.getTypeface("light", getActivity()));

    ((Button) layout.findViewById(R.id.cambiar_nip_button))
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            clickedCambiarNip();
          }
        });

    ((ImageButton) layout.findViewById(R.id.cambiar_nip_button_cancelar))
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            clickedCancelar();
          }
        });
    return layout;
  }

  /**
   * The CVC and new NIP are read from the fields as typed when the button is pressed. The account
   * number and card ending come from the card chosen in onCreate.
   */
  public void clickedCambiarNip() {
    final ServiceTask serviceTask = new ServiceTask("wsMobile/CambiarNIP", "CambiarNIP",
        "wsMobile", ServiceType.CAMBIAR_NIP, this, super.getActivity(), true);

    serviceTask.execute(
        new Argument("numeroDeCuenta", cuenta.NumCuenta),
        new Argument("terminacion", cuenta.NumTerminacion),
        new Argument("CVC", this.editCVC.getText().toString()),
        new Argument("nipNuevo", this.editNip.getText().toString()),
        new Argument("idUser", Statement.getInstance().Id));
  }

  @Override
  public void onSuccess(final SoapObject result, final ServiceType serviceType) {
    switch (serviceType) {
      case CAMBIAR_NIP: {
        final String success = Helper.safeGetPropertyAsString(result, "Success");
        // This service signals success with "1" rather than "true". With the constant on the left,
        // a null value compares as false and is handled as a failure.
        if ("1".equalsIgnoreCase(success))
        {
          Helper.makeTextSnackbar(this.getView(), "NIP cambiado con éxito", Snackbar.LENGTH_SHORT).show();
        } else {
          Helper.makeTextSnackbar(this.getView(),
              Helper.safeGetPropertyAsString(result, "UserResponse"), Snackbar.LENGTH_SHORT)
              .show();
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onFailure(final Long id, final ServiceType serviceType) {
    // Every failed call shows the same connection message, whatever its id or service type.
    Helper.makeTextSnackbar(this.getView(), "Error de conexión", Snackbar.LENGTH_SHORT).show();
  }

  public void clickedCancelar() {
    final ListaNipFragment fragment = new ListaNipFragment();
    fragmentComm.requestFragmentChange(fragment);
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // The cast requires the host activity to implement FragmentComm; any other host throws
    // ClassCastException here.
    this.fragmentComm = (FragmentComm) activity;
  }
}
