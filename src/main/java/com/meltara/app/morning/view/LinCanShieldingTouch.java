/*
 * A LinearLayout whose children can be cut off from touch input: while the flag is true, it
 * intercepts each touch event so none reach the children.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 可以屏蔽列表子项的 线性布局
 *
 */
public class LinCanShieldingTouch extends LinearLayout {

    /**
     * False by default, so touches pass through to the children.
     */
    private boolean isViewCanTouch = false;

    public LinCanShieldingTouch(Context context) {
        super(context);
    }

    public LinCanShieldingTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isViewCanTouch;
    }

    /**
     * 设置 是否拦截触摸事件
     *
     * @param b true 时拦截触摸事件，子项无法收到
     */
    public void setCanTouch(boolean b) {
        isViewCanTouch = b;
    }


}
