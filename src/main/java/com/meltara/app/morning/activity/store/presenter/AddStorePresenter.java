/*
 * Connects the add-store view to the model. It pulls the StoreBean and Context from the view and
 * submits them to Config.URL_ADD_STORE. On a reply it tells the view about success and shows the
 * server's message.
 */
package com.meltara.app.morning.activity.store.presenter;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.activity.store.model.AddStoreModel;
import com.meltara.app.morning.activity.store.view.IAddStoreView;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStorePresenter {

    private IAddStoreView addStoreView;

    private AddStoreModel addStoreModel;

    public AddStorePresenter(IAddStoreView addStoreView){
        this.addStoreView = addStoreView;
        addStoreModel = new AddStoreModel();
    }

    private void showMsg(String text){
        MyUtil.showToast(addStoreView.getContext(), text, Toast.LENGTH_SHORT);
    }

    public void addStore(){
        addStoreModel.addStore(addStoreView.getStoreBean(), Config.URL_ADD_STORE, addStoreView.getContext(), new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                // Only result 200 counts as success, but the server's msg is shown as a toast for
                // every reply, whether it succeeded or not.
                if(json.getInt("result") == 200){
                    addStoreView.addStoreSuccess();
                }
                MyUtil.showToast(addStoreView.getContext(), json.getString("msg"), Toast.LENGTH_SHORT);
            }

            @Override
            public void ErrOperation(VolleyError errorListener, int key, int posTag) {

            }
        });
    }

}
