/*
 * onCreateView reads the saved API token and the context and package_id arguments, sets up a
 * two-column grid and fetches the packages. The response is parsed into FoodPackage objects and
 * handed to FoodPackagesAdapter with this fragment as click listener. A click opens either the
 * menu preview or the subscription dialog, and for RenewSamePackage the dialog opens by itself for
 * the package whose id matches. The dialog maps the chosen spinner row back to a duration by index
 * and posts the subscription. After that, both the content container and the menu container are
 * replaced.
 */
package net.brivaria.enin9diet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The package list, opened with the "context" argument: "demo" opens a package's menu in
 * MealsCalendarSelection's preview mode; no context (a new subscriber), "RenewDifferentPackage" or
 * "RenewSamePackage" (with package_id) choose one of the package's durations and subscribe through
 * POST reNewSubscription, ending on the payment page and QuickView as RenewSubscription does.
 */
public class FoodPackages extends Fragment implements OnFoodPackageClickListener {

    /**
     * Preference key for the token that is sent with both requests.
     */
    private static final String API_TOKEN = "API_TOKEN";

    /**
     * An empty context is the new-subscriber case; package_id is read only in the RenewSamePackage
     * branch.
     */
    String context = "", package_id, api_token;
    Context ctx;
    RecyclerView rv_food_packages;
    /**
     * Filled from the packages response and shared by the adapter and the RenewSamePackage lookup.
     */
    ArrayList<FoodPackage> list = new ArrayList<>();

