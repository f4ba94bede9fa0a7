/*
 * Fills a red-packet income row with the weekday, the day, the order price to two decimals, the
 * nickname and a type label. Types 1 to 3 load the payer's head image with a default-book
 * placeholder, while other types show a fixed source icon chosen by getTypeImg.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.RedPacketInfoData;
import com.meltara.app.morning.util.MyUtil;

public class RedPacketInfoAdapter extends CommonAdapter<RedPacketInfoData.DataBean> {
    private DisplayImageOptions option = MyUtil.getImageLoaderOption(R.drawable.icon_book_default);
    public RedPacketInfoAdapter(Context context) {
        super(context,R.layout.layout_red_packet_info_item);
    }

    @Override
    public void convert(ViewHolder viewHolder, RedPacketInfoData.DataBean item) {
        viewHolder.setText(R.id.weekTextView, item.getWeek());
        viewHolder.setText(R.id.dayTextView, item.getDay());
        // Double.valueOf throws NumberFormatException when the price string is not a number, and
        // NullPointerException when it is null.
        viewHolder.setText(R.id.orderPriceTextView, MyUtil.getTwoPointNumber(Double.valueOf(item.getOrder_price())));
        viewHolder.setText(R.id.nickNameTextView, item.getNickName());
        viewHolder.setText(R.id.typeTextView, item.getTypeString());
        ImageView img = viewHolder.getView(R.id.img);
        if (item.getType() == 1 || item.getType() == 2 || item.getType() == 3){
            ImageLoader.getInstance().displayImage(item.getHeadImg(), img, option);
        }else {
            // For a type outside 4 to 7, getTypeImg returns 0, and setImageResource with 0 leaves
            // the view without an image.
            img.setImageResource(getTypeImg(item.getType()));
        }
    }

    /**
     * Maps a type code to its Chinese source label; any code outside 1 to 5 yields an empty
     * string.
     */
    private String getTypeText(int status){
        String string = "";
        switch (status) {
            case 1: string = "公众号收款";break;
            case 2: string = "用户付款";break;
            case 3: string = "刷卡支付";break;
            case 4: string = "扫码支付";break;
            case 5: string = "公众号收款";break;
        }
        return string;
    }

    private int getTypeImg(int status){
        int img = 0;
        switch (status) {
            case 4:img = R.drawable.source_app;break;
            case 5:img = R.drawable.source_saoma;break;
            case 6:img = R.drawable.icon_erweima;break;
            case 7:img = R.drawable.source_shouyin;break;
        }
        return img;
    }


}
