/*
 * Stretches a RelativeLayout so its bottom meets the bottom of the display. After construction it
 * posts a task that reads where the view sits in the window and sets its height to the display
 * height left below that point.
 */
package com.meltara.app.morning.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 布局 用于填充屏幕剩余高度
 *
 */
public class FillScrollRealtiveLayout extends RelativeLayout {
    private Context mContext;

    public FillScrollRealtiveLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Runs later on the message loop, once the view has layout params and a window position.
        // For example, a display height of 1920 with the top at 300 gives a height of 1620.
        post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                FillScrollRealtiveLayout.this.getLocationInWindow(location);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                ViewGroup.LayoutParams lp = FillScrollRealtiveLayout.this.getLayoutParams();
                lp.height = wm.getDefaultDisplay().getHeight() - location[1];
                FillScrollRealtiveLayout.this.setLayoutParams(lp);
            }
        });
    }

    /**
     * 获取窗口可见区域的顶部位置（状态栏高度）
     */
    public int getheight() {
        Rect rect = new Rect();
        // mContext must be an Activity, or this cast fails.
        Window win = ((Activity) mContext).getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }
}
