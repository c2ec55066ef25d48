// Stand-in for the code-scanner library (CodeScanner), written for this project (called members
// only). There is no camera: a run shows the view a picture (CodeScannerView.showPicture) and
// zxing core decodes it.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes pictures shown to its view while the preview runs. After a code is decoded the preview
 * stops, until startPreview is called again.
 */
public class CodeScanner {

    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        view.setScanner(this);
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    // Returns true when a code was found and handed to the callback.
    boolean decode(Bitmap picture) {
        if (!previewActive || picture == null) {
            return false;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(bitmap, hints);
        } catch (NotFoundException e) {
            return false;
        }
        previewActive = false;
        if (decodeCallback != null) {
            decodeCallback.onDecoded(result);
        }
        return true;
    }
}
