/*
 * Builds a form row in code: a label on the left, a 150dp single-line input on the right and a 1
 * px divider along the bottom. The constructor adds all three. Each setter returns the same item,
 * so calls can be chained to configure the label, hint, input type, length limit and width.
 * getEditTextString reads the entered value.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.util.DensityUtils;

public class CommonInputItem extends RelativeLayout{
    private TextView textView;
    private EditText editText;
    private View bottomDividerView;

    private String textViewString="";
    private int textViewSize=15;
    private int textViewColor=0xff212121;
    private Context context;

    public CommonInputItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context field must be set before setPaddingggg, which reads it to convert dp.
        this.context=context;
        setBackgroundColor(0xffffffff);
        // 15dp of horizontal padding inset both the label and the input.
        setPaddingggg(15,0,15,0);
        addTextView(context);
        addEditText(context);
        addBottomDivider(context);
    }

    private void addBottomDivider(Context context) {
        bottomDividerView=new View(context);
        bottomDividerView.setBackgroundColor(0xffe2e4e6);
        // The divider is one physical pixel high regardless of density.
        LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomDividerView, lp);
    }

    private void addEditText(Context context) {
        editText = new EditText(context);
        editText.setBackgroundColor(0xffffffff);
        LayoutParams lp = new LayoutParams(DensityUtils.dp2px(context,150), LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Text is right-aligned so it ends against the row's right edge.
        editText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        editText.setSingleLine(true);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Waits 300 ms after focus is gained, then moves the cursor to the end of any
                    // existing text. Empty text is left alone.
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String text=editText.getText().toString();
                            if(text.length()>0){
                                editText.setSelection(text.length());
                            }
                        }
                    },300);
                }
            }
        });
        addView(editText,lp);
    }

    private void addTextView(Context context) {
        textView=new TextView(context);
        // The label starts empty at size 15; TextView.setTextSize treats this as sp.
        setTextView(textViewString,textViewSize,textViewColor);
        LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(textView,lp);
    }

    public CommonInputItem setTextView(String text,int size,int color){
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(color);
        return this;
    }

    public CommonInputItem setTextView(String text){
        textView.setText(text);
        return this;
    }
    public CommonInputItem setEditTextHint(String text){
        // The hint is parsed as HTML and wrapped in small, so it shows smaller than the entered
        // text. Tags or entities inside the given text are interpreted too.
        editText.setHint(Html.fromHtml("<small>" + text + "</small>"));
        return this;
    }

    public CommonInputItem setBottomDividerVisable(boolean visable){
        // INVISIBLE keeps the divider's 1 px of space, so hiding it does not shift the layout.
        bottomDividerView.setVisibility(visable?VISIBLE:INVISIBLE);
        return this;
    }

    public CommonInputItem setPaddingggg(int left,int top,int right,int bottom){
        setPadding(DensityUtils.dp2px(context,left),DensityUtils.dp2px(context,top),DensityUtils.dp2px(context,right),DensityUtils.dp2px(context,bottom));
        return this;
    }

    public static final int INT=3;
    public static final int DECIMAL=2;
    /**
     * Only INT and DECIMAL change the keyboard; any other value leaves the current input type.
     */
    public CommonInputItem setEditTextInputType(int type){
        switch (type){
            case INT:editText.setInputType(InputType.TYPE_CLASS_NUMBER);break;
            case DECIMAL:editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);break;
            default:break;
        }
        return this;
    }

    public CommonInputItem setEditTextMaxLenth(int maxLenth){
        // This replaces all existing input filters with a single length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenth)});
        return this;
    }
    public CommonInputItem setEditTextWidth(int width){
        LayoutParams lp=(LayoutParams)editText.getLayoutParams();
        // The width is taken in dp and applied to the existing layout params.
        lp.width=DensityUtils.dp2px(context,width);
        editText.setLayoutParams(lp);
        return this;
    }

    /**
     * 获取EditText 内容
     */
    public String getEditTextString(){
        // Leading and trailing whitespace is dropped, so input made only of spaces reads as empty.
        return editText.getText().toString().trim();
    }
}
