/*
 * Collects a card number and an alias and registers the card as a favourite through an
 * InsertaFavorito SOAP call. While the user types, a TextWatcher inserts a dash after each block
 * of four digits. deformatCardValue strips those dashes again before sending, so the service
 * receives the characters without dashes. The add button first checks that neither field is empty.
 * ServiceTask then answers through onSuccess, which reads the Exito flag, or through onFailure;
 * cancelling returns to the card list through the FragmentComm host set in onAttach.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import org.ksoap2.serialization.SoapObject;

/**
 * AgregarFavorito.
 */
public class AgregarFavoritoFragment extends Fragment implements ServiceInterface {

  private EditText tarjeta;
  private EditText alias;
  private Statement saldo;
  /**
   * Set in onAttach from the host activity, which must implement FragmentComm.
   */
  private FragmentComm fragmentComm;
  private TypefaceProvider typefaceProvider;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.saldo = Statement.getInstance();
    this.typefaceProvider = TypefaceProvider.getInstance();
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    this.fragmentComm = (FragmentComm) activity;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View layout = inflater
        .inflate(R.layout.agregar_favorito_layout, container, false);

    ((TextView) layout.findViewById(R.id.agregar_favorito_titulo)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    ((TextView) layout.findViewById(R.id.agregar_favorito_boton_label)).setTypeface(typefaceProvider.getTypeface("light", getActivity()));

    ((Button) layout.findViewById(R.id.agregar_favorito_boton))
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {


            // The empty checks run in order, so with both fields empty only the card-number
            // message appears. Input made only of spaces does not equal "" and passes.
            if (tarjeta.getText().toString().equals("")) {
              Helper.makeTextSnackbar(AgregarFavoritoFragment.this.getView(),
                  "Numero de la Tarjeta esta vacio ", Snackbar.LENGTH_SHORT).show();
            } else if (alias.getText().toString().equals("")) {
              Helper.makeTextSnackbar(AgregarFavoritoFragment.this.getView(),
                  "Alias de la Tarjeta  vacio ", Snackbar.LENGTH_SHORT).show();
            }else {
                pressedAgregar();
            }
          }
        });

    ((ImageButton) layout.findViewById(R.id.agregar_favorito_button_cancel))
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            pressedCancelar();
          }
        });

    // The fields are bound after the click listener is created but before the view is returned, so
    // they are set before any click can read them.
    this.alias  = (EditText) layout.findViewById(R.id.agregar_favorito_alias_edit);
    alias .setTypeface(typefaceProvider.getTypeface("light", getActivity()));

    this.tarjeta = (EditText) layout.findViewById(R.id.agregar_favorito_tarjeta_edit);
    tarjeta.setTypeface(typefaceProvider.getTypeface("light", getActivity()));
    tarjeta.addTextChangedListener(new TextWatcher() {
      // Records whether the last edit added nothing, as seen in onTextChanged, so afterTextChanged
      // can tell typing from deleting.
      private boolean backspace;

      @Override
      public void onTextChanged(final CharSequence s, final int start, final
      int before,
          final int count) {
        // No characters added means the user is deleting
        if (count == 0) {
          backspace = true;
        } else {
          backspace = false;
        }
      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start, final
      int count, final int after) {

      }

      @Override
      public void afterTextChanged(final Editable s) {
        // Lengths 4, 9 and 14 mark the ends of the first three four-digit blocks once earlier
        // dashes are counted: typing 1234 gives 1234-, and typing 5678 after that reaches length 9
        // and gives 1234-5678-. Skipping while deleting lets a dash be removed; erasing it from
        // 1234- leaves length 4, which would otherwise get the dash straight back.
        if ((s.length() == 4 || s.length() == 9 || s.length() == 14) && !backspace) {
          final String formattedCard = formatCardValue(s).toString();
          // setText resets the cursor, so the selection is moved to the end and the next digit
          // follows the dash.
          tarjeta.setText(formattedCard);
          tarjeta.setSelection(tarjeta.getText().length());
        }
      }
    });
    return layout;
  }

  public void pressedAgregar() {
    final ServiceTask serviceTask = new ServiceTask("wsMobile/InsertaFavorito",
                                                    "InsertaFavorito",
                                                    "wsMobile",
                                                    ServiceType.INSERTA_FAVORITO,
                                                    this,
                                                    super.getActivity(),
                                                    true);
    // The card goes out with its dashes removed, so 1234-5678-9012-3456 is sent as
    // 1234567890123456.
    serviceTask.execute(
            new Argument("idUser", this.saldo.Id),
            new Argument("tarjeta", deformatCardValue(this.tarjeta.getText().toString())),
            new Argument("alias", this.alias.getText().toString()));
  }

  public void pressedCancelar() {
    final ListaTarjetasFragment fragment = new ListaTarjetasFragment();
    fragmentComm.requestFragmentChange(fragment);
  }

  private String deformatCardValue(final String cardValue) {
    return cardValue.replaceAll("-", "");
  }

  // Appends a dash after each group of four digits
  private Editable formatCardValue(final Editable cardValue) {
    // Mutates the Editable it is given and returns that same object. At most one check matches per
    // call, because each appended dash moves the length past the next checked value: 4 becomes 5
    // and 9 becomes 10.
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
      case INSERTA_FAVORITO: {
        final String resultado = Helper.safeGetPropertyAsString(result, "Exito");
        // Only an Exito value of "true", in any letter case, counts as added. The screen stays
        // open either way, so the user can add another card or cancel.
        if (resultado.equalsIgnoreCase("true")) {
          Helper.makeTextSnackbar(this.getView(), "Tarjeta favorita agregada exitosamente",
              Snackbar.LENGTH_SHORT).show();
        } else {
          Helper.makeTextSnackbar(this.getView(),
              "Error al agregar tarjeta. Verifique que el número sea correcto",
              Snackbar.LENGTH_SHORT).show();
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
}
