// Stand-in for the pull-to-refresh library's PullToRefreshScrollView: pull-to-refresh around a
// ScrollView. Children declared inside it in an XML layout are moved into the ScrollView once the
// layout is inflated (wrapped in a vertical LinearLayout when there are several).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<View> content = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isInternalView(child)) {
                content.add(child);
            }
        }
        if (content.isEmpty()) {
            return;
        }
        for (View child : content) {
            removeView(child);
        }
        ScrollView scrollView = getRefreshableView();
        if (content.size() == 1 && scrollView.getChildCount() == 0) {
            scrollView.addView(content.get(0));
            return;
        }
        // Several XML children are wrapped in one LinearLayout here. The library's addView passes
        // each child straight to the ScrollView, which throws once it gets a second child.
        LinearLayout holder = new LinearLayout(getContext());
        holder.setOrientation(LinearLayout.VERTICAL);
        for (View child : content) {
            holder.addView(child);
        }
        scrollView.addView(holder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
