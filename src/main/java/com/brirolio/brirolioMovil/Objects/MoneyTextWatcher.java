package com.brirolio.brirolioMovil.Objects;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Treats typed digits as cents and reformats them as US currency. For example, "1234" becomes
 * "$12.34".
 */
public class MoneyTextWatcher implements TextWatcher {

    private int power;
    private int quantity;
    private String lastValue;
    private boolean changed;
    private final WeakReference<EditText> editTextWeakReference;

    public MoneyTextWatcher(EditText editText) {
        power = -2;
        quantity = 0;
        lastValue = "";
        changed = true;

        editTextWeakReference = new WeakReference<EditText>(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            EditText editText = editTextWeakReference.get();
            // The field is held weakly, so a collected view just stops formatting.
            if (editText == null) return;

            String stringValue = s.toString();
            if (stringValue.equals("")) return;

            // Elimina el listener de EditText para remover el evento onTextChanged
            // llamado por editText.setText()
            editText.removeTextChangedListener(this);

            // Remueve el simbolo $,. del editText
            String cleanString = stringValue.replaceAll("[$,.]", "");

            // Divide entre 100
            BigDecimal parsed = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
            String formatted = NumberFormat.getCurrencyInstance(Locale.US).format(parsed);

            // Pone el valor formateado en el EditText y
            // establece la posición del cursor en la posición derecha deseada
            editText.setText(formatted);
            // Keeps the cursor at the end after the text is replaced.
            editText.setSelection(formatted.length());

            // Establece un nuevo listener
            editText.addTextChangedListener(this);
        } catch (Exception e){
            // Non-numeric input throws in BigDecimal and is ignored; the listener removed above is
            // added back so the field keeps formatting.
            EditText editText = editTextWeakReference.get();
            if (editText != null) editText.addTextChangedListener(this);
            Log.d("","");
        }
    }
}
