/*
 * Builds a one-row form item in code: a title TextView on the left and a borderless, single-line
 * EditText to its right, styled from the CommonListViewItem attributes. The chained setters and
 * the getters act directly on those two children. After the view is attached, the first global
 * layout pass gives one third of the content width to the title and two thirds to the field. That
 * same pass hides the whole item if the flag read into isShow was false.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.DensityUtils;

/**
 * 可以自动适应的 布局  左为标题  右为编辑框
 *
 */
public class LeftRightItem extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextView titleTv;
    private EditText valueTv;
    /**
     * Stays true until the first global layout has sized the children; later layout passes are
     * ignored.
     */
    private boolean isOnce = true;
    private Context mContext;
    private boolean isShow = true;//LeftRightItem是否显示


    public LeftRightItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attributes are read by their index in the styleable, each with the fallback given beside
        // it. t is recycled at the end of the constructor and must not be read after that.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CommonListViewItem, 0, 0);
        titleTv = new TextView(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(titleTv, layoutParams1);
        // The title's id must be set here, before the value's RIGHT_OF rule below reads
        // titleTv.getId().
        titleTv.setId(t.getResourceId(11, R.id.common_listview_title));

        valueTv = new EditText(context);
        valueTv.setBackgroundColor(0);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, titleTv.getId());
        // Sets the value field's right margin, which is zero when the attribute is unset.
        layoutParams.setMargins(0, 0, (int) t.getDimension(5, 0), 0);
        addView(valueTv, layoutParams);
        valueTv.setPadding(0, 0, 0, 0);
        valueTv.setId(t.getResourceId(12, R.id.common_listview_value));


        valueTv.setSingleLine(true);

        valueTv.setEllipsize(TextUtils.TruncateAt.END);
        valueTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleTv.setText(t.getText(9));
        titleTv.setTextColor(t.getColor(1, 0xff3b3b3b));
        // getDimension yields pixels while setTextSize takes sp, so the size is converted back to
        // sp. The 15 sp default is turned into pixels first so that both paths share one unit.
        titleTv.setTextSize(DensityUtils.px2sp(context, t.getDimension(7, DensityUtils.sp2px(context, 15))));


        valueTv.setText(t.getText(10));
        valueTv.setTextColor(t.getColor(2, 0xff848484));
        valueTv.setTextSize(DensityUtils.px2sp(context, t.getDimension(8, DensityUtils.sp2px(context, 15))));
        //hint属性
        valueTv.setHintTextColor(t.getColor(3, 0xff848484));
        valueTv.setHint(t.getString(4));

        // The flag is only stored here; the item is hidden on its first layout pass.
        isShow = t.getBoolean(18, true);

        t.recycle();
    }

    public LeftRightItem setTitleText(String text) {
        titleTv.setText(text);
        return this;
    }

    public LeftRightItem setValueText(String msg) {
        valueTv.setText(msg);
        return this;
    }

    public LeftRightItem setValueHint(String msg) {
        valueTv.setHint(msg);
        return this;
    }

    public LeftRightItem setValueHintColor(int color) {
        valueTv.setHintTextColor(color);
        return this;
    }

    public LeftRightItem setValueGravity(int g) {
        valueTv.setGravity(g);
        return this;
    }


    /**
     * Turning all three off leaves a field that takes no typing and shows no cursor. It can then
     * be paired with setValueOnClickListener.
     */
    public LeftRightItem setValueFocus(boolean b) {
        valueTv.setFocusable(b);
        valueTv.setFocusableInTouchMode(b);
        valueTv.setCursorVisible(b);
        return this;
    }

    public String getValueText() {
        return valueTv.getText().toString().trim();
    }

    public LeftRightItem setValueInputTypeNumber(int type) {
        valueTv.setInputType(type);
        return this;
    }

    public EditText getValueTv() {
        return valueTv;
    }

    public LeftRightItem setValueFilters(int length) {
        // Replaces any filters set earlier with a single maximum-length filter.
        valueTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return this;
    }

    public LeftRightItem setValueOnClickListener(View.OnClickListener listener) {
        valueTv.setOnClickListener(listener);
        return this;
    }

    public LeftRightItem addValueTextChangedListener(TextWatcher listener) {
        valueTv.addTextChangedListener(listener);
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered on attach and removed on detach, so no callback reaches a
        // detached view.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // onGlobalLayout fires on every layout pass. The flag limits the sizing to the first pass
        // and is never reset, so attaching the view again does not size it again.
        if (isOnce) {
            // A width of 900 with 30 px padding on each side gives 840, so the title gets 280 and
            // the field 560. With 841 the integer division leaves 1 px unused.
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            RelativeLayout.LayoutParams title = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            title.width = width / 3;
            titleTv.setLayoutParams(title);

            RelativeLayout.LayoutParams value = (RelativeLayout.LayoutParams) valueTv.getLayoutParams();
            value.width = width / 3 * 2;
            valueTv.setLayoutParams(value);

            if (!isShow) {
                setVisibility(View.GONE);
            }

            isOnce = false;
        }
    }
}
