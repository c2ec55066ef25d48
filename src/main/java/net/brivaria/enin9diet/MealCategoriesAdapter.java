package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a row of meal category tabs; exactly one tab is drawn highlighted, and tapping a tab
 * reports it to the listener before restyling.
 */
public class MealCategoriesAdapter extends RecyclerView.Adapter<MealCategoriesAdapter.MyViewHolder> {

    private static final String TAG = "DEBUGAPI";
    private Context ctx;
    private String json_url;
    private List<MealCategories> mealCategories;
    ProgressDialog pd;

    /** The highlighted category: the preselected one at first, then the last one tapped. */
    String selected_cat_id;
    /** Set by the first tap, simulated or real, so the flagged category is tapped only once. */
    boolean tapped;

    SharedPreferences sharedPrefs;

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    String device_id = "";
    String user_id = "";
    private String context;

    private OnItemClickListener mOnItemClickListener;

    /**
     * These lists grow by one entry on every bind, including rebinds of recycled holders, so they
     * can hold the same view more than once; titles and v_bottom_borders are always appended
     * together and stay index-aligned.
     */
    ArrayList<TextView> titles = new ArrayList<>();
    ArrayList<View> v_bottom_borders = new ArrayList<>();

    public MealCategoriesAdapter(Context ctx, List<MealCategories> mealCategories, String selected_cat_id, OnItemClickListener listener) {
        this.ctx = ctx;
        this.mealCategories = mealCategories;
        this.selected_cat_id = selected_cat_id;
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meal_category_item, parent, false);

        final MyViewHolder viewHolder = new MyViewHolder(v);

        // Read on every holder creation, so device_id and user_id reflect whatever is stored at
        // the time the last holder was made; either is null when its key is absent.
        sharedPrefs = ctx.getSharedPreferences(
                "net.brivaria.enin9diet", Context.MODE_PRIVATE);
        device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        user_id = sharedPrefs.getString(USER_ID, null);

        viewHolder.tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called first with the holder's current adapter position, then
                // the highlight moves; a null listener throws here before any restyling. A tap
                // while the layout is changing has no position (-1) and is ignored.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                mOnItemClickListener.onItemClick(view, viewHolder.getAdapterPosition(), mealCategories.get(viewHolder.getAdapterPosition()));
                tapped = true;
                selected_cat_id = mealCategories.get(viewHolder.getAdapterPosition()).getId();

                // Clears every tab seen so far, relying on v_bottom_borders having at least as
                // many entries as titles.
                for(int i=0; i<titles.size(); i++) {
                    titles.get(i).setTextColor(ctx.getResources().getColor(R.color.gray4));
                    titles.get(i).setBackgroundColor(ctx.getResources().getColor(R.color.white));
                    v_bottom_borders.get(i).setBackgroundColor(ctx.getResources().getColor(R.color.white));
                }
                viewHolder.tv_title.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                viewHolder.tv_title.setBackgroundColor(ctx.getResources().getColor(R.color.lightest));
                viewHolder.v_bottom_border.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));
            }
        });

        return viewHolder;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, MealCategories mealCategory);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        MealCategories current = mealCategories.get(position);
        if (AppHelper.isAr(ctx)) {
            holder.tv_title.setText(current.getTitleAr());
        } else {
            holder.tv_title.setText(current.getTitleEn());
        }

        // Registers this holder's views so a later tap can reset them.
        titles.add(holder.tv_title);
        v_bottom_borders.add(holder.v_bottom_border);

        // Reset to the unselected look first, because a recycled holder may still carry the
        // highlight from an earlier position.
        holder.tv_title.setTextColor(ctx.getResources().getColor(R.color.gray4));
        holder.tv_title.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        holder.v_bottom_border.setBackgroundColor(ctx.getResources().getColor(R.color.white));

        // The selected category is highlighted at bind time, wherever it is; position 0 when no
        // category is selected.
        if (current.getId().equalsIgnoreCase(selected_cat_id) || position == 0 && AppHelper.isEmptyString(selected_cat_id)) {
            holder.tv_title.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            holder.v_bottom_border.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));
            holder.tv_title.setBackgroundColor(ctx.getResources().getColor(R.color.lightest));
        }

        // A category flagged "1" is selected by simulating a tap, which also calls the listener
        // during binding; getSelected() must not be null. Once a tab was tapped, a rebind of the
        // flagged category keeps the user's choice.
        if (!tapped && current.getSelected().equalsIgnoreCase("1")) {
            holder.tv_title.performClick();
        }
    }

    @Override
    public int getItemCount() {
        return mealCategories.size();
    }

    /**
     * View holder to display each RecylerView item
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title;
        View v_bottom_border;

        public MyViewHolder(View v) {
            super(v);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            v_bottom_border = v.findViewById(R.id.v_bottom_border);
        }
    }

}
