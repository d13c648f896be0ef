/*
 * Single-method callback whose implementer receives the Fragment a caller asks to change to.
 */
package com.brirolio.brirolioMovil.Objects;

import androidx.fragment.app.Fragment;

public interface FragmentComm {
    void requestFragmentChange(Fragment fragment);
}
