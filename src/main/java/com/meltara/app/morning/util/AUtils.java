package com.meltara.app.morning.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small view animations.
 */
public class AUtils {

    private AUtils() {
    }

    /** Wobbles the view left and right around its centre once (about 0.8 s) to draw attention. */
    public static void shake(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
                0f, -12f, 12f, -10f, 10f, -6f, 6f, -3f, 3f, 0f);
        animator.setDuration(800);
        animator.start();
    }

    /** Fades the view out over 0.5 s, then sets it GONE (alpha is restored for a later show). */
    public static void goneViewByAlpha(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
        animator.start();
    }
}
