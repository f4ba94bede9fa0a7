/*
 * Feedback form. The title bar's right button checks for non-empty text and then posts it.
 * addHttpParams supplies the "content" parameter, and httpOperation handles the reply: on success
 * it shows a toast and closes, otherwise it stays open.
 */
package com.meltara.app.morning.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: sends the typed text to Config.URL_FEEDBACK_SUBMITFEEDBACK as "content".
 */
public class LifeCircleSuggestionActivity extends BaseActivity {

    /**
     * The only request code this screen uses, so addHttpParams ignores its RequestCode argument.
     */
    private static final int SUBMIT = 1;

    private EditText contentEdit;

    public LifeCircleSuggestionActivity() {
        super(R.layout.activity_life_circle_suggestion);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("意见反馈");
        mTitleBar.setRightText("提交");
    }

    @Override
    protected void initView() {
        contentEdit = (EditText) findViewById(R.id.suggestion_content);
        contentEdit.setHint("请输入您的意见或建议");
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void rightClick(View v) {
        // Empty input stops here and sends no request.
        if (isTvEmpty(contentEdit, "请输入您的意见或建议")) {
            return;
        }
        postHttp(Config.URL_FEEDBACK_SUBMITFEEDBACK, SUBMIT, true);
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int RequestCode) {
        httpUtil.add("content", getViewText(contentEdit));
    }

    /**
     * A result of 200 with an empty msg shows the built-in thanks text. Any other result shows the
     * server's msg as it stands, possibly empty, and keeps the typed text for a retry.
     */
    @Override
    protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
        String msg = json.optString("msg");
        if (json.getInt("result") == 200) {
            MyUtil.showToast(mContext, msg.equals("") ? "提交成功，感谢您的反馈" : msg, Toast.LENGTH_SHORT);
            finish();
        } else {
            MyUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
        }
    }
}
