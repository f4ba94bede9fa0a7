package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of tab titles over a ViewPager. Each tab is the width divided by the visible tab count; a
 * line under the tabs follows the pager while it scrolls; the current tab's text uses the select
 * colour. Tapping a tab turns the pager to it. Page events are passed on to PageChangeListener.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int DEFAULT_VISIBLE_COUNT = 4;

    private int mVisibleTabCount = DEFAULT_VISIBLE_COUNT;
    private int mTextSelectColor = 0xff5bbb00;
    private int mTextDefaultColor = 0xff515151;
    private int mTabWidth;
    private float mIndicatorOffset;
    private int mCurrent;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndicatorHeight;

    private ViewPager mViewPager;
    private PageChangeListener mListener;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        mIndicatorPaint.setColor(mTextSelectColor);
        setWillNotDraw(false);
    }

    public void setTextSelectColor(int color) {
        mTextSelectColor = color;
        mIndicatorPaint.setColor(color);
        highLightTab(mCurrent);
    }

    public void setTextDefaultColor(int color) {
        mTextDefaultColor = color;
        highLightTab(mCurrent);
    }

    /** 一屏显示的标签数 */
    public void setVisibleTabCount(int count) {
        mVisibleTabCount = count > 0 ? count : DEFAULT_VISIBLE_COUNT;
        updateTabWidth(getWidth());
    }

    /** 用 titles 重建全部标签 */
    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setText(titles.get(i));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tv, new LayoutParams(mTabWidth > 0 ? mTabWidth : 0, LayoutParams.MATCH_PARENT, mTabWidth > 0 ? 0 : 1));
        }
        if (mCurrent >= titles.size()) {
            mCurrent = 0;
        }
        highLightTab(mCurrent);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Children are resized after this layout pass.
            final int width = w;
            post(new Runnable() {
                @Override
                public void run() {
                    updateTabWidth(width);
                }
            });
        }
    }

    private void updateTabWidth(int width) {
        if (width <= 0) {
            return;
        }
        mTabWidth = width / mVisibleTabCount;
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.width = mTabWidth;
            lp.weight = 0;
            getChildAt(i).setLayoutParams(lp);
        }
        scroll(mCurrent, 0);
    }

    /** 绑定 ViewPager 并切到 pos */
    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                highLightTab(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        viewPager.setCurrentItem(pos);
        highLightTab(pos);
        scroll(pos, 0);
    }

    public void setCurrentItem(int pos) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pos);
        }
        highLightTab(pos);
        scroll(pos, 0);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        mListener = listener;
    }

    private void highLightTab(int pos) {
        mCurrent = pos;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == pos ? mTextSelectColor : mTextDefaultColor);
            }
        }
    }

    /** 指示线跟随页面滑动；标签多于一屏时整行随之滚动 */
    private void scroll(int position, float offset) {
        int tabWidth = currentTabWidth();
        mIndicatorOffset = (position + offset) * tabWidth;
        int count = getChildCount();
        if (count > mVisibleTabCount && position >= mVisibleTabCount - 2 && tabWidth > 0) {
            int x = (int) ((position - (mVisibleTabCount - 2) + offset) * tabWidth);
            scrollTo(Math.min(x, (count - mVisibleTabCount) * tabWidth), 0);
        } else {
            scrollTo(0, 0);
        }
        invalidate();
    }

    private int currentTabWidth() {
        if (mTabWidth > 0) {
            return mTabWidth;
        }
        return getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int tabWidth = currentTabWidth();
        if (tabWidth <= 0 || getChildCount() == 0) {
            return;
        }
        // The line is 60% of a tab wide, centred under it.
        float lineWidth = tabWidth * 0.6f;
        float left = mIndicatorOffset + (tabWidth - lineWidth) / 2f;
        canvas.drawRect(left, getHeight() - mIndicatorHeight, left + lineWidth, getHeight(), mIndicatorPaint);
    }

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
