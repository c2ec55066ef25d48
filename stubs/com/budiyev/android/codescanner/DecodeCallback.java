// Stand-in for the code-scanner library (DecodeCallback), written for this project (called members
// only).
package com.budiyev.android.codescanner;

import android.support.annotation.NonNull;

import com.google.zxing.Result;

/**
 * Receives a decoded code. The stand-in calls it on the thread that showed the picture.
 */
public interface DecodeCallback {

    void onDecoded(@NonNull Result result);
}
