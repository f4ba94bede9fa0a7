/*
 * Provides a numeric keypad as a focusable PopupWindow that edits a TextView passed in and hands
 * the trimmed text to PopupWindowListener.verify on submit. It uses the same layout and key
 * handling as VerificationDialog, but the constructor only configures the window without
 * displaying it, and the size is left to WRAP_CONTENT. setNumber appends digits and allows at most
 * two digits after a decimal point, while delete and clear edit the TextView directly.
 */
package com.meltara.app.morning.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.GetMoneyKeyboardAdapter;

/**
 * 验证码输入框
 */
public class VerificationPopupWindow extends PopupWindow implements View.OnClickListener {
    private GridView mGridView;

    private Activity activity;
    private PopupWindowListener listener;
    private LinearLayout zero;
    private LinearLayout point;
    private LinearLayout delete;
    private TextView number;

    private TextView clear, submit;
    private View mView;
    private ImageView mPointIV;
    private ImageView mDismissIV;

    public VerificationPopupWindow(Activity activity, TextView view, PopupWindowListener listener) {
        super(activity);
        this.listener = listener;
        this.activity = activity;
        mView = LayoutInflater.from(activity).inflate(R.layout.layout_verification_dialog, null);
        setContentView(mView);
        // number must be set before setEvent, which applies the font to it.
        this.number = view;
        initView();
        setEvent();
        setListener();
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.AnimTools);
        // Focusable, so the window takes input while open; the background is a transparent
        // ColorDrawable with color 0.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void setListener() {
        zero.setOnClickListener(this);
        point.setOnClickListener(this);
        clear.setOnClickListener(this);
        delete.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void setEvent() {

        //数字键盘
        mGridView = (GridView) mView.findViewById(R.id.gridview_keyboard);
        mGridView.setAdapter(new GetMoneyKeyboardAdapter(activity, mGridView));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position p enters setNumber as p + 1: the first cell gives 1, and 10 would
                // mean the decimal point.
                setNumber(position + 1);
            }
        });


        TextView tv_zero = (TextView) mView.findViewById(R.id.tv_zero);
        // The font is loaded from assets on each construction, and the target TextView takes it as
        // well.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/ios.ttf");
        tv_zero.setTypeface(tf);
        number.setTypeface(tf);
    }

    private void initView() {
        zero = (LinearLayout) mView.findViewById(R.id.zero);
        point = (LinearLayout) mView.findViewById(R.id.point);
        delete = (LinearLayout) mView.findViewById(R.id.delete);

        clear = (TextView) mView.findViewById(R.id.clear);
        submit = (TextView) mView.findViewById(R.id.submit);
        // Unlike the dialog version, the submit key here gets a fixed background color.
        submit.setBackgroundColor(Color.parseColor("#5BBB01"));
        submit.setText("\u9a8c\u8bc1");
        mPointIV = (ImageView) mView.findViewById(R.id.point_img);
        mPointIV.setVisibility(View.GONE);
        mDismissIV = (ImageView) mView.findViewById(R.id.dismiss_img);
        mView.findViewById(R.id.verification_keyboad_dismiss_lin).setOnClickListener(this);
        mDismissIV.setVisibility(View.VISIBLE);
    }

    /**
     * 0~9 为数字 10为 .
     *
     * @param t
     */
    public void setNumber(int t) {
        String str = number.getText().toString();
        // 10 adds a point only once; any other value is appended and sets text size 20.
        if (t == 10) {
            if (str.indexOf('.') == -1) {
                str = str + ".";
            }
        }

        if (t != 10) {
            str = str + t;
            number.setTextSize(20);
        }

        // Trims to two decimals: 0.50 followed by 7 gives 0.507, whose tail .507 has length 4, so
        // it goes back to 0.50. A point at index 0 is not checked.
        if (str.indexOf('.') > 0) {
            if (str.substring(str.indexOf('.')).length() > 3) {
                str = str.substring(0, str.length() - 1);
            }
        }
        number.setText(str);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //提交
            case R.id.submit:
                // Blank text only shows a toast. Otherwise the window is dismissed before verify
                // receives the trimmed text.
                if (number.getText().toString().trim().equals("")) {
                    Toast.makeText(activity, "\u6838\u9500\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                    listener.verify(number.getText().toString().trim());
                }
                break;

            //0按钮
            case R.id.zero:
                setNumber(0);
                break;

            //.按钮
            case R.id.point:
                // Closes the window rather than typing a point.
                dismiss();
                break;

            //删除
            case R.id.delete:
                String str = number.getText().toString();
                // Drops the last character, and restores text size 15 once the text is empty.
                if (!str.equals("")) {
                    str = str.substring(0, str.length() - 1);
                    if (str.length() == 0) {
                        str = "";
                        number.setTextSize(15);
                    }
                    number.setText(str);
                }
                break;

            //清空
            case R.id.clear:
                number.setText("");
                number.setTextSize(15);
                break;
            case R.id.verification_keyboad_dismiss_lin:
                dismiss();
                break;
        }

    }


    /**
     * 验证回调
     */
    public interface PopupWindowListener {
        void verify(String code);
    }
}
