/*
 * Runs a numeric keypad screen for entering an amount, whose title, button text and next screen
 * depend on the "flag" extra: collecting payment, a voucher, member spending or member top-up. The
 * keypad writes into whichever of two amount boxes the field number points to, and the focus
 * listener and showOrHideMoney2 switch that pointer. Input can be a '+' expression, which
 * getNumber adds up and sum formats. The submit view then turns into an "=" button, and it goes
 * back to collecting once the expression is collapsed. On submit, the amounts are checked and
 * passed as extras to a scanner activity. init must run before initView because initView uses the
 * views and flag that init sets.
 */
package com.meltara.app.morning.activity.money;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeCaptureActivity;
import com.meltara.app.morning.activity.merchant.CustomViewFinderScannerActivity;
import com.meltara.app.morning.adapter.GetMoneyKeyboardAdapter;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.KeyBoardUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.NinePasswordDialog;

/**
 * 收款、会员充值 - 数字键盘输入金额
 */
public class GetMoneyActivity extends BaseActivity {
    private GridView mGridView;
    private TextView zero, jia;
    private LinearLayout point, delete;
    /**
     * number is the box that keypad input goes to; every key handler reads it, so it must point at
     * et_number or et_number2 before a key is handled.
     */
    private EditText number, et_number, et_number2;
    private RelativeLayout layout_money2;
    /**
     * Running total for getNumber's recursion; sum sets it back to 0 after each evaluation so
     * results don't carry over.
     */
    private float total;
    /**
     * Mode from the launching intent: 1 and 7 collect payment, 2 is a voucher, 3 member spending,
     * 4 member top-up; it is also passed to the next screen.
     */
    private int flag;
    private LinearLayout layout_add;
    /**
     * Cleared after "=" so digits, dot and delete can't change the result; a '+' key, a focus
     * change or clear sets it back.
     */
    private boolean allowInput = true;
    private ImageView memberPay;
    private TextView submit;
    /**
     * Read in init; while true, the submit view is hidden except while it serves as the "="
     * button.
     */
    private boolean isHasAilpay = false;

    public GetMoneyActivity() {
        super(R.layout.activity_get_money);
    }

    @Override protected void init() {
        // With a showDialog extra, the newest NinePasswordDialog in the static list is dismissed,
        // and a new one is shown only when the TYPE_NINE_PASSWORD preference is 1.
        if (getIntent().getIntExtra("showDialog", -1) != -1) {
            NinePasswordDialog.isShow = false;
            // Skips the dismiss when the static list is empty.
            if (NinePasswordDialog.dialogs.size() - 1 >= 0 ) {
                NinePasswordDialog.dialogs.get(NinePasswordDialog.dialogs.size() - 1).dismiss();
            }

            if ((int)SPUtils.get(mContext, "TYPE_NINE_PASSWORD", 0) == 1) {
                new NinePasswordDialog(this).show(null);
            }
        }

        isHasAilpay = (boolean) SPUtils.get(mContext, "isAilpay", false);

        mGridView = (GridView) findViewById(R.id.gridview_keyboard);
        flag = getIntent().getIntExtra("flag", 0); // 获取跳转时传递过来的标志位
        mTitleBar.setTitleText("收款");
        et_number = (EditText) findViewById(R.id.et_money);
        et_number2 = (EditText) findViewById(R.id.et_money2);
        zero = (TextView) findViewById(R.id.tv_zero);
        jia = (TextView) findViewById(R.id.tv_jia);
        point = (LinearLayout) findViewById(R.id.point);
        delete = (LinearLayout) findViewById(R.id.delete);
        layout_money2 = (RelativeLayout) findViewById(R.id.layout_money2);
        layout_add = (LinearLayout) findViewById(R.id.layout_add);

        memberPay = (ImageView) findViewById(R.id.member_pay);

        submit = (TextView) findViewById(R.id.submit);

        TextView tv_zero = (TextView) findViewById(R.id.tv_zero);

        // setSubmitButton later shows this view only while it acts as "=".
        if (isHasAilpay) {
            submit.setVisibility(View.GONE);
        }

        // The same asset font is used on the zero and plus keys; zero and tv_zero refer to the
        // same view.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/ios.ttf");
        tv_zero.setTypeface(typeface);
        jia.setTypeface(typeface);

    }

