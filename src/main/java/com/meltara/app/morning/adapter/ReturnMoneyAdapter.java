/*
 * Binds each refund row: an icon plus two CommonItem lines with no bottom divider. The first line
 * holds the refund name and a status coloured by the item, and the second holds the content and
 * the time in a fixed smaller style.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.ReturnMoneyData;
import com.meltara.app.morning.view.CommonItem;

import java.util.List;

public class ReturnMoneyAdapter extends CommonAdapter<ReturnMoneyData> {
    public ReturnMoneyAdapter(Context context, List<ReturnMoneyData> lists) {
        super(context, lists, R.layout.cell_return_money);
    }

    @Override
    public void convert(ViewHolder viewHolder, ReturnMoneyData item) {
        viewHolder.setImageResource(item.imageId, R.id.img);
        CommonItem item1 = viewHolder.getView(R.id.item1);
        CommonItem item2 = viewHolder.getView(R.id.item2);
        item1.setLeftText(item.refundName,16, -16711423)
                .setRightText(item.getRefundStatus(), 15, item.getRefundStatusColor())
                .setBottomDividerVisable(false).setHeight(null);
        item2.setLeftText(item.content,15, -9539986).setRightText(item.getTime(),15, -9539986)
                .setBottomDividerVisable(false).setHeight(null).setLeftTextMaxWidth(150f);
    }
}
