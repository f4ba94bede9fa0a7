/*
 * Binds each service order row: an avatar loaded by URL, the user name, creation time, amount and
 * status text, then colours the currency sign, amount and status badge from the item's status
 * colour string. Status 0 draws a filled badge, with white text on the status colour; statuses 1
 * and 2 draw an outlined look, with coloured text on white.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.OrderServiceData;

import java.util.List;

public class OrderServiceAdapter extends CommonAdapter<OrderServiceData.DataBean> {
    public OrderServiceAdapter(Context context, List<OrderServiceData.DataBean> lists) {
        super(context, lists, R.layout.activity_order_service_item);
    }
    @Override
    public void convert(ViewHolder viewHolder, OrderServiceData.DataBean item) {
        ImageView img = viewHolder.getView(R.id.logoImageView);
        TextView renmingbiTextView = viewHolder.getView(R.id.renmingbiTextView);
        TextView moneyTextView = viewHolder.getView(R.id.moneyTextView);
        TextView statusTextView = viewHolder.getView(R.id.statusTextView);
        ImageLoader.getInstance().displayImage(item.getHeadimgurl(), img);
        viewHolder.setText(R.id.nameTextView, item.getUsername());
        viewHolder.setText(R.id.timeTextView, item.getCreate_time());
        // Prefixing an empty string turns the amount into a String, so setText shows it as text
        // and never treats a number as a string resource id.
        moneyTextView.setText(""+item.getMoney());
        statusTextView.setText(""+item.getStatusText());
        // Color.parseColor throws IllegalArgumentException when the status colour string is not a
        // form it accepts, such as "#RRGGBB", so every status colour must be well formed.
        renmingbiTextView.setTextColor(Color.parseColor(item.getStatusColor()));
        moneyTextView.setTextColor(Color.parseColor(item.getStatusColor()));
        if (item.getStatus() == 0){
            statusTextView.setTextColor(Color.WHITE);
            statusTextView.setBackgroundColor(Color.parseColor(item.getStatusColor()));
        }else if (item.getStatus() == 1 || item.getStatus() == 2){
            statusTextView.setTextColor(Color.parseColor(item.getStatusColor()));
            statusTextView.setBackgroundColor(Color.WHITE);
        }
    }
}
