/*
 * Edits the validity dates and uploaded images of two documents for a store passed in as a
 * parcelable under "store": an operating permit and a business license. setEvent copies the
 * store's values into the rows. After that, a tap on a date row opens one shared DateDialog,
 * tagged with that row so selectTime can route the date back, and a tap on an image row starts an
 * image screen for result; the upload name and disk path it returns are kept in fields. Each
 * document has a pair of radio icons: the long-term choice hides the end-date row and writes "长期"
 * into it, while the range choice shows the row and clears it. The title-bar button checks the
 * permit rows and returns every value as result extras, with the permit rows under the license*
 * keys and the license rows under the ID* keys.
 */
package com.meltara.app.morning.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.StoreBean;
import com.meltara.app.morning.view.DateDialog;
import com.meltara.app.morning.view.ListViewItem;

public class StoreInformationActivity extends BaseActivity implements View.OnClickListener, DateDialog.IDateDialogListener {

    /**
     * Only the long-term icons' tags are read back: onClick compares this tag with the drawable
     * ids to tell which choice is current, so each setImageResource on a long-term icon is paired
     * with a matching setTag.
     */
    private ImageView permitForrverIv; // 经营许可有效期：长期
    private ImageView licenseForrverIv;
    /**
     * Stored as the DateDialog's tag before it opens so selectTime knows which row receives the
     * picked date; the four values only need to differ from each other.
     */
    public static final int TAG_PERMITSTARTTIME = 1;
    public static final int TAG_PERMITENDTIME = 2;
    public static final int TAG_LICENSESTARTTIME = 3;
    public static final int TAG_LICENSEENDTIME = 4;

    private ImageView permitRangeIv; //经营许可有效期：某时-某时
    private ImageView licenseRangeIv;

    private ListViewItem permitStarTtime; //日期：开始日期
    private ListViewItem permitEndTime; // 日期：结束日期
    private ListViewItem storePermit; // 上传经营许可证

    private ListViewItem licenseEndTime; //营业执照结束日期
    private ListViewItem licenseStartTime;// 营业执照开始日期
    private ListViewItem storeLicense; // 上传营业执照

    /**
     * One dialog serves all four date rows, and its tag is the only record of which row opened it.
     */
    private DateDialog dateDialog;
    /**
     * The upload names and disk paths are seeded from the incoming store and replaced when an
     * image is picked on this screen.
     */
    private String permitImagePath = null;
    private String licenseImagePath = null;
    private String diskPermitImagePath = null;
    private String diskLicenseImagePath = null;
    /**
     * Request codes for the two image screens; onActivityResult uses them to tell which document's
     * upload came back.
     */
    public static final int PERMIT = 1;
    public static final int BUSINESS_LICENSE = 2;

    public StoreInformationActivity() {
        super(R.layout.activity_store_information);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("经营资料");
        mTitleBar.setRightText("完成");
        dateDialog = new DateDialog(mContext).setShouldDateAfter(false);
    }

    @Override
    protected void initView() {
        licenseEndTime = (ListViewItem) findViewById(R.id.license_end_time);
        licenseStartTime = (ListViewItem) findViewById(R.id.license_start_time);
        storeLicense = (ListViewItem) findViewById(R.id.store_license);
        permitEndTime = (ListViewItem) findViewById(R.id.permit_end_time);
        permitStarTtime = (ListViewItem) findViewById(R.id.permit_start_time);
        storePermit = (ListViewItem) findViewById(R.id.store_permit);
        permitForrverIv = (ImageView) getView(R.id.permit_forever_img);
        permitRangeIv = (ImageView) getView(R.id.permit_range_img);
        licenseForrverIv = (ImageView) getView(R.id.license_forever_img);
        licenseRangeIv = (ImageView) getView(R.id.license_range_img);
        // Both documents start on long-term until setEvent applies the incoming store. The tags
        // mirror the drawables because onClick reads the tag, not the image.
        permitForrverIv.setImageResource(R.drawable.icon_radio_switch_on);
        licenseForrverIv.setImageResource(R.drawable.icon_radio_switch_on);
        permitRangeIv.setImageResource(R.drawable.icon_radio_switch_off);
        licenseRangeIv.setImageResource(R.drawable.icon_radio_switch_off);

        permitForrverIv.setTag(R.drawable.icon_radio_switch_on);
        licenseForrverIv.setTag(R.drawable.icon_radio_switch_on);
        permitRangeIv.setTag(R.drawable.icon_radio_switch_off);
        licenseRangeIv.setTag(R.drawable.icon_radio_switch_off);
    }

