// Stand-in for the PickImage library (PickSetup), written for this project (called members only,
// plus the getters its dialog reads).
package com.vansuita.pickimage.bundle;

import android.widget.LinearLayout;

import java.io.Serializable;

/**
 * What the pick dialog shows: title, button texts, button icons (drawable ids, 0 for none) and
 * the orientation of the camera/gallery buttons.
 */
public class PickSetup implements Serializable {

    private String title = "Choose";
    private String cancelText = "Cancel";
    private String cameraButtonText = "Camera";
    private String galleryButtonText = "Gallery";
    private int cameraIcon;
    private int galleryIcon;
    private int buttonOrientation = LinearLayout.VERTICAL;

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickSetup setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public PickSetup setCameraButtonText(String text) {
        cameraButtonText = text;
        return this;
    }

    public PickSetup setGalleryButtonText(String text) {
        galleryButtonText = text;
        return this;
    }

    public PickSetup setCameraIcon(int drawableId) {
        cameraIcon = drawableId;
        return this;
    }

    public PickSetup setGalleryIcon(int drawableId) {
        galleryIcon = drawableId;
        return this;
    }

    /** LinearLayout.HORIZONTAL or LinearLayout.VERTICAL. */
    public PickSetup setButtonOrientation(int orientation) {
        buttonOrientation = orientation;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getCameraButtonText() {
        return cameraButtonText;
    }

    public String getGalleryButtonText() {
        return galleryButtonText;
    }

    public int getCameraIcon() {
        return cameraIcon;
    }

    public int getGalleryIcon() {
        return galleryIcon;
    }

    public int getButtonOrientation() {
        return buttonOrientation;
    }
}
