/*
 * Picasso transformation that scales an image so its longer side equals the given maximum
 * (width for landscape, height otherwise), keeping the aspect ratio. Same as the inner copies in
 * DayMeals and PrevDayMeals; RateFood and RatingAdapter use this one.
 */
package net.brivaria.enin9diet;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BitmapTransform implements Transformation {
    int maxWidth, maxHeight;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth, targetHeight;
        double aspectRatio;

        if (source.getWidth() > source.getHeight()) {
            targetWidth = maxWidth;
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxHeight;
            aspectRatio = (double) source.getWidth() / (double) source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        // createScaledBitmap returns the same bitmap when the size is unchanged
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return maxWidth + "x" + maxHeight;
    }
}
