/*
 * Binds bank entries into rows, showing the name, a highlight background when isSearch is set, and
 * the image only when before is set.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.BankListData;

import java.util.List;

public class BankListAdapter extends CommonAdapter<BankListData> {
    public BankListAdapter(Context context, List<BankListData> datas) {
        super(context, datas, R.layout.layout_change_bank_list_item);
    }

    @Override
    public void convert(ViewHolder holder, BankListData bean) {
        holder.setText(R.id.tv, bean.name);
        // The background is set on every bind, in both cases, so a recycled row doesn't keep an
        // earlier item's highlight.
        holder.getmConvertView().setBackgroundDrawable(new ColorDrawable(bean.isSearch ? -196727 : -1));
        holder.getView(R.id.img).setVisibility(bean.before ? View.VISIBLE : View.GONE);
    }
}
