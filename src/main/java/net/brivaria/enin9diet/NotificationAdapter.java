/*
 * Fills a RecyclerView with one notification_row per NotificationRecord, showing title and content
 * in Arabic or English plus the creation date. The list is kept by reference, so its owner can
 * append records and call notifyDataSetChanged to show them. getItemCount simply reports the
 * list's current size.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    private List<NotificationRecord> notificationRecordList;
    private Context ctx;
    private static final String TAG = "DEBUGAPI";
    SharedPreferences sharedPrefs;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    View v;
    private static String user_id;
    String device_id = "";
    String json_url;
    ProgressDialog pd;

    /**
     * Looks up the row's views once per inflated row, so binding only has to set text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_root;
        ImageView iv_avatar, iv_next;
        TextView tv_title, tv_subtitle,tv_date;


        public MyViewHolder(View view) {
            super(view);

            ll_root=(LinearLayout)view.findViewById(R.id.ll_root);
            iv_avatar=(ImageView) view.findViewById(R.id.iv_avatar);
            iv_next=(ImageView) view.findViewById(R.id.iv_next);
            tv_title=(TextView)view.findViewById(R.id.tv_title);
            tv_subtitle=(TextView)view.findViewById(R.id.tv_subtitle);
            tv_date=(TextView)view.findViewById(R.id.tv_date);

        }
    }


    public NotificationAdapter(Context ctx, List<NotificationRecord> notificationRecordList) {
        this.ctx = ctx;
        this.notificationRecordList = notificationRecordList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; inflating
        // from the parent's context keeps the parent's theme.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NotificationRecord record = notificationRecordList.get(position);
        // The language is chosen on each bind through AppHelper.isAr, so rows follow the context's
        // locale whenever they are rebound.
        if (AppHelper.isAr(ctx)){
            holder.tv_title.setText(record.getTitleAr());
            holder.tv_subtitle.setText(record.getContentAr());
        }
        else{
            holder.tv_title.setText(record.getTitleEn());
            holder.tv_subtitle.setText(record.getContentEn());
        }

        holder.tv_date.setText(record.getCreated_at());
    }

    /**
     * True when the display name of the configuration locale contains Arabic, written either in
     * English or in Arabic script. Either spelling can occur because the display name is rendered
     * in the default locale.
     */
    public boolean isAr(){
        if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")){
            return true;
        }
        else{
            return  false;
        }

    }

    @Override
    public int getItemCount() {
        return notificationRecordList.size();
    }
}
