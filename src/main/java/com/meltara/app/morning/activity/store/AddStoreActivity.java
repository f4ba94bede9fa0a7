/*
 * Collects a new store's details on one form: four rows are typed in place, while seven rows each
 * open a sub-screen for a result, sending the shared StoreBean under "store". onActivityResult
 * copies each sub-screen's returned extras into that same bean and writes a value into the row,
 * which is what the submit check looks for. On submit every row must be non-empty and the phone at
 * most 25 characters before AddStorePresenter.addStore is called. getStoreBean, the IAddStoreView
 * accessor, first copies the typed rows into the bean, and addStoreSuccess closes the screen.
 */
package com.meltara.app.morning.activity.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.store.presenter.AddStorePresenter;
import com.meltara.app.morning.activity.store.view.IAddStoreView;
import com.meltara.app.morning.bean.StoreBean;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.view.ListViewItem;

public class AddStoreActivity extends BaseActivity implements View.OnClickListener, IAddStoreView {

    /**
     * Rows filled by a sub-screen; the submit check tests their value text, so onActivityResult
     * must set it once the data arrives.
     */
    private ListViewItem storeInformation, storeOther, storeTime, storeImg, storeCategory, storeLogo,
            storeAddress;
    /**
     * Rows edited in place; their text reaches storeBean only when getStoreBean runs.
     */
    private LeftRightItem storeAverageSpend, storePhone, storeBrand, storeName;
    private TextView submitTv;

    private AddStorePresenter addStorePresenter;

    /**
     * One bean for the whole form: created in init, sent with each launch, and updated field by
     * field as results come back; a second result for the same row overwrites that row's fields.
     */
    private StoreBean storeBean;

    /**
     * Request codes that route onActivityResult to the right group of bean fields; the seven
     * values 100 to 106 are each used once.
     */
    public final static int ADD_STORE_ACTIVITY_FOR_RESULR_ADDRESS = 100;
    public final static int ADD_STORE_ACTIVITY_FOR_RESULR_INFORMATION = 102;
    public final static int ADD_STORE_ACTIVITY_FOR_RESULR_LOGO = 104;
    public final static int ADD_STORE_ACTIVITY_FOR_RESULR_IMAGE = 105;
    public final static int ADD_STORE_ACTIVITY_FOR_RESULR_TIME = 101;
    public final static int ADD_STORE_ACTIVITY_FOR_RESULR_OTHER = 103;
    public final static int ADD_STORE_ACTIVITY_FOR_RESULR_CATEGORY = 106;

    public AddStoreActivity() {
        super(R.layout.activity_add_store);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("添加门店");
        addStorePresenter = new AddStorePresenter(this);
        storeBean = new StoreBean();
    }

