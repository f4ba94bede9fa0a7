/*
 * Shows a mixed list of month headers and order rows. Each OrderBean's item_type decides which of
 * two layouts getView inflates and whether PinnedSectionListView pins the row. getViewTypeCount
 * and getItemViewType report two row kinds, so the list recycles views per kind, and
 * ViewHolder.get also refuses a view inflated from the other layout. convert then fills only the
 * title for headers, or the text fields, head image and two icons for orders.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.OrderBean;
import com.meltara.app.morning.view.PinnedSectionListView;

import java.util.List;

/**
 * Order list with month headers. Items with item_type ITEM_TITLE are pinned month headers
 * (title); ITEM_BODY items are orders: payer head image (falling back to img), name, amount, day,
 * weekday, and the pay channel and consume type icons.
 */
public class OrderAdapter extends CommonAdapter<OrderBean> implements PinnedSectionListView.PinnedSectionListAdapter {

    public static final int ITEM_TITLE = 0;
    public static final int ITEM_BODY = 1;
    /**
     * Must equal the number of distinct values getItemViewType can return, which here are
     * ITEM_TITLE and ITEM_BODY.
     */
    public final int ITEM_COUNT = 2;

    /** Page the owning list has loaded up to; kept here by screens with one list per tab. */
    public int pageNum = 1;

    private int titleLayout = R.layout.listview_suspend_title;

    public OrderAdapter(Context context, List<OrderBean> lists) {
        super(context, lists, R.layout.item_order);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout follows the same item_type test as getItemViewType, so a header is never
        // bound into an order layout or the reverse.
        viewHolder = ViewHolder.get(mContext, position, convertView, parent,
                getItemViewType(position) == ITEM_TITLE ? titleLayout : mLayoutId);
        convert(viewHolder, getItem(position));
        return viewHolder.getmConvertView();
    }

    @Override
    public void convert(ViewHolder viewHolder, OrderBean item) {
        if (item.item_type == ITEM_TITLE) {
            viewHolder.setText(R.id.suspend_title, item.title);
            return;
        }
        viewHolder.setText(R.id.order_name, item.nickname);
        viewHolder.setText(R.id.order_money, item.money);
        viewHolder.setText(R.id.order_time, item.time);
        viewHolder.setText(R.id.order_week, item.week);

        // An img of 0 means unset, so the book icon becomes the image shown while loading, for an
        // empty address and after a failed load.
        int defaultImg = item.img != 0 ? item.img : R.drawable.icon_book_default;
        ImageView head = viewHolder.getView(R.id.order_head);
        if (TextUtils.isEmpty(item.imgUrl)) {
            // Cancelling matters on a recycled row: a load started for an earlier order could
            // finish later and replace the default image.
            ImageLoader.getInstance().cancelDisplayTask(head);
            head.setImageResource(defaultImg);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImg)
                    .showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg)
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(item.imgUrl, head, options);
        }

        setIcon((ImageView) viewHolder.getView(R.id.order_pay_type), item.payType);
        setIcon((ImageView) viewHolder.getView(R.id.order_consume_type), item.consumeType);
    }

    /** An icon of 0 (not set) hides the view. */
    private void setIcon(ImageView imageView, int res) {
        if (res != 0) {
            imageView.setImageResource(res);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == ITEM_TITLE;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item_type other than ITEM_TITLE counts as a body, so a value of 2 or -1 still
        // renders as an order row.
        return getItem(position).item_type == ITEM_TITLE ? ITEM_TITLE : ITEM_BODY;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }
}
