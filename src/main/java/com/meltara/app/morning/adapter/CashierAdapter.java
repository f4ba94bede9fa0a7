/*
 * Lists cashiers with name, group and a toggle image, and lets a tap change a cashier's status on
 * the server. convert binds each row and attaches a click handler bound to that row's bean and
 * image. updataStauts posts the new status and, only on a 200 result, flips the image and the
 * bean's isDisable flag. The server's msg is shown as a toast in both cases. The image shows
 * ios_selected while isDisable is true.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.ManageCashierData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public  class CashierAdapter extends CommonAdapter<ManageCashierData.CashierData>{

    public CashierAdapter(Context context, List<ManageCashierData.CashierData> datas,int res) {
        super(context, datas, res);
    }

    /**
     * Sends status 0 when the cashier is currently disabled and 1 otherwise; e.g. isDisable true
     * posts 0, and on success the image becomes ios_unselected and isDisable becomes false.
     */
    private void updataStauts(final ManageCashierData.CashierData data, final ImageView img){
        final String updateId = "URL_GET_UPDATE_STATUS";
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_UPDATE_STATUS, updateId);
        httpUtil.add("id",data.id);
        httpUtil.add("status",(data.isDisable ? 0 : 1)+"");
        httpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                if(json.getInt("result") == 200){
                    img.setImageResource(data.isDisable ? R.drawable.ios_unselected : R.drawable.ios_selected);
                    // The flag is flipped only after the server agrees, so the row and the bean
                    // stay in step with the server.
                    data.isDisable = !data.isDisable;
                    MyUtil.showToast(mContext, json.getString("msg"), 0);
                }else{
                    MyUtil.showToast(mContext, json.getString("msg"), 0);
                }
            }
            // Network errors are ignored: no toast is shown and the row keeps its state.
            @Override
            public void ErrOperation(VolleyError error,int key, int posTag)  {
            }
        });
    }

    @Override
    public void convert(ViewHolder holder, final ManageCashierData.CashierData bean) {
        holder.setText(R.id.tv_name,bean.name);
        holder.setText(R.id.tv_group,bean.group);
        final ImageView img = (ImageView) holder.getView(R.id.img_button);
        img.setImageResource(bean.isDisable ? R.drawable.ios_selected : R.drawable.ios_unselected);

        // The listener is set again on each bind so a recycled view acts on the bean now shown in
        // it.
        holder.getView(R.id.img_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataStauts(bean,img);
            }
        });
    }

}
