/*
 * Binds the food items of a caller-owned list to rating_card rows and reports taps on them. Each
 * row shows the nutrition values, the title in Arabic or English as AppHelper.isAr decides, a
 * Picasso-loaded photo and a rating bar with its count. The adapter holds the caller's list by
 * reference, so the caller must call a notify method after each change. A tap calls the listener
 * with the row's current adapter position and the model at that position.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.MyViewHolder>{

    /**
     * The same List object the fragment fills. getItemCount and binding read it at call time, with
     * no copy.
     */
    private List<RatingDataModel> ratingList;
    private Context ctx;
    View v;
    SharedPreferences sharedPrefs;
    ProgressDialog pd;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    String device_id = "";
    private static final String TAG = "DEBUGAPI";
    private static String user_id;
    private static final String USER_ID = "USER_ID";
    String json_url;
    /**
     * Set once in the constructor. It must not be null, because every tap calls it without a
     * check.
     */
    private OnRatingItemClickListener mOnItemClickListener;


    /**
     * v is the tapped row view, itemAdapterPosition is the index into the list at tap time, and
     * model is the item at that index.
     */
    public interface OnRatingItemClickListener{
        void onItemClick(View v,int itemAdapterPosition,RatingDataModel model);
    }

    /**
     * Finds the card's child views once when the card is inflated, so that binding a recycled row
     * does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_pic;
        TextView tv_rate_count;
        TextView tv_calories_val;
        TextView tv_carb_val;
        TextView tv_fat_val;
        TextView tv_protien_val;
        TextView tv_meal_item_title;
        RatingBar rb_rating;
        LinearLayout ll_root;

        public MyViewHolder(View view) {
            super(view);
            iv_pic = view.findViewById(R.id.iv_pic);
            rb_rating = view.findViewById(R.id.rb_rating);
            tv_rate_count = view.findViewById(R.id.tv_rate_count);
            tv_calories_val = view.findViewById(R.id.tv_calories_val);
            tv_carb_val = view.findViewById(R.id.tv_carb_val);
            tv_fat_val = view.findViewById(R.id.tv_fat_val);
            tv_meal_item_title = view.findViewById(R.id.tv_meal_item_title);
            tv_protien_val = view.findViewById(R.id.tv_protien_val);
            ll_root = view.findViewById(R.id.ll_root);
        }
    }

    public RatingAdapter(Context ctx, List<RatingDataModel> ratingList, OnRatingItemClickListener mOnItemClickListener) {
        this.ctx = ctx;
        this.ratingList = ratingList;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rating_card, parent, false);

        MyViewHolder viewHolder = new MyViewHolder(itemView);
        // The listener is set once per holder, not on each bind. It reads the position when the
        // tap happens, so a recycled holder reports the row it shows now.
        viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while the layout is changing; such a
                // tap is ignored.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                mOnItemClickListener.onItemClick(v,viewHolder.getAdapterPosition(),ratingList.get(viewHolder.getAdapterPosition()));
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RatingAdapter.MyViewHolder holder, int position) {
        // position is within ratingList, because getItemCount returns that list's size.
        final RatingDataModel ratingDataModel = ratingList.get(position);
        // Empty values show "--", as the layout does, so a recycled holder keeps no text from an
        // earlier row.
        if(!AppHelper.isEmptyString(ratingDataModel.getCalories())) {
            holder.tv_calories_val.setText(ratingDataModel.getCalories());
        } else {
            holder.tv_calories_val.setText("--");
        }
        if(!AppHelper.isEmptyString(ratingDataModel.getCarb())) {
            holder.tv_carb_val.setText(ratingDataModel.getCarb());
        } else {
            holder.tv_carb_val.setText("--");
        }
        if(!AppHelper.isEmptyString(ratingDataModel.getFat())) {
            holder.tv_fat_val.setText(ratingDataModel.getFat());
        } else {
            holder.tv_fat_val.setText("--");
        }
        if(!AppHelper.isEmptyString(ratingDataModel.getProtien())) {
            holder.tv_protien_val.setText(ratingDataModel.getProtien());
        } else {
            holder.tv_protien_val.setText("--");
        }

        // The language is checked on every bind, so a change shows on the next redraw.
        if(AppHelper.isAr(ctx)){
            holder.tv_meal_item_title.setText(ratingDataModel.getTitleAr());
        }else{
            holder.tv_meal_item_title.setText(ratingDataModel.getTitleEn());
        }

        // Example: prefix "P/" and photo "a.jpg" give "P/a.jpg". With no photo the result is only
        // the prefix, and it is not loaded.
        String photo_url = ratingDataModel.getPrefix_photo_item() + ratingDataModel.getPhoto();
        // The image is loaded only when a photo name is present. Otherwise the recycled ImageView
        // goes back to the placeholder.
        if(!AppHelper.isEmptyString(ratingDataModel.getPhoto())) {
            // Loading into holder.iv_pic replaces any earlier Picasso request for that view, so a
            // fast scroll does not leave an older image in the row.
            Picasso.get().load(photo_url).transform(new BitmapTransform(500, 200)).into(holder.iv_pic);
        } else {
            Picasso.get().cancelRequest(holder.iv_pic);
            holder.iv_pic.setImageResource(R.drawable.placeholder);
        }


        // AppHelper.ratingOf turns the stored rating string into the number the RatingBar takes.
        // After onActivityResult changes a model's rating, this line shows the new value on the
        // next bind.
        holder.rb_rating.setRating(AppHelper.ratingOf(ratingDataModel.getRating()));
        if(!AppHelper.isEmptyString(ratingDataModel.getRate_count())) {
            holder.tv_rate_count.setText(ratingDataModel.getRate_count());
        } else {
            holder.tv_rate_count.setText("--");
        }
    }

    private void openSetRatingScreen(RatingDataModel ratingDataModel,int position){
        FragmentManager fragmentManager = ((AppCompatActivity) ctx).getSupportFragmentManager();
        RateFood rateFood = new RateFood();
        Bundle arg = new Bundle();
        arg.putString("id", ratingDataModel.getId());
        arg.putString("titleAr", ratingDataModel.getTitleAr());
        arg.putString("titleEn", ratingDataModel.getTitleEn());
        arg.putString("protien", ratingDataModel.getProtien());
        arg.putString("fat", ratingDataModel.getFat());
        arg.putString("carb", ratingDataModel.getCarb());
        arg.putString("calories", ratingDataModel.getCalories());
        arg.putString("prefix_photo_item", ratingDataModel.getPrefix_photo_item());
        arg.putString("photo", ratingDataModel.getPhoto());
        arg.putString("detailsAr", ratingDataModel.getDetailsAr());
        arg.putString("detailsEn", ratingDataModel.getDetailsEn());
        arg.putString("category_id", ratingDataModel.getCategory_id());
        arg.putString("active", ratingDataModel.getActive());
        arg.putString("rating", ratingDataModel.getRating());
        arg.putInt("item_count", position);
        rateFood.setArguments(arg);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.content_container, rateFood).addToBackStack(null).commit();
    }

    @Override
    public int getItemCount() {
        return ratingList.size();
    }


}
