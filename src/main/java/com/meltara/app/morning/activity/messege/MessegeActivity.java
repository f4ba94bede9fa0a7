/*
 * Builds the message hub: a list of message categories that depends on a server status check and
 * on the user's stored role, where tapping a row opens that category's screen. init reads the
 * "isLoveLife" intent flag. initView hides the content frame and posts the status request with
 * this activity as the listener. Operation fills lists and shows the frame only when result is
 * 200. The third MessegeListData constructor argument is the type code that the click listener
 * switches on, so the codes used in Operation and in setListener must stay in step.
 */
package com.meltara.app.morning.activity.messege;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.user.UserSetActivity;
import com.meltara.app.morning.adapter.MessegeListAdapter;
import com.meltara.app.morning.bean.MessegeListData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.SPUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：消息页面
 */

public class MessegeActivity extends BaseActivity implements HttpInterface.HttpUtilListener {
    private ListView mListView;
    /**
     * Filled only in Operation, and read by position in the click handler. No header is added to
     * mListView, so a row's position indexes this list directly.
     */
    private ArrayList<MessegeListData> lists = new ArrayList<>();
    /**
     * Chooses which set of categories Operation builds; it stays false when the intent has no
     * "isLoveLife" extra.
     */
    private boolean isLoveLife=false;

    public MessegeActivity() {
        super(R.layout.activity_messege);
    }

    @Override
    protected void init() {
        mListView = (ListView) findViewById(R.id.listview);
        // A divider height of 0 removes the separator lines between rows.
        mListView.setDividerHeight(0);
        isLoveLife=getIntent().getBooleanExtra("isLoveLife",false);
        L.i("isLoveLife:"+isLoveLife);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("消息");
        // The content stays hidden until Operation gets result 200 and calls showFrameLayout;
        // ErrOperation does nothing, so after a failed request the frame stays hidden.
        hideFrameLayout();
        HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_CHECK_LIFE_CIRCLE_STATUS, TAG);
        mHttpUtil.send(this);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: the "系统公告" row is built with type 5, so tapping it opens
                // MessegeNoticeActivity. A type with no case falls to default and opens nothing.
                switch (lists.get(position).type) {
                    case 1:
                        gotoActivity(MessegeLifeCircleActivity.class,null);
                        break;
                    case 3:
                        gotoActivity(MessegeStoreCodeActivity.class, null);
                        break;
                    case 4:
                        gotoActivity(MessegeTixianActivity.class, null);
                        break;
                    case 5:
                        gotoActivity(MessegeNoticeActivity.class, null);
                        break;
                    case 6:
                        gotoActivity(MessegeCheckPushActivity.class, null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens the user settings screen whichever view was clicked.
     */
    public void onClick(View v) {
        gotoActivity(UserSetActivity.class, null);
    }

    @Override
    public void Operation(JSONObject jsonObject, int tag, int postTag) throws JSONException {
        // Any other result leaves lists empty and the frame hidden.
        if (jsonObject.getInt("result") == 200) {
            showFrameLayout();
            JSONObject dataObject = jsonObject.getJSONObject("data");
            int hasStoreManager = dataObject.getInt("hasStoreManager");//是否有店长审核权限
            int isShow = dataObject.getInt("isShow");
            if (isLoveLife) {
                //爱生活消息
                getView(R.id.message_push_manager).setVisibility(View.GONE);
                // SPUtils.get defaults to -1, so a missing "role" counts as nonzero, while a
                // missing "role_type" fails the == 1 test. Example: role 2 with role_type 1 gives
                // true; role 2 with role_type 0 gives false.
                boolean isDianZhang = (int) SPUtils.get(mContext, "role", -1) != 0 && (int) SPUtils.get(mContext, "role_type", -1) == 1;
                // The refund row is added either for a role-0 user when the server reports
                // hasStoreManager 0, or for a store-manager user. Example: role 0 with
                // hasStoreManager 1 and no isDianZhang adds no refund row.
                if ((hasStoreManager == 0 && (int) SPUtils.get(mContext, "role", -1) == 0) || isDianZhang) {
                    lists.add(new MessegeListData("退款消息", 0, 2));
                }
                lists.add(new MessegeListData("门店付款码消息", 0, 3));
            } else {

                // Any nonzero role hides the push-manager view, including -1 when no role is
                // stored.
                if ((int) SPUtils.get(mContext, "role", -1) != 0) {
                    getView(R.id.message_push_manager).setVisibility(View.GONE);
                }
                // Only isShow == 1 adds the type-1 entry, whose title comes from a string
                // resource.
                if (isShow == 1) {
                    lists.add(new MessegeListData(getResources().getString(R.string.message_name), 0, 1));//爱生活推送列表
                }
                lists.add(new MessegeListData("系统公告", 0, 5));
            }
            // The adapter is created only after lists is filled, so the list is bound once per
            // successful response.
            MessegeListAdapter adapter = new MessegeListAdapter(mContext, lists);
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void ErrOperation(VolleyError volleyError, int tag, int postTag) {

    }
}
