/*
 * Binds each member record into an item_member_all row, loading the head image through Universal
 * Image Loader and prefixing the card number and balance with labels.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.AllMemberBean;

import java.util.List;

/**
 * Members: head image, name, card number and card balance.
 */
public class MemberALLAdapter extends CommonAdapter<AllMemberBean.DataBean> {

    /**
     * Built once per adapter. The default book icon stands in while loading, for an empty URL and
     * on failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_book_default).showImageForEmptyUri(R.drawable.icon_book_default)
            .showImageOnFail(R.drawable.icon_book_default).cacheInMemory(true).cacheOnDisk(true).build();

    public MemberALLAdapter(Context context, List<AllMemberBean.DataBean> lists) {
        super(context, lists, R.layout.item_member_all);
    }

    @Override
    public void convert(ViewHolder viewHolder, AllMemberBean.DataBean item) {
        ImageView head = viewHolder.getView(R.id.member_head);
        ImageLoader.getInstance().displayImage(item.getHeadUrl(), head, options);
        viewHolder.setText(R.id.member_name, item.getMemberName());
        // Labels are prefixed in place, so card number 8001 reads "卡号:8001" and the balance
        // follows the same pattern.
        viewHolder.setText(R.id.member_card, "卡号:" + item.getMemberCardNo());
        viewHolder.setText(R.id.member_money, "余额:" + item.getTotalAmount());
    }
}
