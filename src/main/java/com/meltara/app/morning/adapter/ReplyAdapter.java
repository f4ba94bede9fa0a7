/*
 * Shows a feedback conversation of the feedback SDK's Reply objects in two row layouts. Replies
 * typed "dev_reply" get the user_feedback layout and every other reply gets the feedback layout,
 * which also shows a progress bar while sending and a failure icon when a reply was not sent. Each
 * row shows its timestamp only when it is far enough from its neighbours, using a 100-second gap,
 * and getTime formats that timestamp relative to now. The last row gets extra bottom padding.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.DensityUtils;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReplyAdapter extends CommonAdapter<Reply> {

    private final int VIEW_TYPE_COUNT = 2;
    private final int VIEW_TYPE_USER = 0;
    private final int VIEW_TYPE_DEV = 1;

    public ReplyAdapter(Context context, List<Reply> lists) {
        super(context, lists, R.layout.user_feedback_listvew_item);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Reply message = getItem(position);
        // Only the exact string "dev_reply" selects VIEW_TYPE_USER. A null type gives
        // VIEW_TYPE_DEV, since equals is called on the literal.
        return "dev_reply".equals(message.type) ? VIEW_TYPE_USER : VIEW_TYPE_DEV;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The layout choice mirrors getItemViewType, so the two view types never share a recycled
        // layout.
        if (getItemViewType(position) == VIEW_TYPE_DEV) {
            viewHolder = ViewHolder.get(mContext, position, convertView, parent, R.layout.feedback_listvew_item);
        }else {
            viewHolder = ViewHolder.get(mContext, position, convertView, parent, R.layout.user_feedback_listvew_item);
        }

        convert(viewHolder, getItem(position));
        return viewHolder.getmConvertView();
    }

    @Override
    public void convert(ViewHolder viewHolder, Reply item) {
        int position = viewHolder.getPosition();
        viewHolder.setText(R.id.reply_text, item.content);

        if (getItemViewType(position) == VIEW_TYPE_DEV){
            ImageView reply_fail = viewHolder.getView(R.id.reply_fail);
            ProgressBar reply_progressBar = viewHolder.getView(R.id.reply_progressBar);
            reply_fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // "sending" and "will_sent" show the spinner and "not_sent" shows the failure icon;
            // any other status hides both.
            int view = "sending".equals(item.status) || "will_sent".equals(item.status) ? View.VISIBLE : View.GONE;

            reply_progressBar.setVisibility(view);
            view = "not_sent".equals(item.status) ? View.VISIBLE : View.GONE;
            reply_fail.setVisibility(view);
        }

        // VIEW_TYPE_USER rows hold their time in user_reply_time, and VIEW_TYPE_DEV rows hold it
        // in reply_time.
        TextView time = viewHolder.getView(getItemViewType(position) != VIEW_TYPE_DEV ?R.id.user_reply_time : R.id.reply_time);

        String timeString = getTime(item.created_at);
        // 展示收发的时间
        if (position > 0 && position + 1 < getCount()) {

            Reply previousReply = getItem(position - 1);
            Reply nextReply = getItem(position +1);

            // 与上一条间隔不超过100秒时不展示时间
            if (nextReply.created_at - item.created_at <= 100000 && item.created_at - (previousReply.created_at) <= 100000) {
                time.setVisibility(View.GONE);
            } else if (item.created_at - (previousReply.created_at) <= 100000) {
                time.setVisibility(View.GONE);
            } else {
                time.setText(timeString);
                time.setVisibility(View.VISIBLE);
            }
        } else if (position == 0) {
            time.setText(timeString);
            time.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            Reply previousResponse = getItem(position - 1);
            if(item.created_at - previousResponse.created_at > 100000) {
                time.setText(timeString);
                time.setVisibility(View.VISIBLE);
            }else {
                time.setVisibility(View.GONE);
            }
        } else {
            time.setVisibility(View.GONE);
        }
        // Every row gets 40 dp of top padding, and only the last row also gets 40 dp at the
        // bottom. Other rows reset the bottom to 0 because their view may be recycled from a
        // former last row.
        if (position == getCount() - 1){
            viewHolder.getView(R.id.reply_lin).setPadding(0, DensityUtils.dp2px(mContext, 40f), 0, DensityUtils.dp2px(mContext, 40f));
        }else {
            viewHolder.getView(R.id.reply_lin).setPadding(0, DensityUtils.dp2px(mContext, 40f), 0, 0);
        }
    }


    /**
     * Formats a millisecond timestamp relative to now: a week or more gives the full date and
     * time, and over 2 days up to under 7 gives the weekday plus HH:mm. Over a day gives "昨天" plus
     * HH:mm, and within a day gives HH:mm, or "昨天" plus HH:mm when the calendar date differs. For
     * example, 30 hours ago at 09:15 yields "昨天09:15", and a gap of exactly 100000 ms falls
     * through to the full format.
     */
    private String getTime(long timeDetail) {
        String timeString;
        long currentTime = System.currentTimeMillis();
        // The int product 1000*3600*24*7 is 604800000, which is still inside int range, so it does
        // not overflow.
        if (currentTime - timeDetail >= 1000*3600*24*7){
            Date time=new Date(timeDetail);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeString=sdf.format(time);
        }else if (currentTime - timeDetail > 1000*3600*24*2 && currentTime-timeDetail<1000*3600*24*7){
            Date time=new Date(timeDetail);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            timeString = getWeek(timeDetail)+sdf.format(time);
        }else if (currentTime - timeDetail > 1000*3600*24){
            Date time=new Date(timeDetail);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            timeString = "昨天"+sdf.format(time);
        }else if (currentTime - timeDetail > 100000){
            Date time=new Date(timeDetail);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
            if (sdt.format(time).equals(sdt.format(currentTime))){
                timeString=sdf.format(time);
            }else {
                timeString="昨天"+sdf.format(time);
            }
        }else if (currentTime-timeDetail<100000){
            Date time=new Date(timeDetail);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            timeString=sdf.format(time);
        }else {
            Date time=new Date(timeDetail);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeString=sdf.format(time);
        }
        return timeString;
    }

    /**
     * Turns a timestamp into its Chinese weekday name from Calendar.DAY_OF_WEEK in the default
     * time zone, where 1 is Sunday and 7 is Saturday.
     */
    private String getWeek(long timeStamp){
        String week = null;
        Calendar cd = Calendar.getInstance();
        cd.setTime(new Date(timeStamp));
        int mydate = cd.get(Calendar.DAY_OF_WEEK);
        if(mydate==1){
            week="星期日";
        }else if(mydate==2){
            week ="星期一";
        }else if(mydate==3){
            week ="星期二";
        }else if(mydate==4){
            week ="星期三";
        }else if(mydate==5){
            week ="星期四";
        }else if(mydate==6){
            week ="星期五";
        }else if(mydate==7){
            week ="星期六";
        }
        return  week;
    }
}
