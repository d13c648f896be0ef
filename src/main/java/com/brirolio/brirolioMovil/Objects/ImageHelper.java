package com.brirolio.brirolioMovil.Objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {

    /**
     * Decodes the image file at path and scales it to width x height; null if it can't be read.
     */
    public static Bitmap getResizedBitmap(int width, int height, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // Scales to exactly width x height, ignoring the aspect ratio. Passing true asks for
        // filtered scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