    @Override
    protected void initView() {
        storeInformation = (ListViewItem) findViewById(R.id.store_information);
        storeOther = (ListViewItem) findViewById(R.id.store_other);
        storeTime = (ListViewItem) findViewById(R.id.store_time);
        storeImg = (ListViewItem) findViewById(R.id.store_img);
        storeCategory = (ListViewItem) findViewById(R.id.store_category);
        storeLogo = (ListViewItem) findViewById(R.id.store_logo);
        storeAddress = (ListViewItem) findViewById(R.id.store_address);

        storeAverageSpend = (LeftRightItem) findViewById(R.id.store_average_spend);
        storePhone = (LeftRightItem) findViewById(R.id.store_phone);
        storeBrand = (LeftRightItem) findViewById(R.id.store_brand);
        storeName = (LeftRightItem) findViewById(R.id.store_name);

        submitTv = (TextView) getView(R.id.add_store_submit);

        storeName.setValueGravity(Gravity.RIGHT);
        storeBrand.setValueGravity(Gravity.RIGHT);
        storePhone.setValueGravity(Gravity.RIGHT).setValueFilters(13)
                .setValueInputTypeNumber(InputType.TYPE_CLASS_PHONE);//设置为电话号码输入
        // Combining TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_DECIMAL gives a numeric keyboard that
        // also allows a decimal point, e.g. 35.5.
        storeAverageSpend.setValueGravity(Gravity.RIGHT).setValueInputTypeNumber(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//设置只能输入数字包括小数
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        storeInformation.setOnClickListener(this);
        storeAddress.setOnClickListener(this);
        storeCategory.setOnClickListener(this);
        storeLogo.setOnClickListener(this);
        storeImg.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        storeTime.setOnClickListener(this);
        storeOther.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //进入各个子界面填写信息
        Bundle bundle = new Bundle();
        // The bean travels as a Parcelable, so a sub-screen works on its own copy; its changes
        // reach this screen only through the result extras read in onActivityResult.
        bundle.putParcelable("store", storeBean);
        switch (v.getId()) {
            case R.id.store_address://门店地址
                gotoActivityForResult(StoreAddressActivity.class, bundle,
                        ADD_STORE_ACTIVITY_FOR_RESULR_ADDRESS);
                break;
            case R.id.store_logo://添加logo
                gotoActivityForResult(ShopLogoActivity.class, bundle,
                        ADD_STORE_ACTIVITY_FOR_RESULR_LOGO);
                break;
            case R.id.store_category://选择品类
                gotoActivityForResult(StoreCategoryActivity.class, bundle,
                        ADD_STORE_ACTIVITY_FOR_RESULR_CATEGORY);
                break;
            case R.id.store_img://门店图片
                gotoActivityForResult(ShopImagesActivity.class, bundle,
                        ADD_STORE_ACTIVITY_FOR_RESULR_IMAGE);
                break;
            case R.id.store_time://营业时间
                gotoActivityForResult(StoreBusinessHourActivity.class,
                        ADD_STORE_ACTIVITY_FOR_RESULR_TIME);
                break;
            case R.id.store_other://其他服务
                gotoActivityForResult(OtherServiceActivity.class, bundle,
                        ADD_STORE_ACTIVITY_FOR_RESULR_OTHER);
                break;
            case R.id.store_information://经营资料
                gotoActivityForResult(StoreInformationActivity.class, bundle,
                        ADD_STORE_ACTIVITY_FOR_RESULR_INFORMATION);
                break;
            case R.id.add_store_submit://提交
                // Checks run in screen order and break out of the switch at the first row
                // isTvEmpty reports as empty, passing that row's message, so later rows are not
                // checked on that tap.
                if (isTvEmpty(storeName.getValueTv(), "门店名不能为空")) {
                    break;
                }
                if (isTvEmpty(storeBrand.getValueTv(), "品牌名不能为空")) {
                    break;
                }
                if (isTvEmpty(storePhone.getValueTv(), "门店号码不能为空")) {
                    break;
                }
                if (isTvEmpty(storeAverageSpend.getValueTv(), "人均消费不能为空")) {
                    break;
                }
                // Sub-screen rows count as filled only after onActivityResult wrote into them; a
                // cancelled sub-screen leaves its row empty and blocks submit.
                if (isTvEmpty(storeAddress.getValueTv(), "门店地址不能为空")) {
                    break;
                }
                if (isTvEmpty(storeLogo.getValueTv(), "门店logo不能为空")) {
                    break;
                }
                if (isTvEmpty(storeCategory.getValueTv(), "门店类目不能为空")) {
                    break;
                }
                if (isTvEmpty(storeImg.getValueTv(), "门店图片不能为空")) {
                    break;
                }
                if (isTvEmpty(storeTime.getValueTv(), "营业时间不能为空")) {
                    break;
                }
                if (isTvEmpty(storeInformation.getValueTv(), "经营资料不能为空")) {
                    break;
                }
                // Runs only after all ten rows passed, e.g. a 26-character phone value is refused
                // with a toast and addStore is not called.
                if (storePhone.getValueTv().length() > 25) {
                    MyUtil.showToast(mContext, "门店号码长度最多25位", Toast.LENGTH_LONG);
                    break;
                }
                // Reached only when every row is filled and the phone length check passes.
                addStorePresenter.addStore();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-screen, or one that returned no Intent, changes neither the bean nor the
        // row.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        switch (requestCode) {
            case ADD_STORE_ACTIVITY_FOR_RESULR_ADDRESS://门店地址
                storeBean.city = bundle.getString("city");
                storeBean.province = bundle.getString("province");
                storeBean.storeArea = bundle.getString("storeArea");
                // Bundle.getDouble yields 0.0 when a key is absent, so a result without
                // coordinates stores 0 for both.
                storeBean.storeLat = bundle.getDouble("storeLat");
                storeBean.storeLng = bundle.getDouble("storeLng");
                storeBean.area = bundle.getString("area");
                storeBean.address = bundle.getString("address");
                storeAddress.setValueText("已设置");
                break;
            case ADD_STORE_ACTIVITY_FOR_RESULR_LOGO://门店logo
                storeBean.logo = bundle.getString("upload_name");
                storeBean.logoImagePath = bundle.getString("image_path");
                storeLogo.setValueText("已上传");
                break;
            case ADD_STORE_ACTIVITY_FOR_RESULR_IMAGE://门店图片
                // Keys here must match what each sub-screen puts: this screen's path key is
                // imagePath, while the logo case reads image_path.
                storeBean.image = bundle.getString("upload_name");
                storeBean.shopImagePath = bundle.getString("imagePath");
                storeImg.setValueText("已上传");
                break;
            case ADD_STORE_ACTIVITY_FOR_RESULR_INFORMATION://经营资料
                storeBean.licenseBegin = bundle.getString("licenseBegin");
                storeBean.licenseEnd = bundle.getString("licenseEnd");
                storeBean.licensePhoto = bundle.getString("licensePhoto");
                storeBean.IDBegin = bundle.getString("IDBegin");
                storeBean.IDEnd = bundle.getString("IDEnd");
                storeBean.IDPhoto = bundle.getString("IDPhoto");
                storeBean.operateImagePath = bundle.getString("diskPermitImagePath");
                storeBean.licenseImagePath = bundle.getString("diskLicenseImagePath");
                storeInformation.setValueText("已设置");
                break;
            case ADD_STORE_ACTIVITY_FOR_RESULR_OTHER://其他服务
                storeBean.recommend = bundle.getString("recommend");
                storeBean.service = bundle.getString("service");
                storeBean.serviceMore = bundle.getString("serviceMore");
                storeBean.storeBrief = bundle.getString("storeBrief");
                storeOther.setValueText("已设置");
                break;
            case ADD_STORE_ACTIVITY_FOR_RESULR_TIME://营业时间
                storeBean.endTime = bundle.getString("endTime");
                storeBean.startTime = bundle.getString("startTime");
                // Shows the range itself rather than a marker, e.g. 09:00 and 22:00 give
                // "09:00至22:00"; an absent key would show as "null" in the text.
                storeTime.setValueText(storeBean.startTime + "至" + storeBean.endTime);
                break;
            case ADD_STORE_ACTIVITY_FOR_RESULR_CATEGORY://类目
                storeBean.categoryId = bundle.getString("categoryId");
                storeBean.totalCategory = bundle.getString("totalCategory");
                storeBean.branchCategory = bundle.getString("branchCategory");
                storeBean.childCategory = bundle.getString("childCategory");
                storeCategory.setValueText("已设置");
                break;
        }
    }

    @Override
    public StoreBean getStoreBean() {
        storeBean.averageSpend = storeAverageSpend.getValueText();
        storeBean.brandName = storeBrand.getValueText();
        storeBean.storeName = storeName.getValueText();
        storeBean.tel = storePhone.getValueText();
        return storeBean;
    }

    @Override
    public void addStoreSuccess() {
        // Closes the form without calling setResult.
        finish();
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
