/*
 * A TextView that animates its number from the value currently shown to a new one over one second,
 * with each frame formatted by MyUtil.getTwoPointNumber.
 */
package com.meltara.app.morning.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meltara.app.morning.util.MyUtil;

public class AutoAddTextView extends TextView{
    
    private Context context;
    private float number;

    public AutoAddTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 从当前值到新值有个动画效果
     */
    public void setText2(final float number) {
        float self = 0;
        try {
            // If the current text is not a number (for example, empty), self stays 0 and the text
            // is reset to the formatted 0, so the animation starts from 0.
            self = Float.parseFloat(getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setText(MyUtil.getTwoPointNumber(Float.valueOf(self)));
        }
        // Equal values start no animation and leave the text as it is.
        if (self != number) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(self, number);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                	setText(MyUtil.getTwoPointNumber(value.getAnimatedValue()));
                }
            });
            valueAnimator.setDuration(1000);
            valueAnimator.start();
        }
    }
}
