/*
 * Shows one week's water, commitment and exercise ratings as five-step selectors and posts the
 * chosen values back to a server. onCreateView reads the week's record from the fragment
 * arguments, builds the views, then setListener wires the arrow buttons and restores any saved
 * ratings onto the bars and text switchers. Each arrow click moves an index into the label arrays,
 * animates the matching ProgressBar through setProgress and stores the step's value string in the
 * water, commitment or exercise field. The save button sends those three fields, and a successful
 * reply is handed back to the target fragment as an Intent before this fragment pops itself off
 * the back stack.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted inside an AppCompatActivity whose layout has a toolbar_title view, since
 * onCreateView casts the activity and writes into that view.
 */
public class Progress extends Fragment{
    Context ctx;
    /**
     * Both are set in onCreateView from the app's private preferences file; editor is created
     * there but nothing in this class writes through it.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Key under which the API token is stored in the preferences.
     */
    private static final String API_TOKEN = "API_TOKEN";
    TextView toolbarTextView;
    ScrollView sv_root;
    Button btn_save;
    /**
     * Filled from the arguments; water, commitment and exercise are then overwritten by the arrow
     * clicks and are what the save request sends.
     */
    String language, id, user_id, titleEn, titleAr, water, commitment, exercise, average, created_at;
    /**
     * Passed back unchanged in the result Intent so the receiver can tell which record changed.
     */
    int updated_record;
    /**
     * Used only to compute new_calc_total_average in the success handler.
     */
    float total_average;
    int records_count;
    ImageView iv_water, iv_commitment, iv_exercise, iv_prev_water, iv_next_water, iv_prev_commit, iv_next_commit, iv_prev_exercise, iv_next_exercise;
    FragmentManager fragmentManager;
    ProgressBar waterProgressBar, pb_commitment_progress, pb_exercise_progress;
    /**
     * anim to anim5 are built in initViews for the water bar; setProgress makes its own local
     * animation for each step.
     */
    ProgressBarAnimation anim, anim1, anim2, anim3, anim4, anim5;
    TextSwitcher ts_water, ts_exercise, ts_commit;
    String json_url, title, content, context;
    TextView tv_content, tv_progress_water, tv_progress_commitment, tv_progress_exercise;
    View rootView;
    /**
     * Labels are index-aligned with arr_progress_value, so label i always pairs with the stored
     * value at the same index.
     */
    String[] arr_water_options = {"Less than 2 cups / day", "4 cups / day", "6 cups / day",
            "8 cups / day", "More than 10 cups / day"};
    String[] arr_water_options_ar = {"أقل من كوبين / باليوم", "4 أكواب / باليوم", "6 أكواب / باليوم",
            "8 أكواب باليوم", "أكثر من 10 أكواب / باليوم"};
    /**
     * Taken from the English array at construction, before any Arabic swap; both language arrays
     * hold five entries, so the length stays right either way.
     */
    int arr_water_options_length = arr_water_options.length;
    /**
     * -1 means no rating chosen yet, so the first next click moves to index 0 and the first label.
     */
    int waterCurrentIndex = -1;
    String[] arr_commit_options = {"20%", "40%", "60%", "80%", "100%"};
    int arr_commit_options_length = arr_commit_options.length;
    int commitCurrentIndex = -1;
    String[] arr_exercise_options = {"Sedentary", "30 mins 3 days/ week", "30 mins 5 days / week",
            "60 mins 5 days / week", "More than 60 mins 5 days / week"};
    String[] arr_exercise_options_ar = {"قليل الحركة","30 دقيقة  3 أيام / بالأسبوع",
            "30 دقيقة 5 أيام / بالأسبوع","60 دقيقة 5 أيام / بالأسبوع","أكثر من 60 دقيقة 5 أيام / بالأسبوع"};
    int arr_exercise_options_length = arr_exercise_options.length;
    int exerciseCurrentIndex = -1;
    /**
     * Stored values for steps 0 to 4, shared by all three selectors: index i gives 20 * (i + 1),
     * such as "60" for index 2.
     */
    String[] arr_progress_value = {"20", "40", "60", "80", "100"};

