/*
 * Shows a list of food packages as cards in a RecyclerView, one card per list entry. Each card
 * gets the Arabic or English title, chosen by AppHelper.isAr, and a background picked from its
 * position. Taps on a card's image, layout or title all hand the bound package to the listener set
 * through setListener, and do nothing while none is set. The list given to the constructor is kept
 * as passed, so getItemCount follows its current size.
 */
package net.brivaria.enin9diet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class FoodPackagesAdapter extends RecyclerView.Adapter<FoodPackagesAdapter.MyViewHolder> {
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";

    private Context mContext;
    private List<FoodPackage> list;
    private OnFoodPackageClickListener listener;

    String device_id, user_id;

    private String notification;
    SharedPreferences sharedPrefs;
    /**
     * Holds the four views of one food_package_card so each bind reuses them instead of searching
     * the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cv_food_package;
        ImageView iv_food_package;
        LinearLayout ll_food_package;
        TextView tv_food_package;

        public MyViewHolder(View view) {
            super(view);

             cv_food_package = (CardView) view.findViewById(R.id.cv_food_package);
             iv_food_package = (ImageView) view.findViewById(R.id.iv_food_package);
             ll_food_package = (LinearLayout) view.findViewById(R.id.ll_food_package);
             tv_food_package = (TextView) view.findViewById(R.id.tv_food_package);
        }
    }

    public FoodPackagesAdapter(Context mContext, List<FoodPackage> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * The click handlers read this field when tapped, not when bound, so setting or replacing the
     * listener later takes effect on rows already on screen.
     */
    public void setListener(OnFoodPackageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_package_card, parent, false);

        // The preferences handle is fetched again for every new holder, from the same file name
        // that ForgotPassword opens.
        sharedPrefs = mContext.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Final so the three click handlers capture this position's package; when a holder is
        // recycled, the next bind replaces all three handlers, so a tap reports the package now
        // shown.
        final FoodPackage record = list.get(position);

        if(AppHelper.isAr(mContext))
            holder.tv_food_package.setText(record.getTitleAr());
        else
            holder.tv_food_package.setText(record.getTitleEn());

        // Positions run in blocks of three: 0-2, 6-8 and 12-14 get the black box, 3-5 and 9-11 get
        // the blue one, and every position from 15 on is blue; for example position 7 is black,
        // while positions 10 and 16 are blue.
        switch(position)
        {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 14:
                holder.ll_food_package.setBackground(mContext.getResources().getDrawable(R.drawable.black_rounded_box));
                break;
            default:
                holder.ll_food_package.setBackground(mContext.getResources().getDrawable(R.drawable.blue_rounded_box2));
        }

        holder.iv_food_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FoodPackagesAdapter.this.listener != null)
                    FoodPackagesAdapter.this.listener.OnFoodPackageClick(record);


            }
        });
        holder.ll_food_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FoodPackagesAdapter.this.listener != null)
                    FoodPackagesAdapter.this.listener.OnFoodPackageClick(record);
            }
        });
        holder.tv_food_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FoodPackagesAdapter.this.listener != null)
                    FoodPackagesAdapter.this.listener.OnFoodPackageClick(record);
            }
        });
    }

    Configuration config;
    Locale locale;
    String languageToLoad;
    /**
     * Needs mContext to be an AppCompatActivity, since the cast throws ClassCastException for any
     * other context.
     */
    public void switchScreen(FoodPackage fp) {
        // Only prepares an animated transaction; nothing is added or committed.
        ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