    @Override protected void initTitleBar() {
        mTitleBar.setTitleBarGreenStyle(true);
    }

    @Override protected void initView() {

        // Flags 1 and 7 share the collect texts; unknown flags keep the "收款" title set in init.
        switch (flag) {
            case 1:
            case 7:
                mTitleBar.setTitleText("收款");
                submit.setText("收钱");
                break;
            case 2:
                mTitleBar.setTitleText("抵金券");
                submit.setText("确定");
                break;
            case 3:
                mTitleBar.setTitleText("会员消费");
                submit.setText("消费");
                break;
            case 4:
                mTitleBar.setTitleText("会员充值");
                submit.setText("充值");
                ((TextView) findViewById(R.id.tv_hint)).setText("充值金额");
                break;
            default:
                break;
        }

        // The add-second-amount entry stays only for flag 1 when the version preference isn't 1;
        // the next check then shows it for flag 7 whatever the version.
        if ((int)SPUtils.get(this, "version", 0) == 1 || flag != 1) {
            layout_add.setVisibility(View.GONE);
        }

        if (flag == 7) {
            layout_add.setVisibility(View.VISIBLE);
        }

        mGridView.setAdapter(new GetMoneyKeyboardAdapter(this, mGridView)); // 为键盘设置适配器

        // 重新扫码收款
        if (getIntent().getIntExtra("isRescan", 0) == 1) {
            // On a rescan, the amount from the extra is restored and CaptureActivity opens at
            // once, with flag as the request code.
            flag = getIntent().getIntExtra("flag", 0);
            et_number.setText(getIntent().getStringExtra("money"));

            Intent intent = new Intent(mContext, CaptureActivity.class);
            startActivityForResult(intent, flag);
        }

        // 恢复传入的金额
        if (getIntent().getIntExtra("isBalance", 0) == 1) {
            flag = getIntent().getIntExtra("flag", 0);
            // Restores the amount passed in the money1 extra into the main box.
            et_number.setText(getIntent().getStringExtra("money1").toString());
        }

        // Suppresses the system soft keyboard so that only the grid keypad edits both boxes.
        KeyBoardUtils.hideSoftInputMethod(et_number, this); // 禁止键盘弹出
        KeyBoardUtils.hideSoftInputMethod(et_number2, this); // 禁止键盘弹出

        // The hint is shown at a smaller size because the span covers the whole "请输入" string; the
        // same hint is set on both boxes.
        SpannableString ss = new SpannableString("请输入");
        // 新建一个属性对象,设置文字的大小
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DensityUtils.sp2px(mContext, 8), true);
        // 附加属性到文本
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        et_number.setHint(new SpannedString(ss));
        et_number2.setHint(new SpannedString(ss));
    }

    @Override protected void setEvent() {
    }

    @Override protected void setListener() {

        // The grid supplies digits 1 to 9; zero, dot, plus, delete, submit and the pay views share
        // one click listener.
        mGridView.setOnItemClickListener(new MyOnItemClickListener());
        zero.setOnClickListener(listener);
        jia.setOnClickListener(listener);
        point.setOnClickListener(listener);
        memberPay.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        submit.setOnClickListener(listener);
        et_number.setOnFocusChangeListener(focusListener);
        et_number2.setOnFocusChangeListener(focusListener);
        layout_add.setOnClickListener(listener);

        getView(R.id.pay_ailpay).setOnClickListener(listener);
        getView(R.id.pay_wechat).setOnClickListener(listener);

    }

    private class MyOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid positions map to digits, so position 0 enters 1 and position 8 enters 9.
            setNumber(position + 1);
        }

    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_zero:
                    setNumber(0);
                    break;

                case R.id.point: // 输入"."
                    setNumber(10);
                    break;

                case R.id.pay_ailpay:
                case R.id.pay_wechat:
                case R.id.submit:
                case R.id.member_pay:
                    // Submit flow: collapse any '+' expression, choose the target screen,
                    // validate, then start it with the amounts as extras.
                    String money1 = et_number.getText().toString();
                    String money2 = et_number2.getText().toString();

                    // An unevaluated '+' expression is collapsed to its sum before use.
                    if (money1.indexOf('+') >= 0 || money2.indexOf('+') >= 0) {
                        if (money1.indexOf('+') >= 0) {
                            money1 = sum(money1);
                            et_number.setText(money1);
                        }
                        if (money2.indexOf('+') >= 0) {
                            money2 = sum(money2);
                            et_number2.setText(money2);
                        }
                        // No '+' remains after collapsing, so the "=" button goes back to being
                        // the collect button.
                        setSubmitButton(true);
                    }

                    // Flag 7 goes to LifeCaptureActivity and the others go to CaptureActivity; the
                    // member-pay view replaces either with the custom scanner.
                    Intent intent = new Intent(mContext, flag == 7 ? LifeCaptureActivity.class : CaptureActivity.class);

                    // 会员支付
                    if (v.getId() == R.id.member_pay) {
                        intent = new Intent(mContext, CustomViewFinderScannerActivity.class);
                        overridePendingTransition(R.anim.none, R.anim.actionsheet_dialog_out);
                    }

                    // Rejects an empty box and the zero forms the keypad can produce ("0", "0.",
                    // "0.0", "0.00"); "0.05", for example, passes.
                    if (!money1.equals("0") && !money1.equals("0.") && !money1.equals("0.0") && !money1.equals("0.00") && !money1.equals("")) {
                        // The second amount is checked only while its row is visible and flag is 1
                        // or 7: 100 and 30 sends money2 "30", while 20 and 30 shows the dialog.
                        if (layout_money2.getVisibility() == View.VISIBLE && (flag == 1 || flag == 7)) {
                            if (Float.parseFloat(money1) >= Float.parseFloat(money2)) { // 总金额 >= 不参与优惠金额
                                intent.putExtra("money2", money2);
                            } else {
                                DialogFactory factory = new DialogFactory();
                                factory.getDialog(mContext, "不参与优惠金额不能大于总金额", "知道了", null);
                                // The break leaves the switch, so no screen is started after the
                                // dialog.
                                break;
                            }
                        }
                        // The amount is read back from the box, so a collapsed sum is what gets
                        // sent.
                        intent.putExtra("money", et_number.getText().toString());
                        intent.putExtra("flag", flag);
                        // True only when the tap came from the pay_ailpay view.
                        intent.putExtra("isAilpay", v.getId() == R.id.pay_ailpay);
                        if (flag == 1)
                            intent.putExtra("isGetMoney", 1);

                        startActivity(intent);
                    } else {
                        MyUtil.showToast(mContext, "金额不能为0!", 1);
                    }
                    break;

                case R.id.tv_jia: // "+"号功能点
                    // A plus on an empty box is ignored here; setNumber also ignores it on a lone
                    // "0".
                    if (!number.getText().toString().equals("")) {
                        setNumber(11);
                    }
                    break;
                case R.id.delete:
                    // Blocked while allowInput is false after "=". Removing the last character of
                    // "5" leaves "0", and "12+" becomes "12", which restores the collect button.
                    if (allowInput && !number.getText().toString().equals("")) {
                        String old_number1 = number.getText().toString();
                        old_number1 = old_number1.substring(0, old_number1.length() - 1);
                        if (old_number1.length() == 0) {
                            old_number1 = "0";
                        }

                        number.setText(old_number1);
                        number.setSelection(old_number1.length());

                        if (old_number1.indexOf('+') == -1) {
                            setSubmitButton(true);
                        }
                    }
                    break;

                case R.id.layout_add: // 添加不参与优惠的金额
                    showOrHideMoney2(true);
                    break;
                case R.id.clear:
                    // Resets the box to "0" with the caret after it and enables input again.
                    number.setText("0");
                    number.setSelection(1);
                    allowInput = true;
                    setSubmitButton(true);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        // Only a gain of focus moves number; a loss leaves it pointing where it was.
        @Override public void onFocusChange(View view, boolean b) {
            if (b) {
                number = ((EditText) view);
            }

            // Posting delays moving both carets to the end until the current focus handling has
            // finished.
            et_number.postDelayed(new Runnable() {
                @Override public void run() {

                    et_number.setSelection(et_number.getText().toString().trim().length());
                    et_number2.setSelection(et_number2.getText().toString().trim().length());
                }
            }, 0);

            // Any focus change collapses a pending '+' expression in the box number points to into
            // its two-decimal sum and restores the collect button.
            String number1 = number.getText().toString();

            if (!number1.equals("") && number1.indexOf('+') >= 0) {

                number.setText(sum(number1));
                number.setSelection(number.getText().toString().trim().length());
                setSubmitButton(true);
            }

            allowInput = true;

        }
    };

    /**
     * 向当前输入框追加输入：0-9 为数字，10 为小数点，11 为加号
     */
    public void setNumber(int currentNumber) {
        // After "=" only the plus key (11) gets through, which starts a new term after the result.
        if (!allowInput && currentNumber != 11) {
            return;
        }

        allowInput = true;

        String old_number1 = number.getText().toString();

        // A dot on an empty box starts the entry as "0.".
        if (old_number1.equals("") && currentNumber == 10) {    // 第一次输入"."
            old_number1 += "0";
        }

        // A plus on a lone "0" changes nothing.
        if (!((old_number1.equals("0") && currentNumber == 11))) {
            // Only the term after the last '+' is checked, so each addend has its own digit limit.
            String old_number = old_number1.substring(old_number1.toString().lastIndexOf("+") + 1); // 截取最后一次输入进行拦截
            int indexPoint = old_number.indexOf('.');
            int qian = indexPoint;
            if (qian == -1) {
                qian = old_number.length();
            }

            // A digit is refused once the current term has 6 integer digits, unless the term ends
            // in a dot or has one decimal: "123456" plus 7 shows the toast, while "123456." plus 7
            // gives "123456.7".
            if ((currentNumber != 11 && currentNumber != 10) && (old_number.substring(0, qian).length() > 5)
                    && (indexPoint != old_number.length() - 1 && indexPoint != old_number.length() - 2)
                    && old_number.indexOf('.') != 0) {
                // 整数部分已达6位，不能再继续输入
                MyUtil.showToast(mContext, "对不起，已超过6位数，不能再继续输入！", 0);
            } else {

                // A leading "0" is replaced by the digit ("0" then 5 gives "5"), but a dot keeps
                // it ("0.").
                if (old_number1.equals("0") && currentNumber != 10) {
                    old_number1 = "";
                }

                // A dot is added only if the current term has none; right after '+' it becomes
                // "0.".
                if (currentNumber == 10
                        && old_number1.substring(old_number1.lastIndexOf('+') + 1).indexOf('.') == -1) { // 添加小数点，每段只允许一个点
                    if (old_number1.endsWith("+")) {
                        old_number1 += "0.";
                    } else {
                        old_number1 += ".";
                    }
                }

                if (currentNumber != 10) { // 点的时候默认不添加0
                    if (currentNumber != 11) {
                        old_number1 += currentNumber;
                    } else {
                        // A plus is never doubled, and a trailing dot is padded, so "12." becomes
                        // "12.00+"; the submit view then turns into "=".
                        if (!old_number1.endsWith("+")) {
                            if (old_number1.endsWith(".")) {
                                old_number1 += "00" + "+";
                            } else {
                                old_number1 += "+";
                            }

                            setSubmitButton(false);
                        }
                    }
                }

                // 处理金额为小数点后两位
                String temp = old_number1.substring(old_number1.lastIndexOf('+') + 1);

                if (temp.indexOf('.') >= 0) {
                    temp = temp.substring(temp.indexOf('.'));
                    if (temp.length() == 4 && currentNumber != 11) {
                        old_number1 = old_number1.substring(0, old_number1.length() - 1);
                    }
                }

                // Writes the result back and keeps the caret at the end.
                number.setText(old_number1);
                number.setSelection(old_number1.length());
            }
        }
    }

    /**
     * 设置收钱按钮的外观和点击事件
     *
     * @param isMoney true - 为“收钱”按钮 ；false - 为“=”按钮
     */
    private void setSubmitButton(boolean isMoney) {
        // In collect mode the shared listener is restored, so a later tap goes through the submit
        // flow again.
        if (isMoney) {
            if (isHasAilpay) {
                submit.setVisibility(View.GONE);
            }

            submit.setText("收钱");
            submit.setOnClickListener(listener);
        } else {

            if (isHasAilpay) {
                submit.setVisibility(View.VISIBLE);
            }

            submit.setText("=");
            // In "=" mode a separate listener replaces the shared one until collect mode restores
            // it.
            submit.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    String number1 = number.getText().toString();

                    number.setText(sum(number1));
                    number.setSelection(number.getText().toString().trim().length());
                    setSubmitButton(true);
                    // Set after setSubmitButton(true) so the evaluated result can't be extended by
                    // digits.
                    allowInput = false;
                }
            });
        }
    }

    /** A '+' expression's sum to two decimals, with total reset for the next evaluation. */
    private String sum(String expression) {
        // Resetting total is needed because getNumber adds into the field instead of a local.
        String sum = MyUtil.getTwoPointNumber(getNumber(expression));
        total = 0;
        return sum;
    }

    /**
     * 递归求和
     *
     * @param number1 输入的字符串
     * @return 求和结果
     */
    private float getNumber(String number1) {
        // Sums a '+' expression, accumulating into the field total, which sum resets to 0
        // afterwards. Example: "12+3.5+" adds 12, recurses on "3.5+" adding 3.5, then the empty
        // tail fails to parse and 15.5 is returned. "1+2" returns 3.
        String number = "";

        // An input without '+' is parsed whole: "7.5" returns 7.5.
        if (number1.indexOf('+') < 0) {
            number = number1;
        } else {
            String next = number1.substring(0, number1.indexOf('+'));
            String next_number = number1.substring(number1.indexOf('+') + 1);
            // Adds the term before the first '+' to the running total.
            total += Float.parseFloat(next);
            if (next_number.indexOf('+') == -1) {
                try { // 最后一个加号后没有输入时解析失败

                    number = Float.parseFloat(next_number) + total + "";
                } catch (NumberFormatException e) {
                    number = total + ""; // 当输入诸如“12+”时，取12
                }
            } else {
                // With more '+' signs left, the recursion returns the final total, since each
                // level has already added its own term.
                number = getNumber(next_number) + "";
            }
        }

        // The result is parsed back from the string built above.
        return Float.parseFloat(number);
    }

    /**
     * @param show true - 动画弹起“金额 2”；false - 收起“金额 2”
     */
    private void showOrHideMoney2(boolean show) {
        // show slides the add entry out and, after a 300 ms delay that lets that animation play,
        // slides the second amount row up.
        if (show) {
            layout_add.setVisibility(View.GONE); // 隐藏 “+” 号
            final Animation animation1 = AnimationUtils.loadAnimation(mContext, R.anim.out_from_left);
            final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
            layout_add.startAnimation(animation1);

            layout_money2.postDelayed(new Runnable() {

                @Override public void run() {
                    layout_money2.setVisibility(View.VISIBLE);
                    layout_money2.startAnimation(animation); // 弹起“金额 2”
                }
            }, 300); // 延迟 300 毫秒
            // The title bar's right "取消" text calls this method with false to close the row again.
            mTitleBar.setRightText("取消");
            mTitleBar.setRightListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    showOrHideMoney2(false);

                }
            });
            // The second box gets focus, starts at "0" and becomes the keypad target.
            et_number2.requestFocus();
            et_number2.setText("0");
            number = et_number2;
        } else {
            layout_add.setVisibility(View.VISIBLE);
            layout_money2.setVisibility(View.GONE);

            final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.int_from_left2);
            layout_add.startAnimation(animation); // 显示 “+” 号

            // Clearing is enough, because submit reads the second box only while its row is
            // visible.
            et_number2.setText("");

            mTitleBar.setLeftImageVisable(View.VISIBLE);
            mTitleBar.setRightText("");

            // Keypad input goes back to the main amount box.
            number = et_number;
        }
    }

}
