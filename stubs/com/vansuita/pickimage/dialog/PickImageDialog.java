// Stand-in for the PickImage library (PickImageDialog), written for this project (called members
// only). It asks the system for a picture (camera or gallery app) and hands on the bitmap.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the title, a camera and a gallery button and a cancel button. Camera starts
 * ACTION_IMAGE_CAPTURE (the picture comes back as the "data" Bitmap extra); gallery starts
 * ACTION_GET_CONTENT for image/* (the picture comes back as a content Uri). A picture that
 * arrives goes to the IPickResult and the dialog closes; a cancelled pick leaves it open.
 */
public class PickImageDialog extends DialogFragment {

    private static final String TAG = "PickImageDialog";
    private static final String ARG_SETUP = "setup";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private IPickResult onPickResult;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SETUP, setup);
        dialog.setArguments(args);
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult listener) {
        onPickResult = listener;
        return this;
    }

    public PickImageDialog show(FragmentManager manager) {
        show(manager, TAG);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getContext();
        PickSetup setup = getArguments() != null ? (PickSetup) getArguments().getSerializable(ARG_SETUP) : null;
        if (setup == null) {
            setup = new PickSetup();
        }
        int pad = dp(ctx, 16);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(ctx);
        title.setText(setup.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(0, 0, 0, pad);
        root.addView(title);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(setup.getButtonOrientation());
        boolean horizontal = setup.getButtonOrientation() == LinearLayout.HORIZONTAL;
        Button camera = button(ctx, setup.getCameraButtonText(), setup.getCameraIcon());
        Button gallery = button(ctx, setup.getGalleryButtonText(), setup.getGalleryIcon());
        buttons.addView(camera, horizontal
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttons.addView(gallery, horizontal
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(buttons);

        Button cancel = button(ctx, setup.getCancelText(), 0);
        root.addView(cancel);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            Bundle extras = data.getExtras();
            Object picture = extras != null ? extras.get("data") : null;
            if (picture instanceof Bitmap) {
                bitmap = (Bitmap) picture;
            }
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            bitmap = decode(data.getData());
        }
        // When no bitmap arrives, the listener is not called and the failure is dropped. The
        // PickImage library instead reports pick errors to the IPickResult through
        // PickResult.getError(), which this stub's PickResult does not have.
        if (bitmap == null) {
            return;
        }
        if (onPickResult != null) {
            onPickResult.onPickResult(new PickResult(bitmap));
        }
        dismissAllowingStateLoss();
    }

    private void launch(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            // no camera/gallery app (or no camera permission): the dialog stays open
            Log.w(TAG, "cannot pick: " + e);
        }
    }

    private Bitmap decode(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }

    private static Button button(Context ctx, String text, int iconId) {
        Button button = new Button(ctx);
        button.setText(text);
        if (iconId != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        }
        return button;
    }

    private static int dp(Context ctx, int value) {
        return Math.round(value * ctx.getResources().getDisplayMetrics().density);
    }
}
