/*
 * Joins a ViewPager to a horizontally scrolling row of tab titles and keeps the two in step.
 * setPagerAdapter must run first: it inflates the given layout into this view, finds the scroll
 * view, title row and pager by id, installs the pages and builds one clickable title per string.
 * Swiping to a page or tapping a title both end in setColor, which highlights that title and
 * scrolls it toward the screen centre. Page selection is also passed on to the optional
 * OnChangeListener.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.ScreenUtils;

import java.util.List;

public class GViewPager extends RelativeLayout {

    private Context context;
    private ViewPager mViewPager;
    private LinearLayout mTitle;
    private int defaultColor;
    private int selectedColor;
    private OnChangeListener listener;
    private HorizontalScrollView scrollView;


    /**
     * Colours the title first, then hands the position to the listener if one is set.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            setColor(position);
            if (listener != null) {
                listener.onChange(position);
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageScrollStateChanged(int state) {

        }

    };

    public GViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    /**
     * @param layout_view     viewpager 布局
     * @param layout_title    viewpager 上方标题文本 布局
     * @param view_list       objs 填充 viewpager的 数据
     * @param defaultColor    未被选中的颜色
     * @param selectedColor   被选中的颜色
     * @param isDivideEqually 是否平分屏幕
     */
    public void setPagerAdapter(int layout_view, int layout_title, List<View> view_list, List<String> title_list, int defaultColor, int selectedColor, boolean isDivideEqually) {
        this.defaultColor = defaultColor;
        this.selectedColor = selectedColor;
        // Attaches the inflated layout to this view; it must contain the ids scrollView,
        // layout_title and viewPager that are looked up just below.
        LayoutInflater.from(context).inflate(layout_view, this, true);

        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        mTitle = (LinearLayout) findViewById(R.id.layout_title);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mViewPager.setAdapter(new PointViewPager.PointViewPagerAdapter(view_list));
        mViewPager.setOnPageChangeListener(onPageChangeListener);

        int titleSize = title_list.size();
        for (int i = 0; i < title_list.size(); i++) {
            addTitle(i, title_list.get(i), layout_title, isDivideEqually, titleSize);
        }
        // setColor reads the child at the given index, so the first title is highlighted only when
        // at least one title exists.
        if (mTitle.getChildCount() > 0) {
            setColor(0);
        }
    }


    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }


    public void setTotal(int num) {


    }

    public void addTitle(final int id, String title, int resourceID, boolean isDivideEqually, int titleSize) {
        // The title layout must contain the tv_title and devilder views that setColor styles.
        View view = inflate(context, resourceID, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_title);
        tv.setText(title);
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mViewPager.setCurrentItem(id);
                //延时后再设置选中颜色
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setColor(id);
                    }
                }, 100);

            }
        });
        // With equal division each title gets the screen width divided by the title count, so 1080
        // px and 4 titles give 270 px each. Otherwise the title keeps the size from its own
        // layout.
        if (isDivideEqually) {
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(context) / titleSize, AbsListView.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(param);
        }

        mTitle.addView(view);
    }

    /**
     * id must be the index of an existing title. Every title is first reset to defaultColor with a
     * transparent divider (colour 0), then the chosen one gets selectedColor and the fixed divider
     * colour.
     */
    public void setColor(int id) {
        for (int i = 0; i < mTitle.getChildCount(); i++) {
            View view = mTitle.getChildAt(i);

            ((TextView) view.findViewById(R.id.tv_title)).setTextColor(defaultColor);
            view.findViewById(R.id.devilder).setBackgroundColor(0);
        }
        View view = mTitle.getChildAt(id);
        ((TextView) view.findViewById(R.id.tv_title)).setTextColor(selectedColor);
        view.findViewById(R.id.devilder).setBackgroundColor(0xff94CD99);


        //设置被选中的title自动滚动到屏幕中间
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Targets a scroll offset that puts the title's centre at the screen centre. A title at
        // left 600 with width 200 on a 1080 px screen gives 600 + 100 - 540 = 160.
        scrollView.smoothScrollTo(view.getLeft() + view.getWidth() / 2 - width / 2, 0);

    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void refreshTitleText(List<String> titleList) {
        // Rewrites titles by index. titleList may be shorter than the title row but not longer,
        // because each entry needs an existing child.
        for (int i = 0; i < titleList.size(); i++) {
            View view = mTitle.getChildAt(i);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            tv.setText(titleList.get(i));

        }
    }

    public interface OnChangeListener {
        public void onChange(int position);
    }


}
