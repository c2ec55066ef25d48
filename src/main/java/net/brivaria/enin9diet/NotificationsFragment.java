/*
 * Shows the user's notifications in a RecyclerView, loaded from one API request. onCreateView
 * reads the stored device id, user id and API token from the app's SharedPreferences and clears
 * arrayList. It then wires a NotificationAdapter over that same list and calls
 * fetchNotificationsList. That method shows a progress dialog and queues a Volley GET carrying the
 * token. The response listener parses data.notifications into NotificationRecord objects, appends
 * them and notifies the adapter; the error listener dismisses the dialog and shows a failure
 * toast.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {
    private static final String TAG = "DEBUGAPI";
    TextView toolbarTextView;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String API_TOKEN = "API_TOKEN";
    SharedPreferences sharedPrefs;
    View v;
    String language;
    String user_id;
    String json_url;
    private RecyclerView recyclerView;
    Context ctx;
    ProgressDialog pd;

    private RecyclerView.LayoutManager layoutManager;
    private FragmentTransaction fragmentTransaction;
    ArrayList<NotificationRecord> arrayList = new ArrayList<>();
    private NotificationAdapter adapter;
    private String offset = "0";

    private EndlessRecyclerViewScrollListener scrollListener;

    String context;

    String device_id = "";
    String title, content, notification_id;
    TextView tv_content;
    String cat_id = "";
    String cat_img = "";
    String api_token = "";

    /**
     * A visibility change alone does not trigger onResume, so when the fragment becomes visible
     * while already resumed, the call is forwarded by hand.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.notifications_screen, container, false);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ctx=getActivity();
        // The toolbar belongs to the hosting activity, which must be an AppCompatActivity for this
        // cast to succeed.
        toolbarTextView = (TextView) activity.findViewById(R.id.toolbar_title);
        toolbarTextView.setText(R.string.notifications);

        // Each value is null when it was never stored; a null api_token is appended to the URL as
        // the text null.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        user_id = sharedPrefs.getString(USER_ID, null);
        api_token = sharedPrefs.getString(API_TOKEN, null);

        // The fragment and its arrayList can outlive the view, so the list is emptied before
        // refetching; otherwise a recreated view would show each notification twice.
        arrayList.clear();


        // Lets any adapter left from a previous view drop its rows before it is replaced below.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (scrollListener != null) {

            scrollListener.resetState();
        }

        recyclerView= (RecyclerView) v.findViewById(R.id.rv_notifications);
        // The adapter holds this same arrayList, so records appended in onResponse appear after
        // notifyDataSetChanged.
        adapter = new NotificationAdapter(ctx, arrayList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                Log.d(TAG, String.valueOf(totalItemsCount + 1));
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);


        try {
            fetchNotificationsList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }


    private void fetchNotificationsList() throws JSONException {
        // Cancelable, so the user can dismiss it with back; both Volley listeners also dismiss it.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        // The token travels in the query string and again in the JSON body built below.
        String url = "https://api.service.example/api/v1/user/listNotifications?api_token=" + api_token;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        final String requestBody = jsonBody.toString();

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Notifications Listing API >>> " + response);

                // Dismissed before any parsing, so the spinner clears on every outcome, including
                // a response that is not JSON.
                pd.dismiss();

                JSONObject obj = null, jsonObject = null;
                JSONArray obj_array = null;
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // obj is still null here when the response text could not be parsed as JSON.
                if (obj == null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // A missing or non-numeric status throws into the outer catch, which only
                    // prints the trace, so nothing is shown or added.
                    if (obj.getInt("status")==200) {
                        try {
                            if (obj != null) {
                                jsonObject = obj.getJSONObject("data");
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If data or notifications is absent, the exception is printed and the
                        // null checks leave the list unchanged; the loop condition stops before
                        // its first pass when obj_array is null.
                        if (jsonObject != null) {
                            try {
                                obj_array = jsonObject.getJSONArray("notifications");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            for (int i = 0; obj_array != null && i < obj_array.length(); i++) {
                                // Each entry is parsed on its own, so a missing key among the six
                                // skips only that entry and the loop continues. The adapter is
                                // notified after every added record.
                                try {
                                    JSONObject obj_break = obj_array.getJSONObject(i);

                                    String id = obj_break.getString("id");
                                    String titleAr = obj_break.getString("titleAr");
                                    String titleEn = obj_break.getString("titleEn");
                                    String contentEn = obj_break.getString("contentEn");
                                    String contentAr = obj_break.getString("contentAr");
                                    String created_at = obj_break.getString("created_at");

                                    NotificationRecord record = new NotificationRecord(id, titleAr, titleEn, contentEn, contentAr, created_at);
                                    arrayList.add(record);
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    } else {
                        // A non-200 status shows the server's message, and only while the fragment
                        // is attached. A missing message key throws into the outer catch, and then
                        // no toast is shown.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                }
                // No network response on timeouts or connection failures
                if (error.networkResponse != null) {
                    String statusCode = String.valueOf(error.networkResponse.statusCode);
                    // The error body is decoded as UTF-8 and parsed as JSON; a body that is not
                    // JSON only prints a stack trace.
                    if (error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            JSONObject obj = new JSONObject(body);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {

                    // Encodes the JSON body as UTF-8 bytes. On an encoding failure, Volley logs it
                    // and null is returned in place of a body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Turns off Volley's response cache, so each opening of the screen asks the server for a
        // fresh list.
        stringRequest.setShouldCache(false);
        // Queues the request on the queue from MySingleton.getInstance. The listeners run later,
        // after onCreateView has already returned the view.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

}
