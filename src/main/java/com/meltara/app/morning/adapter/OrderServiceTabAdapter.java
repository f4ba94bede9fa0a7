/*
 * Shows a row of order tabs, each with a name, an icon and a red-point counter, and the tab whose
 * selected flag is set draws its selected icon and green text. changeColor moves that flag to one
 * position and rebinds the grid.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.OrderServiceTabData;
import com.meltara.app.morning.view.RedPointTextView;

import java.util.List;

public class OrderServiceTabAdapter extends CommonAdapter<OrderServiceTabData> {
    public OrderServiceTabAdapter(Context context, List<OrderServiceTabData> lists) {
        super(context, lists, R.layout.layout_service_order_tab);
    }

    @Override
    public void convert(ViewHolder viewHolder, OrderServiceTabData item) {
        RedPointTextView number = viewHolder.getView(R.id.number);
        // The counter is tinted with the same green that selected tab text uses.
        number.setColor(Color.parseColor("#4CBF46"));

        TextView text = viewHolder.getView(R.id.text);
        text.setText(item.name);
        viewHolder.setImageResource(item.selected?item.imageResourceSelected:item.imageResource, R.id.img);
        text.setTextColor(item.selected?Color.parseColor("#4CBF46"):Color.parseColor("#141414"));
        number.setNumber(item.number);
    }

    /**
     * position must be a valid index into the list, or get throws IndexOutOfBoundsException.
     * Clearing every flag first leaves exactly one tab selected.
     */
    public void changeColor(int position){
        for (OrderServiceTabData item : mLists){
            item.selected = false;
        }
        mLists.get(position).selected = true;
        // Notifying makes the grid rebind every tab, so all text colours and icons follow the new
        // flags.
        notifyDataSetChanged();
    }
}