    @Override
    protected void setEvent() {
        Bundle bundle = getIntent().getExtras();
        StoreBean storeBean = bundle.getParcelable("store");
        if (storeBean != null) {
            // An IDEnd of "长期" selects long-term for the business license rows and hides their end
            // date.
            if (storeBean.IDEnd.equals("长期")) {
                licenseEndTime.setVisibility(View.GONE);
                licenseRangeIv.setImageResource(R.drawable.icon_radio_switch_off);
                licenseForrverIv.setImageResource(R.drawable.icon_radio_switch_on);
                licenseForrverIv.setTag(R.drawable.icon_radio_switch_on);
            } else {
                licenseEndTime.setVisibility(View.VISIBLE);
                licenseRangeIv.setImageResource(R.drawable.icon_radio_switch_on);
                licenseForrverIv.setImageResource(R.drawable.icon_radio_switch_off);
                licenseForrverIv.setTag(R.drawable.icon_radio_switch_off);
            }
            // The end text is set even when the row is hidden, so a long-term document keeps "长期"
            // as its end value and rightClick returns it as is.
            licenseEndTime.setValueText(storeBean.IDEnd);
            licenseStartTime.setValueText(storeBean.IDBegin);
            // The same rule applies to the permit rows, which read the store's license* fields.
            if (storeBean.licenseEnd.equals("长期")) {
                permitEndTime.setVisibility(View.GONE);
                permitRangeIv.setImageResource(R.drawable.icon_radio_switch_off);
                permitForrverIv.setImageResource(R.drawable.icon_radio_switch_on);
                permitForrverIv.setTag(R.drawable.icon_radio_switch_on);
            } else {
                permitEndTime.setVisibility(View.VISIBLE);
                permitRangeIv.setImageResource(R.drawable.icon_radio_switch_on);
                permitForrverIv.setImageResource(R.drawable.icon_radio_switch_off);
                permitForrverIv.setTag(R.drawable.icon_radio_switch_off);
            }
            permitEndTime.setValueText(storeBean.licenseEnd);
            permitStarTtime.setValueText(storeBean.licenseBegin);
            // The disk paths and upload names come back as they were, so a reopened screen keeps
            // the uploaded images.
            diskLicenseImagePath = storeBean.licenseImagePath;
            diskPermitImagePath = storeBean.operateImagePath;
            licenseImagePath = storeBean.IDPhoto;
            permitImagePath = storeBean.licensePhoto;
            // Only a non-empty disk path marks the row as uploaded.
            if (!storeBean.operateImagePath.equals("")) {
                storePermit.setValueText("已上传");
            }
            if (!storeBean.licenseImagePath.equals("")) {
                storeLicense.setValueText("已上传");
            }
        }
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        // Only the permit rows are checked, and evaluation stops at the first check that returns
        // true. The business license rows are returned as they stand, even if empty. A hidden
        // long-term end row passes because it holds "长期".
        if (isTvEmpty(storePermit.getValueTv(), "请设置上传经营许可证图片")
                || isTvEmpty(permitStarTtime.getValueTv(), "请设置经营许可证起始日期")
                || isTvEmpty(permitEndTime.getValueTv(), "请设置经营许可证结束日期")) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("licenseBegin", permitStarTtime.getValueText());
        intent.putExtra("licenseEnd", permitEndTime.getValueText());
        intent.putExtra("licensePhoto", permitImagePath);

        intent.putExtra("IDBegin", licenseStartTime.getValueText());
        intent.putExtra("IDEnd", licenseEndTime.getValueText());
        intent.putExtra("IDPhoto", licenseImagePath);
        intent.putExtra("diskLicenseImagePath", diskLicenseImagePath);
        intent.putExtra("diskPermitImagePath", diskPermitImagePath);
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1, intent);
        this.finish();

    }

    @Override
    protected void setListener() {
        storePermit.setOnClickListener(this);
        storeLicense.setOnClickListener(this);
        dateDialog.setIDateDialogListener(this);
        licenseStartTime.setOnClickListener(this);
        licenseEndTime.setOnClickListener(this);
        permitEndTime.setOnClickListener(this);
        permitStarTtime.setOnClickListener(this);
        permitForrverIv.setOnClickListener(this);
        permitRangeIv.setOnClickListener(this);
        licenseForrverIv.setOnClickListener(this);
        licenseRangeIv.setOnClickListener(this);
        // The text labels beside each icon share the icons' handlers, so tapping either one
        // switches the choice.
        getView(R.id.permit_hint_forever).setOnClickListener(this);
        getView(R.id.permit_hint_range).setOnClickListener(this);
        getView(R.id.license_hint_forever).setOnClickListener(this);
        getView(R.id.license_hint_range).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.permit_start_time:
                // Skipping while the dialog is open keeps a second tap from re-tagging it and
                // sending the pending date to another row.
                if (!dateDialog.isShowing()) {
                    dateDialog.setTag(TAG_PERMITSTARTTIME);
                    showDiaog(permitStarTtime.getValueText());
                }
                break;
            case R.id.permit_end_time:
                if (!dateDialog.isShowing()) {
                    dateDialog.setTag(TAG_PERMITENDTIME);
                    showDiaog(permitEndTime.getValueText());
                }
                break;
            case R.id.permit_range_img:
            case R.id.permit_hint_range:
                // Switching to a range only acts while long-term is selected. It clears the end
                // date so "长期" is not returned as a date, and rightClick then asks for a real one.
                if (((int) (permitForrverIv.getTag())) != R.drawable.icon_radio_switch_off) {
                    permitForrverIv.setImageResource(R.drawable.icon_radio_switch_off);
                    permitForrverIv.setTag(R.drawable.icon_radio_switch_off);
                    permitRangeIv.setImageResource(R.drawable.icon_radio_switch_on);
                    permitEndTime.setVisibility(View.VISIBLE);
                    permitEndTime.setValueText("");
                }
                break;
            case R.id.store_permit:
                // The current disk path and upload name go to the image screen; both are still
                // null when no store was passed and nothing has been picked.
                bundle = new Bundle();
                bundle.putString("image_path", diskPermitImagePath);
                bundle.putString("upload_name", permitImagePath);
                gotoActivityForResult(OperateImageActivity.class, bundle, PERMIT);
                break;
            case R.id.permit_hint_forever:
            case R.id.permit_forever_img:
                // Choosing long-term hides the end row and fills it with "长期", which rightClick
                // returns as licenseEnd.
                if (((int) (permitForrverIv.getTag())) != R.drawable.icon_radio_switch_on) {
                    permitForrverIv.setImageResource(R.drawable.icon_radio_switch_on);
                    permitForrverIv.setTag(R.drawable.icon_radio_switch_on);
                    permitRangeIv.setImageResource(R.drawable.icon_radio_switch_off);
                    permitEndTime.setVisibility(View.GONE);
                    permitEndTime.setValueText("长期");
                }
                break;
            case R.id.store_license:
                bundle = new Bundle();
                bundle.putString("image_path", diskLicenseImagePath);
                bundle.putString("upload_name", licenseImagePath);
                gotoActivityForResult(BusinessLicenseActivity.class, bundle, BUSINESS_LICENSE);
                break;
            case R.id.license_start_time:
                if (!dateDialog.isShowing()) {
                    dateDialog.setTag(TAG_LICENSESTARTTIME);
                    showDiaog(licenseStartTime.getValueText());
                }
                break;
            case R.id.license_end_time:
                if (!dateDialog.isShowing()) {
                    dateDialog.setTag(TAG_LICENSEENDTIME);
                    showDiaog(licenseEndTime.getValueText());
                }
                break;
            case R.id.license_range_img:
            case R.id.license_hint_range:
                if (((int) (licenseForrverIv.getTag())) != R.drawable.icon_radio_switch_off) {
                    licenseForrverIv.setImageResource(R.drawable.icon_radio_switch_off);
                    // The range icon's tag is not updated here, because only the long-term tag
                    // decides the state.
                    licenseForrverIv.setTag(R.drawable.icon_radio_switch_off);
                    licenseRangeIv.setImageResource(R.drawable.icon_radio_switch_on);
                    licenseEndTime.setVisibility(View.VISIBLE);
                    licenseEndTime.setValueText("");
                }
                break;
            case R.id.license_forever_img:
            case R.id.license_hint_forever:
                // Mirrors the permit long-term case for the business license rows, whose end value
                // is returned as IDEnd.
                if (((int) (licenseForrverIv.getTag())) != R.drawable.icon_radio_switch_on) {
                    licenseForrverIv.setImageResource(R.drawable.icon_radio_switch_on);
                    licenseForrverIv.setTag(R.drawable.icon_radio_switch_on);
                    licenseRangeIv.setImageResource(R.drawable.icon_radio_switch_off);
                    licenseEndTime.setVisibility(View.GONE);
                    licenseEndTime.setValueText("长期");
                }
                break;
        }
    }

    /**
     * Seeds the dialog with the row's current text, which may be empty or "长期", before showing it.
     */
    private void showDiaog(String time) {
        dateDialog.initDataTime(time);
        dateDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result leaves the previous upload name and disk path in place.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PERMIT) {
                storePermit.setValueText("已上传");
                // The upload name is returned as licensePhoto and the disk path as
                // diskPermitImagePath when the screen finishes.
                permitImagePath =data.getStringExtra("upload_name");
                diskPermitImagePath=  data.getStringExtra("image_path");
            }
            if (requestCode == BUSINESS_LICENSE) {
                storeLicense.setValueText("已上传");
                licenseImagePath = data.getStringExtra("upload_name");
                diskLicenseImagePath=data.getStringExtra("image_path");
            }
        }
    }

    @Override
    public void selectTime(int year, int month, int day, String time) {
        // The tag set in onClick just before showing picks the row, and a tag outside the four
        // constants fills nothing. Only the formatted time string is used, not the year, month and
        // day.
        switch ((int) (dateDialog.getTag())) {
            case TAG_PERMITSTARTTIME:
                permitStarTtime.setValueText(time);
                break;
            case TAG_PERMITENDTIME:
                permitEndTime.setValueText(time);
                break;
            case TAG_LICENSESTARTTIME:
                licenseStartTime.setValueText(time);
                break;
            case TAG_LICENSEENDTIME:
                licenseEndTime.setValueText(time);
                break;
        }
    }

}
