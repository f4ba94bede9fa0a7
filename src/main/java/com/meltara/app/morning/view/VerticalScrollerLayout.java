/*
 * Displays a vertical ticker of labelled text rows that moves up one row per startScroller call
 * and wraps back to the top. The first global layout fixes the row height at a quarter of the
 * view's own height, addView gives every row that height, and initData builds the list so its
 * second half repeats the first. computeScroll drives the Scroller animation and resets the offset
 * to 0 once the first half has scrolled past.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.merchant.model.MerchantRank;

import java.util.List;

/**
 * 可循环滚动布局
 */
public class VerticalScrollerLayout extends LinearLayout
        implements ViewTreeObserver.OnGlobalLayoutListener {

    // 滚动显示的子布局的高度
    private int height = 0;

    // 滚动控制器
    private Scroller mScroller;

    // 是否首次布局
    private boolean isFirst = true;

    public VerticalScrollerLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration.get(context);

    }

    // 添加View
    @Override
    public void addView(View child) {
        // 重写这个添加View 的方法 在大小确定的时候赋予子View 固定的高度
        super.addView(child, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                this.height));
    }


    // 视图树的观察者监听方法
    @Override
    public void onGlobalLayout() {
        // 计算一个高度 这里允许子view的个数为4 所以将这里计算的高度赋予给每个child
        if (isFirst) {
            // Only the first layout counts, so later size changes leave the row height as it was.
            this.height = getHeight() / 4;
            isFirst = false;
        }


    }

    public void initData(List<MerchantRank.DynamicListBean> dynamicListBeen) {
        if (dynamicListBeen.size() == 0) {
            return;
        }
        // 在list中复制一下数据
        while (dynamicListBeen.size() < 4) {
            dynamicListBeen.addAll(dynamicListBeen);
        }
        dynamicListBeen.addAll(dynamicListBeen);

        for (MerchantRank.DynamicListBean d : dynamicListBeen) {
            // mark must parse as an integer or parseInt throws; values other than 1 to 4 get an
            // empty label.
            addScrollerView(getType(Integer.parseInt(d.getMark())), d.getText());
        }


    }

    private String getType(int type) {
        String label = "";
        switch (type) {
            case 1:
                label = "\u3010\u4f1a\u5458\u3011";
                break;
            case 2:
                label = "\u3010\u6d3b\u52a8\u3011";
                break;
            case 3:
                label = "\u3010\u5145\u503c\u3011";
                break;
            case 4:
                label = "\u3010\u6d88\u8d39\u3011";
                break;
        }
        return label;
    }

    // 添加滚动框的View
    private void addScrollerView(String type, String title) {
        // 填充View
        View view = LayoutInflater.from(this.getContext()).inflate(
                R.layout.layout_merchant_activity_item, null);
        TextView textView = (TextView) view.findViewById(R.id.activity_msg);
        TextView typeView = (TextView) view.findViewById(R.id.activity_type);
        textView.setText(title);
        typeView.setText(type);
        // 将view添加到Linerlayout中
        this.addView(view);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 将视图树的观察者注册监听器
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 注销视图树的观察者
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }


    // 向上滚动一个子view的高度
    public void startScroller() {
        // Animates from the current offset by one row height; the caller decides when each step
        // happens.
        mScroller.startScroll(0, getScrollY(), 0, this.height);
        invalidate();
    }


    @Override
    public void computeScroll() {
        // While the Scroller is running, each frame applies its position and requests another
        // draw.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();

        } else {
            // 滚动到一半时回到顶部，实现循环
            if (getScrollY() == this.height * getChildCount() / 2) {
                scrollTo(0, 0);
            }
        }

    }
}
