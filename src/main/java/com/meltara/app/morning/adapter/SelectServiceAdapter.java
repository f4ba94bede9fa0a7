/*
 * Lists store services by name and shows the select image only when an item's select flag is true.
 * Using GONE rather than INVISIBLE frees the image's space on unselected rows.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.StoreService;

import java.util.List;

public class SelectServiceAdapter extends CommonAdapter<StoreService> {
    public SelectServiceAdapter(Context context, List<StoreService> lists) {
        super(context, lists, R.layout.layout_store_service_item);
    }
    @Override
    public void convert(ViewHolder viewHolder, final StoreService item) {
        viewHolder.setText(R.id.service_name, item.name);
        View selectImg = viewHolder.getView(R.id.select_img);
        selectImg.setVisibility(item.select? View.VISIBLE: View.GONE);
    }
}
