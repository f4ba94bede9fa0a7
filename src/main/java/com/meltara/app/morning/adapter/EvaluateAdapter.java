/*
 * Shows a flat list of Evaluate rows, where each row's itemType decides how it is drawn.
 * getItemViewType reads that type, and getView picks the layout from it. convert then binds the
 * row according to the same type. Store-header rows report as pinned for PinnedSectionListView.
 * Comment rows build an image grid that cannot scroll, sized to its number of rows. Each grid gets
 * a new EvaluateGvAdapter with the image loader, pager, zoom helper and listener passed to this
 * constructor.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.Evaluate;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.ZoomTutorial;
import com.meltara.app.morning.util.loadImage.ImageLoader;
import com.meltara.app.morning.view.FlowLayout;
import com.meltara.app.morning.view.PinnedSectionListView;
import com.meltara.app.morning.view.RatingBar;

import java.util.List;

/**
 * Reviews store by store. itemType ITEM_STORE is the pinned store-name header, ITEM_LABELS the
 * store's tag row, ITEM_COMMENT one review (user, time, stars, text and image grid) and
 * ITEM_EMPTY the row shown for a store without reviews.
 */
public class EvaluateAdapter extends CommonAdapter<Evaluate> implements PinnedSectionListView.PinnedSectionListAdapter {

    public static final int ITEM_STORE = 0;
    public static final int ITEM_LABELS = 1;
    public static final int ITEM_COMMENT = 2;
    public static final int ITEM_EMPTY = 3;
    /**
     * Has to equal the number of types above. getViewTypeCount returns it, and getItemViewType
     * uses it as the upper bound.
     */
    private static final int ITEM_COUNT = 4;

    /**
     * Grid layout: 3 columns of 70dp cells with 5dp spacing. The dp values are converted to px on
     * each bind.
     */
    private static final int IMAGE_COLUMNS = 3;
    private static final int IMAGE_SIZE_DP = 70;
    private static final int IMAGE_SPACING_DP = 5;

    private ImageLoader imageLoader;
    private ViewPager viewPager;
    private ZoomTutorial zoomTutorial;
    private EvaluateGvAdapter.GvSelectListener listener;

    public EvaluateAdapter(Context context, List<Evaluate> lists, ImageLoader imageLoader, ViewPager viewPager,
                           ZoomTutorial zoomTutorial, EvaluateGvAdapter.GvSelectListener listener) {
        super(context, lists, R.layout.item_evaluate);
        this.imageLoader = imageLoader;
        this.viewPager = viewPager;
        this.zoomTutorial = zoomTutorial;
        this.listener = listener;
    }

    /**
     * Replaces the parent's single layout with one layout per type. ListView hands back a recycled
     * convertView only of the same view type, so each holder's layout matches its row type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId;
        switch (getItemViewType(position)) {
            case ITEM_STORE:
                layoutId = R.layout.listview_suspend_title;
                break;
            case ITEM_LABELS:
                layoutId = R.layout.item_evaluate_labels;
                break;
            case ITEM_EMPTY:
                layoutId = R.layout.item_evaluate_empty;
                break;
            default:
                layoutId = mLayoutId;
                break;
        }
        viewHolder = ViewHolder.get(mContext, position, convertView, parent, layoutId);
        convert(viewHolder, getItem(position));
        return viewHolder.getmConvertView();
    }

    @Override
    public void convert(ViewHolder viewHolder, Evaluate item) {
        // The type is read from the holder's position, so the holder has to be the one just
        // fetched for this row in getView.
        switch (getItemViewType(viewHolder.getPosition())) {
            case ITEM_STORE:
                viewHolder.setText(R.id.suspend_title, item.storeName);
                break;
            case ITEM_LABELS:
                bindLabels((FlowLayout) viewHolder.getView(R.id.labels), item.labels);
                break;
            case ITEM_EMPTY:
                viewHolder.setText(R.id.empty, "该门店暂无评价");
                break;
            default:
                bindComment(viewHolder, item);
                break;
        }
    }

    private void bindLabels(FlowLayout flowLayout, String[] labels) {
        // Clears labels left on a recycled row by an earlier store before adding new ones. A null
        // or empty array hides the row.
        flowLayout.removeAllViews();
        if (labels == null || labels.length == 0) {
            flowLayout.setVisibility(View.GONE);
            return;
        }
        flowLayout.setVisibility(View.VISIBLE);
        // 4dp on every side of each label.
        int margin = dp2px(4);
        for (String label : labels) {
            TextView tv = new TextView(mContext);
            ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.leftMargin = margin;
            p.rightMargin = margin;
            p.topMargin = margin;
            p.bottomMargin = margin;
            tv.setTextSize(13);
            tv.setText(label);
            tv.setBackgroundResource(R.drawable.bg_notice_shop_item);
            flowLayout.addView(tv, p);
        }
    }

    private void bindComment(ViewHolder viewHolder, Evaluate item) {
        viewHolder.setText(R.id.user_name, item.userName);
        viewHolder.setText(R.id.time, item.time);
        viewHolder.setText(R.id.content, item.value);
        RatingBar ratingBar = viewHolder.getView(R.id.rating);
        ratingBar.setRating(item.ratingBar);

        GridView gridView = viewHolder.getView(R.id.gridView);
        // A null image list counts as zero images.
        int count = item.imgs == null ? 0 : item.imgs.size();
        if (count == 0) {
            // Clearing the adapter keeps a recycled row from showing the images of an earlier
            // review.
            gridView.setAdapter(null);
            gridView.setVisibility(View.GONE);
            return;
        }
        int size = dp2px(IMAGE_SIZE_DP);
        int spacing = dp2px(IMAGE_SPACING_DP);
        gridView.setNumColumns(IMAGE_COLUMNS);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        // The grid sits inside a list row and cannot scroll, so it is made tall enough for all
        // its rows.
        int rows = (count + IMAGE_COLUMNS - 1) / IMAGE_COLUMNS;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = rows * size + (rows - 1) * spacing;
        gridView.setLayoutParams(params);
        // The cell size in px is passed on, so the grid cells match the height worked out above.
        gridView.setAdapter(new EvaluateGvAdapter(mContext, item.imgs, imageLoader, viewPager, zoomTutorial, listener, size));
        gridView.setVisibility(View.VISIBLE);
    }

    private int dp2px(int dp) {
        return DensityUtils.dp2px(mContext, dp);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == ITEM_STORE;
    }

    @Override
    public int getItemViewType(int position) {
        int type = getItem(position).itemType;
        // Out-of-range values such as -1 or 7 are shown as comments, so the reported type always
        // stays below getViewTypeCount.
        return type >= 0 && type < ITEM_COUNT ? type : ITEM_COMMENT;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }
}
