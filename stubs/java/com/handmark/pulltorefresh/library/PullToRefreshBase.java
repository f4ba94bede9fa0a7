// Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical LinearLayout holding a
// loading header (hidden until a refresh) above the refreshable view a subclass creates. Pulling
// down while the refreshable view is at its top shows the header; releasing past the threshold
// starts a refresh, which calls the OnRefreshListener. setRefreshing() starts one from code;
// onRefreshComplete() ends it. The two header images given to setHeadLoadingImage alternate while
// refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Told when the user (or setRefreshing()) starts a refresh. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final long FRAME_MILLIS = 150;

    private final LinearLayout headerLayout;
    private final ImageView headerImage;
    private final TextView headerText;
    private final T refreshableView;

    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private Bitmap loadingImage1;
    private Bitmap loadingImage2;
    private boolean showingFirstFrame;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameSwitcher = new Runnable() {
        @Override
        public void run() {
            if (!refreshing) {
                return;
            }
            showingFirstFrame = !showingFirstFrame;
            showFrame();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    private final int touchSlop;
    private final int refreshThreshold;
    private float downY;
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshThreshold = dp(context, 60);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);
        int pad = dp(context, 10);
        headerLayout.setPadding(0, pad, 0, pad);
        headerImage = new ImageView(context);
        headerLayout.addView(headerImage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerText = new TextView(context);
        headerText.setText(TEXT_PULL);
        headerText.setPadding(pad, 0, 0, 0);
        headerLayout.addView(headerText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.setVisibility(GONE);
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view this widget refreshes (a ScrollView, WebView, ...). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its top, so a pull down means refresh. */
    protected boolean isReadyForPull() {
        return !refreshableView.canScrollVertically(-1);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as if the user had pulled: shows the header and calls the listener. */
    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerText.setText(TEXT_REFRESHING);
        headerLayout.setVisibility(VISIBLE);
        showingFirstFrame = true;
        showFrame();
        handler.removeCallbacks(frameSwitcher);
        handler.postDelayed(frameSwitcher, FRAME_MILLIS);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Ends the refresh in progress and hides the header. */
    public final void onRefreshComplete() {
        // Hides the header at once with no animation, whereas the library scrolls the header back
        // out of view smoothly.
        refreshing = false;
        handler.removeCallbacks(frameSwitcher);
        headerLayout.setVisibility(GONE);
        headerText.setText(TEXT_PULL);
        headerLayout.setPadding(headerLayout.getPaddingLeft(), dp(getContext(), 10),
                headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
    }

    /** The two loading frames shown in the header; either may be null. */
    public void setHeadLoadingImage(Bitmap first, Bitmap second) {
        loadingImage1 = first;
        loadingImage2 = second;
        showingFirstFrame = true;
        showFrame();
    }

    private void showFrame() {
        Bitmap frame = showingFirstFrame || loadingImage2 == null ? loadingImage1 : loadingImage2;
        if (frame == null) {
            frame = loadingImage2;
        }
        headerImage.setImageBitmap(frame);
        headerImage.setVisibility(frame == null ? GONE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE: {
                float pulled = (event.getY() - downY) / 2f;
                if (!pulling && pulled * 2f > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                if (pulling) {
                    // The header is revealed by toggling its visibility and growing its top
                    // padding, so it pushes the refreshable view down in the layout. The library
                    // instead keeps the header laid out above and scrolls the whole widget by the
                    // pull distance.
                    headerLayout.setVisibility(pulled > 0 ? VISIBLE : GONE);
                    headerText.setText(pulled >= refreshThreshold ? TEXT_RELEASE : TEXT_PULL);
                    headerLayout.setPadding(headerLayout.getPaddingLeft(),
                            dp(getContext(), 10) + (int) Math.max(0, pulled - refreshThreshold),
                            headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean release = pulling && event.getAction() == MotionEvent.ACTION_UP
                        && (event.getY() - downY) / 2f >= refreshThreshold;
                pulling = false;
                headerLayout.setPadding(headerLayout.getPaddingLeft(), dp(getContext(), 10),
                        headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
                if (release) {
                    setRefreshing();
                } else {
                    headerLayout.setVisibility(GONE);
                    headerText.setText(TEXT_PULL);
                }
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(frameSwitcher);
        super.onDetachedFromWindow();
    }

    /** Whether v is one of this widget's own views (header or refreshable view). */
    final boolean isInternalView(View v) {
        return v == headerLayout || v == refreshableView;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
