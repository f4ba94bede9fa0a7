package com.meltara.app.morning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (XListViewHeader on top) and load-more (an inline footer row,
 * reached by scrolling to the end, pulling up at the end, or tapping the footer). An optional
 * empty-list hint row is added with one of the addHeaderView(String ...) forms and toggled with
 * setNoDataVisibility. Positions given to XOnItemClickListener count data rows only: header
 * rows (pull header, empty hint, caller headers) and the footer are left out.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final int SCROLL_DURATION = 400;
    /** 下拉时移动距离与手指距离的比例 */
    private static final float OFFSET_RADIO = 1.8f;
    /** 上拉超过该距离(dp)时加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    private static final int DEFAULT_REFRESH_HEIGHT = 60;

    private float mLastY = -1;
    private float mPullUpDistance;
    private Scroller mScroller;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;
    private XOnItemClickListener mXOnItemClickListener;

    private XListViewHeader mHeaderView;
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;
    private boolean mFooterRemoved = false;
    /** 为 true 时不因滚动到底部而自动加载更多；开始加载时置为 true，加载结束时清除 */
    private boolean mShieldScroll = false;

    private View mNoDataContent;
    private boolean mNoDataVisible = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context);
        super.setOnScrollListener(this);

        mHeaderView = new XListViewHeader(context);
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int padding = dp(12);
        mFooterContent.setPadding(0, padding, 0, padding);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mFooterText = new TextView(context);
        mFooterText.setTextColor(0xff8b8b8b);
        mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(8);
        mFooterContent.addView(mFooterText, textParams);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterNormal();
        mFooterContent.setVisibility(View.GONE);

        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mXOnItemClickListener == null)
                    return;
                int dataPosition = position - getHeaderViewsCount();
                if (dataPosition >= 0 && dataPosition < getDataCount()) {
                    mXOnItemClickListener.onItemClick(parent, view, dataPosition, id);
                }
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after the caller's headers, so it stays the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /** 数据行数（不含头尾） */
    private int getDataCount() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    // ---------------------------------------------------------------- 空数据提示

    /** 空数据提示行：居中的一行文字 */
    public void addHeaderView(String emptyText) {
        addHeaderView(emptyText, dp(DEFAULT_REFRESH_HEIGHT));
    }

    /** 空数据提示行：居中的一行文字，height 为行高(px) */
    public void addHeaderView(String emptyText, int height) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xff9b9a9a);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(emptyText);
        addNoDataView(textView, height);
    }

    /**
     * 空数据提示行：由 layout 生成，其中第一个 TextView 显示 text；height 大于 0 时为行高(px)，
     * 否则用布局自身的高度。
     */
    public void addHeaderView(int layout, String text, int height) {
        LinearLayout container = new LinearLayout(getContext());
        View content = LayoutInflater.from(getContext()).inflate(layout, container, false);
        TextView textView = findTextView(content);
        if (textView != null)
            textView.setText(text);
        addNoDataView(container, content, height);
    }

    private void addNoDataView(View content, int height) {
        addNoDataView(new LinearLayout(getContext()), content, height);
    }

    private void addNoDataView(LinearLayout container, View content, int height) {
        container.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        LinearLayout.LayoutParams params = lp instanceof LinearLayout.LayoutParams
                ? (LinearLayout.LayoutParams) lp
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        if (height > 0)
            params.height = height;
        container.addView(content, params);
        // The hint stays hidden until setNoDataVisibility(true); a GONE child leaves the row
        // with no height.
        content.setVisibility(mNoDataVisible ? View.VISIBLE : View.GONE);
        mNoDataContent = content;
        addHeaderView(container, null, false);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView)
            return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView tv = findTextView(group.getChildAt(i));
                if (tv != null)
                    return tv;
            }
        }
        return null;
    }

    /** 显示或隐藏空数据提示行；显示时不显示加载更多 */
    public void setNoDataVisibility(boolean visible) {
        mNoDataVisible = visible;
        if (mNoDataContent != null)
            mNoDataContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateFooterVisibility();
    }

    // ---------------------------------------------------------------- 下拉刷新

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mHeaderView.setVisiableHeight(0);
        }
    }

    /** 停止刷新，收起头部 */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
        mHeaderView.setState(XListViewHeader.STATE_NORMAL);
    }

    private int getRefreshHeight() {
        if (mHeaderViewHeight <= 0) {
            View content = mHeaderView.getChildAt(0);
            if (content != null) {
                int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mHeaderViewHeight = content.getMeasuredHeight();
            }
            if (mHeaderViewHeight <= 0)
                mHeaderViewHeight = dp(DEFAULT_REFRESH_HEIGHT);
        }
        return mHeaderViewHeight;
    }

    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            mHeaderView.setState(mHeaderView.getVisiableHeight() > getRefreshHeight()
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0)
            return;
        // While refreshing, a header pulled less than the refresh height stays where it is.
        if (mPullRefreshing && height <= getRefreshHeight())
            return;
        int finalHeight = mPullRefreshing ? getRefreshHeight() : 0;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mHeaderView.setVisiableHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    // ---------------------------------------------------------------- 加载更多

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable && mFooterRemoved) {
            mFooterRemoved = false;
            addFooterView(mFooterView, null, false);
        }
        if (!enable)
            mPullLoading = false;
        setFooterNormal();
        updateFooterVisibility();
    }

    /** 开启加载更多 */
    public void setPullLoadEnable() {
        setPullLoadEnable(true);
    }

    /** 关闭加载更多，并去掉底部行 */
    public void setPullLoadEnableFalse() {
        setPullLoadEnable(false);
        if (mIsFooterReady && !mFooterRemoved) {
            mFooterRemoved = true;
            removeFooterView(mFooterView);
        }
    }

    /** 停止加载更多 */
    public void stopLoadMore() {
        mPullLoading = false;
        mShieldScroll = false;
        setFooterNormal();
    }

    /** false 时重新允许滚动到底部自动加载更多 */
    public void setShieldScroll(boolean shield) {
        mShieldScroll = shield;
    }

    private void updateFooterVisibility() {
        mFooterContent.setVisibility(mEnablePullLoad && !mNoDataVisible ? View.VISIBLE : View.GONE);
    }

    private void setFooterNormal() {
        mFooterProgress.setVisibility(View.GONE);
        mFooterText.setText("查看更多");
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mNoDataVisible || getDataCount() == 0)
            return;
        mPullLoading = true;
        mShieldScroll = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterText.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private boolean isAtFooter() {
        return getCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
    }

    // ---------------------------------------------------------------- 触摸与滚动

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            mPullUpDistance = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                    && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                updateHeaderHeight(deltaY / OFFSET_RADIO);
            } else if (mEnablePullLoad && isAtFooter()) {
                mPullUpDistance -= deltaY;
            } else {
                mPullUpDistance = 0;
            }
            break;
        default:
            mLastY = -1;
            if (getFirstVisiblePosition() == 0) {
                if (mEnablePullRefresh && !mPullRefreshing
                        && mHeaderView.getVisiableHeight() > getRefreshHeight()) {
                    mPullRefreshing = true;
                    mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                }
                resetHeaderHeight();
            }
            if (mPullUpDistance > dp(PULL_LOAD_MORE_DELTA) && isAtFooter()) {
                startLoadMore();
            }
            mPullUpDistance = 0;
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll the user made can start a load, so a short list does not keep loading
        // on every layout.
        if (scrollState == SCROLL_STATE_IDLE && !mShieldScroll && isAtFooter()) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /** 点击数据行；position 不含头部行 */
    public void setXOnItemClickListener(XOnItemClickListener l) {
        mXOnItemClickListener = l;
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface XOnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
