/*
 * Shows a list of names with a check image that is visible only on items whose select flag is
 * true. Using GONE rather than INVISIBLE collapses the image's space on unselected rows.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.SelectBean;

import java.util.List;

public class SelectAdapter extends CommonAdapter<SelectBean> {
    public SelectAdapter(Context context, List<SelectBean> lists) {
        super(context, lists, R.layout.layout_change_bank_list_item);
    }

    @Override
    public void convert(ViewHolder viewHolder, SelectBean item) {
        viewHolder.setText(R.id.tv, item.name);
        viewHolder.getView(R.id.img).setVisibility(item.select?View.VISIBLE:View.GONE);
    }
}
