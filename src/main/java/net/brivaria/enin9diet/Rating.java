/*
 * Shows the foods the user can rate, and lets the user open one of them to rate it. onCreateView
 * reads the saved API token, builds the RecyclerView around arrayList and starts the load.
 * call_api_rating fetches the list page by page through the shared Volley queue and appends each
 * item to arrayList. Tapping a row adds a RateFood fragment on top, giving it the item's fields
 * and list position, with this fragment as its target. When a result with request code 100 comes
 * back, onActivityResult writes the new rating into the item at that position and redraws the
 * list.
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

public class Rating extends Fragment {

    View rootView;
    Context ctx;
    SharedPreferences sharedPrefs;
    /**
     * Preferences key of the API token. onCreateView reads it into api_token with null as the
     * default, so api_token is null when no token was saved.
     */
    private static final String API_TOKEN = "API_TOKEN";
    String api_token = "";
    SharedPreferences.Editor editor;
    ProgressDialog pd;
    FragmentManager fragmentManager;
    String json_url;
    String language;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RatingAdapter adapter;
    /**
     * The adapter holds this same list object. call_api_rating appends to it and onActivityResult
     * changes items in place, and each change is followed by notifyDataSetChanged so the
     * RecyclerView redraws.
     */
    ArrayList<RatingDataModel> arrayList = new ArrayList<>();
    TextView tv_content;
    String title;
    String content;
    TextView toolbarTextView;
    String context;
    int rating_updated;
    int item_count;

    public Rating() {
    }

    //here we detect if the user went to one of the tab from outside, or just in side the tab
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps this call to the case where the fragment already runs. A hint that comes
        // earlier is handled by the normal onResume, which checks getUserVisibleHint itself.
        if (isVisibleToUser && isResumed()){
            onResume();
        }
    }

    //here we detect when the user is in side the tab (has been selected by the user)
    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is resumed but not the visible page stops here, so the code below runs
        // only for the page the user sees.
        if (!this.getUserVisibleHint())
        {
            return;
        }
        Log.d("DEBUGAPI","On RESUME TRIGGERED");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences and the token are read before initViews, because call_api_rating puts
        // api_token into the request URL.
        rootView = inflater.inflate(R.layout.rating_screen,container,false);
        ctx = getActivity();
        String SHARED_PREF_NAME = "net.brivaria.enin9diet";
        sharedPrefs = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        initViews();


        // The title view belongs to the host activity's toolbar, not to this fragment's layout.
        // The cast needs an AppCompatActivity host that has a toolbar_title view.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.rate_food));


        return rootView;
    }

    private void initViews(){
        arrayList.clear();
        setupRecyclerView();

        // A JSONException from building the request body is only printed. No request is queued
        // then, and the list stays empty.
        try {
            call_api_rating(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView(){
        recyclerView = rootView.findViewById(R.id.rv_rating);
        // The listener gets the adapter position at tap time. openSetRatingScreen passes that
        // position on so the result can be matched back to the same arrayList index.
        adapter = new RatingAdapter(ctx, arrayList, new RatingAdapter.OnRatingItemClickListener() {
            @Override
            public void onItemClick(View v, int itemAdapterPosition,RatingDataModel model) {
                openSetRatingScreen(model,itemAdapterPosition);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies the tapped item's fields into RateFood's arguments and adds RateFood over
     * content_container. Because it uses add and not replace, this fragment and its loaded list
     * stay alive underneath. The back stack entry lets Back pop RateFood, and 100 is the request
     * code that onActivityResult checks.
     */
    private void openSetRatingScreen(RatingDataModel model,int position){
        RateFood rateFood = new RateFood();
        Bundle arg = new Bundle();
        arg.putString("id", model.getId());
        arg.putString("titleAr", model.getTitleAr());
        arg.putString("titleEn", model.getTitleEn());
        arg.putString("protien", model.getProtien());
        arg.putString("fat", model.getFat());
        arg.putString("carb", model.getCarb());
        arg.putString("calories", model.getCalories());
        arg.putString("prefix_photo_item", model.getPrefix_photo_item());
        arg.putString("photo", model.getPhoto());
        arg.putString("detailsAr", model.getDetailsAr());
        arg.putString("detailsEn", model.getDetailsEn());
        arg.putString("category_id", model.getCategory_id());
        arg.putString("active", model.getActive());
        arg.putString("rating", model.getRating());
        // Holds the adapter position. onActivityResult reads an int under the same key from the
        // result Intent and uses it as the index into arrayList.
        arg.putInt("item_count", position);
        rateFood.setArguments(arg);
        rateFood.setTargetFragment(Rating.this,100);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.content_container, rateFood).addToBackStack(rateFood.getClass().getName()).commit();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        Log.d("DEBUGAPI","onActivityResult TRIGGERED");
        if(resultCode == Activity.RESULT_OK && requestCode == 100){

            context = data.getStringExtra("context");
            int item_count = data.getIntExtra("item_count",0);
            String new_rating = data.getStringExtra("new_rating");

            arrayList.get(item_count).setRating(new_rating);

            adapter.notifyDataSetChanged();

            Log.d("DEBUGAPI","item_count >>>" + item_count);

        }
    }

    /**
     * Loads one page and adds its items to arrayList, then calls itself with next_page_url until
     * the server sends an empty one. Items are only ever appended; initViews empties the list
     * before its call with null, so a recreated view does not list the first page twice.
     */
    private void call_api_rating(String page) throws JSONException {
        String url = "";



        // A null or empty page marks the first request. Only that request shows the progress
        // dialog and builds the base URL. Later pages reuse next_page_url as the server sent it
        // and add the token after "&", relying on that URL already having a query part.
        if(AppHelper.isEmptyString(page)) {
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(ctx.getString(R.string.processing_wait));
            pd.setIndeterminate(true);
            // The user can close the dialog with Back. The request keeps running, and its listener
            // still calls dismiss on it.
            pd.setCancelable(true);
            pd.show();
            url = "https://backend.example/api/v1/user/getListValidFoodForRating?api_token=" + api_token;
        }else{
            url = page + "&api_token=" + api_token;
            Log.d("DEBUGAPI","second case >>>");
        }

        // The same token also goes into a JSON body, which getBody below sends as UTF-8 bytes.
        JSONObject object = new JSONObject();
        object.put("api_token",api_token);
        final String requestBody = object.toString();

        // A final copy of page, so the anonymous listeners can tell the first request from later
        // ones.
        final String page_2 = page;


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        // Mirrors the check above, so pd is only dismissed by the request that
                        // created it.
                        if(AppHelper.isEmptyString(page_2)) {
                            pd.dismiss();
                        }

                        Log.d("DEBUGAPI","Rating API >>> " + response);
                        String message = "";
                        try {
                            jsonObject = new JSONObject(response);
                            // If the message key is missing, this throws after jsonObject is
                            // already set. message then stays empty, but the status check below
                            // still runs.
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // response was not valid JSON
                        if (jsonObject == null) {
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        JSONArray jsonArray = null;
                        String next_page_url = "";
                        try {
                            // Success is decided by the status field in the body, not by the HTTP
                            // code. Any other value only shows a toast.
                            if(jsonObject.getInt("status") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The photo prefix comes once per response. It is stored in every
                                // model so the adapter can put it in front of each photo name.
                                String prefix_photo_item = data.getString("prefix_photo_item");
                                JSONObject items = data.getJSONObject("items");
                                jsonArray = items.getJSONArray("data");
                                // next_page_url carries the next page number as its query parameter
                                next_page_url = items.getString("next_page_url");
                                if(!AppHelper.isEmptyString(next_page_url)) {
                                    Log.d("DEBUGAPI", "next_page_url >>>" + next_page_url);
                                    String split_url[] = next_page_url.split("\\?");
                                    String split_more_1[] = split_url[1].split("=");
                                    Log.d("DEBUGAPI", "next_page number >>>" + split_more_1[1]);
                                }

                                if(jsonArray == null){
                                    return;
                                }
                                int jsoncount = jsonArray.length();
                                // An empty page ends the loading. The pagination call sits inside
                                // this block, so no further page is requested even when
                                // next_page_url is set.
                                if (jsoncount > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // jsonObject is always non-null inside this loop, because
                                        // a null one returned above.
                                        if (jsonObject != null) {
                                            try {
                                                JSONObject jsonobject = jsonArray.getJSONObject(i);

                                                String id = jsonobject.getString("id");
                                                String titleAr = jsonobject.getString("titleAr");
                                                String titleEn = jsonobject.getString("titleEn");
                                                String protien = jsonobject.getString("protien");
                                                String fat = jsonobject.getString("fat");
                                                String carb = jsonobject.getString("carb");
                                                String calories = jsonobject.getString("calories");
                                                String photo = jsonobject.getString("photo");
                                                String detailsAr = jsonobject.getString("detailsAr");
                                                String detailsEn = jsonobject.getString("detailsEn");
                                                String category_id = jsonobject.getString("category_id");
                                                String active = jsonobject.getString("active");
                                                String rating = jsonobject.getString("rating");

                                                // An item without rate_count shows "--" in its row.
                                                String rate_count = "--";

                                                if(jsonobject.has("rate_count")){
                                                    rate_count = jsonobject.getString("rate_count");
                                                }

                                                // The last argument is i, the index within this page
                                                // only, so it starts again at 0 on every page.
                                                RatingDataModel ratingDataModel = new RatingDataModel(id,titleAr,titleEn,protien,fat,carb,calories,prefix_photo_item,photo,detailsAr,detailsEn,category_id,active,rating,rate_count,i);
                                                arrayList.add(ratingDataModel);
                                                // Each item added causes a full redraw, so rows
                                                // appear one by one while the page is parsed.
                                                adapter.notifyDataSetChanged();
                                            } catch (JSONException e) {
                                                // a malformed item is skipped, the rest are still loaded
                                                e.printStackTrace();
                                            }
                                        }else{
                                            Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                            getActivity().finish();
                                        }
                                    }

                                    //pagination

                                    if(!AppHelper.isEmptyString(next_page_url)) {
                                        String split_url[] = next_page_url.split("\\?");
                                        String split_more_1[] = split_url[1].split("=");
                                        Log.d("DEBUGAPI", "next_page number >>>" + split_more_1[1]);

                                        // Calling itself from the response callback links the
                                        // pages in a chain. Page N+1 is requested only after page
                                        // N was parsed, so rows arrive in the server's order.
                                        // Example: a next_page_url ending in "?page=3" is
                                        // requested as that URL plus "&api_token=" and the token.
                                        call_api_rating(next_page_url);
                                    }
                                }
                            }else{
                                // In Arabic the fixed no_records_found text is shown. Otherwise
                                // the server's message is shown, which is empty if the body had no
                                // message key.
                                if(AppHelper.isAr(ctx)) {
                                    Toast.makeText(getActivity(), ctx.getResources().getString(R.string.no_records_found), Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key in data or items ends the handling of this response.
                            // Rows already added from this page stay in the list, and no further
                            // page is requested.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are logged and told to the user.
                        Log.e("VOLLEY", error.toString());
                        if(AppHelper.isEmptyString(page_2)) {
                            pd.dismiss();
                        }
                        // A failed page is not retried. Rows from earlier pages stay in the list.
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // With caching off, each load asks the server again instead of getting a stored response
        // back.
        stringRequest.setShouldCache(false);
        // The request runs asynchronously, so call_api_rating returns before its listeners run.
        // Every further page is queued from inside those listeners.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


}