    /**
     * Replaced in onCreateView; becomes null if the preferences hold no token.
     */
    String api_token = "";
    ProgressDialog pd;

    public Progress() {

    }

    /**
     * When a pager shows this page after it is already resumed, onResume is re-run by hand so
     * visible-only work would happen there.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {


            onResume();
        }
    }

    /**
     * Returns early while hidden; after the check there is currently no further work.
     */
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
        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.progress_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet",  Context.MODE_PRIVATE);
        // Null default, so a missing token is sent as a missing field rather than an empty string.
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();


        // Without arguments water, commitment and exercise stay null, so setListener skips its
        // restore and every selector starts at index -1.
        if (getArguments() != null) {
            id = getArguments().getString("id");
            user_id = getArguments().getString("user_id");
            titleEn = getArguments().getString("titleEn");
            titleAr = getArguments().getString("titleAr");
            water = getArguments().getString("water");
            commitment = getArguments().getString("commitment");
            exercise = getArguments().getString("exercise");
            average = getArguments().getString("average");
            created_at = getArguments().getString("created_at");
            // getInt and getFloat return 0 when a key is absent.
            updated_record = getArguments().getInt("updated_record");
            total_average = getArguments().getFloat("total_average");
            records_count = getArguments().getInt("records_count");

        }

        // Order matters: initViews finds the views the other calls use, and setFactory must run
        // before setListener because the restore code there calls setText, which needs the
        // TextViews the factory supplies.
        initViews();
        loadAnimations ();
        setFactory();
        setListener();

