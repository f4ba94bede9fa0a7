/*
 * Print settings screen holding the merchant name, the auto-print switch, which receipt copies to
 * print (merchant and customer), and which order number to print. initView loads every value from
 * SPUtils with its default. Each setting is saved at a different moment: the auto-print switch and
 * the order-number choice on every tap, the merchant name when the title-bar right button is
 * pressed, and the two copy flags in onStop. ButterKnife.inject in init fills the four annotated
 * TextViews, which initView then decorates.
 */
package com.meltara.app.morning.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.LeftRightItem;

public class PrintActivity extends BaseActivity {
    private ImageView printIsAutoIv;
    private LeftRightItem printmerchantname;

    /**
     * Filled by PrintActivity$$ViewInjector during ButterKnife.inject. These fields are
     * package-visible because the injector assigns them directly.
     */
    @InjectView(R.id.printCustomer) TextView printCustomer;
    @InjectView(R.id.printMerchant) TextView printMerchant;
    @InjectView(R.id.youdian_order_number) TextView youdianOrderNumber;
    @InjectView(R.id.merchant_order_number) TextView merchantOrderNumber;

    /**
     * isMerchanthOrderNumber true means the merchant order number row is selected; false means the
     * youdian row is.
     */
    private boolean isPrintMerchant,isPrintCustomer,isMerchanthOrderNumber;

    public PrintActivity() {
        super(R.layout.activity_print_set);
    }

    @Override
    protected void init() {
        // This has to come before initView, which calls viewDrawableLeft on the injected fields.
        ButterKnife.inject(this);

        mTitleBar.setTitleText("打印设置");
        mTitleBar.setRightText("完成");
    }

    @Override
    protected void initView() {
        printIsAutoIv = (ImageView) getView(R.id.print_is_auto_img);

        printmerchantname = (LeftRightItem) findViewById(R.id.print_merchant_name);
        // The fallback is the item's current text, so the layout's own text shows when no name has
        // been stored yet.
        printmerchantname.setValueText((String) SPUtils.get(mContext.getApplicationContext(), "merchantName", printmerchantname.getValueText()));
        printmerchantname.setValueFilters(15)
                .setValueHint("输入商户名称")
                .setValueHintColor(0xFF959595);
        // Puts the cursor after the last character of the loaded name.
        printmerchantname.getValueTv().setSelection(printmerchantname.getValueText().length());


        // The tag holds the drawable id so the click listener can read the current state from the
        // view without another preference lookup. Auto-print defaults to on.
        if ((boolean) SPUtils.get(mContext.getApplicationContext(), "isAutoPrint", true)) {
            printIsAutoIv.setTag(R.drawable.icon_switch_on);
            printIsAutoIv.setImageResource(R.drawable.icon_switch_on);
        } else {
            printIsAutoIv.setTag(R.drawable.icon_switch_off);
            printIsAutoIv.setImageResource(R.drawable.icon_switch_off);
        }

        // Both copies default to enabled; green_ok marks an enabled row and grey_ok a disabled
        // one.
        isPrintMerchant = (boolean) SPUtils.get(this,"isPrintMerchant",true);
        isPrintCustomer = (boolean) SPUtils.get(this,"isPrintCustomer",true);
        viewDrawableLeft(printMerchant,isPrintMerchant? R.drawable.green_ok:R.drawable.grey_ok,15,15);
        viewDrawableLeft(printCustomer,isPrintCustomer?R.drawable.green_ok:R.drawable.grey_ok,15,15);

       // The default false highlights the youdian order number row.
       isMerchanthOrderNumber =  (boolean) SPUtils.get(this,"isMerchantOrderNumber",false);
        if (!isMerchanthOrderNumber){
            viewDrawableLeft(merchantOrderNumber,R.drawable.grey_ok,15,15);
            viewDrawableLeft(youdianOrderNumber,R.drawable.green_ok,15,15);
        }else {
            viewDrawableLeft(merchantOrderNumber,R.drawable.green_ok,15,15);
            viewDrawableLeft(youdianOrderNumber,R.drawable.grey_ok,15,15);
        }//如果是true，则商户订单号打上绿触，友点订单号打上灰色

    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        // The merchant name is saved only here, so leaving the screen any other way discards edits
        // to it.
        SPUtils.put(mContext.getApplicationContext(), "merchantName", printmerchantname.getValueText());
        finish();
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        printIsAutoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the tag is icon_switch_on, so both the image and the tag become
                // icon_switch_off; re-reading the tag then yields off, and false is stored.
                int res = (int) printIsAutoIv.getTag();
                printIsAutoIv.setImageResource(res == R.drawable.icon_switch_on ? R.drawable.icon_switch_off : R.drawable.icon_switch_on);
                printIsAutoIv.setTag(res == R.drawable.icon_switch_on ? R.drawable.icon_switch_off : R.drawable.icon_switch_on);

                res = (int) printIsAutoIv.getTag();
                SPUtils.put(mContext.getApplicationContext(), "isAutoPrint", res == R.drawable.icon_switch_on);
            }
        });
    }
    /**
     * Handles all four rows injected by the ViewInjector.
     */
    @OnClick({R.id.printCustomer, R.id.printMerchant,R.id.youdian_order_number,R.id.merchant_order_number})
    public void onClick(View view) {
// Used only by the printMerchant branch; the other branches name green_ok directly.
int colorDrawable = R.drawable.green_ok;
        switch (view.getId()) {
            case R.id.printCustomer:
                // Turning off the only enabled copy is refused with a dialog. For example, with
                // merchant off and customer on, a customer tap shows the dialog and changes
                // nothing.
                if (!isPrintMerchant && isPrintCustomer){
                    showDialog();
                }else {
                    isPrintCustomer = !isPrintCustomer;
                    viewDrawableLeft(printCustomer,isPrintCustomer? R.drawable.green_ok:R.drawable.grey_ok,15,15);
                }
                break;
            case R.id.printMerchant:
                // Mirror of the customer check, so at least one of the two copies always stays
                // enabled.
                if (!isPrintCustomer && isPrintMerchant){
                showDialog();
                }else {
                    isPrintMerchant =!isPrintMerchant;
                    viewDrawableLeft(printMerchant,isPrintMerchant ? colorDrawable:R.drawable.grey_ok,15,15);
                }
                break;
            case R.id.youdian_order_number:
            case R.id.merchant_order_number:
                // The tapped row becomes the selected one, so tapping the already selected row
                // keeps it selected.
                isMerchanthOrderNumber = view.getId() == R.id.merchant_order_number;
                SPUtils.put(this,"isMerchantOrderNumber",isMerchanthOrderNumber);
                if (!isMerchanthOrderNumber){
                    viewDrawableLeft(merchantOrderNumber,R.drawable.grey_ok,15,15);
                    viewDrawableLeft(youdianOrderNumber,R.drawable.green_ok,15,15);
                }else {
                    viewDrawableLeft(merchantOrderNumber,R.drawable.green_ok,15,15);
                    viewDrawableLeft(youdianOrderNumber,R.drawable.grey_ok,15,15);
                }//如果是true，则商户订单号打上绿触，友点订单号打上灰色

                break;
            default:
                break;
        }
    }

    /**
     * Shows the at-least-one-copy message with a single confirm button and a null listener.
     */
    private void showDialog() {
        new DialogFactory().getDialog(mContext,"至少打印一联","确定",null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The copy flags are persisted whenever the screen stops, including after the finish in
        // rightClick.
        SPUtils.put(this,"isPrintMerchant",isPrintMerchant);
        SPUtils.put(this,"isPrintCustomer",isPrintCustomer);
    }
}
