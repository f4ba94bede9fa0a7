/*
 * Lays out the picked images for an evaluation. An item flagged isAdd shows a fixed add icon and
 * hides its delete button, and every other item loads its local file path and gets a delete
 * button. Pressing delete removes the entry from the list passed to the constructor, then
 * refreshes.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.PingjiaImageData;

import java.util.List;

public class PingjiaImageAdapter extends CommonAdapter<PingjiaImageData> {
    private List<PingjiaImageData> lists;

    public PingjiaImageAdapter(Context context, List<PingjiaImageData> lists) {
        super(context, lists, R.layout.layout_pingjia_image);
        this.lists = lists;
    }

    @Override
    public void convert(final ViewHolder viewHolder, PingjiaImageData item) {
        ImageView img_delete = viewHolder.getView(R.id.img_delete);
        if (item.isAdd) {
            img_delete.setVisibility(View.GONE);
            viewHolder.setImageResource(R.drawable.white_add, R.id.img);
        } else {
            ImageView imageView = viewHolder.getView(R.id.img);
            ImageLoader.getInstance().displayImage("file:///" + item.imagePath, imageView);
            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lists.remove(viewHolder.getPosition());
                    notifyDataSetChanged();
                }
            });
        }
    }
}
