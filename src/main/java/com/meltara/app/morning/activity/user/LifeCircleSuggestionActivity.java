package com.meltara.app.morning.activity.user;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈, opened from the settings row common_suggestion with no extras and no result. It sends
 * the typed text to the app's own server through Config.URL_FEEDBACK_SUBMITFEEDBACK (the
 * LifeCircle feedback endpoint, used nowhere else), param "content". SuggestionActivity is the
 * separate Umeng feedback chat and is not reused: it talks to the feedback SDK, not this
 * endpoint. The caller implies nothing more than typing and submitting.
 */
public class LifeCircleSuggestionActivity extends BaseActivity {

    public static final int MAX_LENGTH = 200;
    private static final int SUBMIT = 1;

    private EditText contentEdit;
    private TextView countText;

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
        countText = (TextView) findViewById(R.id.suggestion_count);
        contentEdit.setHint("请输入您的意见或建议");
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        countText.setText("0/" + MAX_LENGTH);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countText.setText(s.length() + "/" + MAX_LENGTH);
            }
        });
    }

    @Override
    public void rightClick(View v) {
        if (isTvEmpty(contentEdit, "请输入您的意见或建议")) {
            return;
        }
        postHttp(Config.URL_FEEDBACK_SUBMITFEEDBACK, SUBMIT, true);
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int RequestCode) {
        httpUtil.add("content", getViewText(contentEdit));
    }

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
