/*
 * EditText that applies the "light" typeface from the TypefaceProvider singleton; each of the
 * three constructors calls init after the superclass constructor, so the font is set however the
 * view is created.
 */
package com.brirolio.brirolioMovil.Objects;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class OSEditText extends EditText {
    public OSEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OSEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The layout editor preview reports edit mode, and there the typeface lookup is skipped
        // and the default font kept.
        if (isInEditMode()) {
            return;
        }

        Typeface tf = TypefaceProvider.getInstance().getTypeface("light", getContext());
        setTypeface(tf);
    }
}