        // Toolbar title lives in the host activity's layout, not in rootView.
        toolbarTextView = (TextView) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.your_progress));

        return rootView;
    }

    private void initViews() {
        // Looks up every view the listeners touch and prepares the bars, animations, language
        // arrays and save button.
        waterProgressBar = (ProgressBar)rootView.findViewById(R.id.pb_water_progress);
        pb_commitment_progress = (ProgressBar)rootView.findViewById(R.id.pb_commitment_progress);
        pb_exercise_progress = (ProgressBar)rootView.findViewById(R.id.pb_exercise_progress);
        btn_save = (Button) rootView.findViewById(R.id.btn_save);

        iv_next_commit = (ImageView)rootView.findViewById(R.id.iv_next_commit);
        iv_next_exercise = (ImageView)rootView.findViewById(R.id.iv_next_exercise);
        iv_next_water = (ImageView)rootView.findViewById(R.id.iv_next_water);
        iv_prev_commit = (ImageView)rootView.findViewById(R.id.iv_prev_commit);
        iv_prev_exercise = (ImageView)rootView.findViewById(R.id.iv_prev_exercise);
        iv_prev_water = (ImageView)rootView.findViewById(R.id.iv_prev_water);

        ts_commit = (TextSwitcher) rootView.findViewById(R.id.ts_commit);
        ts_exercise = (TextSwitcher) rootView.findViewById(R.id.ts_exercise);
        ts_water = (TextSwitcher) rootView.findViewById(R.id.ts_water);

        AppHelper.flipIcon(ctx, iv_next_commit);
        AppHelper.flipIcon(ctx, iv_next_exercise);
        AppHelper.flipIcon(ctx, iv_next_water);
        AppHelper.flipIcon(ctx, iv_prev_commit);
        AppHelper.flipIcon(ctx, iv_prev_exercise);
        AppHelper.flipIcon(ctx, iv_prev_water);

        // Bars must be determinate so the progress animations show a fill level.
        waterProgressBar.setIndeterminate(false);
        waterProgressBar.setVisibility(View.VISIBLE);

        pb_commitment_progress.setIndeterminate(false);
        pb_commitment_progress.setVisibility(View.VISIBLE);

        pb_exercise_progress.setIndeterminate(false);
        pb_exercise_progress.setVisibility(View.VISIBLE);

        // Fixed 20-point steps on the water bar, each lasting one second, from 0 up to 100.
        anim = new ProgressBarAnimation(waterProgressBar, 0, 20);
        anim.setDuration(1000);
        anim2 = new ProgressBarAnimation(waterProgressBar, 20, 40);
        anim2.setDuration(1000);
        anim3 = new ProgressBarAnimation(waterProgressBar, 40, 60);
        anim3.setDuration(1000);
        anim4 = new ProgressBarAnimation(waterProgressBar, 60, 80);
        anim4.setDuration(1000);
        anim5 = new ProgressBarAnimation(waterProgressBar, 80, 100);
        anim5.setDuration(1000);
        
        // Swapped before setListener reads the arrays; the commitment labels are percentages and
        // have no Arabic version.
        if (AppHelper.isAr(ctx)) {
            arr_water_options = arr_water_options_ar;
            arr_exercise_options = arr_exercise_options_ar;
        }

        // JSONException from building the request body is only logged, so the dialog shown before
        // it may stay open.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    call_api_set_progress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    void loadAnimations () {
        // The same two Animation objects are shared by all three switchers: new text slides in
        // from the left while old text slides out to the right.
        Animation in=AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left);
        Animation out=AnimationUtils.loadAnimation(ctx, android.R.anim.slide_out_right);
        ts_water.setInAnimation(in);
        ts_water.setOutAnimation(out);

        ts_commit.setInAnimation(in);
        ts_commit.setOutAnimation(out);

        ts_exercise.setInAnimation(in);
        ts_exercise.setOutAnimation(out);
    }

    void setFactory () {
        // ViewSwitcher calls the factory twice, so each switcher gets two identical TextViews that
        // it alternates between on each setText.
        ts_water.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t=new TextView(ctx);
                t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                t.setTextSize(16);
                t.setTextColor(ctx.getResources().getColor(R.color.white));
                t.setBackgroundColor(ctx.getResources().getColor(R.color.colorAccent));
                t.setPadding(0,10,0,10);
                return t;
            }
        });

        ts_commit.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t=new TextView(ctx);
                t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                t.setTextSize(16);
                t.setTextColor(ctx.getResources().getColor(R.color.white));
                t.setBackgroundColor(ctx.getResources().getColor(R.color.colorAccent));
                t.setPadding(0,10,0,10);
                return t;
            }
        });

        ts_exercise.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t=new TextView(ctx);
                t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                t.setTextSize(16);
                t.setTextColor(ctx.getResources().getColor(R.color.white));
                t.setBackgroundColor(ctx.getResources().getColor(R.color.colorAccent));
                t.setPadding(0,10,0,10);
                return t;
            }
        });

    }

    /**
     * Wires the six arrow buttons, then restores the values from the arguments onto the switchers
     * and bars.
     */
    void setListener () {
        
        iv_next_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 4 the guard still passes, so the index reaches 5; setProgress then has
                // no animation for 5 and the text guard below skips the label, and later clicks
                // leave it at 5 because 5 > 5 is false.
                if (arr_water_options_length > waterCurrentIndex) {
                    waterCurrentIndex++;
                }
                // Flag 0 picks the forward animation, from the step below the new index up to it,
                // such as 0 to 20 for index 0.
                setProgress(waterProgressBar, waterCurrentIndex, 0);
                if (arr_water_options_length > waterCurrentIndex) {

                    ts_water.setText(arr_water_options[waterCurrentIndex]);
                    // The value saved is the step's number, not the label, so the server gets "20"
                    // to "100" whatever the language.
                    water = arr_progress_value[waterCurrentIndex];
                }
            }
        });
        
        iv_prev_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at index 0, so going back never reaches -1. From the overflow index 5, one
                // click lands on 4 and the bar stays full.
                if (waterCurrentIndex > 0) {
                    waterCurrentIndex--;
                    // Passing 1 picks the backward animation. It runs from the step above the new
                    // index down to it, such as 80 to 60 for index 2.
                    setProgress(waterProgressBar, waterCurrentIndex, 1);
                    ts_water.setText(arr_water_options[waterCurrentIndex]);
                    water = arr_progress_value[waterCurrentIndex];
                }
            }
        });
        
        iv_next_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stepping as the water selector, including reaching index 5 past the last
                // entry.
                if (arr_commit_options_length > commitCurrentIndex) {
                    commitCurrentIndex++;
                }
                setProgress(pb_commitment_progress, commitCurrentIndex, 0);
                if (arr_commit_options_length > commitCurrentIndex) {
                    ts_commit.setText(arr_commit_options[commitCurrentIndex]);
                    commitment = arr_progress_value[commitCurrentIndex];
                }
            }
        });

        iv_prev_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the water back button: stops at 0 and animates downward with flag 1.
                if (commitCurrentIndex > 0) {
                    commitCurrentIndex--;
                    setProgress(pb_commitment_progress, commitCurrentIndex, 1);
                    ts_commit.setText(arr_commit_options[commitCurrentIndex]);
                    commitment = arr_progress_value[commitCurrentIndex];
                }
            }
        });


        iv_next_exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stepping as the water selector, over the exercise labels.
                if (arr_exercise_options_length > exerciseCurrentIndex) {
                    exerciseCurrentIndex++;
                }
                setProgress(pb_exercise_progress, exerciseCurrentIndex, 0);
                if (arr_exercise_options_length > exerciseCurrentIndex) {
                    ts_exercise.setText(arr_exercise_options[exerciseCurrentIndex]);
                    exercise = arr_progress_value[exerciseCurrentIndex];
                }
            }
        });

        iv_prev_exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the water back button for exercise.
                if (exerciseCurrentIndex > 0) {
                    exerciseCurrentIndex--;
                    setProgress(pb_exercise_progress, exerciseCurrentIndex, 1);
                    ts_exercise.setText(arr_exercise_options[exerciseCurrentIndex]);
                    exercise = arr_progress_value[exerciseCurrentIndex];
                }
            }
        });

        // Maps a stored value "20" to "100" onto index 0 to 4 with a forward animation; any other
        // non-empty value leaves the index at -1 and the switcher blank.
        if (!AppHelper.isEmptyString(water)) {
            if (water.equalsIgnoreCase("20")) {
                ts_water.setText(arr_water_options[0]);
                waterCurrentIndex = 0;
                setProgress(waterProgressBar, waterCurrentIndex, 0);
            }
            else if (water.equalsIgnoreCase("40")) {
                ts_water.setText(arr_water_options[1]);
                waterCurrentIndex = 1;
                setProgress(waterProgressBar, waterCurrentIndex, 0);
            }
            else if (water.equalsIgnoreCase("60")) {
                ts_water.setText(arr_water_options[2]);
                waterCurrentIndex = 2;
                setProgress(waterProgressBar, waterCurrentIndex, 0);
            }
            else if (water.equalsIgnoreCase("80")) {
                ts_water.setText(arr_water_options[3]);
                waterCurrentIndex = 3;
                setProgress(waterProgressBar, waterCurrentIndex, 0);
            }
            else if (water.equalsIgnoreCase("100")) {
                ts_water.setText(arr_water_options[4]);
                waterCurrentIndex = 4;
                setProgress(waterProgressBar, waterCurrentIndex, 0);
            }
        }

        // Same mapping for commitment; the label at each index equals the stored value plus a
        // percent sign.
        if (!AppHelper.isEmptyString(commitment)) {
            if (commitment.equalsIgnoreCase("20")) {
                ts_commit.setText(arr_commit_options[0]);
                commitCurrentIndex = 0;
                setProgress(pb_commitment_progress, commitCurrentIndex,0);
            }
            else if (commitment.equalsIgnoreCase("40")) {
                ts_commit.setText(arr_commit_options[1]);
                commitCurrentIndex = 1;
                setProgress(pb_commitment_progress, commitCurrentIndex,0);
            }
            else if (commitment.equalsIgnoreCase("60")) {
                ts_commit.setText(arr_commit_options[2]);
                commitCurrentIndex = 2;
                setProgress(pb_commitment_progress, commitCurrentIndex, 0);
            }
            else if (commitment.equalsIgnoreCase("80")) {
                ts_commit.setText(arr_commit_options[3]);
                commitCurrentIndex = 3;
                setProgress(pb_commitment_progress, commitCurrentIndex, 0);
            }
            else if (commitment.equalsIgnoreCase("100")) {
                ts_commit.setText(arr_commit_options[4]);
                commitCurrentIndex = 4;
                setProgress(pb_commitment_progress, commitCurrentIndex, 0);
            }
        }

        // Same mapping for exercise, using the language-swapped labels.
        if (!AppHelper.isEmptyString(exercise)) {
            if (exercise.equalsIgnoreCase("20")) {
                ts_exercise.setText(arr_exercise_options[0]);
                exerciseCurrentIndex = 0;
                setProgress(pb_exercise_progress, exerciseCurrentIndex, 0);
            }
            else if (exercise.equalsIgnoreCase("40")) {
                ts_exercise.setText(arr_exercise_options[1]);
                exerciseCurrentIndex = 1;
                setProgress(pb_exercise_progress, exerciseCurrentIndex, 0);
            }
            else if (exercise.equalsIgnoreCase("60")) {
                ts_exercise.setText(arr_exercise_options[2]);
                exerciseCurrentIndex = 2;
                setProgress(pb_exercise_progress, exerciseCurrentIndex, 0);
            }
            else if (exercise.equalsIgnoreCase("80")) {
                ts_exercise.setText(arr_exercise_options[3]);
                exerciseCurrentIndex = 3;
                setProgress(pb_exercise_progress, exerciseCurrentIndex, 0);
            }
            else if (exercise.equalsIgnoreCase("100")) {
                ts_exercise.setText(arr_exercise_options[4]);
                exerciseCurrentIndex = 4;
                setProgress(pb_exercise_progress, exerciseCurrentIndex, 0);
            }
        }


    }
    
    /**
     * Forward (nextPrev 0) animates from 20 * index to 20 * (index + 1); any other flag animates
     * down from 20 * (index + 2) to 20 * (index + 1), so index 4 backward runs 120 to 100. Any
     * index outside 0 to 4, such as -1 or 5, leaves anim null and starts nothing.
     */
    private void setProgress (ProgressBar pb, int index, int nextPrev) {
        ProgressBarAnimation anim = null;
        if (index == 0) {
            if (nextPrev == 0) {
                // next
                anim = new ProgressBarAnimation(pb, 0, 20);
            }
            else {
                anim = new ProgressBarAnimation(pb, 40, 20);
            }
        }
        else if (index == 1) {
            if (nextPrev == 0) {
                // next
                anim = new ProgressBarAnimation(pb, 20, 40);
            }
            else {
                anim = new ProgressBarAnimation(pb, 60, 40);
            }
        }
        else if (index == 2) {
            if (nextPrev == 0) {
                // next
                anim = new ProgressBarAnimation(pb, 40, 60);
            }
            else {
                anim = new ProgressBarAnimation(pb, 80, 60);
            }
        }
        else if (index == 3) {
            if (nextPrev == 0) {
                // next
                anim = new ProgressBarAnimation(pb, 60, 80);
            }
            else {
                anim = new ProgressBarAnimation(pb, 100, 80);
            }
            
        }
        else if (index == 4) {
            if (nextPrev == 0) {
                //next
                anim = new ProgressBarAnimation(pb, 80, 100);
            }
            else {
                anim = new ProgressBarAnimation(pb, 120, 100);
            }

        }
        // Every step runs for one second on the given bar.
        if (anim != null) {
            anim.setDuration(1000);
            pb.startAnimation(anim);
        }
    }

    /**
     * Shows a spinner, builds the JSON body from the current fields, and queues a POST whose
     * listeners hide the dialog and report back.
     */
    private void call_api_set_progress() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // Cancelable, so the user can close the spinner while the request is still in flight.
        pd.setCancelable(true);
        pd.show();

        // org.json's put removes the key when the value is null, so a rating never chosen and
        // absent from the arguments is left out of the body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("api_token", api_token);
        jsonObject.put("week_progress_id", id);
        jsonObject.put("water", water);
        jsonObject.put("commitment", commitment);
        jsonObject.put("exercise", exercise);

        // Final so the anonymous getBody override below can read it.
        final String requestBody = jsonObject.toString();

        StringRequest stringRequestPost = new StringRequest(Request.Method.POST, "https://app.example/api/v1/user/setProgress",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Runs on the main thread, as Volley delivers responses there.
                        pd.hide();
                        Log.d("DEBUGAPI", "Set Progress API >>> "+response);
                        JSONObject response_obj = null;
                        String message = "";

                        // A reply that is not JSON or lacks "message" leaves response_obj null or
                        // message empty; the null case falls to the else branch and shows an empty
                        // toast.
                        try {
                            response_obj = new JSONObject(response);
                            message = response_obj.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // A missing "status" key throws here and is caught at the end with
                            // only a log, after the dialog is already hidden.
                            if (response_obj != null && response_obj.getInt("status") == 200) {
                                Toast.makeText(getActivity(), ctx.getResources().getString(R.string.week_progress_updated), Toast.LENGTH_LONG).show();

                                JSONArray records = null;
                                // The updated records are read from data.userProgress; a missing
                                // key throws and ends the handler the same way.
                                records = response_obj.getJSONObject("data").getJSONArray("userProgress");
                                JSONObject arrayChild;
                                // These locals shadow the fields, which is why the old average is
                                // read below as Progress.this.average.
                                String id = "", user_id = "", titleEn = "", titleAr = "", water = "", commitment = "", exercise = "", average = "", created_at = "";
                                if (records != null && records.length() > 0) {
                                    // Each record in the array builds a result, calls the target
                                    // fragment and pops the back stack.
                                    for (int i = 0; i < records.length(); i++) {
                                        try {
                                            arrayChild = null;
                                            if (response_obj != null) {
                                                arrayChild = records.getJSONObject(i);
                                                id = arrayChild.getString("id");
                                                user_id = arrayChild.getString("user_id");
                                                titleEn = arrayChild.getString("titleEn");
                                                titleAr = arrayChild.getString("titleAr");
                                                water = arrayChild.getString("water");
                                                commitment = arrayChild.getString("commitment");
                                                exercise = arrayChild.getString("exercise");
                                                average = arrayChild.getString("average");
                                                created_at = arrayChild.getString("created_at");

                                                // The Intent is used only as a bundle of extras for
                                                // the target fragment; no activity is started with
                                                // it.
                                                Intent i_data = new Intent(ctx, ChooseWeek.class);
                                                i_data.putExtra("updated_record", updated_record);
                                                i_data.putExtra("updated_average", average);
                                                i_data.putExtra("water", water);
                                                i_data.putExtra("commitment", commitment);
                                                i_data.putExtra("exercise", exercise);
                                                // The value sent back is total_average (the mean of
                                                // all weeks) plus the change from this record's old
                                                // average (the field passed in through the arguments)
                                                // to the new one, divided by records_count, rounded to
                                                // one decimal by AppHelper.round. For example, total
                                                // 60.0, old "50", new "80" and 4 records give
                                                // 60 + (80 - 50)/4 = 67.5. A non-numeric average string
                                                // throws NumberFormatException here, and records_count
                                                // of 0 makes the division yield Infinity or NaN.
                                                i_data.putExtra("new_calc_total_average", String.valueOf(AppHelper.round(total_average + (Float.parseFloat(average) - Float.parseFloat(Progress.this.average)) / records_count , 1)));

                                                // Request code 100 and RESULT_OK are what the
                                                // receiving fragment sees; getTargetFragment returns
                                                // whatever the caller set before showing this
                                                // fragment.
                                                getTargetFragment().onActivityResult(100, Activity.RESULT_OK, i_data);
                                                getFragmentManager().popBackStack();

                                            } else {
                                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                                getActivity().finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures dismiss the spinner and show a generic failure
                        // toast; the chosen values stay in the fields for another try.
                        Log.e("VOLLEY", error.toString());
                        pd.dismiss();
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        )
        {
            // Tells the server the body is JSON, matching what getBody returns.
            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }

            // UTF-8 is always available on the Java platform, so the catch branch is not expected
            // to run.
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

        // Caching is off so every save reaches the server.
        stringRequestPost.setShouldCache(false);
        // Volley runs the request in the background and calls the listeners above when it
        // finishes.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequestPost);
    }

}
