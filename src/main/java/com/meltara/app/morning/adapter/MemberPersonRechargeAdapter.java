/*
 * Binds each person record into an item_member_person_recharge row. The head image comes through
 * Universal Image Loader, and the type code becomes one label that also stands in as the name when
 * the record has none.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.PersonRecordData;

import java.util.List;

/**
 * One member's records: head image, name (or the record kind when the name is empty), amount,
 * day, weekday and order number. Type 3 is a member consumption and type 5 a member recharge.
 */
public class MemberPersonRechargeAdapter extends CommonAdapter<PersonRecordData.DataEntity> {

    private static final int TYPE_CONSUME = 3;
    private static final int TYPE_RECHARGE = 5;

    /**
     * Shared by every row. The default icon shows while loading, for an empty URL and on failure,
     * and images are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_book_default).showImageForEmptyUri(R.drawable.icon_book_default)
            .showImageOnFail(R.drawable.icon_book_default).cacheInMemory(true).cacheOnDisk(true).build();

    public MemberPersonRechargeAdapter(Context context, List<PersonRecordData.DataEntity> lists) {
        super(context, lists, R.layout.item_member_person_recharge);
    }

    @Override
    public void convert(ViewHolder viewHolder, PersonRecordData.DataEntity item) {
        ImageView head = viewHolder.getView(R.id.head);
        ImageLoader.getInstance().displayImage(item.getHeadImg(), head, options);
        // Any type other than 3 or 5, such as 4, falls through to "其他".
        String typeName = item.getType() == TYPE_CONSUME ? "会员消费" : item.getType() == TYPE_RECHARGE ? "会员充值" : "其他";
        // TextUtils.isEmpty treats null and "" alike. Either one shows the type label here, so a
        // type 5 record with no name shows "会员充值" in both the name and type views.
        viewHolder.setText(R.id.name, TextUtils.isEmpty(item.getRealName()) ? typeName : item.getRealName());
        viewHolder.setText(R.id.type, typeName);
        viewHolder.setText(R.id.money, item.getMoney());
        viewHolder.setText(R.id.day, item.getDay());
        viewHolder.setText(R.id.week, item.getWeek());
        viewHolder.setText(R.id.order_no, item.getOrderNo());
    }
}
