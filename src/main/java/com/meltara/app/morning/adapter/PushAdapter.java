/*
 * Lists push messages in two layouts, chosen by each entry's message type. Type PUSH uses the
 * default item layout with title, description, status badge, picture and, for status 1, a send
 * button, and any other type uses the red-money layout with store, title, status badge and a
 * picture loaded with placeholder options. getView picks the layout and convert fills it,
 * branching on the same type. Pressing send posts the message id to the send endpoint, then shows
 * the server's msg in a toast on result 200 or in a dialog otherwise.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.PushJsonData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DialogFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAdapter extends CommonAdapter<PushJsonData.DataEntity> {
    /*自定义的消息类型*/
    public static final int PUSH = 1;
    public static final int RED_MONEY = 2;
    /**
     * Layout for rows whose message type is not PUSH; mLayoutId from the constructor serves PUSH
     * rows.
     */
    private int redMoneyLayout = R.layout.layout_redmoney_listview;
    private DialogFactory dialogFactory = new DialogFactory();
    /**
     * Red-money pictures show the placeholder while loading and when the URL is empty, and are
     * cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_image_big)
            .showImageForEmptyUri(R.drawable.no_image_big).cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    public PushAdapter(Context context, List<PushJsonData.DataEntity> lists) {
        super(context, lists, R.layout.layout_push_listview_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout follows the item's message type, and because getItemViewType returns that
        // same type, the list reuses views only among rows of that type.
        ViewHolder viewHolder = ViewHolder.get(mContext, position, convertView, parent, getItemViewType(position) == PUSH ? mLayoutId : redMoneyLayout);
        convert(viewHolder, getItem(position));
        return viewHolder.getmConvertView();
    }

    @Override
    public void convert(final ViewHolder viewHolder, final PushJsonData.DataEntity item) {

        // The type is looked up again from the holder's position, so this branch must agree with
        // the layout chosen in getView.
        if (getItemViewType(viewHolder.getPosition()) == PUSH) {
            viewHolder.setText(R.id.shopNameTextView, item.getStoreName());
            viewHolder.setText(R.id.content, item.getDiscribe());
            viewHolder.setText(R.id.title, item.getTitle());
            // The title view is hidden for a null or empty title, so no blank line remains.
            viewHolder.getView(R.id.title).setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);

            TextView state = viewHolder.getView(R.id.statusTextView);
            state.setText(item.getText());
            state.setTextColor(item.getTextColor());
            state.setBackgroundColor(item.getTextBackground());
            ImageLoader.getInstance().displayImage(item.getPic(), (ImageView) viewHolder.getView(R.id.img));
            TextView sendTextView = viewHolder.getView(R.id.sendTextView);
            // Only status 1 shows the send button, and every other status hides it, so a recycled
            // row does not keep a button from an earlier item.
            if (item.getStatus() == 1) {
                sendTextView.setVisibility(View.VISIBLE);
                sendTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click builds a new request, with the message id sent as a string
                        // parameter.
                        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MESSAGE_SEND, Config.URL_MESSAGE_SEND);
                        httpUtil.add("messageId", item.getId() + "");
                        httpUtil.send(new HttpInterface.HttpUtilListener() {
                            @Override
                            public void Operation(JSONObject jsonObject, int request_code, int position_tag) throws JSONException {
                                // getInt and getString throw JSONException if result or msg is
                                // missing, which Operation declares.
                                if (jsonObject.getInt("result") == 200) {
                                    MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
                                } else {
                                    dialogFactory.getDialog(mContext, "提示", jsonObject.getString("msg"), "确定", "", null);
                                }
                            }

                            @Override
                            public void ErrOperation(VolleyError volleyError, int request_code, int position_tag) {

                            }
                        });
                    }
                });
            } else {
                sendTextView.setVisibility(View.GONE);
            }

        } else {
            viewHolder.setText(R.id.shopNameTextView, item.getStoreName());
            viewHolder.setText(R.id.informationTextView, item.getTitle());
            TextView state = viewHolder.getView(R.id.statusTextView);
            state.setText(item.getText());
            state.setTextColor(item.getTextColor());
            state.setBackgroundColor(item.getTextBackground());
            ImageView img = viewHolder.getView(R.id.img);
            ImageLoader.getInstance().displayImage(item.getPic(), img, options);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's message type is passed through unchanged, so the list groups recycled views
        // by message type.
        PushJsonData.DataEntity dataEntity = getItem(position);
        return dataEntity.getMessageType();
    }

    @Override
    public int getViewTypeCount() {
        /*类型值即消息类型(1、2)，故数量取3*/
        return 3;
    }
}
