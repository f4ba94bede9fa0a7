/*
 * Shows the orders carried in the ServiceCaptureData extra "data", lets the user tick any number
 * of them and writes off the ticked ones in a single request. The ticked state is kept on each
 * DataBean item. The row click flips it, OrderAdapter draws it as a radio image, and getIds
 * collects it into a comma-separated id string. Submitting with nothing ticked only warns;
 * otherwise the ids go to the write-off endpoint, and the activity closes on a 200 reply and shows
 * the server message either way.
 */
package com.meltara.app.morning.activity.service;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.bean.ServiceCaptureData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteOffServiceActivity extends BaseActivity {

    public WriteOffServiceActivity() {
        super(R.layout.activity_write_off_service);
    }

    private ListView listView;

    private ServiceCaptureData data;
    private OrderAdapter adapter;
    private Button submitButton;

    @Override
    protected void init() {
        // initView reads data.getData() right away, so the launching intent must supply this
        // parcelable.
        data = getIntent().getParcelableExtra("data");

        submitButton = (Button) findViewById(R.id.submitButton);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("核销订单");
        // The adapter is built on the order list from data.getData(), and the click listener and
        // getIds reach the items through the same getter.
        adapter = new OrderAdapter(mContext, data.getData());
        listView.setAdapter(adapter);

    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips only the tapped order's flag; notifyDataSetChanged makes convert run again
                // so the radio image follows the new state.
                data.getData().get(position).setSelected(!data.getData().get(position).isSelected());
                adapter.notifyDataSetChanged();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ids = getIds();
                // An empty string from getIds means no order is ticked, so no request is sent.
                if (TextUtils.isEmpty(ids)) {
                    MyUtil.showToast(mContext, "您还未选择任何订单", 1);
                } else {
                    HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MEMBER_WRITEIFFBYIDS, TAG);
                    httpUtil.add("id", ids);
                    httpUtil.send(new HttpInterface.HttpUtilListener() {
                        @Override
                        public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                            // Only a 200 reply closes the screen; other codes keep it open so the
                            // user can change the selection and submit again.
                            if (json.getInt("result") == 200) {
                                MyUtil.showToast(mContext, json.getString("msg"), 1);
                                finish();
                            } else {
                                MyUtil.showToast(mContext, json.getString("msg"), 1);
                            }
                        }

                        @Override
                        public void ErrOperation(VolleyError error, int key, int posTag) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Joins the ids of ticked orders in list order, separated by commas. Ticked ids 3 and 7 build
     * "3,7," and the trailing comma is removed to give "3,7"; with nothing ticked the buffer stays
     * empty and "" is returned.
     */
    private String getIds() {
        StringBuffer sb = new StringBuffer();
        for (ServiceCaptureData.DataBean item : data.getData()) {
            if (item.isSelected()) {
                sb.append(item.getId()).append(',');
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    static class OrderAdapter extends CommonAdapter<ServiceCaptureData.DataBean> {

        public OrderAdapter(Context context, List<ServiceCaptureData.DataBean> lists) {
            super(context, lists, R.layout.layout_write_off_order);
        }

        @Override
        public void convert(ViewHolder viewHolder, ServiceCaptureData.DataBean data) {
            StringBuffer sb = new StringBuffer();
            // Builds HTML so that only the quantity part, such as "2个", shows in red after the
            // price formatted by MyUtil.getTwoPointNumber; Html.fromHtml turns the font tag into
            // styled text.
            sb.append('¥').append(MyUtil.getTwoPointNumber(Float.valueOf(data.getPrice()))).append(" × ")
                    .append("<font color=\"red\">")
                    .append(data.getBuy_num())
                    .append("个")
                    .append("</font> ");
            viewHolder.setText(R.id.text, Html.fromHtml(sb.toString()));

            viewHolder.setText(R.id.orderNoTextView, "No." + data.getOrder_sn());

            ImageView img = viewHolder.getView(R.id.img);
            ImageView logoImageView = viewHolder.getView(R.id.logoImageView);

            // A ticked order shows the "on" radio drawable and an unticked one the disabled "off"
            // drawable.
            img.setImageResource(data.isSelected() ? R.drawable.tm_mui_radiobutton_on : R.drawable.tm_mui_radiobutton_off_disable);
            // Universal Image Loader loads the order image from data.getImage() into the logo view
            // in the background.
            ImageLoader.getInstance().displayImage(data.getImage(), logoImageView);
        }
    }
}
