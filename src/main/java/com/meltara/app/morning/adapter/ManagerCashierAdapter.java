package com.meltara.app.morning.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.cashier.CashierInfoActivity;
import com.meltara.app.morning.bean.ManageCashierData;

import java.util.List;

/**
 * Cashiers grouped by store: each row is the store name followed by its cashiers (bound by
 * CashierAdapter). Tapping a cashier opens CashierInfoActivity for request 1 with the extras
 * position (index in the group), id (the group's id, its index in the list) and data (the
 * cashier), which ManageCashierActivity.onActivityResult reads back.
 */
public class ManagerCashierAdapter extends CommonAdapter<ManageCashierData> {

    private static final int REQUEST_CASHIER_INFO = 1;

    public ManagerCashierAdapter(Context context, List<ManageCashierData> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, final ManageCashierData item) {
        viewHolder.setText(R.id.title, item.title);
        LinearLayout container = viewHolder.getView(R.id.cashier_list);
        container.removeAllViews();
        if (item.cashierList == null) {
            return;
        }
        CashierAdapter cashierAdapter = new CashierAdapter(mContext, item.cashierList, R.layout.layout_manage_cashier_item);
        for (int i = 0; i < cashierAdapter.getCount(); i++) {
            final int position = i;
            View row = cashierAdapter.getView(i, null, container);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("id", item.id);
                    bundle.putSerializable("data", item.cashierList.get(position));
                    Intent intent = new Intent(mContext, CashierInfoActivity.class);
                    intent.putExtras(bundle);
                    // The list's owner is the activity that takes the result.
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_CASHIER_INFO);
                }
            });
            container.addView(row);
        }
    }
}
