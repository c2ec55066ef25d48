/*
 * Runs a camera code scanner inside a fragment and turns each decoded code into a server lookup.
 * When the lookup succeeds, the scanner is replaced by a RateFood screen filled with the returned
 * item's nutritional data. onCreateView builds the scanner and reads the saved token. onResume
 * starts the camera preview once camera permission is held, and onPause releases the camera, so
 * the preview runs only while the fragment is in the foreground. The decode callback moves to the
 * UI thread and calls call_api_getItemByQurCode, whose Volley listener parses the reply and
 * commits the fragment transaction through the manager captured in onCreateView.
 */
package net.brivaria.enin9diet;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScanner extends Fragment {
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * onCreateView overwrites this with the stored value, which is null when no token has been
     * saved, because the lookup there uses null as its default.
     */
    String api_token = "";
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    View v;
    ProgressDialog pd;

    /**
     * Preferences key for the token; RateFood reads the same key from the same preferences file,
     * so both screens send the same token.
     */
    private static final String API_TOKEN = "API_TOKEN";
    String context;
    FragmentManager fragmentManager;
    /**
     * RateFood concatenates this prefix with the item's photo name to build the image address it
     * loads.
     */
    String prefix_photo_item = "https://foodapp.example/media/items/";
    String json_url, content, title, language; //frag variables
    TextView toolbarTextView, tv_content;

    /**
     * View-pager style hosts call this when a page becomes visible while it is already resumed.
     * Re-running onResume in that case repeats the permission check and restarts the preview for a
     * page that was resumed before it was shown.
     */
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
        // Runtime permission applies only from API 23. Below that this whole branch is skipped, so
        // onResume starts no preview and only a tap on the scanner view does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                mCodeScanner.startPreview();
            } else if (!permission_asked) {
                // The request goes through the activity, so the user's answer is delivered to the
                // activity's permission callback rather than to this fragment. It is asked once per
                // view, as a denial resumes the screen again.
                requestPermission();
            }
        }
        if (this.getUserVisibleHint()) {

        }
    }

    @Override
    public void onPause() {
        // Releasing the camera before super.onPause lets other screens use it; the next onResume
        // reacquires it through startPreview.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created in onCreateView, which the fragment lifecycle runs before onResume, so onResume and
     * onPause always find it set.
     */
    private CodeScanner mCodeScanner;
    /**
     * Request code that identifies this camera permission request in the permission callback.
     */
    private static final int REQUEST_CAMERA = 1;
    boolean permission_asked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.qrscanner_screen, container, false);
        ctx = getActivity();
        // Same private preferences file as RateFood.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();

        // This is the manager that holds this fragment, so the later replace swaps the scanner out
        // of its own container.
        fragmentManager = getFragmentManager();


        final CodeScannerView scannerView = v.findViewById(R.id.scanner_view);

        // The scanner is bound to the view from this layout, so it must be rebuilt whenever the
        // view is recreated.
        mCodeScanner = new CodeScanner(getActivity(), scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The lookup shows a ProgressDialog and its response commits a fragment
                // transaction; both must run on the main thread, hence the hop to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The raw decoded text is passed on unchanged and becomes the item
                            // code in the request path.
                            call_api_getItemByQurCode(result.getText());
                        } catch (JSONException e) {
                            // Only the body-building put in the lookup method declares this
                            // exception; if it is thrown, it is printed and that scan sends no
                            // request.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // A tap restarts the preview, which is the one way to resume scanning from the screen
        // without leaving the fragment.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });
        // Asking at creation makes the permission dialog appear as soon as the screen is built;
        // onResume asks only if that has not been done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
        initViews();
        // The toolbar title belongs to the host activity's layout, so it is found through the
        // activity; the cast requires the host to be an AppCompatActivity.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.nutritional_values));


        return v;
    }

    private boolean checkPermission() {
        // True only when the camera permission is currently granted.
        return (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        permission_asked = true;
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    private void initViews() {
    }

    /**
     * Shows a cancelable spinner, builds a GET request for the scanned code with the token in the
     * query, and queues it. The reply is handled asynchronously in the listener below, which
     * either opens RateFood or shows a toast.
     */
    private void call_api_getItemByQurCode(String item_code) throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        String url;
        // The decoded text becomes the final path segment. A GET carries no body, so the token goes
        // in the query, as in the app's other GET calls.
        url = "https://foodapp.example/api/v1/user/getItemByQurCode/" + item_code + "?api_token=" + api_token;
        final String requestBody;
        JSONObject jsonObject1 = new JSONObject();
        // The token is also serialized into requestBody, which the getBody override returns as
        // UTF-8 bytes; Volley sends no body with a GET.
        jsonObject1.put("api_token", api_token);
        requestBody = jsonObject1.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is dismissed first, so it does not remain over the RateFood
                        // screen or the toast. A reply after the user left the screen is dropped.
                        pd.hide();
                        if (!isAdded()) return;
                        Log.d("DEBUGAPI", "getItemByQurCode API >>> " + response);
                        JSONObject jsonObject = null;
                        JSONObject jsonObject1 = null;

                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // response was not valid JSON
                        if (jsonObject == null) {
                            return;
                        }
                        try {

                            // getInt throws if "status" is missing or not numeric; the outer catch
                            // then prints the error and the user sees nothing.
                            if (jsonObject.getInt("status") == 200) {

                                try {
                                    // Every key read below except rate_count is required. One
                                    // missing key makes getString throw, and the inner catch then
                                    // skips navigation without a message. Numeric values such as
                                    // calories arrive in their string form.
                                    jsonObject1 = jsonObject.getJSONObject("data");

                                    String id = jsonObject1.getString("id");
                                    String titleAr = jsonObject1.getString("titleAr");
                                    String titleEn = jsonObject1.getString("titleEn");
                                    String protien = jsonObject1.getString("protien");
                                    String fat = jsonObject1.getString("fat");
                                    String carb = jsonObject1.getString("carb");
                                    String calories = jsonObject1.getString("calories");
                                    String photo = jsonObject1.getString("photo");
                                    String detailsAr = jsonObject1.getString("detailsAr");
                                    String detailsEn = jsonObject1.getString("detailsEn");
                                    String category_id = jsonObject1.getString("category_id");
                                    String active = jsonObject1.getString("active");
                                    String rating = jsonObject1.getString("rating");
                                    String rate_count = "";
                                    if (jsonObject1.has("rate_count")) {
                                        rate_count = jsonObject1.getString("rate_count");
                                    }

                                    FragmentTransaction ft;
                                    ft = fragmentManager.beginTransaction();
                                    // The bundle keys below must match the names RateFood reads in
                                    // onCreateView.
                                    RateFood rateFood_frag = new RateFood();
                                    Bundle bundleParams = new Bundle();

                                    bundleParams.putString("id", id);
                                    bundleParams.putString("titleAr", titleAr);
                                    bundleParams.putString("titleEn", titleEn);
                                    bundleParams.putString("protien", protien);
                                    bundleParams.putString("fat", fat);
                                    bundleParams.putString("carb", carb);
                                    bundleParams.putString("calories", calories);
                                    bundleParams.putString("prefix_photo_item", prefix_photo_item);
                                    bundleParams.putString("photo", photo);
                                    bundleParams.putString("detailsAr", detailsAr);
                                    bundleParams.putString("detailsEn", detailsEn);
                                    bundleParams.putString("category_id", category_id);
                                    bundleParams.putString("active", active);
                                    bundleParams.putString("rating", rating);
                                    // "QRScanner" makes RateFood title itself with the
                                    // nutritional-values string. No "item_count" or "rb_id" is
                                    // put, so RateFood sees 0 for item_count and leaves its rb_id
                                    // flag at 0.
                                    bundleParams.putString("context", "QRScanner");
                                    rateFood_frag.setArguments(bundleParams);
                                    // The four animations are enter, exit, pop-enter and pop-exit,
                                    // so going back slides the scanner in the same way.
                                    ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right);
                                    // replace removes the scanner, whose onPause then releases the
                                    // camera. addToBackStack lets back, or RateFood's popBackStack
                                    // after a successful rating, bring the scanner back. The reply
                                    // may come after the app went to the background.
                                    ft.replace(R.id.content_container, rateFood_frag).addToBackStack(null).commitAllowingStateLoss();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                // Any status other than 200, for example 404, shows the "no
                                // records found" toast.
                                Toast.makeText(getActivity(), ctx.getResources().getString(R.string.no_records_found),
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
                // Declares the body as JSON; a GET is sent without it.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // requestBody is final and assigned before the request is built, so the null
                    // branch is not reached here.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setShouldCache(false);
        // Uses the app-wide queue that RateFood also uses; caching is turned off above, so
        // scanning the same code again always reaches the server.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    private void openSetRatingScreen(RatingDataModel item, int position) {
        FragmentTransaction ft;
        ft = fragmentManager.beginTransaction();
        RateFood rateFood_frag = new RateFood();
        Bundle bundleParams = new Bundle();

        bundleParams.putString("id", item.getId());
        bundleParams.putString("titleAr", item.getTitleAr());
        bundleParams.putString("titleEn", item.getTitleEn());
        bundleParams.putString("protien", item.getProtien());
        bundleParams.putString("fat", item.getFat());
        bundleParams.putString("carb", item.getCarb());
        bundleParams.putString("calories", item.getCalories());
        bundleParams.putString("prefix_photo_item", item.getPrefix_photo_item());
        bundleParams.putString("photo", item.getPhoto());
        bundleParams.putString("detailsAr", item.getDetailsAr());
        bundleParams.putString("detailsEn", item.getDetailsEn());
        bundleParams.putString("category_id", item.getCategory_id());
        bundleParams.putString("active", item.getActive());
        bundleParams.putString("rating", item.getRating());
        bundleParams.putInt("item_count", position);
        rateFood_frag.setArguments(bundleParams);
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        ft.add(R.id.content_container, rateFood_frag).addToBackStack(rateFood_frag.getClass().getName()).commit();
    }
}
