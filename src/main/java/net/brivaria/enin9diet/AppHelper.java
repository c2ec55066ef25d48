/*
 * Static helpers shared by the screens: language check, empty checks, date comparison, rounding,
 * currency text, opening a web page, expand/collapse animations and small conversions.
 */
package net.brivaria.enin9diet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class AppHelper {

    private static final long ANIM_DURATION = 300;

    private AppHelper() {
    }

    /**
     * True when the UI locale's language is Arabic.
     */
    public static boolean isAr(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "ar".equalsIgnoreCase(locale.getLanguage());
    }

    /**
     * True for null, blank text and the literal "null" (what getString gives for a JSON null).
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("null");
    }

    /**
     * True when the field holds no text apart from spaces.
     */
    public static boolean isEmpty(EditText et) {
        return et.getText() == null || et.getText().toString().trim().length() == 0;
    }

    /**
     * True when date a is on or before date b. Both are y-M-d, padded or not. False on null or
     * unparsable input.
     */
    public static boolean CheckDates(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date da = sdf.parse(a.trim());
            Date db = sdf.parse(b.trim());
            return !da.after(db);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Mirrors the view (an arrow icon or its frame) for right-to-left Arabic.
     */
    public static void flipIcon(Context context, View v) {
        if (v != null && isAr(context)) {
            v.setRotationY(180f);
        }
    }

    /**
     * Rounds half-up to the given number of decimals, e.g. round(12.345f, 2) gives 12.35.
     */
    public static float round(float value, int places) {
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * The stars a rating text stands for, e.g. "3.5" gives 3.5; empty, null or non-numeric text
     * gives 0, no stars.
     */
    public static float ratingOf(String rating) {
        try {
            return Float.parseFloat(rating);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Shows the amount followed by the currency, e.g. "12.5 KD".
     */
    public static void setTextWithCurrency(Context context, TextView tv, String amount) {
        String currency = isAr(context) ? "د.ك" : "KD";
        tv.setText(amount + " " + currency);
    }

    /**
     * Today plus 3 days as yyyy-MM-dd.
     */
    public static String getDefaultStartingDate() {
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        c.add(Calendar.DATE, 3);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * Opens the url in whatever handles it (a browser); does nothing when nothing does.
     */
    public static void openWebPage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Shows the view, growing its height from 0 to its measured height.
     */
    public static void expand(final View v) {
        final ViewGroup.LayoutParams lp = v.getLayoutParams();
        v.setVisibility(View.VISIBLE);
        if (lp == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ViewParent parent = v.getParent();
        if (parent instanceof View && ((View) parent).getWidth() > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(((View) parent).getWidth(), View.MeasureSpec.EXACTLY);
        }
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        final int originalHeight = lp.height;

        lp.height = 1;
        v.requestLayout();
        animateHeight(v, 1, Math.max(targetHeight, 1), new Runnable() {
            @Override
            public void run() {
                // Back to the layout's own height, so later content changes still fit.
                lp.height = originalHeight;
                v.requestLayout();
            }
        });
    }

    /**
     * Shrinks the view's height to 0, then hides it (GONE).
     */
    public static void collapse(final View v) {
        if (v == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null || v.getHeight() == 0) {
            v.setVisibility(View.GONE);
            return;
        }
        final int originalHeight = lp.height;
        animateHeight(v, v.getHeight(), 0, new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.GONE);
                lp.height = originalHeight;
                v.requestLayout();
            }
        });
    }

    /**
     * Animates the view's layout height from one value to another, then runs end.
     */
    private static void animateHeight(final View v, int from, int to, final Runnable end) {
        final ViewGroup.LayoutParams lp = v.getLayoutParams();
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        anim.setDuration(ANIM_DURATION);
        anim.start();
    }

    /**
     * Each element as a String; null (names() of an empty object) gives an empty list.
     */
    public static ArrayList<String> convertJsonArrayToArrayList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * A copy without the null (and empty) slots.
     */
    public static String[] removeNullValues(String[] values) {
        ArrayList<String> list = new ArrayList<String>();
        if (values != null) {
            for (String s : values) {
                if (!isEmptyString(s)) {
                    list.add(s);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * The bitmap as PNG bytes, for a multipart upload.
     */
    public static byte[] getFileDataFromBitmap(Context context, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Underlines the whole text of the view.
     */
    public static void underlineText(TextView tv) {
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
