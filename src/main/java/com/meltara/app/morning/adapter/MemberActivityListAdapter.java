/*
 * Binds each member-activity entry into an item_member_activity_list row. It turns the numeric
 * type into a label and joins the start and end times into one period line.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.MemberActivityBean;

import java.util.List;

/**
 * Member activities: type, name, content and the period it runs.
 */
public class MemberActivityListAdapter extends CommonAdapter<MemberActivityBean.DataEntity> {

    public MemberActivityListAdapter(Context context, List<MemberActivityBean.DataEntity> lists) {
        super(context, lists, R.layout.item_member_activity_list);
    }

    @Override
    public void convert(ViewHolder viewHolder, MemberActivityBean.DataEntity item) {
        // The type goes through getTypeName, so 0, a negative value or anything above 4 leaves
        // this view with an empty label.
        viewHolder.setText(R.id.activity_type, getTypeName(item.getActivityType()));
        viewHolder.setText(R.id.activity_name, item.getActivityName());
        viewHolder.setText(R.id.activity_content, item.getActivityContent());
        // The period is start, 至, end, so a start S and an end E show as "S 至 E".
        viewHolder.setText(R.id.activity_time, item.getStartTime() + " 至 " + item.getEndTime());
    }

    /** Types 1 to 4 as the list screen opens them; others have no label. */
    private String getTypeName(int type) {
        switch (type) {
            case 1:
                return "充值返现";
            case 2:
                return "消费返现";
            case 3:
                return "激活赠送";
            case 4:
                return "推荐奖励";
            default:
                return "";
        }
    }
}
