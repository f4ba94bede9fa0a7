/*
 * Binds each past-service record to an item_history_service row. The image comes through Universal
 * Image Loader, and the text fields go through ViewHolder.setText, with the price and stock lines
 * composed in place.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.HistoryServiceData;

import java.util.List;

/**
 * Past member services: image, title, store, unit price, stock and remaining count, and time.
 */
public class HistoryServiceAdapter extends CommonAdapter<HistoryServiceData.DataBean> {

    /**
     * One options object is built per adapter and reused for every row. The same placeholder shows
     * while loading, for an empty URI and on failure, and loaded images are cached in memory and
     * on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.no_image_big).showImageForEmptyUri(R.drawable.no_image_big)
            .showImageOnFail(R.drawable.no_image_big).cacheInMemory(true).cacheOnDisk(true).build();

    public HistoryServiceAdapter(Context context, List<HistoryServiceData.DataBean> lists) {
        super(context, lists, R.layout.item_history_service);
    }

    @Override
    public void convert(ViewHolder viewHolder, HistoryServiceData.DataBean item) {
        ImageView img = viewHolder.getView(R.id.img);
        // Uses the shared loader instance, which must be initialized before the first row is
        // bound.
        ImageLoader.getInstance().displayImage(item.getImage(), img, options);
        viewHolder.setText(R.id.title, item.getTitle());
        viewHolder.setText(R.id.store, item.getStore());
        viewHolder.setText(R.id.price, "¥" + item.getPrice());
        // Stock and remaining count share one view, so a stock of 20 and a surplus of 5 read "库存
        // 20  余量 5".
        viewHolder.setText(R.id.stock, "库存 " + item.getStock_num() + "  余量 " + item.getSurplus());
        viewHolder.setText(R.id.time, item.getTime());
    }
}
