package com.meltara.app.morning.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Zooms a large view (the image pager) out of a thumbnail to fill its container, and back into the
 * thumbnail. The container is the view whose id is given (the layout holding the list and the
 * pager); the large view starts GONE.
 */
public class ZoomTutorial {

    private static final int DURATION = 300;

    private final View container;
    private final View expandedView;
    private final int containerId;

    private Animator currentAnimator;
    private View thumbView;
    private Rect startBounds;
    private float startScale;
    private boolean expanded;

    public ZoomTutorial(View container, View expandedView, int containerId) {
        this.container = container;
        this.expandedView = expandedView;
        this.containerId = containerId;
    }

    /**
     * Shows the large view growing from thumbView's place to the whole container; the thumbnail
     * is hidden meanwhile.
     */
    public void zoomImageFromThumb(final View thumbView) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        this.thumbView = thumbView;
        View bounds = container.findViewById(containerId);
        if (bounds == null) {
            bounds = container;
        }

        startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        bounds.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Keep the thumbnail's aspect ratio: widen the start box along the short side.
        if (finalBounds.width() > 0 && finalBounds.height() > 0 && startBounds.width() > 0
                && startBounds.height() > 0) {
            if ((float) finalBounds.width() / finalBounds.height()
                    > (float) startBounds.width() / startBounds.height()) {
                startScale = (float) startBounds.height() / finalBounds.height();
                float startWidth = startScale * finalBounds.width();
                float deltaWidth = (startWidth - startBounds.width()) / 2;
                startBounds.left -= deltaWidth;
                startBounds.right += deltaWidth;
            } else {
                startScale = (float) startBounds.width() / finalBounds.width();
                float startHeight = startScale * finalBounds.height();
                float deltaHeight = (startHeight - startBounds.height()) / 2;
                startBounds.top -= deltaHeight;
                startBounds.bottom += deltaHeight;
            }
        } else {
            startScale = 1f;
        }

        thumbView.setAlpha(0f);
        expandedView.setVisibility(View.VISIBLE);
        expandedView.setPivotX(0f);
        expandedView.setPivotY(0f);
        expanded = true;

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedView, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedView, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_Y, startScale, 1f));
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // a cancelled run also ends here and must not clear the animator replacing it
                if (!cancelled)
                    currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;
    }

    /** Shrinks the large view back into the thumbnail it came from, then hides it. */
    public void closeZoomAnim() {
        if (!expanded)
            return;
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        expanded = false;
        if (thumbView == null || startBounds == null) {
            expandedView.setVisibility(View.GONE);
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedView, View.X, startBounds.left))
                .with(ObjectAnimator.ofFloat(expandedView, View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_X, startScale))
                .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_Y, startScale));
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // also reached when cancelled, so the thumbnail always comes back
                finishClose();
            }
        });
        set.start();
        currentAnimator = set;
    }

    private void finishClose() {
        currentAnimator = null;
        thumbView.setAlpha(1f);
        expandedView.setVisibility(View.GONE);
        expandedView.setScaleX(1f);
        expandedView.setScaleY(1f);
    }
}
