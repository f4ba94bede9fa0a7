/*
 * Wraps an inflated list-row layout with left and right texts, left and right images and top and
 * bottom dividers. Constructing it inflates the layout into the item and caches each child, and
 * the public fields expose them directly. Each setter converts dp sizes where needed and returns
 * the item, so a row can be configured in one chained expression.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.DensityUtils;

public class CommonItem extends RelativeLayout {
    public ImageView img_left;
    public ImageView img_right;
    public TextView tv_right;
    public TextView tv_left;
    public RelativeLayout parentRelativeLayout;
    public View top_divider;
    public View bottom_divider;
    private Context context;

    public CommonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        // Inflating with attachToRoot true makes this RelativeLayout the parent of the layout's
        // root, so the findViewById lookups below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_common_item, this, true);
        tv_left= (TextView) findViewById(R.id.tv_left);
        tv_right= (TextView) findViewById(R.id.tv_right);
        img_right= (ImageView) findViewById(R.id.img_right);
        img_left= (ImageView) findViewById(R.id.img_left);
        top_divider = findViewById(R.id.divider_top);
        bottom_divider = findViewById(R.id.divider_bottom);
        parentRelativeLayout= (RelativeLayout) findViewById(R.id.parent);
    }

    public CommonItem setLeftTextString(String leftString){
        tv_left.setText(leftString);
        return this;
    }
    public CommonItem setRightTextString(String rightString){
        tv_right.setText(rightString);
        return this;
    }
    public CommonItem setLeftTextColor(int leftColorId){
        tv_left.setTextColor(leftColorId);
        return this;
    }
    public CommonItem setRightTextColor(int rightColorId){
        tv_right.setTextColor(rightColorId);
        return this;
    }
    public CommonItem setLeftTextSize(float leftSize){
        tv_left.setTextSize(leftSize);
        return this;
    }
    public CommonItem setRightTextSize(float rightSize){
        tv_right.setTextSize(rightSize);
        return this;
    }
    /**
     * Boxing to Float sends int heights through the nullable overload. Only a direct call with
     * null gives wrap-content.
     */
    public CommonItem setHeight(int height){ return setHeight(Float.valueOf(height)); }
    public CommonItem setHeight(Float height){
        // The cast requires the inflated parent view to sit in a LinearLayout; other parent params
        // throw here.
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) parentRelativeLayout.getLayoutParams();
        if(height==null){
            lp.height=LayoutParams.WRAP_CONTENT;
        }else{
            lp.height=DensityUtils.dp2px(context,height);
        }
        parentRelativeLayout.setLayoutParams(lp);
        return this;
    }
    /**
     * Arguments come as top, right, bottom, left and are reordered into setPadding's left, top,
     * right, bottom, each converted from dp.
     */
    public CommonItem setPaddingg(int top,int right,int botom,int left){
        parentRelativeLayout.setPadding(DensityUtils.dp2px(context,left),DensityUtils.dp2px(context,top),DensityUtils.dp2px(context,right),DensityUtils.dp2px(context,botom));
        return this;
    }
    /**
     * Height and width are in dp. A null margin keeps the image's current right margin; otherwise
     * it sets the gap to its right.
     */
    public CommonItem setLeftImage(int leftImgId,float height,float width,Integer margin){
        img_left.setImageResource(leftImgId);
        LayoutParams lp=(LayoutParams)img_left.getLayoutParams();
        lp.height=DensityUtils.dp2px(context,height);
        lp.width=DensityUtils.dp2px(context,width);
        if(margin!=null){
            lp.rightMargin=DensityUtils.dp2px(context,margin);
        }
        img_left.setLayoutParams(lp);
        return this;
    }
    /**
     * Resizes the left image without changing which image it shows.
     */
    public CommonItem setLeftImage(float height,float width,Integer margin){
        LayoutParams lp=(LayoutParams)img_left.getLayoutParams();
        lp.height=DensityUtils.dp2px(context,height);
        lp.width=DensityUtils.dp2px(context,width);
        if(margin!=null){
            lp.rightMargin=DensityUtils.dp2px(context,margin);
        }
        img_left.setLayoutParams(lp);
        return this;
    }
    public CommonItem setRightImage(int rightImgId,float height,float width,Integer margin){
        img_right.setImageResource(rightImgId);
        LayoutParams lp=(LayoutParams)img_right.getLayoutParams();
        lp.height=DensityUtils.dp2px(context,height);
        lp.width=DensityUtils.dp2px(context,width);
        if(margin!=null){
            // For the right image the margin is on its left side, the side facing the text.
            lp.leftMargin=DensityUtils.dp2px(context,margin);
        }
        img_right.setLayoutParams(lp);
        return this;
    }
    /**
     * Changes only the image; its size and margins stay as they are.
     */
    public CommonItem setRightImage(int imgId){
        img_right.setImageResource(imgId);
        return this;
    }
    public CommonItem setRightImage(float height,float width,Integer margin){
        LayoutParams lp=(LayoutParams)img_right.getLayoutParams();
        lp.height=DensityUtils.dp2px(context,height);
        lp.width=DensityUtils.dp2px(context,width);
        if(margin!=null){
            lp.leftMargin=DensityUtils.dp2px(context,margin);
        }
        img_right.setLayoutParams(lp);
        return this;
    }
    public CommonItem setTopDividerVisable(boolean visible){
        // GONE frees the divider's space, unlike INVISIBLE.
        top_divider.setVisibility(visible?VISIBLE:GONE);
        return this;
    }
    public CommonItem setBottomDividerVisable(boolean visible){
        bottom_divider.setVisibility(visible?VISIBLE:GONE);
        return this;
    }
    public CommonItem setLeftText(String text,int size,int color){
        setLeftTextString(text);
        setLeftTextColor(color);
        // Sizes go to TextView.setTextSize and are read as sp.
        setLeftTextSize(size);
        return this;
    }

    /**
     * Sets styled text directly, keeping spans that a String would lose.
     */
    public CommonItem setLeftText(Spanned text,int size,int color){
        tv_left.setText(text);
        setLeftTextColor(color);
        setLeftTextSize(size);
        return this;
    }

    public CommonItem setRightText(String text,int size,int color){
        setRightTextString(text);
        setRightTextColor(color);
        setRightTextSize(size);
        return this;
    }
    public CommonItem setRightText(String text){
        setRightTextString(text);
        return this;
    }
    public CommonItem setLeftTextMaxWidth(float maxWidth){
        // Converts the maximum width from dp, which lets long left labels wrap or truncate before
        // reaching the right side.
        tv_left.setMaxWidth(DensityUtils.dp2px(context, maxWidth));
        return this;
    }
    public CommonItem setRightTextTypeFace(Typeface typeface){
        tv_right.setTypeface(typeface);
        return this;
    }
    public CommonItem setClickColorChange(boolean colorChange){
        // Only true applies the pressed-state background; false leaves any current background in
        // place.
        if(colorChange){
            parentRelativeLayout.setBackgroundResource(R.drawable.bg_common_item_pressed);
        }
        return this;
    }
    public void setRightImageVisable(boolean visable){
        img_right.setVisibility(visable?VISIBLE:GONE);
    }
    /**
     * Returns the same view as the public parentRelativeLayout field.
     */
    public RelativeLayout getParentRelativeLayout(){
        return parentRelativeLayout;
    }
}
