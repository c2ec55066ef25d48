/*
 * Lists the user's weekly progress records and their overall average. onCreateView loads the
 * token, then initViews sets up the RecyclerView before firing a GET to the progress endpoint. The
 * response fills arrayList, which ChooseWeekAdapter reads by reference, and writes the mean of all
 * week averages into a label. Tapping a week opens a detail screen with request code 100. Its
 * result comes back through onActivityResult, which patches that one list entry and the total
 * label in place.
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

public class ChooseWeek extends Fragment {

    // Layout of this fragment
    View v;
    String context , title , json_url , content , language;

    // Constants
    private static final String API_TOKEN = "API_TOKEN";
    FragmentManager fragmentManager ;
    /**
     * Starts at 0 on each load. Each parsed record adds its average, so the value is a running sum
     * rather than a mean.
     */
    float total_average = 0 ;

    // Shared Preferences
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    // Progress
    ProgressDialog pd;

    // API Params
    String api_token = "";

    TextView toolbarTextView,tv_content,tv_total_progress_average;
    private RecyclerView recyclerView;
    private ChooseWeekAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * This list instance is handed to the adapter, so clearing it or adding to it here, followed
     * by notifyDataSetChanged, is what changes the rows on screen.
     */
    ArrayList<ChooseWeekDataModel> arrayList = new ArrayList<>();

    // app context
    Context ctx;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.choose_week, container, false);

        // App Context
        ctx = getActivity() ;

        // Shared preferences
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        // The token is null if none was stored. In that case it is concatenated into the query
        // string as the text "null".
        api_token = sharedPrefs.getString(API_TOKEN,null);
        editor = sharedPrefs.edit();

        // Fragment Manager
        fragmentManager = getFragmentManager();

        // Views
        initViews();

        toolbarTextView =  ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.choose_week));

        return v;

    }

    private void initViews() {

        // The adapter must exist before the request goes out, because the response handler calls
        // adapter.notifyDataSetChanged.
        setupRecyclerView();
        tv_total_progress_average = v.findViewById(R.id.tv_total_progress_average);

        try {
            // Get All Weeks
            call_api_get_progress_list();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_weeks);
        // The fragment itself is passed so the adapter can make it the target of the detail screen
        // it opens.
        adapter = new ChooseWeekAdapter(ctx,arrayList,ChooseWeek.this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("DEBUGAPI" , "onActivityResult TRIGGERED");

        if (requestCode == 100) {

            if(resultCode == Activity.RESULT_OK){
                // average and new_calc_total_average must be numeric strings, because
                // Float.parseFloat throws on null or non-numeric text.
                String average = data.getStringExtra("updated_average");
                // updated_record is the adapter position passed out as "updated_record". It
                // defaults to 0 if missing and must be a valid index into arrayList.
                int updated_record = data.getIntExtra("updated_record",0);
                String water = data.getStringExtra("water");
                String commitment = data.getStringExtra("commitment");
                String exercise = data.getStringExtra("exercise");
                String total_average_calculated = data.getStringExtra("new_calc_total_average");

                // The entry is changed in place, and its average is stored as the text of
                // AppHelper.round(value, 1).
                arrayList.get(updated_record).setAverage(String.valueOf(AppHelper.round(Float.parseFloat(average),1)));
                arrayList.get(updated_record).setWater(water);
                arrayList.get(updated_record).setCommitment(commitment);
                arrayList.get(updated_record).setExercise(exercise);
                for (ChooseWeekDataModel row : arrayList) row.setTotal_average(Float.parseFloat(total_average_calculated));

                // The label shows the returned total string as is, without the rounding applied
                // after a fresh load.
                tv_total_progress_average.setText(total_average_calculated + " / 100");
                adapter.notifyDataSetChanged();

            }
        }
    }

    private void call_api_get_progress_list() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        // The token travels in the query string. The JSON body is still built and supplied through
        // getBody.
        String url = "https://backend.example/api/v1/user/getProgressList?api_token=" + api_token;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        // The spinner is hidden as soon as any reply arrives, before the body is
                        // checked.
                        pd.hide();

                        Log.d("DEBUGAPI", "Get Progress List API >>> " + response);
                        JSONObject jsonObject = null;
                        String message = "";
                        try {
                            jsonObject = new JSONObject(response);
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject == null) {
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {

                            // Any status other than 200 goes to the message branch below. A
                            // missing "data" or "userProgress" key throws, and the outer catch
                            // only logs it.
                            if (jsonObject.getInt("status") == 200) {

                                JSONObject json_user_progress_data_object = jsonObject.getJSONObject("data");
                                JSONArray json_user_progress_array = json_user_progress_data_object.getJSONArray("userProgress");

                                // An empty array leaves the list and the total label exactly as
                                // they were.
                                if(json_user_progress_array != null && json_user_progress_array.length() > 0){
                                    // Old rows are dropped first so a reload does not duplicate
                                    // weeks.
                                    arrayList.clear();
                                    total_average = 0;
                                    for (int i = 0; i < json_user_progress_array.length(); i++) {
                                        try {
                                            if(jsonObject != null) {

                                                JSONObject json_user_week = json_user_progress_array.getJSONObject(i);

                                                String id = json_user_week.getString("id");
                                                String user_id = json_user_week.getString("user_id");
                                                String titleEn = json_user_week.getString("titleEn");
                                                String titleAr = json_user_week.getString("titleAr");
                                                String water = json_user_week.getString("water");
                                                String commitment = json_user_week.getString("commitment");
                                                String exercise = json_user_week.getString("exercise");
                                                String average = json_user_week.getString("average");
                                                String created_at = json_user_week.getString("created_at");

                                                // Example: week averages "80" and "60" give
                                                // total_average 80 after the first record and 140
                                                // after the second.
                                                total_average += Float.parseFloat(average);

                                                // Each model keeps the running sum at its own
                                                // position, so in that example the first row holds
                                                // 80 and the second 140, until the mean replaces both
                                                // below.
                                                ChooseWeekDataModel model = new ChooseWeekDataModel(id,user_id,titleEn,titleAr,water,commitment,exercise,average,
                                                        created_at , total_average);
                                                arrayList.add(model);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                                getActivity().finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Get Total Average
                                    float actual_average = total_average / json_user_progress_array.length();
                                    String calculated_average = String.valueOf(AppHelper.round(actual_average,1));
                                    tv_total_progress_average.setText(calculated_average + " / 100");
                                    for (ChooseWeekDataModel row : arrayList) row.setTotal_average(actual_average);
                                }

                            } else  {
                                // Arabic locales show the bundled no-records text. Others show the
                                // server's message, which is empty if none was parsed. The
                                // getActivity check skips the toast once the fragment is detached.
                                if(AppHelper.isAr(ctx)) {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), ctx.getResources().getString(R.string.no_records_found), Toast.LENGTH_LONG).show();
                                } else {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged and reported, and the list stays empty.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the JSON body as UTF-8, and an encoding failure yields null.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Caching is off so each load asks the server again.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

}
