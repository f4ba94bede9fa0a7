/*
 * Shows the details of a single order, fetched by the "id" intent extra, and lays them out as a
 * header, an amount, a status and a set of labelled rows. sendHttp requests the order, parses the
 * reply with Gson into the nested InfoData type, and on result 200 passes its data to setView.
 * setView fills every view in one pass, using the small switch helpers to turn the numeric type
 * and pay status into an image, a label and a color. A non-200 result shows the server message and
 * leaves the views unfilled; a network error changes nothing on screen.
 */
package com.meltara.app.morning.activity.life;

import android.util.Log;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CircleImageView;
import com.meltara.app.morning.view.ListViewItem;

import org.json.JSONException;
import org.json.JSONObject;

public class RedpacketOrderDetailActivity extends BaseActivity {
    private CircleImageView headLogoImageView;
    private TextView niceNameTextView;

    private TextView statusTextView;
    private ListViewItem priceListViewItem;
    private TextView priceTextView;
    private ListViewItem sumpriceListViewItem;
    private ListViewItem additionalListViewItem;
    private ListViewItem youhuiListViewItem;
    private ListViewItem redMoneyListViewItem;
    private ListViewItem timeListViewItem;
    private ListViewItem typeListViewItem;
    private ListViewItem orderSnListViewItem;
    /**
     * Display options built once in init and reused for the remote avatar load in setView.
     */
    private DisplayImageOptions option;
    private ListViewItem discountListViewItem;

    public RedpacketOrderDetailActivity() {
        super(R.layout.activity_redpacket_order_detail);
    }

    @Override
    protected void init() {
        // The book icon is given as the image loader option for the avatar.
        option = MyUtil.getImageLoaderOption(R.drawable.icon_book_default);
        statusTextView = (TextView) findViewById(R.id.statusTextView);
        orderSnListViewItem = (ListViewItem) findViewById(R.id.orderSnListViewItem);
        typeListViewItem = (ListViewItem) findViewById(R.id.typeListViewItem);
        timeListViewItem = (ListViewItem) findViewById(R.id.timeListViewItem);
        redMoneyListViewItem = (ListViewItem) findViewById(R.id.redMoneyListViewItem);
        youhuiListViewItem = (ListViewItem) findViewById(R.id.youhuiListViewItem);
        additionalListViewItem = (ListViewItem) findViewById(R.id.additionalListViewItem);
        sumpriceListViewItem = (ListViewItem) findViewById(R.id.sumpriceListViewItem);
        priceListViewItem = (ListViewItem) findViewById(R.id.priceListViewItem);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        niceNameTextView = (TextView) findViewById(R.id.niceNameTextView);
        headLogoImageView = (CircleImageView) findViewById(R.id.headLogoImageView);
        discountListViewItem = (ListViewItem) findViewById(R.id.discountListViewItem);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("订单详情");
    }

    @Override
    protected void setEvent() {
        sendHttp();
    }

    @Override
    protected void setListener() {

    }

