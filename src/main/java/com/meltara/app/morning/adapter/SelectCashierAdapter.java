/*
 * Builds a list that mixes section titles and selectable names, and each ItemData carries its own
 * type. getView inflates the title or content layout from that type, and convert fills either the
 * title text or a CommonItem. The CommonItem shows a green tick on the right when the item's id
 * equals the public id field, and a transparent image otherwise. Setting id, which starts at -1,
 * chooses which row is ticked.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meltara.app.morning.R;
import com.meltara.app.morning.view.CommonItem;

public class SelectCashierAdapter extends CommonAdapter<SelectCashierAdapter.ItemData> {
    private int titleLayout = R.layout.listview_select_cashier_title;
    private int contentLayout = R.layout.layout_select_shop_item;
    public int id = -1;
    public SelectCashierAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Type TITLE gets the title layout, and NAME or any other value gets the content layout.
        viewHolder = ViewHolder.get(mContext, position, convertView, parent,
                getItem(position).type == ItemData.TITLE ? titleLayout : contentLayout);

        convert(viewHolder, getItem(position));
        return viewHolder.getmConvertView();
    }

    @Override
    public void convert(ViewHolder viewHolder, ItemData item) {

        if (getItemViewType(viewHolder.getPosition()) == ItemData.TITLE) {
            viewHolder.setText(R.id.title, item.name);
        } else {
            CommonItem commonItem = viewHolder.getView(R.id.common);
            commonItem.setLeftText(item.name, 17, -13553359).setPaddingg(0,15,0,15);
            // Comparing ids rather than the item's selected flag means only the adapter's id field
            // decides which row is ticked.
            if (id == item.id){
                commonItem.setRightImage(R.drawable.green_ok, 17, 17, 15);
            } else {
                commonItem.setRightImage(android.R.color.transparent, 17, 17, 15);
            }
        }
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        ItemData objectData = getItem(position);
        // Type values 0 and 1 match the two view types declared by getViewTypeCount.
        return objectData.type;
    }

    public static class ItemData {
        public int id;
        public String name;
        public boolean selected;
        public int type;
        public static final int TITLE = 0;
        public static final int NAME = 1;
    }
}
