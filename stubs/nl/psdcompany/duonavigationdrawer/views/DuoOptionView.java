// Stand-in for DuoNavigationDrawer's DuoOptionView, written for this project (called members only):
// one menu row.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An optional icon and a title. When selected the title turns bold and the selector icon (if
 * any) shows at the row's end.
 */
public class DuoOptionView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final ImageView selectorView;

    public DuoOptionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setPadding(pad, 0, pad, 0);
        selectorView = new ImageView(context);
        addView(iconView);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(selectorView);
        bind(null, null, null);
    }

    /** Null drawables hide their image. */
    public void bind(String title, Drawable icon, Drawable selectorIcon) {
        titleView.setText(title);
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        selectorView.setImageDrawable(selectorIcon);
        updateSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateSelected();
    }

    private void updateSelected() {
        // a View constructor may call setSelected before the children exist
        if (titleView == null) {
            return;
        }
        titleView.setTypeface(null, isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        selectorView.setVisibility(isSelected() && selectorView.getDrawable() != null ? View.VISIBLE : View.GONE);
    }
}
