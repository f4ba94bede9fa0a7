/*
 * Shows a full-width numeric keypad dialog at the bottom of the screen that edits the text of a
 * TextView passed in, and hands the trimmed text to PopupWindowListener.verify on submit. The
 * constructor inflates the keypad, wires its keys, shows the dialog at once and sizes it to reach
 * up to the middle of that TextView. Grid presses go through setNumber, which appends digits and
 * allows at most two digits after a decimal point, while delete and clear edit the same TextView
 * directly.
 */
package com.meltara.app.morning.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.GetMoneyKeyboardAdapter;
import com.meltara.app.morning.util.DensityUtils;

/**
 * 验证码输入框
 */
public class VerificationDialog implements View.OnClickListener {
    private GridView mGridView;

    private Dialog dialog = null;
    private PopupWindowListener listener;
    private LinearLayout zero;
    private LinearLayout point;
    private LinearLayout delete;
    private TextView number;
    private Context context;
    private TextView clear, submit;
    private View mView;
    private ImageView mPointIV;
    private ImageView mDismissIV;

    /**
     * context must be an Activity, since both the window manager and the status bar height are
     * read through it; the dialog is already visible when the constructor returns.
     */
    public VerificationDialog(Context context, TextView view, PopupWindowListener listener) {
        this.context = context;
        this.listener = listener;
        this.number = view;
        mView = LayoutInflater.from(context).inflate(R.layout.layout_verification_dialog, null);
        initView();
        setEvent();
        setListener();

        // The TextView's position is read in window coordinates.
        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        dialog = new Dialog(context, R.style.VerificationDialog);
        dialog.show();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The height runs from the screen bottom up to the TextView's vertical midpoint, less the
        // status bar and a 10dp gap. For example, screen 1920, view top 600, view height 100,
        // status bar 60 and 10dp as 30 give 1920 - 600 - 50 - 60 - 30 = 1180.
        p.height = d.getHeight() - viewLocation[1] - view.getHeight() / 2 - getheight() - DensityUtils.dp2px(context, 10);
        p.width = d.getWidth();    //宽度设置为屏幕
        p.x = 0;
        p.y = 0;
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialog.getWindow().setContentView(mView);
    }


    public void show() {
        // Skips when the dialog is already visible.
        if (dialog == null || dialog.isShowing()) {

            return;
        } else {
            dialog.show();
        }
    }

    public void dismiss() {

        if (dialog == null || !dialog.isShowing()) {
            return;
        } else {
            dialog.dismiss();
        }
    }


    public boolean isShowing() {

        // dialog is assigned in the constructor before it returns, so it is non-null here.
        return dialog.isShowing();
    }

    public int getheight() {
        /**
         * 得到状态栏高度
         */
        Rect rect = new Rect();
        // Takes the top edge of the Activity window's visible frame as the status bar height; this
        // is 0 when that frame starts at the top of the screen.
        Window win = ((Activity) context).getWindow(); // 获取窗口
        View decorView = win.getDecorView(); // 获取decorView
        decorView.getWindowVisibleDisplayFrame(rect); // 查找屏幕区域
        int statusBarHeight = rect.top; // 状态栏高度
        return statusBarHeight;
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
        mGridView.setAdapter(new GetMoneyKeyboardAdapter(context, mGridView));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position p enters setNumber as p + 1, so the first cell gives 1; a value of
                // 10 would be taken as the decimal point.
                setNumber(position + 1);
            }
        });


        TextView tv_zero = (TextView) mView.findViewById(R.id.tv_zero);
        // The font is loaded from assets on each construction and is also applied to the target
        // TextView, so its look changes outside the dialog too.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/ios.ttf");
        tv_zero.setTypeface(tf);
        number.setTypeface(tf);
    }

    private void initView() {
        zero = (LinearLayout) mView.findViewById(R.id.zero);
        point = (LinearLayout) mView.findViewById(R.id.point);
        delete = (LinearLayout) mView.findViewById(R.id.delete);

        clear = (TextView) mView.findViewById(R.id.clear);
        submit = (TextView) mView.findViewById(R.id.submit);
        // The point image is hidden and the dismiss image is shown, and the dismiss area gets this
        // listener; the point key itself closes the dialog in onClick.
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
        // 10 adds a decimal point only if none is there yet; any other value is appended as digits
        // and sets the text size to 20.
        if (t == 10) {
            if (str.indexOf('.') == -1) {
                str = str + ".";
            }
        }

        if (t != 10) {
            str = str + t;
            number.setTextSize(20);
        }

        // Keeps at most two digits after a point that is not the first character. For example,
        // 12.34 followed by 5 gives 12.345, whose tail .345 has length 4, so the 5 is removed.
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
                // Blank text shows a toast and keeps the dialog open. Otherwise the dialog closes
                // before verify receives the trimmed text, and listener must be non-null.
                if (number.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "\u6838\u9500\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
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
                // The point key closes the dialog instead of typing a point.
                dismiss();
                break;

            //删除
            case R.id.delete:
                String str = number.getText().toString();
                // Removes one character, and once the text is empty the size returns to 15, as
                // clear also does.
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
