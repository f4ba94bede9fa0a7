// Stand-in for the wheel picker widget's WheelView: a vertical picker showing visibleItems items of
// its adapter centred on the current item. Dragging steps the current item one item height at a
// time and tapping an item above or below the centre moves to it; scrolling listeners hear the
// start and the end of each such move, changing listeners every change of the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Shows the items as child views of a vertical LinearLayout and moves in whole-item steps with no
 * animation, fling or cyclic mode, unlike the kankan WheelView, which draws its items itself and
 * scrolls smoothly.
 */
public class WheelView extends LinearLayout {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /** Item view shown in each visible slot, top to bottom. */
    private final List<View> slots = new ArrayList<View>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clampCurrentItem();
            rebuild();
        }

        @Override
        public void onInvalidated() {
            clampCurrentItem();
            rebuild();
        }
    };

    private int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean scrollingPerformed;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /** Shows adapter's items; the current item is kept when the new adapter still has it. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        removeAllViews();
        slots.clear();
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        clampCurrentItem();
        rebuild();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        if (count < 1 || count == visibleItems) {
            return;
        }
        visibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item and tells the changing listeners; out-of-range indexes are
     * ignored.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0 || index < 0 || index >= count || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, currentItem);
        }
    }

    /**
     * Scrolls by itemsToScroll items (negative: towards the first item), stopping at either end,
     * as one scroll the scrolling listeners hear. time is accepted for callers that animate; the
     * move is immediate.
     */
    public void scroll(int itemsToScroll, int time) {
        // time is ignored, so listeners hear start, change and finish at once, while the kankan
        // widget animates the scroll over time milliseconds.
        startScrolling();
        stepTo(currentItem + itemsToScroll);
        finishScrolling();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null) {
            changingListeners.add(listener);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        if (listener != null) {
            scrollingListeners.add(listener);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void clampCurrentItem() {
        int count = itemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        if (currentItem < 0) {
            currentItem = 0;
        }
    }

    private void stepTo(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        setCurrentItem(Math.max(0, Math.min(count - 1, index)));
    }

    /** Fills the visible slots around the current item, reusing the slot views. */
    private void rebuild() {
        int count = itemsCount();
        if (count == 0) {
            removeAllViews();
            slots.clear();
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            int index = first + i;
            boolean inRange = index >= 0 && index < count;
            View convert = i < slots.size() ? slots.get(i) : null;
            View view = viewAdapter.getItem(inRange ? index : Math.max(0, Math.min(count - 1, index)), convert, this);
            if (view == null) {
                view = new View(getContext());
            }
            if (view != convert) {
                if (convert != null) {
                    removeView(convert);
                }
                ViewParent p = view.getParent();
                if (p instanceof ViewGroup) {
                    ((ViewGroup) p).removeView(view);
                }
                addView(view, Math.min(i, getChildCount()),
                        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (i < slots.size()) {
                    slots.set(i, view);
                } else {
                    slots.add(view);
                }
            }
            view.setVisibility(inRange ? View.VISIBLE : View.INVISIBLE);
        }
        while (slots.size() > visibleItems) {
            removeView(slots.remove(slots.size() - 1));
        }
    }

    private int itemHeight() {
        if (!slots.isEmpty() && slots.get(0).getHeight() > 0) {
            return slots.get(0).getHeight();
        }
        if (getHeight() > 0) {
            return Math.max(1, getHeight() / visibleItems);
        }
        return Math.max(1, (int) (40 * getResources().getDisplayMetrics().density));
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Item views never get the touches: the wheel handles drags and taps itself.
        return isEnabled() && itemsCount() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    int h = itemHeight();
                    int steps = (int) ((event.getY() - lastY) / h);
                    if (steps != 0) {
                        // Dragging down brings earlier items to the centre.
                        stepTo(currentItem - steps);
                        lastY += steps * h;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Releasing a drag ends the scroll where it is, with no fling or settling
                // animation as in the kankan widget.
                if (dragging) {
                    dragging = false;
                    finishScrolling();
                } else {
                    int slot = slotAt(event.getY());
                    int delta = slot < 0 ? 0 : slot - visibleItems / 2;
                    if (delta != 0) {
                        scroll(delta, 0);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    finishScrolling();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int slotAt(float y) {
        for (int i = 0; i < slots.size(); i++) {
            View v = slots.get(i);
            if (y >= v.getTop() && y < v.getBottom()) {
                return i;
            }
        }
        return -1;
    }
}
