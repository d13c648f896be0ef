/*
 * Callback that receives a Location when tracking finishes, or an int code when it fails.
 */
package com.brirolio.brirolioMovil.Objects;

import android.location.Location;

public interface LocationInterface {
    void finishedTracking(Location location);
    void trackingFailed(int code);
}
