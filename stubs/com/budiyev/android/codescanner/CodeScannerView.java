// Stand-in for the code-scanner library (CodeScannerView), written for this project (called members
// only, plus the showPicture hook that stands in for the camera).
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The scanner's preview area. With no camera, showPicture puts a picture in front of it.
 */
public class CodeScannerView extends FrameLayout {

    private final ImageView pictureView;
    private CodeScanner scanner;

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setScanner(CodeScanner codeScanner) {
        scanner = codeScanner;
    }

    /**
     * Test hook standing in for the camera: shows the picture and, while the preview runs, decodes
     * it and calls the DecodeCallback on this thread. Returns true when a code was found and handed
     * on; no code, no running preview or no scanner gives false and no call.
     */
    public boolean showPicture(Bitmap picture) {
        pictureView.setImageBitmap(picture);
        return scanner != null && scanner.decode(picture);
    }
}
