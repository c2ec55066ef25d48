/*
 * Shows one food item's nutrients, title, photo and current rating from its arguments, lets the
 * user pick a whole rating from 1 to 5, and posts it. onCreateView reads the stored token and
 * every argument before initViews, because initViews renders those fields and wires the rating bar
 * and submit button. After a successful post it sends an Intent with the new rating to the target
 * fragment, if one is set, and then pops the back stack. Popping returns to whichever screen added
 * it, such as the QR scanner.
 */
package net.brivaria.enin9diet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RateFood extends Fragment {

    FragmentManager fragmentManager;
    ImageView iv_pic;
    RatingBar rb_rating;
    Button btn_submit;
    ScrollView sv_root;
    Context ctx;
    /**
     * Same preferences key and file as QRScanner, so the same token is sent with the rating.
     */
    private static final String API_TOKEN = "API_TOKEN";


    View v;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    String json_url, content, title, language; //frag variables
    TextView toolbarTextView, tv_content;

    //variables from bundle
    String context = "", id, titleAr, titleEn, protien, fat, carb, calories, prefix_photo_item, photo, detailsAr,
            detailsEn, category_id, active, rating, api_token = "", new_rating = "";
    /**
     * flag_rb_id records whether "rb_id" was in the arguments. getInt returns 0 for a missing key,
     * so 0 alone cannot tell an absent id from a real one.
     */
    int item_count, rb_id, flag_rb_id = 0; //variables from bundle
    ProgressDialog pd;
    /** Set when a rating's reply came while the app was in the background. */
    boolean pop_on_resume;
    TextView tv_calories_val, tv_carb_val, tv_fat_val, tv_meal_item_title, tv_protien_val, tv_rating_val;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() { // called when view is being displayed
        super.onResume();
        if (pop_on_resume) {
            pop_on_resume = false;
            getFragmentManager().popBackStack();
        }
        if (this.getUserVisibleHint()) {

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Everything below depends on this view: initViews looks up its children, so the inflate
        // must come first.
        v = inflater.inflate(R.layout.set_rating_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        // With no arguments, every item field stays unset and context stays "".
        if (getArguments() != null) {

            id = getArguments().getString("id");
            titleAr = getArguments().getString("titleAr");
            titleEn = getArguments().getString("titleEn");
            protien = getArguments().getString("protien");
            fat = getArguments().getString("fat");
            carb = getArguments().getString("carb");
            calories = getArguments().getString("calories");
            prefix_photo_item = getArguments().getString("prefix_photo_item");
            photo = getArguments().getString("photo");
            detailsAr = getArguments().getString("detailsAr");
            detailsEn = getArguments().getString("detailsEn");
            category_id = getArguments().getString("category_id");
            active = getArguments().getString("active");
            rating = getArguments().getString("rating");
            // Returns 0 when the key is absent, as it is when QRScanner opens this screen.
            item_count = getArguments().getInt("item_count");
            if (getArguments().containsKey("rb_id")) {
                rb_id = getArguments().getInt("rb_id");
                flag_rb_id = 1;
            }
            if (getArguments().containsKey("context")) {
                // The "" default keeps the title check below from calling equalsIgnoreCase on null
                // when the key is absent.
                context = getArguments().getString("context");
            }

        }
        // Must follow the argument reads, because initViews writes those values into the views.
        initViews();
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);

        title = ctx.getString(R.string.rate_food);
        // The comparison ignores case. QRScanner passes "QRScanner" and gets the
        // nutritional-values title; any other caller, or none, gets the rate-food title.
        if (!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("QRScanner")) {
            title = ctx.getString(R.string.nutritional_values);
        }
        toolbarTextView.setText(title);
        return v;
    }

    private void initViews() {
        btn_submit = (Button) v.findViewById(R.id.btn_submit);
        iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
        rb_rating = (RatingBar) v.findViewById(R.id.rb_rating);
        sv_root = (ScrollView) v.findViewById(R.id.sv_root);
        tv_calories_val = (TextView) v.findViewById(R.id.tv_calories_val);
        tv_carb_val = (TextView) v.findViewById(R.id.tv_carb_val);
        tv_fat_val = (TextView) v.findViewById(R.id.tv_fat_val);
        tv_meal_item_title = (TextView) v.findViewById(R.id.tv_meal_item_title);
        tv_protien_val = (TextView) v.findViewById(R.id.tv_protien_val);
        tv_rating_val = (TextView) v.findViewById(R.id.tv_rating_val);

        // A null or empty value leaves the layout's own text in that view.
        if (!AppHelper.isEmptyString(calories)) {
            tv_calories_val.setText(calories);
        }
        if (!AppHelper.isEmptyString(carb)) {
            tv_carb_val.setText(carb);
        }
        if (!AppHelper.isEmptyString(fat)) {
            tv_fat_val.setText(fat);
        }
        if (!AppHelper.isEmptyString(protien)) {
            tv_protien_val.setText(protien);
        }
        // The Arabic title is shown when AppHelper.isAr(ctx) is true, otherwise the English one.
        if (AppHelper.isAr(ctx)) {
            tv_meal_item_title.setText(titleAr);

        } else {
            tv_meal_item_title.setText(titleEn);

        }
        if (!AppHelper.isEmptyString(photo)) {
            // The address is the prefix followed directly by the photo name, for example prefix +
            // "x.jpg". The fragment makes no request when there is no photo name.
            final String url = prefix_photo_item + photo;
            Picasso.get().load(url).transform(new BitmapTransform(500, 200)).into(iv_pic);
        }
        // The stored rating is parsed as a float for the bar and also shown as text, for example
        // "3.5" becomes "3.5 / 5". A value that is not a number leaves the bar empty.
        rb_rating.setRating(AppHelper.ratingOf(rating));
        tv_rating_val.setText(rating + " / 5");
        new_rating = rating;
        // This listener is registered after the initial setRating, so new_rating keeps the shown
        // rating until the user moves the bar. Only whole values from 1 to 5 update new_rating and
        // the label; 0 or a fractional value leaves both as they were.
        rb_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating == 1) {
                    new_rating = "1";
                    tv_rating_val.setText("1 / 5");
                } else if (rating == 2) {
                    new_rating = "2";
                    tv_rating_val.setText("2 / 5");
                } else if (rating == 3) {
                    new_rating = "3";
                    tv_rating_val.setText("3 / 5");
                } else if (rating == 4) {
                    new_rating = "4";
                    tv_rating_val.setText("4 / 5");
                } else if (rating == 5) {
                    new_rating = "5";
                    tv_rating_val.setText("5 / 5");
                }
            }
        });
        // Submitting sends whatever the rating label currently shows, whether or not the user
        // changed it.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    call_api_rate_food();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds a JSON POST body with the token, item id and rating, shows a cancelable spinner and
     * queues the request. The listener reports the result and, on success, notifies the target
     * fragment and closes this screen.
     */
    private void call_api_rate_food() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        String url;
        url = "https://foodapp.example/api/v1/user/setRating";
        final String requestBody;
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("api_token", api_token);
        jsonObject1.put("item_id", id);
        // The rating is taken from the label, not from new_rating. "4 / 5" split on "/" gives "4 "
        // with a trailing space, and an untouched label such as "3.5 / 5" sends "3.5 ".
        jsonObject1.put("rating", tv_rating_val.getText().toString().split("/")[0]);
        requestBody = jsonObject1.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is dismissed before any toast or back-stack change. A reply
                        // after the user left the screen is dropped.
                        pd.dismiss();
                        if (!isAdded()) return;
                        Log.d("DEBUGAPI", "Rate Food API >>> " + response);
                        String message = "";
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // If "message" is missing, jsonObject is already set, so processing
                            // continues with message left as "".
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // response was not valid JSON
                        if (jsonObject == null) {
                            return;
                        }
                        try {
                            // Only status 200 counts as success; any other status shows the
                            // server's message.
                            if (jsonObject.getInt("status") == 200) {
                                // Arabic users get the local success string; everyone else gets
                                // the server's message text.
                                if (AppHelper.isAr(ctx)) {
                                    Toast.makeText(getActivity(), ctx.getResources().getString(R.string.rate_food_success),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), message,
                                            Toast.LENGTH_LONG).show();
                                }
                                /******************** To Update rating list **************************/
                                Intent intent = new Intent(ctx, Rating.class);
                                // The extras carry the updated flag, the list position, new_rating
                                // (the shown rating if the bar was never moved) and rb_id only when
                                // one was passed in.
                                intent.putExtra("RATING_UPDATED", 1);
                                intent.putExtra("item_count", item_count);
                                intent.putExtra("new_rating", new_rating);
                                if (flag_rb_id == 1) {
                                    intent.putExtra("rb_id", rb_id);
                                }
                                // opened from the QR scanner there is no target fragment
                                if (getTargetFragment() != null) {
                                    // The result is delivered by calling onActivityResult directly
                                    // with request code 100; the caller must have set this
                                    // fragment's target for it to arrive.
                                    getTargetFragment().onActivityResult(100, Activity.RESULT_OK, intent);
                                }
                                // Pops this screen. When it was opened from the scanner, this
                                // brings back QRScanner, whose onResume restarts the preview. A
                                // reply that comes while the app is in the background pops it
                                // when the screen resumes.
                                if (getFragmentManager().isStateSaved()) {
                                    pop_on_resume = true;
                                } else {
                                    getFragmentManager().popBackStack();
                                }
                            } else {
                                // Shows the server's message, which is an empty toast when the
                                // reply had no "message".
                                Toast.makeText(getActivity(), message,
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are logged and told to the user.
                        Log.e("VOLLEY", error.toString());
                        pd.dismiss();
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                // Declares the POST body as JSON for the server.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // requestBody is always set before the request exists, so the JSON bytes are
                    // always returned.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setShouldCache(false);
        // Uses the same app-wide queue as QRScanner; with caching off, each submit is sent to the
        // server.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

}
