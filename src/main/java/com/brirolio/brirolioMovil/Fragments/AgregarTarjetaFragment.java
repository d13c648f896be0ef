/*
 * Adds a card to the user's account with an AgregarTarjeta SOAP call, sending the card number with
 * its dashes stripped and an expiry built from two spinners. On a successful reply it logs in
 * again with the stored user name and password. The LOGIN reply is then parsed back into the
 * Statement singleton, so this fragment's onSuccess handles two service types. A TextWatcher
 * dash-formats the card number as the user types, and cancel returns to the card list through the
 * FragmentComm host captured in onAttach.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Objects.Argument;
import com.brirolio.brirolioMovil.Objects.FragmentComm;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ServiceInterface;
import com.brirolio.brirolioMovil.Objects.ServiceTask;
import com.brirolio.brirolioMovil.Objects.ServiceType;
import com.brirolio.brirolioMovil.Objects.Statement;
import com.brirolio.brirolioMovil.Objects.TypefaceProvider;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

/**
 * AgregarTarjeta.
 */
public class AgregarTarjetaFragment extends Fragment implements ServiceInterface {

  /**
   * Statement singleton: the source of the user Id for the add call, and of the stored Usuario and
   * Contrasenia for the follow-up login.
   */
  private Statement saldo;
  private Spinner spinnerMes;
  private Spinner spinnerAnio;
  private EditText tarjeta;
  private FragmentComm fragmentComm;
  private TypefaceProvider typefaceProvider;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    saldo = Statement.getInstance();
    typefaceProvider = TypefaceProvider.getInstance();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View layout = inflater.inflate(R.layout.agregar_tarjeta_layout, container, false);

