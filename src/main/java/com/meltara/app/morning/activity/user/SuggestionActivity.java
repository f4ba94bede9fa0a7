/*
 * Runs a feedback chat through the Umeng feedback SDK, plus a bottom dialog for entering a contact
 * phone number or email. The reply list comes from the default Conversation, and sync() sends and
 * fetches replies. Its callbacks, push messages and sent messages all reach the UI through
 * mHandler, whose message 1 refreshes the list. The dialog switches one EditText between phone and
 * email modes, keeping the text of the hidden mode in userPhone or userEmail. Submit uploads both
 * values through sendUserInfo on a background thread. The push handler is registered in the
 * constructor and replaced in onDestroy.
 */
package com.meltara.app.morning.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.ReplyAdapter;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ResizeLayout;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener {

    private FeedbackAgent mAgent;
    private Conversation mComversation;
    private ReplyAdapter adapter;
    private ListView mListView;
    private EditText inputEdit, mUserEt;
    private InputMethodManager imm;
    private TextView mUserCancel, mUserEmail, mUserPhone, mUserSend, userEmailTv, userPhoneTv;
    private Dialog mDialog = null;
    private Display mDisplay;
    private ImageView switchIv;
    private String userPhone = "", userEmail = "";
    /**
     * True while the dialog is in phone mode (the left tab) and false in email mode; dismissing
     * the dialog always sets it back to true.
     */
    private boolean selectLeft = true;

    public SuggestionActivity() {
        super(R.layout.activity_feedback);
        // Custom push messages trigger a sync on the main thread. The adapter check skips them
        // until setEvent has built the list adapter.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            sync();
                        }
                    }
                });
            }
        };
        PushAgent.getInstance(this).setMessageHandler(messageHandler);

    }

    /**
     * Background threads and SDK callbacks post here so that list and view changes run on the
     * thread that created the handler. Message 1 reloads the list, 2 follows a successful contact
     * upload and 3 a failed one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refresh();
                    break;
                case 2:
                    userEmail = "";
                    userPhone = "";
                    initUserInfo();
                    break;
                case 3:
                    MyUtil.showToast(mContext, "完善信息失败，请检查网络", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    private void sendUserInfo() {
        // A fresh UserInfo is filled, so the contact map holds only the email and phone keys set
        // below; a value the user left blank is sent as an empty string.
        final UserInfo info = new UserInfo();
        Map<String, String> contact = info.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }

        // 将email以联系方式提交给开发者
        contact.put("email", userEmail);

        // 将phone以联系方式提交给开发者
        contact.put("phone", userPhone);

        info.setContact(contact);
        info.setAgeGroup(2);
        mAgent.setUserInfo(info);
        // updateUserInfo runs off the main thread, and its boolean result comes back to the UI as
        // message 2 or 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = mAgent.updateUserInfo();
                // On success, message 2 clears both values and reloads them from the agent.
                if (result) {
                    mHandler.sendEmptyMessage(2);
                } else {
                    mHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    @Override
    protected void init() {
        mAgent = new FeedbackAgent(this);
        mAgent.openFeedbackPush();
        mComversation = new FeedbackAgent(this).getDefaultConversation();
        mTitleBar.setTitleText("用户反馈");
        mTitleBar.setLeftText("");
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The display is kept so dialogbuilder can give the dialog the full screen width.
        mDisplay = windowManager.getDefaultDisplay();
    }

    public void dialogbuilder() {
        // Builds the contact dialog once; later openings from onClick reuse mDialog and only call
        // show().
        View view = LayoutInflater.from(mContext).inflate(R.layout.reply_dialog, null);
        //使用自定义布局
        //设置对话框的宽度为屏幕宽度
        view.setMinimumWidth(mDisplay.getWidth());


        mUserCancel = (TextView) view.findViewById(R.id.reply_cancel);
        mUserEmail = (TextView) view.findViewById(R.id.reply_email);
        mUserPhone = (TextView) view.findViewById(R.id.reply_phone);
        mUserSend = (TextView) view.findViewById(R.id.reply_submit);
        mUserEt = (EditText) view.findViewById(R.id.user_context);
        // The field starts in phone mode, limited to 11 characters.
        mUserEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        mUserCancel.setOnClickListener(this);
        mUserEmail.setOnClickListener(this);
        mUserPhone.setOnClickListener(this);
        mUserSend.setOnClickListener(this);


        mDialog = new Dialog(mContext, R.style.VerificationDialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        // Anchored at the bottom-left corner with zero offsets, so the full-width view sits along
        // the bottom of the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        mDialog.show();
        // Every dismissal, whether by cancel, submit or a touch outside, returns the dialog to
        // phone mode. It restores the 11-character limit, flips the arrow down and hides the
        // keyboard, so the next opening starts on the phone tab.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                selectLeft = true;
                switchIv.setBackgroundResource(R.drawable.arrow_down_grey);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mUserEt.getWindowToken(), 0);
                mUserEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }
        });


    }

    private void initDialog(boolean isLeft) {
        // isLeft true highlights the phone button with light text on its selected background and
        // greys the email button; false does the reverse.
        mUserEmail.setTextColor(isLeft ? 0xff8d8d8d : 0xfffcfcfc);
        mUserEmail.setBackgroundResource(isLeft ? R.drawable.bt_reply_right_default : R.drawable.bt_reply_right_select);
        mUserPhone.setTextColor(isLeft ? 0xfffcfcfc : 0xff8d8d8d);
        mUserPhone.setBackgroundResource(isLeft ? R.drawable.bt_reply_left_select : R.drawable.bt_reply_left_default);
    }

    @Override
    protected void initView() {
        inputEdit = (EditText) findViewById(R.id.feedback_context);
        mListView = (ListView) findViewById(R.id.reply_listview);
        mListView.setDividerHeight(0);
        mListView.setSelector(new ColorDrawable(0));
        userEmailTv = (TextView) findViewById(R.id.user_email);
        userPhoneTv = (TextView) findViewById(R.id.user_phone);
        switchIv = (ImageView) findViewById(R.id.user_switch);
    }

    @Override
    protected void setEvent() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The adapter starts with the locally stored replies and the list jumps to the last one;
        // sync() then fetches newer ones.
        adapter = new ReplyAdapter(this, mComversation.getReplyList());
        mListView.setAdapter(adapter);
        mListView.setSelection(adapter.getCount() - 1);
        initUserInfo();
        sync();
        mListView.setOnTouchListener(new View.OnTouchListener() {
            // y position of the last ACTION_DOWN, kept across touch events
            private float y = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only acts while the keyboard serves inputEdit.
                if (imm.isActive(inputEdit)) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            y = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A drag of more than 200 px from the touch-down point hides the
                            // keyboard and drops focus. For example, a touch-down at y 500 and a
                            // move to 260 differ by 240 and close it.
                            if (Math.abs(y - event.getY()) > 200) {
                                imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                                inputEdit.clearFocus();
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returning false leaves the touch to the list, so it still scrolls as usual.
                return false;
            }
        });

    }

    private void initUserInfo() {
        // Copies any saved email and phone into both the labels and the userEmail and userPhone
        // fields; a missing key leaves the current value in place.
        UserInfo info = mAgent.getUserInfo();
        if (info != null) {
            // 获取联系方式
            if (info.getContact().containsKey("email")) {
                userEmailTv.setText(info.getContact().get("email"));
                userEmail = info.getContact().get("email");
            }
            if (info.getContact().containsKey("phone")) {
                userPhoneTv.setText(info.getContact().get("phone"));
                userPhone = info.getContact().get("phone");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reopening the running activity with a new intent syncs the conversation again.
        sync();
    }

    private void sync() {
        // Each callback asks for a list refresh only when it brought at least one reply. The
        // refresh goes through mHandler rather than touching the adapter inside the callback.
        mComversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
                Log.e("onSendUserReply", "onSendUserReply");
                if (replyList == null || replyList.size() < 1) {
                    return;
                }
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                Log.e("onReceiveDevReply", "onReceiveDevReply");
                if (replyList == null || replyList.size() < 1) {
                    return;
                }
                mHandler.sendEmptyMessage(1);
            }
        });
        // Shows the local reply list at once, without waiting for the sync callbacks.
        refresh();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.userinfo_lin).setOnClickListener(this);
        ((ResizeLayout) findViewById(R.id.feedback_context_rel)).setOnKeyboardStateChangedListener(new ResizeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case -3:
                        // When the layout reports state -3, the list scrolls back to its last
                        // reply.
                        mListView.setSelection(adapter.getCount() - 1);
                        break;
                    default:
                        break;
                }

            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard send action, non-empty text is added as a user reply, shown
                // through message 1 and sent by sync(). The field is cleared even when it was
                // empty.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = inputEdit.getText().toString();
                    if (!content.equals("")) {
                        mComversation.addUserReply(content);
                        mHandler.sendEmptyMessage(1);
                        sync();
                    }
                    inputEdit.setText("");
                }
                // Returning true consumes every editor action, so the field does no default
                // handling of its own.
                return true;
            }
        });
    }

    private void refresh() {
        // Hands the conversation's current reply list to the adapter and scrolls to the newest
        // entry.
        adapter.onDateChange(mComversation.getReplyList());
        mListView.setSelection(adapter.getCount() - 1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userinfo_lin:
                // A click while the dialog is showing does nothing; otherwise the arrow flips up
                // and the dialog is built or shown again.
                if (mDialog != null && mDialog.isShowing()) {
                    return;
                }
                switchIv.setBackgroundResource(R.drawable.arrow_up_grey);
                if (mDialog == null) {
                    dialogbuilder();
                } else {
                    mDialog.show();
                }
                // Each opening starts in phone mode, with the stored phone number in the field and
                // the cursor at its end.
                initDialog(true);
                initUserInfo();
                mUserEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                mUserEt.setFocusable(true);
                mUserEt.setFocusableInTouchMode(true);
                mUserEt.requestFocus();
                mUserEt.setText(userPhone);
                mUserEt.setSelection(userPhone.length());
                // The keyboard is shown 100 ms later from a one-shot Timer, after the field has
                // requested focus; the task cancels its own timer.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mUserEt.getContext().getSystemService(
                                INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mUserEt, 0);
                        timer.cancel();
                    }
                }, 100);
                break;
            case R.id.reply_cancel:
                // Cancel discards both typed values and clears the field; the dismiss listener
                // then restores phone mode.
                mDialog.dismiss();
                userPhone = "";
                userEmail = "";
                mUserEt.setText("");
                break;
            case R.id.reply_submit:
                // The visible text belongs to the current mode, so it is stored first; the other
                // value was stored when the mode last switched. Typing 12345 in phone mode and
                // then an address in email mode sends both.
                if (selectLeft) {
                    userPhone = mUserEt.getText().toString();
                } else {
                    userEmail = mUserEt.getText().toString();
                }
                // At least one value is required. With both empty, only a toast appears and the
                // dialog stays open.
                if (userPhone.equals("") && userEmail.equals("")) {
                    MyUtil.showToast(mContext, "电话和邮箱至少需要填写一个", Toast.LENGTH_SHORT);
                    break;
                } else {
                    sendUserInfo();
                    mDialog.dismiss();
                }
                break;
            case R.id.reply_phone:
                // Switching to phone mode stores the typed email, then restores the phone text
                // with number input and the 11-character limit. Tapping the tab that is already
                // active does nothing.
                if (!selectLeft) {
                    mUserEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    initDialog(true);
                    selectLeft = true;
                    mUserEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    userEmail = mUserEt.getText().toString();
                    mUserEt.setText(userPhone);
                    mUserEt.setSelection(userPhone.length());
                }
                break;
            case R.id.reply_email:
                // Switching to email mode stores the typed phone, then restores the email with
                // email-address input and a 30-character limit.
                if (selectLeft) {
                    mUserEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    initDialog(false);
                    selectLeft = false;
                    mUserEt.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                    userPhone = mUserEt.getText().toString();
                    mUserEt.setText(userEmail);
                    mUserEt.setSelection(userEmail.length());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A plain UmengMessageHandler replaces the one set in the constructor, so push messages no
        // longer call back into this activity. The dialog is then cancelled and released.
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler());
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }
}
