package com.meltara.app.morning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports the soft keyboard from its own height changes (the window must
 * resize for the keyboard): shrinking means the keyboard opened, growing means it closed.
 */
public class ResizeLayout extends RelativeLayout {

    /** 键盘弹出 */
    public static final int KEYBOARD_STATE_SHOW = -3;
    /** 键盘收起 */
    public static final int KEYBOARD_STATE_HIDE = -2;
    /** 首次布局 */
    public static final int KEYBOARD_STATE_INIT = -1;

    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        onKeyboardStateChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onKeyboardStateChangedListener == null || h == oldh) {
            return;
        }
        int state;
        if (oldh == 0) {
            state = KEYBOARD_STATE_INIT;
        } else if (h < oldh) {
            state = KEYBOARD_STATE_SHOW;
        } else {
            state = KEYBOARD_STATE_HIDE;
        }
        final int reported = state;
        // Posted so the listener runs after this layout pass has finished.
        post(new Runnable() {
            @Override
            public void run() {
                if (onKeyboardStateChangedListener != null)
                    onKeyboardStateChangedListener.onKeyboardStateChanged(reported);
            }
        });
    }

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }
}
