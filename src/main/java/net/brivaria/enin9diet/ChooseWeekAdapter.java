/*
 * Binds weekly progress records to rows showing a title and a rounded average percent, and opens a
 * Progress detail screen when a row is tapped. The list and the owning fragment come from
 * ChooseWeek. The list is read by reference, so changes that ChooseWeek makes appear after it
 * calls notifyDataSetChanged. The detail screen gets the record's fields and position as arguments
 * and has the owning fragment as its target with request code 100. That lets
 * ChooseWeek.onActivityResult update the same position afterwards.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class ChooseWeekAdapter extends RecyclerView.Adapter<ChooseWeekAdapter.MyViewHolder> {

    private static final String TAG = "DEBUGAPI";
    View v ;
    String json_url ;
    private static String user_id;

    private Context ctx ;
    private List<ChooseWeekDataModel> list;
    private Fragment fragment;

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    SharedPreferences sharedPrefs;
    String device_id = "";

    // Progress
    ProgressDialog pd;

    /**
     * ctx must be an AppCompatActivity, because openDetailsScreen casts it to get the support
     * fragment manager.
     */
    public ChooseWeekAdapter(Context ctx, List<ChooseWeekDataModel> list, Fragment fragment) {
        this.ctx = ctx ;
        this.list = list;
        this.fragment = fragment;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_average , tv_title;
        public ImageView iv_next;
        LinearLayout ll_week;

        public MyViewHolder(View view) {
            super(view);
            iv_next = view.findViewById(R.id.iv_next);
            ll_week = view.findViewById(R.id.ll_week);
            tv_average = view.findViewById(R.id.tv_average);
            tv_title = view.findViewById(R.id.tv_title);
        }
    }

    @Override
    public ChooseWeekAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_week_row, parent, false);
        return new ChooseWeekAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ChooseWeekDataModel record = list.get(position);
        // For an Arabic locale, the English title is compared without case against the English text
        // of the five week string resources, and the matching resource is shown in the app's
        // language. If none match, tv_title is not set in this bind and keeps whatever the holder
        // showed before.
        if(AppHelper.isAr(ctx)) {
            Configuration english = new Configuration(ctx.getResources().getConfiguration());
            english.setLocale(Locale.ENGLISH);
            Resources en = ctx.createConfigurationContext(english).getResources();

            if (record.getTitleEn().equalsIgnoreCase(en.getString(R.string.week_1_progress))) {
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_1_progress));
            } else if (record.getTitleEn().equalsIgnoreCase(en.getString(R.string.week_2_progress))) {
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_2_progress));
            } else if (record.getTitleEn().equalsIgnoreCase(en.getString(R.string.week_3_progress))) {
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_3_progress));
            } else if (record.getTitleEn().equalsIgnoreCase(en.getString(R.string.week_4_progress))) {
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_4_progress));
            } else if (record.getTitleEn().equalsIgnoreCase(en.getString(R.string.week_5_progress))) {
                holder.tv_title.setText(ctx.getResources().getString(R.string.week_5_progress));
            }
        } else {
            holder.tv_title.setText(record.getTitleEn());
        }

        // The average must parse as a float. It is shown through AppHelper.round with 1 and a " %"
        // suffix.
        holder.tv_average.setText(AppHelper.round(Float.parseFloat(record.getAverage()),1) + " %");

        // Flip Image
        AppHelper.flipIcon(ctx,holder.iv_next);
        // position is captured at bind time and becomes the index that is sent back to ChooseWeek.
        holder.ll_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetailsScreen(record,position);
            }
        });
    }

    private void openDetailsScreen(ChooseWeekDataModel record , int position) {

        FragmentManager fragmentManager = ((AppCompatActivity) ctx).getSupportFragmentManager();
        Fragment newFragment = new Progress();

        //use a bundle to pass data, like in activities
        Bundle arguments = new Bundle();
        // These keys are the names the Progress fragment receives its data under.
        arguments.putString("id", record.getId());
        arguments.putString("user_id", record.getUser_id());
        arguments.putString("titleEn", record.getTitleEn());
        arguments.putString("titleAr", record.getTitleAr());
        arguments.putString("water", record.getWater());
        arguments.putString("commitment", record.getCommitment());
        arguments.putString("exercise", record.getExercise());
        arguments.putString("average", record.getAverage());
        arguments.putString("created_at", record.getCreated_at());
        // total_average is the mean of all weeks stored at this row, and records_count is the
        // current list size.
        arguments.putInt("updated_record",position);
        arguments.putFloat("total_average",record.getTotal_average());
        arguments.putInt("records_count",getItemCount());
        newFragment.setArguments(arguments);

        //add fragment
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Request code 100 is the value ChooseWeek.onActivityResult checks for.
        newFragment.setTargetFragment(fragment, 100);
        ft.setCustomAnimations(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // add, not replace, keeps ChooseWeek in the container underneath. The back-stack entry is
        // named after the Progress class.
        ft.add(R.id.content_container, newFragment).addToBackStack(newFragment.getClass().getName()).commit();

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
