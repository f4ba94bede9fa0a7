package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * XListView whose section rows stay pinned at the top while their rows scroll under them. A row
 * is a section row when the adapter says its view type is pinned; the next section row pushes
 * the pinned one up as it arrives. Adapters that do not implement PinnedSectionListAdapter
 * scroll as in a plain XListView.
 */
public class PinnedSectionListView extends XListView {

    /** 当前固定的分组行视图及其数据位置 */
    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mPinnedViewType = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int dataPosition) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(dataPosition));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PinnedSectionListAdapter adapter = getPinnedAdapter();
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        int headerCount = getHeaderViewsCount();
        int firstVisible = getFirstVisiblePosition();
        int firstData = firstVisible - headerCount;
        int dataCount = adapter.getCount();
        // Nothing is pinned while header rows are still on screen, or past the data rows.
        if (firstData < 0 || firstData >= dataCount) {
            return;
        }
        int section = -1;
        for (int i = firstData; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            return;
        }
        View pinned = getPinnedView(adapter, section);
        if (pinned == null) {
            return;
        }
        int pinnedHeight = pinned.getHeight();
        int top = getListPaddingTop();
        // The next section row on screen pushes the pinned row up.
        int offset = 0;
        int lastData = Math.min(getLastVisiblePosition() - headerCount, dataCount - 1);
        for (int i = firstData + 1; i <= lastData; i++) {
            if (isPinned(adapter, i)) {
                View next = getChildAt(i + headerCount - firstVisible);
                if (next != null && next.getTop() < top + pinnedHeight) {
                    offset = next.getTop() - (top + pinnedHeight);
                }
                break;
            }
        }
        canvas.save();
        canvas.clipRect(getListPaddingLeft(), top, getWidth() - getListPaddingRight(), top + pinnedHeight);
        canvas.translate(getListPaddingLeft(), top + offset);
        pinned.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // The rows may have changed, so the pinned row is bound again on the next draw.
        mPinnedPosition = -1;
    }

    /** 取得（必要时生成并测量）分组行视图 */
    private View getPinnedView(PinnedSectionListAdapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        if (mPinnedView != null && mPinnedPosition == position && mPinnedViewType == viewType) {
            return mPinnedView;
        }
        View convertView = mPinnedViewType == viewType ? mPinnedView : null;
        View view = adapter.getView(position, convertView, this);
        if (view == null) {
            return null;
        }
        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec;
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mPinnedView = view;
        mPinnedPosition = position;
        mPinnedViewType = viewType;
        return view;
    }

    /** 适配器：viewType 为分组类型的行被固定在顶部 */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}
