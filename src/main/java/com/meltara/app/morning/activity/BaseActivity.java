/*
 * Gives every screen a shared shell: a title bar above a frame that holds the subclass's own
 * layout. onCreate loads the shell, registers the activity with AppManager and inflates the layout
 * id from the constructor, then calls the hooks init, initView, setEvent and setListener in that
 * order. postHttp builds a fresh HttpUtil, lets the subclass add parameters through addHttpParams,
 * and sends it with one shared listener that forwards replies to httpOperation or
 * httpErrOperation. The lifecycle overrides report resume and pause to analytics, may show a
 * pattern-lock dialog once the app leaves the foreground, and unregister the activity on destroy.
 */
package com.meltara.app.morning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.R;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.NinePasswordDialog;
import com.meltara.app.morning.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Activity的基类，方便功能扩展
 */
public abstract class BaseActivity extends Activity implements
        TitleBar.topOnClickListener {
    /**
     * Bound in onCreate before initTitleBar runs, with this activity as its click listener, so
     * subclasses may only use it from the hooks onward.
     */
    protected TitleBar mTitleBar;
    protected Bundle savedInstanceState;

    /**
     * 默认获取数据
     */
    protected final int HTTP_DEFAULT_POST = 1;
    /**
     * 刷新
     */
    protected final int HTTP_REFRESH_POST = 2;
    /**
     * 加载更多
     */
    protected final int HTTP_LOADMORE_POST = 3;

    protected Context mContext;
    protected RelativeLayout mRelativeLayout;
    protected FrameLayout mLinearLayout;
    protected String TAG = this.getClass().getSimpleName();

    /**
     * When null, onCreate inflates nothing into the frame, and the subclass can fill it later
     * through addViewInBase.
     */
    private  Integer layoutResID = null;

    /**
     * Replaced on every postHttp, so it holds only the most recent request.
     */
    protected HttpUtil mHttpUtil = null;

    protected DialogFactory mDialogFactory = null;

    public BaseActivity(Integer layoutID) {
        super();
        this.layoutResID = layoutID;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shell layout must be set first: every findViewById below looks up a view in it.
        super.setContentView(R.layout.activity_base);
        // Registered here and removed in onDestroy, so AppManager can close this screen from
        // elsewhere, as the agreement page does with HomePageActivity.
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        this.savedInstanceState = savedInstanceState;
        mTitleBar = (TitleBar) this.findViewById(R.id.base_activity_topbar);
        mTitleBar.setTopBarListener(this);
        initTitleBar();
        mRelativeLayout = (RelativeLayout) this.findViewById(R.id.base_contain);
        mLinearLayout = (FrameLayout) this.findViewById(R.id.base_activity_linearlayout);
        if (layoutResID != null) {
            LayoutInflater mLayoutInflater = LayoutInflater
                    .from(this.mContext);
            View mView = mLayoutInflater.inflate(layoutResID, null);
            // Clears whatever the shell frame held, so it shows only the subclass layout.
            mLinearLayout.removeAllViewsInLayout();
            mLinearLayout.addView(mView);
        }
        // The hooks run in a fixed order: views are looked up in initView before setListener
        // attaches handlers to them. The agreement page depends on this, because its buttons are
        // assigned in initView and used in setListener.
        this.init();
        this.initView();
        this.setEvent();
        this.setListener();
    }

    protected void initTitleBar() {
        mTitleBar.setTitleBarGreenStyle(false);
    }

    protected void addViewInBase(View view) {
        mLinearLayout.removeAllViewsInLayout();
        mLinearLayout.addView(view);
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract void init();

    protected abstract void initView();

    protected abstract void setEvent();

    protected abstract void setListener();

    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {

    }

    /**
     * HTTP
     */
    private HttpInterface.HttpUtilListener mHttpUtilListener = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject responsetxt, int key,int posTag) throws JSONException{
             httpOperation(responsetxt, key, posTag);
        }

        @Override
        public void ErrOperation(VolleyError error, int key, int posTag) {
           httpErrOperation(key, posTag);
        }
    };

    /**
     * 供HTTP访问直接调用
     *
     * @param url
     * @param RequestCode
     * @param isMRequestDialog
     */
    protected void postHttp(String url, int RequestCode,
                            boolean isMRequestDialog) {
        // The URL doubles as the key tag, so postHttp(url, 1, true) behaves the same as
        // postHttp(url, 1, true, url).
        postHttp(url, RequestCode, isMRequestDialog, url);
    }

    /**
     * HTTP网络请求基本方法
     *
     * @param url
     * @param isMRequestDialog
     */
    protected void postHttp(String url, int RequestCode,
                            boolean isMRequestDialog, String KeyTag) {
        this.mHttpUtil = new HttpUtil(this, url, KeyTag);
        // Parameters are added before the key is set and before send, so a subclass override of
        // addHttpParams sees a fresh, empty HttpUtil on each call.
        this.addHttpParams(this.mHttpUtil, RequestCode);
        this.mHttpUtil.setKey(RequestCode);
        this.mHttpUtil.send(this.mHttpUtilListener, isMRequestDialog);
    }

    protected void addHttpParams(HttpUtil httpUtil, int RequestCode) {

    }

    protected void httpOperation(JSONObject responsetxt, int key, int posTag) throws JSONException {

    }

    /**
     * Receives only the key and posTag, not the VolleyError, so subclasses cannot read the cause
     * of a failure here.
     */
    protected void httpErrOperation(int key, int posTag) {

    }

    /**
     * 设置控件显示value
     *
     * @param id
     * @param string
     */
    protected void setText(int id, String string) {
        TextView textView = (TextView) getView(id);
        textView.setText(string);
    }

    /**
     * 获取控件
     *
     * @param viewid
     * @return t
     */
    protected <T extends View> T getView(int viewid) {
        // The cast is unchecked: a wrong target type fails with ClassCastException where the
        // result is assigned, and an unknown id returns null.
        return (T) findViewById(viewid);
    }

    protected <T extends View> T getChildAtView(View View, int viewid, int i) {
        // Takes the child at index i of the given view, which must be a ViewGroup, and searches
        // that child for viewid. An index out of range gives a null child, and the lookup then
        // throws.
        return (T) ((ViewGroup) View).getChildAt(i).findViewById(viewid);
    }

    /**
     * 开启Activity
     *
     * @param clss
     */
    public void gotoExistActivity(Class<?> clss) {
        Intent intent = new Intent(this, clss);
        // REORDER_TO_FRONT brings an instance already in the task to the front instead of starting
        // a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 开启Activity
     *
     * @param clss
     */
    public void gotoActivityClearTop(Class<?> clss, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clss);
        if (bundle != null)
            intent.putExtras(bundle);
        // CLEAR_TOP finishes every activity above an existing instance of clss, so the user cannot
        // go back to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 开启Activity
     *
     * @param clss
     */
    public void gotoActivity(Class<?> clss, Bundle bundle) {
        Intent intent = new Intent(this, clss);
        if (bundle != null)
            intent.putExtras(bundle);
        // Uses the same reorder rule as gotoExistActivity. If an instance is only reordered, it
        // does not get these extras in onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 开启Activity带回调
     *
     * @param clss
     */
    public void gotoActivityForResult(Class<?> clss, Bundle bundle,
                                      int requestCode) {
        Intent intent = new Intent(this, clss);
        if (bundle != null)
            intent.putExtras(bundle);
        // No flag is added here, so each call starts a new instance that reports back to
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    public void gotoActivityForResult(Class<?> clss, int requestCode) {
        Intent intent = new Intent(this, clss);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    protected void viewDrawableRight(TextView view, int drawable, int x, int y) {
        Drawable rightDrawable = mContext.getResources().getDrawable(drawable);
        // Width and height are given in dp. For example, x = 20 on a screen with density 2 gives
        // 40 pixels. Bounds must be set because setCompoundDrawables does not size the drawable
        // itself.
        rightDrawable.setBounds(0, 0, DensityUtils.dp2px(mContext, x),
                DensityUtils.dp2px(mContext, y));
        view.setCompoundDrawables(null, null, rightDrawable, null);
    }

    protected void viewDrawableLeft(TextView view, int drawable, int x, int y) {
        Drawable rightDrawable = mContext.getResources().getDrawable(drawable);
        rightDrawable.setBounds(0, 0, DensityUtils.dp2px(mContext, x),
                DensityUtils.dp2px(mContext, y));
        view.setCompoundDrawables(rightDrawable, null, null, null);
    }

    /**
     * 判断TextView内容是否为空，为空时提示msg
     *
     * @param view
     * @param msg
     */
    protected boolean isTvEmpty(TextView view, String msg) {
        // The text is trimmed first, so text made only of spaces counts as empty and triggers the
        // toast.
        String content = view.getText().toString().trim();
        if (content.equals("")) {
            MyUtil.showToast(this, msg, 100);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断TextView内容是否为空
     *
     * @param view
     */
    protected boolean isTvEmpty(TextView view) {
        String content = view.getText().toString().trim();
        if (content.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取TextView中的值
     *
     * @param view
     * @return
     */
    protected String getViewText(TextView view) {
        return view.getText().toString().trim();
    }

    protected String getViewText(int id) {
        return ((TextView) this.findViewById(id)).getText().toString().trim();
    }

    /**
     * 设置TextView值
     *
     * @param id
     * @param text
     */
    public void setTextViewString(int id, String text) {
        TextView tv = (TextView) this.findViewById(id);
        tv.setText(text);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The check runs on every stop but acts only when the whole app has gone to the
        // background, not when one screen covers another.
        if (!MyUtil.isAppOnForeground(mContext)) {
            // The stored flag defaults to 0 when absent, and only the value 1 shows the pattern
            // dialog.
            Integer TYPE_NINE_PASSWORD = (Integer) SPUtils.get(mContext, "TYPE_NINE_PASSWORD", 0);
            if (TYPE_NINE_PASSWORD == 1) {
                NinePasswordDialog ninePasswordDialog = new NinePasswordDialog(mContext);
                ninePasswordDialog.show(null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity call in onCreate, so the registry does not keep destroyed
        // screens.
        AppManager.getAppManager().removeActivity(this);
    }

    public void hideFrameLayout() {
        // Hides the content frame and leaves the title bar visible. showFrameLayout brings the
        // frame back.
        mLinearLayout.setVisibility(View.GONE);
    }

    public void showFrameLayout() {
        mLinearLayout.setVisibility(View.VISIBLE);
    }

}