    public FoodPackages() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.food_packages_screen, container, false);
        // Kept in a field for the response callbacks, which run after onCreateView has returned.
        ctx = getActivity();
        api_token = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE).getString(API_TOKEN, null);
        if (getArguments() != null) {
            context = getArguments().getString("context", "");
            package_id = getArguments().getString("package_id");
        }
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(ctx.getString(R.string.food_packages_title));

        rv_food_packages = (RecyclerView) v.findViewById(R.id.rv_food_packages);
        rv_food_packages.setLayoutManager(new GridLayoutManager(ctx, 2));
        // The spacing decoration is given the same 2 columns as the grid.
        rv_food_packages.addItemDecoration(new GridSpacingItemDecoration(2, 16, true));
        call_api_packages();
        return v;
    }

    private void call_api_packages() {
        String url = "https://diet-service.example/api/v1/packages?api_token=" + api_token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject root) {
                try {
                    // A non-200 status shows the server message and leaves the grid with no
                    // adapter.
                    if (root.getInt("status") != 200) {
                        Toast.makeText(ctx, root.getString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONArray data = root.getJSONArray("data");
                    // Cleared before refilling so a repeated call does not duplicate packages; if
                    // one package fails to parse, the loop stops there and the packages parsed so
                    // far are still shown.
                    list.clear();
                    for (int i = 0; i < data.length(); i++) {
                        list.add(toFoodPackage(data.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FoodPackagesAdapter adapter = new FoodPackagesAdapter(ctx, list);
                adapter.setListener(FoodPackages.this);
                rv_food_packages.setAdapter(adapter);
                // Only the renew-same case opens a dialog by itself; ids are compared as strings,
                // and each matching package opens its own dialog.
                if ("RenewSamePackage".equalsIgnoreCase(context)) {
                    for (FoodPackage foodPackage : list) {
                        if (foodPackage.getId().equals(package_id)) openSubscriptionDialog(foodPackage);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        });
        request.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds a FoodPackage from a package object of the packages list, with its meals and
     * durations.
     */
    private static FoodPackage toFoodPackage(JSONObject p) throws JSONException {
        ArrayList<FoodPackageMeal> meals = new ArrayList<>();
        // Each meal's pivot object supplies the package_id and meal_id of the FoodPackageMeal; any
        // missing key throws out of this method.
        JSONArray json_meals = p.getJSONArray("meals");
        for (int i = 0; i < json_meals.length(); i++) {
            JSONObject m = json_meals.getJSONObject(i);
            JSONObject pivot = m.getJSONObject("pivot");
            meals.add(new FoodPackageMeal(m.getString("id"), m.getString("titleAr"), m.getString("titleEn"),
                    m.getString("ordering"), m.getString("active"), pivot.getString("package_id"), pivot.getString("meal_id")));
        }
        ArrayList<FoodPackageDuration> durations = new ArrayList<>();
        JSONArray json_durations = p.getJSONArray("package_durations");
        for (int i = 0; i < json_durations.length(); i++) {
            JSONObject d = json_durations.getJSONObject(i);
            // Arguments follow FoodPackageDuration's order, in which titleEn comes before titleAr.
            durations.add(new FoodPackageDuration(d.getString("id"), d.getString("package_id"), d.getString("count_day"),
                    d.getString("titleEn"), d.getString("titleAr"), d.getString("price"), d.getString("price_after_discount"), d.getString("active")));
        }
        // Arguments follow FoodPackage's constructor order, in which titleAr comes before titleEn.
        return new FoodPackage(p.getString("id"), p.getString("titleAr"), p.getString("titleEn"), p.getString("detailsAr"),
                p.getString("detailsEn"), p.getString("price"), p.getString("price_after_discount"), p.getString("active"),
                p.getString("show_mobile"), p.getString("photo"), p.getString("background_color"), meals, durations);
    }

    @Override
    public void OnFoodPackageClick(FoodPackage foodPackage) {
        // demo adds the preview on top of the list rather than replacing it, and puts it on the
        // back stack so Back returns to the list.
        if ("demo".equalsIgnoreCase(context)) {
            MealsCalendarSelection frag = new MealsCalendarSelection();
            Bundle args = new Bundle();
            // The preview gets the context, the package id and the title in the UI language.
            args.putString("screen_context", context);
            args.putString("package_id", foodPackage.getId());
            args.putString("package_title", AppHelper.isAr(ctx) ? foodPackage.getTitleAr() : foodPackage.getTitleEn());
            frag.setArguments(args);
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .add(R.id.content_container, frag).addToBackStack(null).commit();
        } else {
            openSubscriptionDialog(foodPackage);
        }
    }

    /**
     * The subscription dialog: the package, the default starting date and its durations labelled
     * as RenewSubscription labels them; Choose Now subscribes to the chosen duration.
     */
    private void openSubscriptionDialog(final FoodPackage foodPackage) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_subscription);
        // A transparent window background, so only what the layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        ((TextView) dialog.findViewById(R.id.tv_meal_pack)).setText(AppHelper.isAr(ctx) ? foodPackage.getTitleAr() : foodPackage.getTitleEn());
        ((TextView) dialog.findViewById(R.id.tv_subscription_start_date)).setText(AppHelper.getDefaultStartingDate());

        // Labels are added in the order of getPackage_durations, so a spinner position is also an
        // index into that list.
        ArrayList<String> labels = new ArrayList<>();
        for (FoodPackageDuration duration : foodPackage.getPackage_durations()) {
            // The discounted price is used only when it parses above 0; with price 120, a discount
            // price of 100 gives "… - KD100", while 0 gives "… - KD120".
            String price = Integer.parseInt(duration.getPrice_after_discount()) > 0 ? duration.getPrice_after_discount() : duration.getPrice();
            labels.add((AppHelper.isAr(ctx) ? duration.getTitleAr() : duration.getTitleEn()) + " - KD" + price);
        }
        final SearchableSpinner ss_meal_duration = (SearchableSpinner) dialog.findViewById(R.id.ss_meal_duration);
        ss_meal_duration.setTitle(ctx.getString(R.string.select_meal_duration));
        ss_meal_duration.setPositiveButton("Cancel");
        ss_meal_duration.setAdapter(new ArrayAdapter<>(ctx, R.layout.spinnerlist2, R.id.item, labels));

        dialog.findViewById(R.id.btn_choose_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = ss_meal_duration.getSelectedItemPosition();
                // INVALID_POSITION means no duration was picked; the dialog stays open.
                if (position == AdapterView.INVALID_POSITION) {
                    Toast.makeText(ctx, ctx.getString(R.string.pack_duration_missing), Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                // The spinner position indexes the durations list directly, relying on the label
                // order built above.
                call_api_payment(foodPackage.getId(), foodPackage.getPackage_durations().get(position).getId());
            }
        });
    }

    /**
     * Posts the subscription as RenewSubscription's renewal does (no wallet, no coupon); on status
     * 200 it opens the returned payment page, then QuickView with context "pay" and a new menu.
     */
    private void call_api_payment(String package_id, String package_duration_id) {
        JSONObject body = new JSONObject();
        try {
            body.put("api_token", api_token);
            // The date is computed again at send time, so it can differ from the one the dialog
            // showed if the day changed in between.
            body.put("starting_date", AppHelper.getDefaultStartingDate());
            body.put("package_id", package_id);
            body.put("package_duration_id", package_duration_id);
            // No wallet and no coupon: wallet is 0, and coupon and discount are empty.
            body.put("wallet", "0");
            body.put("coupon_code", "");
            body.put("discount_amount", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://diet-service.example/reNewSubscription", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject root) {
                try {
                    Toast.makeText(ctx, root.getString("message"), Toast.LENGTH_LONG).show();
                    // On a non-200 status, only the message is shown and nothing navigates.
                    if (root.getInt("status") != 200) return;
                    // The payment page opens in whatever handles the url, while QuickView replaces
                    // the content behind it.
                    AppHelper.openWebPage(ctx, root.getJSONObject("data").getString("webViewUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning here skips all navigation when data or webViewUrl is missing.
                    return;
                }
                QuickView quickView = new QuickView();
                Bundle args = new Bundle();
                args.putString("context", "pay");
                quickView.setArguments(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                ft.replace(R.id.content_container, quickView).addToBackStack(null).commit();
                // A separate transaction puts a new MenuFragment in the menu container, also on
                // the back stack, so Back undoes the two replacements one at a time.
                getFragmentManager().beginTransaction().replace(R.id.menu_container, new MenuFragment()).addToBackStack(null).commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        });
        // Not cached, so each subscription post reaches the server.
        request.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
}
