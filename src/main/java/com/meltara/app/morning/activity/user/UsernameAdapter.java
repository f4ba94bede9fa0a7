/*
 * Binds each string of the list into the R.id.text view of the layout passed to the constructor;
 * CommonAdapter supplies the rest of the adapter.
 */
package com.meltara.app.morning.activity.user;

import android.content.Context;

import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;

import java.util.List;

class UsernameAdapter extends CommonAdapter<String> {
    public UsernameAdapter(Context context, List<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, String bean) {
        //设置姓名
        holder.setText(R.id.text, bean);
    }
}