    ((TextView) layout.findViewById(R.id.agregar_tarjeta_titulo)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    ((TextView) layout.findViewById(R.id.agregar_tarjeta_vencimiento_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    ((TextView) layout.findViewById(R.id.agregar_tarjeta_boton_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    // The year spinner lists two-digit years from the current one through the ten after it.
    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    spinnerMes = layout.findViewById(R.id.agregar_tarjeta_spinner_mes);
    spinnerAnio = layout.findViewById(R.id.agregar_tarjeta_spinner_anio);

    final ArrayAdapter<String> adapterMes = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item);
    final ArrayAdapter<String> adapterAnio = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item);

    // Month entries are zero-padded from 01 through 12, so each month string is two characters.
    for (int i = 1; i <= 12; i++) {
      adapterMes.add(String.format("%02d", i));
    }

    // With currentYear % 100 equal to 7, the entries run from 07 through 17, eleven in all, each
    // padded to two digits by %02d.
    for (int i = currentYear % 100; i <= currentYear % 100 + 10; i++) {
      adapterAnio.add(String.format("%02d", i));
    }

    spinnerAnio.setAdapter(adapterAnio);
    spinnerMes.setAdapter(adapterMes);

    ((Button) layout.findViewById(R.id.agregar_tarjeta_boton))
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            pressedAgregar();
          }
        });
    ((ImageButton) layout.findViewById(R.id.agregar_tarjeta_button_cancel))
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            pressedCancelar();
          }
        });

    tarjeta = (EditText) layout.findViewById(R.id.agregar_tarjeta_tarjeta_edit);
    tarjeta.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    // Formats the number while typing. At lengths 4, 9 and 14 a dash is appended unless the last
    // edit added no characters, so typing 1234 becomes 1234-, but deleting back to 1234 is left
    // alone.
    tarjeta.addTextChangedListener(new TextWatcher() {
      private boolean backspace;

      @Override
      public void onTextChanged(final CharSequence s, final int start, final int before,
          final int count) {
        // No characters added means the user is deleting
        if (count == 0) {
          backspace = true;
        } else {
          backspace = false;
        }
      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start, final int count,
          final int after) {

      }

      @Override
      public void afterTextChanged(final Editable s) {
        if ((s.length() == 4 || s.length() == 9 || s.length() == 14) && !backspace) {
          final String formattedCard = formatCardValue(s).toString();
          tarjeta.setText(formattedCard);
          // setText resets the cursor, so it is moved to the end and typing continues after the
          // dash.
          tarjeta.setSelection(tarjeta.getText().length());
        }
      }
    });
    return layout;
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    this.fragmentComm = (FragmentComm) activity;
  }

  /**
   * Reads both spinners' current selections, which relies on their adapters being set in
   * onCreateView. The expiry is month followed by year, so 03 and 27 give 0327, and the alias is
   * sent as an empty string.
   */
  public void pressedAgregar() {
    final ServiceTask serviceTask = new ServiceTask("wsMobile/AgregarTarjeta", "AgregarTarjeta",
        "wsMobile", ServiceType.AGREGAR_TARJETA, this, super.getActivity(), true);
    serviceTask.execute(
        new Argument("id", saldo.Id),
        new Argument("numTarjeta", this.deformatCardValue(tarjeta.getText().toString())),
        new Argument("fechaExpiracion",
            spinnerMes.getSelectedItem().toString() + spinnerAnio.getSelectedItem().toString()),
        new Argument("alias", ""));
  }

  public void pressedCancelar() {
    final ListaTarjetasFragment fragment = new ListaTarjetasFragment();
    fragmentComm.requestFragmentChange(fragment);
  }

  /**
   * Re-authenticates with the credentials stored in the Statement. Its reply arrives in onSuccess
   * under LOGIN, and that is how the local account data is reloaded after a card is added.
   */
  public void login() {
    final ServiceTask serviceTask = new ServiceTask("wsMobile/Login", "Login", "wsMobile",
        ServiceType.LOGIN, this, getActivity(), true);
    serviceTask.execute(new Argument("usuario", saldo.Usuario),
        new Argument("contrasenia", saldo.Contrasenia));
  }

  /**
   * Removes every dash, leaving only the other characters; for example, 1234-5678 becomes
   * 12345678.
   */
  private String deformatCardValue(final String cardValue) {
    return cardValue.replaceAll("-", "");
  }

  // Appends a dash after each group of four digits
  private Editable formatCardValue(final Editable cardValue) {
    // Only one branch can match per call, because each appended dash moves the length past the
    // next checked value: 4 becomes 5 and 9 becomes 10.
    if (cardValue.length() == 4) {
      cardValue.append('-');
    }

    if (cardValue.length() == 9) {
      cardValue.append('-');
    }

    if (cardValue.length() == 14) {
      cardValue.append('-');
    }
    return cardValue;
  }

  @Override
  public void onSuccess(final SoapObject result, final ServiceType serviceType) {
    switch (serviceType) {
      case AGREGAR_TARJETA:
        final String success = Helper.safeGetPropertyAsString(result, "Success");
        // A true Success triggers login instead of a message. A failed add shows the server's own
        // UserResponse text.
        if (success.equalsIgnoreCase("true")) {
          login();
        } else {
          Helper.makeTextSnackbar(this.getView(),
              Helper.safeGetPropertyAsString(result, "UserResponse"), Snackbar.LENGTH_SHORT).show();
        }
        break;
      // parseLogin resets the Statement itself, keeping the password the reply does not carry.
      // The reply is read with getPropertyAsString directly, not the safe helper.
      case LOGIN: {
        final String loginSuccess = result.getPropertyAsString("Success");
        // This comparison is case-sensitive, so only exactly "true" leads to parsing, and any
        // other value leaves the Statement as it was.
        if (loginSuccess.equals("true")) {
          Helper.printLog(this, result);
          Helper.parseLogin((SoapObject) result.getProperty("UserBrirolio"));
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onFailure(final Long id, final ServiceType serviceType) {
    // Covers both the add call and the follow-up login with the same connection message.
    Helper.makeTextSnackbar(this.getView(), "Error de conexión", Snackbar.LENGTH_SHORT).show();
  }
}
