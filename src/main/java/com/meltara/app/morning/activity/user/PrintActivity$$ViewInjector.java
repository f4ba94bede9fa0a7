/*
 * Binds the four order-number and copy rows of PrintActivity by id and routes every click to
 * PrintActivity.onClick, which tells them apart by view id. findRequiredView gets a message naming
 * the field and method, which ButterKnife uses in the error it raises when a view is missing.
 * reset clears the four fields.
 */
package com.meltara.app.morning.activity.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltara.app.morning.R;

public class PrintActivity$$ViewInjector{
    public static void inject(ButterKnife.Finder finder, final PrintActivity target, Object source)
    {
        View view;
        // Each row is assigned to its field first, then gets a listener that forwards the clicked
        // view unchanged.
        view = finder.findRequiredView(source, R.id.printCustomer, "field 'printCustomer' and method 'onClick'");
        target.printCustomer = (TextView) view;
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clicked)
            {
                target.onClick(clicked);
            }
        });

        view = finder.findRequiredView(source, R.id.printMerchant, "field 'printMerchant' and method 'onClick'");
        target.printMerchant = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.youdian_order_number, "field 'youdianOrderNumber' and method 'onClick'");
        target.youdianOrderNumber = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });

        view = finder.findRequiredView(source, R.id.merchant_order_number, "field 'merchantOrderNumber' and method 'onClick'");
        target.merchantOrderNumber = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Only the field references are cleared; listeners set by inject stay attached to their views.
     */
    public static void reset(PrintActivity target)
    {
        target.printCustomer = null;
        target.printMerchant = null;
        target.youdianOrderNumber = null;
        target.merchantOrderNumber = null;
    }
}