    /**
     * The order id defaults to 0 when the intent lacks the "id" extra.
     */
    private void sendHttp() {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_GETREDPACKET_ORDERINFO, TAG);
        httpUtil.add("id", getIntent().getIntExtra("id", 0) + "");
        httpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                Log.e("json", json.toString());
                Gson gson = new Gson();
                InfoData infoData = gson.fromJson(json.toString(), InfoData.class);
                // Only result 200 reaches setView; any other result shows msg instead.
                if (infoData.getResult() == 200) {
                    InfoData.DataBean dataBean = infoData.getData();
                    setView(dataBean);
                } else {
                    MyUtil.showToast(mContext, infoData.getMsg(), 1);
                }
            }

            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {

            }
        });
    }
    /**
     * Fills the views from one parsed order; data must not be null, since every field is read
     * through it.
     */
    private void setView(InfoData.DataBean data) {

        // Types 1 to 3 load the avatar from the headImg URL; every other type uses a local
        // drawable picked by getTypeImg.
        if (data.getType() == 1 || data.getType() == 2||data.getType() == 3) {
            ImageLoader.getInstance().displayImage(data.getHeadImg(), headLogoImageView, option);
        } else {
            headLogoImageView.setImageResource(getTypeImg(data.getType()));
        }
        niceNameTextView.setText(data.getNickName());
        // The large price shows the amount actually paid (order_sumprice), not the order total.
        priceTextView.setText(MyUtil.getTwoPointNumber(Double.valueOf(data.getOrder_sumprice())));
        priceListViewItem.setValueText(MyUtil.getTwoPointNumber(data.getOrder_price()));
        sumpriceListViewItem.setValueText(MyUtil.getTwoPointNumber(data.getOrder_sumprice()));
        additionalListViewItem.setValueText(MyUtil.getTwoPointNumber(data.getAdditional_price()));
        // The saving is total minus amount paid: 100.00 minus 85.50 gives 14.50.
        youhuiListViewItem.setValueText(MyUtil.getTwoPointNumber(data.getOrder_price() - data.getOrder_sumprice()));
        redMoneyListViewItem.setValueText(MyUtil.getTwoPointNumber(data.getRed_money()));
        timeListViewItem.setValueText(data.getPay_time());
        // The type row shows the server-supplied typeString, not a label from getTypeText.
        typeListViewItem.setValueText(data.getTypeString());
        orderSnListViewItem.setValueText(data.getOrder_sn());
        // Text and color both come from pay_status, so an unknown status yields an empty label and
        // a color of 0.
        statusTextView.setText(getStatusText(data.getPay_status()));
        statusTextView.setTextColor(getStatusTextColor(data.getPay_status()));
        discountListViewItem.setValueText(data.getDiscount());
    }

    /**
     * Maps type codes 1 to 5 to labels, where 1 and 5 share a label; any other code gives an empty
     * string.
     */
    private String getTypeText(int status) {
        String str = "";
        switch (status) {
            case 1:
                str = "公众号收款";
                break;
            case 2:
                str = "用户付款";
                break;
            case 3:
                str = "刷卡支付";
                break;
            case 4:
                str = "扫码支付";
                break;
            case 5:
                str = "公众号收款";
                break;
        }
        return str;
    }

    /**
     * Only types 4 to 7 have a drawable; any other type returns 0.
     */
    private int getTypeImg(int status) {
        int typeSrc = 0;
        switch (status) {
            case 4:
                typeSrc = R.drawable.source_app;
                break;
            case 5:
                typeSrc = R.drawable.source_saoma;
                break;
            case 6:
                typeSrc = R.drawable.icon_erweima;
                break;
            case 7:
                typeSrc = R.drawable.source_shouyin;
                break;
        }
        return typeSrc;
    }

    /**
     * Covers pay_status 0 to 3 as in the DataBean comment; other values give an empty string.
     */
    private String getStatusText(int pay_status) {
        String str = "";
        switch (pay_status) {
            case 0:
                str = "未付款";
                break;
            case 1:
                str = "已付款";
                break;
            case 2:
                str = "已取消";
                break;
            case 3:
                str = "已退款";
                break;
        }
        return str;
    }

    /**
     * Statuses 2 and 3 share one color; an unlisted status returns 0.
     */
    private int getStatusTextColor(int pay_status) {
        int color = 0;
        switch (pay_status) {
            case 0:
                color = 0xff565656;
                break;
            case 1:
                color = 0xff44CD5A;
                break;
            case 2:
            case 3:
                color = 0xffEA5A4A;
                break;
        }
        return color;
    }


    /**
     * Gson target for the whole response; its field names must match the JSON keys data, result
     * and msg, or those values stay at their defaults.
     */
    static class InfoData {

        private DataBean data;
        private int result;
        private String msg;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * The order fields use the JSON key spellings, underscores included, so renaming one stops
         * Gson from filling it.
         */
        public static class DataBean {
            private String headImg;//头像
            private String cashier_id;
            private String nickName;//昵称
            private double order_price;//订单总金额
            /**
             * Chooses between a remote avatar (1 to 3) and a local source icon (4 to 7) in
             * setView.
             */
            private int type;
            private String pay_time;//支付时间
            private int pay_status; //  0未付款，1已付款，2已取消，3已退款
            private double order_sumprice;//实付金额
            /**
             * Kept as text but shown through getTwoPointNumber, like the numeric amounts.
             */
            private String red_money;
            private String typeString;
            private String store_name;
            private int additional_price;//直接折扣
            private String discount;//店铺最大折扣
            private String order_sn;

            public String getCashier_id() {
                return cashier_id;
            }

            public void setCashier_id(String cashier_id) {
                this.cashier_id = cashier_id;
            }

            public String getHeadImg() {
                return headImg;
            }

            public void setHeadImg(String headImg) {
                this.headImg = headImg;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public int getAdditional_price() {
                return additional_price;
            }

            public void setAdditional_price(int additional_price) {
                this.additional_price = additional_price;
            }

            public String getDiscount() {
                return discount;
            }

            public void setDiscount(String discount) {
                this.discount = discount;
            }

            public double getOrder_price() {
                return order_price;
            }

            public void setOrder_price(double order_price) {
                this.order_price = order_price;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getPay_time() {
                return pay_time;
            }

            public void setPay_time(String pay_time) {
                this.pay_time = pay_time;
            }

            public int getPay_status() {
                return pay_status;
            }

            public void setPay_status(int pay_status) {
                this.pay_status = pay_status;
            }

            public double getOrder_sumprice() {
                return order_sumprice;
            }

            public void setOrder_sumprice(double order_sumprice) {
                this.order_sumprice = order_sumprice;
            }

            public String getTypeString() {
                return typeString;
            }

            public void setTypeString(String typeString) {
                this.typeString = typeString;
            }

            public String getStore_name() {
                return store_name;
            }

            public void setStore_name(String store_name) {
                this.store_name = store_name;
            }

            public String getRed_money() {
                return red_money;
            }

            public void setRed_money(String red_money) {
                this.red_money = red_money;
            }

            public String getOrder_sn() {
                return order_sn;
            }

            public void setOrder_sn(String order_sn) {
                this.order_sn = order_sn;
            }
        }
    }
}
