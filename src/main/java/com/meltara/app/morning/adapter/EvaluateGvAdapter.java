package com.meltara.app.morning.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.ZoomTutorial;
import com.meltara.app.morning.util.loadImage.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of one review's images. Tapping one zooms the screen's ViewPager, holding all of
 * them full size, out of that thumbnail and reports the counter ("2/5") through
 * GvSelectListener.gvSelect; tapping the large image zooms it back and calls gvDismiss.
 */
public class EvaluateGvAdapter extends CommonAdapter<String> {

    /** Told when the large images open (with the "n/total" counter) and when they close. */
    public interface GvSelectListener {
        void gvSelect(String select);

        void gvDismiss();
    }

    private ImageLoader imageLoader;
    private ViewPager viewPager;
    private ZoomTutorial zoomTutorial;
    private GvSelectListener listener;
    /** Side of a square thumbnail in pixels; 0 keeps the layout's size. */
    private int itemSize;

    public EvaluateGvAdapter(Context context, List<String> imgs, ImageLoader imageLoader, ViewPager viewPager,
                             ZoomTutorial zoomTutorial, GvSelectListener listener, int itemSize) {
        super(context, imgs, R.layout.item_evaluate_gv);
        this.imageLoader = imageLoader;
        this.viewPager = viewPager;
        this.zoomTutorial = zoomTutorial;
        this.listener = listener;
        this.itemSize = itemSize;
    }

    @Override
    public void convert(final ViewHolder viewHolder, String item) {
        ImageView img = viewHolder.getView(R.id.img);
        if (itemSize > 0) {
            img.getLayoutParams().width = itemSize;
            img.getLayoutParams().height = itemSize;
        }
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.DisplayImage(item, img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImages(viewHolder.getPosition(), v);
            }
        });
    }

    /**
     * Fills the pager with every image of this review, loaded at screen width, and zooms it out of
     * the tapped thumbnail at position.
     */
    private void showImages(int position, View thumbView) {
        imageLoader.REQUIRED_SIZE = mContext.getResources().getDisplayMetrics().widthPixels;
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks back into the thumbnail that opened it, then hides the pager.
                if (zoomTutorial != null) {
                    zoomTutorial.closeZoomAnim();
                } else {
                    viewPager.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.gvDismiss();
                }
            }
        };
        List<View> pages = new ArrayList<View>();
        for (String url : mLists) {
            ImageView page = new ImageView(mContext);
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setOnClickListener(dismiss);
            imageLoader.DisplayImage(url, page);
            pages.add(page);
        }
        viewPager.setAdapter(new ViewPagerAdapter(pages, mContext));
        viewPager.setCurrentItem(position);
        if (zoomTutorial != null) {
            zoomTutorial.zoomImageFromThumb(thumbView);
        } else {
            viewPager.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.gvSelect((position + 1) + "/" + mLists.size());
        }
    }
}
