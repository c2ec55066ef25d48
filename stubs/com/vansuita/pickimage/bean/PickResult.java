// Stand-in for the PickImage library (PickResult), written for this project (called members only).
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

/**
 * A picked picture. The stand-in only hands on successful picks, so the bitmap is never null.
 */
public class PickResult {

    private final Bitmap bitmap;

    public PickResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
