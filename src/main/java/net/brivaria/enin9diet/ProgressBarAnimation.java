/*
 * Moves a progress bar's value from one number to another over the animation's duration.
 */
package net.brivaria.enin9diet;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Drives a ProgressBar by linear interpolation. The caller sets the duration and starts the
 * animation on a view.
 */
public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // With from 20, to 80 and interpolatedTime 0.5, value is 20 + 60 × 0.5 = 50; the int cast
        // truncates, so 49.9 shows as 49, and from > to counts down.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }
}
