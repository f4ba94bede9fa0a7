package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at the right end. The button shows while the field has focus and
 * text; tapping it empties the field and hands the removed text to the OnDeleteListener. Focus
 * changes are also reported to the OnClearFocusChangeListener. The button is the drawableRight
 * from the layout, or a framework clear icon when the layout gives none.
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;
    private boolean hasFoucs;
    private OnDeleteListener onDeleteListener;
    private OnClearFocusChangeListener onClearFocusChangeListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (getTextSize() * 1.2f);
            mClearDrawable.setBounds(0, 0, size, size);
        } else if (mClearDrawable.getBounds().isEmpty()) {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            int left = right - mClearDrawable.getBounds().width() - getCompoundDrawablePadding();
            if (event.getX() >= left && event.getX() <= getWidth()) {
                String oldString = getText().toString();
                setText("");
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(oldString);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFoucs = focused;
        setClearIconVisible(focused && getText().length() > 0);
        if (onClearFocusChangeListener != null) {
            onClearFocusChangeListener.onFocusChange(focused);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the EditText constructor too, before init has run.
        if (mClearDrawable != null) {
            setClearIconVisible(hasFoucs && text.length() > 0);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? mClearDrawable : null;
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnClearFocusChangeListener(OnClearFocusChangeListener onClearFocusChangeListener) {
        this.onClearFocusChangeListener = onClearFocusChangeListener;
    }

    public interface OnDeleteListener {
        /**
         * @param oldString 清除前的文字
         */
        void onDelete(String oldString);
    }

    public interface OnClearFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }
}
