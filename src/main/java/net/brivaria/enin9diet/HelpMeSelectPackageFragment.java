/*
 * Guides the user to a diet package through a chain of yes/no question cards. When the view is
 * created, it reads the saved token, binds the two purpose toggles and the Continue button, and
 * sends a request. The response is parsed into two DietPurpose sets, one for gradual and one for
 * fast weight loss. Tapping a purpose clears the container and adds the first card of that set.
 * Each answer then either appends the next card or stores that answer's first package and shows
 * Continue, which passes the stored package's fields to ResultPackageFragment. The fields counter,
 * flag_diet_purpose and Selected_Package carry this state between the click handlers.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpMeSelectPackageFragment extends Fragment {

    Context ctx;
    View rootView;
    /**
     * Key under which the token is looked up in the preferences file in onCreateView; it is the
     * key name, not the token itself.
     */
    private static final String API_TOKEN = "API_TOKEN";
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager;
    /**
     * Holds the token read in onCreateView; the package request sends it both in the query string
     * and in its JSON body.
     */
    String api_token = "";


    LinearLayout ll_questions_container, ll_no, ll_yes;
    TextView tv_fast_weight_loss, tv_gradual_weight_loss;
    TextView tv_question, tv_yes, tv_no, tv_content;
    CardView cv_question;
    ImageView iv_yes, iv_no;
    Button btn_continue;
    /**
     * One question set per purpose, each built by process_diet_purpose_JSONObject from the
     * response; both stay null until that has run.
     */
    DietPurpose DietPurpose_Gradual_Weight_Loss;
    DietPurpose DietPurpose_Fast_Weight_Loss;
    /**
     * Read by add_question_card to pick which DietPurpose supplies the card, and to decide whether
     * the third card gets its special answer labels.
     */
    int flag_diet_purpose = 0;//0 Gradual loss, 1 Fast loss.

    ArrayList<View> question_cards;
    ProgressDialog pd;

    TextView toolbarTextView;
    String json_url, content, language, context, title;
    /**
     * Set by whichever answer ends the chain and read by Continue; an answer that appends a new
     * card leaves the previous value in place while Continue is hidden.
     */
    Package Selected_Package = null;


    /**
     * Only the card list is set up here; views, context and token are bound later, in
     * onCreateView.
     */
    public HelpMeSelectPackageFragment() {

        question_cards = new ArrayList<>();
    }

    /**
     * Runs onResume again when the fragment becomes visible while it is already resumed, because
     * no lifecycle call would otherwise follow the visibility change.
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
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated without attaching, since the container attaches it; initViews
        // below needs rootView to be set first.
        rootView = inflater.inflate(R.layout.help_me_select_package_screen, container, false);
        ctx = getActivity();

        // Preferences are opened through the host activity, so this relies on the fragment being
        // attached, which holds during onCreateView.
        sharedPrefs = ctx.getSharedPreferences(
                "net.brivaria.enin9diet", Context.MODE_PRIVATE);


        api_token = sharedPrefs.getString(API_TOKEN, null);

        editor = sharedPrefs.edit();

        // Kept for the Continue handler, which adds the result fragment through this manager.
        fragmentManager = getFragmentManager();
        // initViews also sends the network request, so it must run after api_token and ctx have
        // been set above.
        initViews();


        // The title view belongs to the activity's toolbar, not to this fragment's layout, so it
        // is looked up on the activity.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);

        toolbarTextView.setText(ctx.getString(R.string.help_me_select_package));


        return rootView;
    }

    /**
     * Binds the purpose toggles, starts the package request and binds Continue. No card is added
     * here: the first card appears only when a purpose is tapped after the data has arrived.
     */
    private void initViews() {

        ll_questions_container = rootView.findViewById(R.id.ll_questions_container);

        tv_fast_weight_loss = rootView.findViewById(R.id.tv_fast_weight_loss);
        tv_gradual_weight_loss = rootView.findViewById(R.id.tv_gradual_weight_loss);
        btn_continue = rootView.findViewById(R.id.btn_continue);


        // Choosing a purpose restarts the questionnaire. Counter goes back to 0, existing cards
        // and the Continue button are cleared, and the first question of the chosen list is shown.
        tv_fast_weight_loss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the questions (not arrived yet, or the request failed) there is no card
                // to show.
                if (DietPurpose_Fast_Weight_Loss == null) return;
                // 1 tells add_question_card to read from the fast-loss set; the background and
                // colour swaps mark only the tapped side as filled.
                flag_diet_purpose = 1;
                tv_fast_weight_loss.setBackgroundResource(R.drawable.border_blue_fill_left);
                tv_gradual_weight_loss.setBackgroundResource(R.drawable.border_white_fill_right);
                tv_fast_weight_loss.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_gradual_weight_loss.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                // The reset must come before add_question_card, because the card reads its
                // question at counter, so 0 gives the first question of the newly chosen set.
                counter = 0;
                ll_questions_container.removeAllViews();
                btn_continue.setVisibility(View.GONE);

                add_question_card(counter);


            }
        });

        tv_gradual_weight_loss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same reset as the fast-loss toggle, but with flag 0, so cards are read from the
                // gradual set.
                if (DietPurpose_Gradual_Weight_Loss == null) return;
                flag_diet_purpose = 0;
                tv_gradual_weight_loss.setBackgroundResource(R.drawable.border_blue_fill_right);
                tv_fast_weight_loss.setBackgroundResource(R.drawable.border_white_fill_left);
                tv_gradual_weight_loss.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_fast_weight_loss.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));

                counter = 0;
                ll_questions_container.removeAllViews();
                btn_continue.setVisibility(View.GONE);
                add_question_card(counter);


            }
        });

        cv_question = rootView.findViewById(R.id.cv_question);
        tv_question = rootView.findViewById(R.id.tv_question);


        // Package data arrives asynchronously. DietPurpose_Gradual_Weight_Loss and
        // DietPurpose_Fast_Weight_Loss stay null until the response has been parsed, and the
        // purpose taps do nothing until then.
        try {
            call_api_help_me_select_package();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // In code, Continue is made visible only by an answer that also assigns Selected_Package,
        // and it is hidden again whenever a purpose is tapped or a new card is added. Every
        // Package field is copied into the Bundle as a string under its own key.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("DEBUGAPI", "Selected_Package >>> " + Selected_Package.getTitleEn());
                Log.d("DEBUGAPI", "Selected_Package >>> " + Selected_Package.getId());
                Log.d("DEBUGAPI", "Selected_Package >>> " + Selected_Package.getPrice_after_discount());


                ResultPackageFragment fragobj = new ResultPackageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id", Selected_Package.getId());
                bundle.putString("titleAr", Selected_Package.getTitleAr());
                bundle.putString("titleEn", Selected_Package.getTitleEn());
                bundle.putString("detailsAr", Selected_Package.getDetailsAr());
                bundle.putString("detailsEn", Selected_Package.getDetailsEn());
                bundle.putString("price", Selected_Package.getPrice());
                bundle.putString("price_after_discount", Selected_Package.getPrice_after_discount());
                bundle.putString("active", Selected_Package.getActive());
                bundle.putString("show_mobile", Selected_Package.getShow_mobile());
                bundle.putString("photo", Selected_Package.getPhoto());
                bundle.putString("background_color", Selected_Package.getBackground_color());
                fragobj.setArguments(bundle);


                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Enter and pop-enter share slide_in_left, and exit and pop-exit share
                // slide_out_right, so going back replays the same slides.
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                // add keeps this fragment and its answered cards alive under the result screen,
                // and the back stack entry lets Back remove the result fragment and return to the
                // questionnaire as it was left.
                transaction.add(R.id.content_container, fragobj).addToBackStack(null).commit();



            }
        });

    }

    /**
     * counter is the index of the next question to read; each card added raises it by one and each
     * card trimmed lowers it by one. card_counter only ever increases. questions_count is the size
     * of the active set's key list and is refreshed on every card.
     */
    int counter = 0;
    int card_counter = 0;
    int questions_count = 0;

    /**
     * The question is read at the counter field, which holds the same value every caller passes as
     * index.
     */
    private void add_question_card(int index) {
        card_counter++;

        // The card is added to the container before its margin is set, because only after addView
        // does getLayoutParams return the container's params, which are cast here to
        // MarginLayoutParams.
        final View child = View.inflate(getActivity(), R.layout.question_card, null);
        ll_questions_container.addView(child);
        question_cards.add(child);
        AppHelper.expand(child);
        // The view id records the card's position, starting at 0, and remove_all_next_questions
        // compares container indexes against it.
        child.setId(counter);

        int dps = 10;
        // Converts 10 dp to pixels for the gap under each card; at a density of 2.0 this is 20 px,
        // truncated to an int.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        p.setMargins(0, 0, 0, margin);
        child.requestLayout();


        ImageView iv_no = child.findViewById(R.id.iv_no);
        ImageView iv_yes = child.findViewById(R.id.iv_yes);
        LinearLayout ll_no = child.findViewById(R.id.ll_no);
        LinearLayout ll_yes = child.findViewById(R.id.ll_yes);
        TextView tv_no = child.findViewById(R.id.tv_no);
        TextView tv_question = child.findViewById(R.id.tv_question);
        TextView tv_yes = child.findViewById(R.id.tv_yes);


        QuestionPackages Question_Packages = null;

        if (flag_diet_purpose == 0) {//gradual loss

            // Questions_keys and Question_packages are both indexed by counter. Both come from one
            // pass over the same JSON object, so index n in one corresponds to index n in the
            // other.
            String questions_key = DietPurpose_Gradual_Weight_Loss.getQuestions_keys().get(counter);

            questions_count = DietPurpose_Gradual_Weight_Loss.getQuestions_keys().size();

            Question_Packages = DietPurpose_Gradual_Weight_Loss.getQuestion_packages().get(counter);


        } else if (flag_diet_purpose == 1) {//fast loss

            String questions_key = DietPurpose_Fast_Weight_Loss.getQuestions_keys().get(counter);
            questions_count = DietPurpose_Fast_Weight_Loss.getQuestions_keys().size();


            Question_Packages = DietPurpose_Fast_Weight_Loss.getQuestion_packages().get(counter);


        }


        // Taken as finals for the click handlers below, so each card keeps its own yes and no
        // lists after counter has moved on.
        final ArrayList<Package> yes_packages = Question_Packages.getYes_packages();
        final ArrayList<Package> no_packages = Question_Packages.getNo_packages();
        Question question = Question_Packages.getQuestion();


        // In the fast-loss set, the card read at counter 2 (the third card, before the increment
        // below) gets different answer labels; its answers still lead to the yes and no package
        // lists.
        if (flag_diet_purpose == 1) {

            if (counter == 2) {

                tv_yes.setText(ctx.getString(R.string.good_fat));
                tv_no.setText(ctx.getString(R.string.protein));
            }

        }

        // Counted once per card. A count above 1 means the answer still leaves a choice, so it may
        // lead to another card.
        final int yes_packages_count = Question_Packages.getYes_packages().size();
        final int no_packages_count = Question_Packages.getNo_packages().size();


        // The Arabic title is shown when AppHelper.isAr reports true for the context, and the
        // English title otherwise.
        if (AppHelper.isAr(ctx)) {
            tv_question.setText(question.getTitleAr());
        } else {

            tv_question.setText(question.getTitleEn());

        }

        // Incremented only after the question has been read, so counter now names the next
        // question; the handlers compare it with questions_count to see whether one remains.
        counter++;


        iv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An answer first trims any later cards, so counter is again this card's index
                // plus one. It continues the chain only when it still leaves more than one package
                // and questions remain. Otherwise it picks that answer's first package. For
                // example, 3 yes packages with questions_count 4 and counter 2 adds a card, while
                // 1 package ends the chain.
                toggle_radio_button_selection(iv_no, iv_yes, tv_no, tv_yes, ll_no, ll_yes);
                // The trim must run before the test below, because it brings counter back to this
                // card's id plus one. With cards 0, 1 and 2 and counter 3, answering card 1
                // removes card 2 and leaves counter at 2.
                remove_all_next_questions(child.getId());

                if (no_packages_count > 1 && questions_count > counter) {

                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);

                } else {

                    btn_continue.setVisibility(View.VISIBLE);
                    Selected_Package = no_packages.get(0);

                }

            }
        });


        iv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the no answer, with the two options swapped in the toggle and the
                // yes packages used for the count and the pick.
                toggle_radio_button_selection(iv_yes, iv_no, tv_yes, tv_no, ll_yes, ll_no);
                remove_all_next_questions(child.getId());


                if (yes_packages_count > 1 && questions_count > counter) {

                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);

                } else {

                    Selected_Package = yes_packages.get(0);
                    btn_continue.setVisibility(View.VISIBLE);
                }

            }
        });


        // The row, its icon and its label all carry the same logic, so a tap anywhere on an answer
        // behaves the same way.
        ll_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggle_radio_button_selection(iv_no, iv_yes, tv_no, tv_yes, ll_no, ll_yes);
                remove_all_next_questions(child.getId());

                if (no_packages_count > 1 && questions_count > counter) {

                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);

                } else {

                    Selected_Package = no_packages.get(0);
                    btn_continue.setVisibility(View.VISIBLE);
                    Log.d("DEBUGAPI", "No packages >>" + no_packages.get(0).getTitleEn());
                }

            }
        });

        // Row-level twin of the yes icon handler; it also logs the title of the package it picks.
        ll_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggle_radio_button_selection(iv_yes, iv_no, tv_yes, tv_no, ll_yes, ll_no);
                remove_all_next_questions(child.getId());


                if (yes_packages_count > 1 && questions_count > counter) {

                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);

                } else {

                    Selected_Package = yes_packages.get(0);
                    btn_continue.setVisibility(View.VISIBLE);
                    Log.d("DEBUGAPI", "Yes packages >>" + yes_packages.get(0).getTitleEn());

                }

            }
        });


        // Label-level twin of the no row handler.
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggle_radio_button_selection(iv_no, iv_yes, tv_no, tv_yes, ll_no, ll_yes);
                remove_all_next_questions(child.getId());

                if (no_packages_count > 1 && questions_count > counter) {

                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);

                } else {

                    Selected_Package = no_packages.get(0);
                    btn_continue.setVisibility(View.VISIBLE);
                    Log.d("DEBUGAPI", "No packages >>" + no_packages.get(0).getTitleEn());

                }
            }
        });

        // Label-level twin of the yes row handler.
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggle_radio_button_selection(iv_yes, iv_no, tv_yes, tv_no, ll_yes, ll_no);
                remove_all_next_questions(child.getId());

                if (yes_packages_count > 1 && questions_count > counter) {

                    add_question_card(counter);
                    btn_continue.setVisibility(View.GONE);

                } else {

                    Selected_Package = yes_packages.get(0);
                    btn_continue.setVisibility(View.VISIBLE);
                    Log.d("DEBUGAPI", "Yes packages >>" + yes_packages.get(0).getTitleEn());
                }
            }
        });

    }

    /**
     * Removes cards positioned after curQ and decrements counter once per removal, so counter
     * again points just past the last card kept. It goes from the last card back, so a removal
     * shifts no card still to be checked.
     */
    private void remove_all_next_questions(int curQ) {

        Log.d("DEBUGAPI", "ll_questions_container.getChildCount() >>" + ll_questions_container.getChildCount());
        Log.d("DEBUGAPI", "curQ >>" + curQ);
        Log.d("DEBUGAPI", "counter >>" + counter);


        // The loop walks indexes from the last down to 0. With cards 0, 1 and 2 and counter 3,
        // answering card 0 removes indexes 2 and 1 and leaves counter at 1, so the next card is
        // read at question index 1.
        for (int i = ll_questions_container.getChildCount() - 1; i >= 0; i--) {

            if (i > curQ) {

                AppHelper.collapse(ll_questions_container.getChildAt(i));
                ll_questions_container.removeView(ll_questions_container.getChildAt(i));
                counter--;


            } else if (curQ == 0 && ll_questions_container.getChildCount() > 1) {

                AppHelper.collapse(ll_questions_container.getChildAt(1));
                ll_questions_container.removeView(ll_questions_container.getChildAt(1));
                counter--;
            }
        }
    }

    /**
     * Checks one answer and unchecks the other. Only the unchecked row, label and icon stay
     * clickable, so tapping the answer already chosen fires nothing, while switching answers runs
     * the trim and the branch again.
     */
    private void toggle_radio_button_selection(final ImageView iv_checked, final ImageView iv_unchecked,
                                               final TextView tv_checked, final TextView tv_unchecked, LinearLayout ll_checked,
                                               LinearLayout ll_unchecked) {

        iv_checked.setImageResource(R.drawable.ic_check);
        iv_unchecked.setImageResource(R.drawable.ic_uncheck);

        tv_checked.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
        tv_unchecked.setTextColor(ctx.getResources().getColor(R.color.gray3));

        ll_unchecked.setClickable(true);
        tv_unchecked.setClickable(true);
        iv_unchecked.setClickable(true);

        ll_checked.setClickable(false);
        tv_checked.setClickable(false);
        iv_checked.setClickable(false);
    }


    /**
     * Fetches both question sets in one request and shows a cancelable spinner until the response
     * or an error arrives; an error or a body that is not JSON is told to the user.
     */
    private void call_api_help_me_select_package() throws JSONException {


        // The dialog is dismissed in both the response and error listeners before their isAdded
        // checks, so it closes even when the fragment is no longer attached.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();


        // The token goes in the query string; the same value is also put in the JSON body built
        // below.
        String url = "https://backend.example/api/v1/user/helpMeChoosePackage?api_token=" + api_token;

        final JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        final String requestBody = jsonBody.toString();


        // getBodyContentType and getBody are overridden below so the request carries the JSON text
        // as UTF-8 bytes.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        pd.dismiss();
                        // Returns early once the fragment is detached, because the toasts below
                        // need the host activity.
                        if (!isAdded()) return;
                        Log.d("DEBUGAPI", "Help Me Select Package API >>> " + response);

                        JSONObject jsonObject = null;
                        String message = "";

                        // A body that is not JSON leaves jsonObject null and leads to the failure
                        // toast. A missing message key also lands in the catch, but only after
                        // jsonObject is set, so parsing goes on with an empty message.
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
                            // Only status 200 is parsed. Any other status shows the server's
                            // message, which is empty when the message key was missing.
                            if (jsonObject.getInt("status") == 200) {


                                try {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONObject questionsAndPackage = data.getJSONObject("questionsAndPackage");

                                    JSONObject Gradual_Weight_Loss = questionsAndPackage.getJSONObject("Gradual_Weight_Loss");
                                    JSONObject Fast_Weight_Loss = questionsAndPackage.getJSONObject("Fast_Weight_Loss");


                                    // Gradual is built with flag 0 and fast with flag 1, the same
                                    // values flag_diet_purpose uses. If either key is missing,
                                    // getJSONObject throws before either set is built, and both
                                    // toggles then do nothing.
                                    process_diet_purpose_JSONObject(Gradual_Weight_Loss, 0);
                                    process_diet_purpose_JSONObject(Fast_Weight_Loss, 1);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error is logged before the dismiss and attachment check, so it is
                        // recorded even for a detached fragment.
                        Log.e("VOLLEY", error.toString());
                        pd.dismiss();
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();


                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Returns the JSON text as UTF-8 bytes; if the encoding fails, the failure is
                    // logged and no body is returned.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Caching is turned off, so every opening of this screen asks the server again instead of
        // reusing a stored response.
        stringRequest.setShouldCache(false);
        // The request is queued on MySingleton's queue and answered later, after initViews has
        // returned, which is why both sets may still be null when the toggles are first tapped.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * Turns one purpose object into a DietPurpose; each of its keys names an entry with yes, no
     * and question fields. Entries are appended in the order keys() returns them. An entry that
     * fails to parse is skipped whole, because its QuestionPackages is added only after every
     * field has been read.
     */
    private void process_diet_purpose_JSONObject(JSONObject jsonObject, int flag) {

        String key = "";
        Iterator<String> iter = jsonObject.keys();
        ArrayList<QuestionPackages> questionPackages_list = new ArrayList<>();

        while (iter.hasNext()) {
            key = iter.next();


            ArrayList<Package> yes_packages_list = new ArrayList<>();
            ArrayList<Package> no_packages_list = new ArrayList<>();
            try {

                JSONObject jsonObject1 = (JSONObject) jsonObject.get(key);
                JSONArray yes_packs = jsonObject1.getJSONArray("yes");
                JSONArray no_packs = jsonObject1.getJSONArray("no");
                JSONObject question = jsonObject1.getJSONObject("question");

                Log.d("DEBUGAPI", "yes_packs.length() >> " + yes_packs.length());
                Log.d("DEBUGAPI", "no_packs.length() >> " + no_packs.length());
                Log.d("DEBUGAPI", "------------ ");
                // Each yes package needs all eleven string fields; getString throws on a missing
                // one, and the whole question entry is then dropped.
                for (int a = 0; a < yes_packs.length(); a++) {

                    JSONObject obj = yes_packs.getJSONObject(a);

                    String id = obj.getString("id");
                    String titleAr = obj.getString("titleAr");
                    String titleEn = obj.getString("titleEn");
                    String detailsAr = obj.getString("detailsAr");
                    String detailsEn = obj.getString("detailsEn");
                    String price = obj.getString("price");
                    String price_after_discount = obj.getString("price_after_discount");
                    String active = obj.getString("active");
                    String show_mobile = obj.getString("show_mobile");
                    String photo = obj.getString("photo");
                    String background_color = obj.getString("background_color");


                    yes_packages_list.add(new Package(id, titleAr, titleEn, detailsAr,
                            detailsEn, price, price_after_discount, active, show_mobile, photo, background_color));

                }

                // Built the same way as the yes list, with the same eleven required fields.
                for (int a = 0; a < no_packs.length(); a++) {

                    JSONObject obj = no_packs.getJSONObject(a);

                    String id = obj.getString("id");
                    String titleAr = obj.getString("titleAr");
                    String titleEn = obj.getString("titleEn");
                    String detailsAr = obj.getString("detailsAr");
                    String detailsEn = obj.getString("detailsEn");
                    String price = obj.getString("price");
                    String price_after_discount = obj.getString("price_after_discount");
                    String active = obj.getString("active");
                    String show_mobile = obj.getString("show_mobile");
                    String photo = obj.getString("photo");
                    String background_color = obj.getString("background_color");


                    no_packages_list.add(new Package(id, titleAr, titleEn, detailsAr,
                            detailsEn, price, price_after_discount, active, show_mobile, photo, background_color));


                }


                // The question also stores yes_pack and no_pack strings; the package lists above,
                // not these strings, decide which package an answer picks.
                String id = question.getString("id");
                String titleEn = question.getString("titleEn");
                String titleAr = question.getString("titleAr");
                String yes_pack = question.getString("yes_pack");
                String no_pack = question.getString("no_pack");

                Question q = new Question(id, titleEn, titleAr, yes_pack, no_pack);
                questionPackages_list.add(new QuestionPackages(yes_packages_list, no_packages_list, q));// جمعنا الأسئلة

            } catch (JSONException e) {

            }

        } //end obj loop.


        // The key list comes from names() over every key in the object, while the package list
        // holds only the entries that parsed; flag chooses which of the two fields receives the
        // result.
        if (flag == 0) {

            DietPurpose_Gradual_Weight_Loss = new DietPurpose(AppHelper.convertJsonArrayToArrayList(jsonObject.names()), questionPackages_list);

        } else if (flag == 1) {

            DietPurpose_Fast_Weight_Loss = new DietPurpose(AppHelper.convertJsonArrayToArrayList(jsonObject.names()), questionPackages_list);

        }

        Log.d("DEBUGAPI", "Gradual_Weight_Loss.names() >>" + jsonObject.names());


    }

}
