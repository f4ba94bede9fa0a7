/*
 * Login screen that keeps a local SQLite history of usernames and of username/hashed-password
 * pairs, prefills the last login and posts credentials to the login endpoint. initView creates
 * both tables and then loads the newest saved pair into the fields. The arrow opens a dropdown
 * filled from the username table, and clearing the username field deletes that user's rows. A
 * successful response stores the token and profile in shared preferences, routes to a home screen
 * chosen by role, and then saves the username and hash so the next launch needs no retyping. The
 * remeberPassword flag decides whether the stored hash or an MD5 of the typed text is sent, and
 * editing a prefilled password drops that flag.
 */
package com.meltara.app.morning.activity.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.MorningApplication;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.CashierMainActivity;
import com.meltara.app.morning.activity.HomePageActivity;
import com.meltara.app.morning.activity.LoveLifeHomePageActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.KeyBoardUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.ClearEditText;
import com.meltara.app.morning.view.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能描述:登录页面
 */
public class LoadActivity extends BaseActivity implements View.OnClickListener {
	private ClearEditText et_password;
	private ClearEditText et_username;
	private Button button;
	private ImageView arrow;
	/**
	 * Usernames currently shown in the dropdown; setListView rebuilds it, and the item listener
	 * indexes into it by click position.
	 */
	private List<String> list = new ArrayList<String>();
	private ListView listView;
	/**
	 * Hash that is sent and saved: either loaded from the password table by setUsername or
	 * computed in sendHttp as the lowercase MD5 of the field, so the raw typed text is never kept
	 * here.
	 */
	private String password;
	private ImageView img_showPassword;
	/**
	 * Holds the state the next eye click applies: true means setPasswordInvisable switches to
	 * visible text and then flips this to false.
	 */
	private boolean showPassword = false;
	/**
	 * True while the password field holds a remembered hash rather than typed text; sendHttp then
	 * sends `password` unchanged instead of hashing the field contents.
	 */
	private boolean remeberPassword = true;
	/**
	 * Set by a dropdown click so that the next beforeTextChanged, fired by that click's own
	 * setText, is not treated as user editing.
	 */
	private boolean isListOnClicked = false;

	/**
	 * Both tables live in mydb.db; saveString and savePassword delete before inserting, so each
	 * table keeps one row per username and the highest _id marks the latest login.
	 */
	public final static String TABLE_NAME = "username_records";
	public final static String TABLE_NAME_PASSWORD = "usernameAndPassword_records";

	public LoadActivity() {
		super(R.layout.activity_load);
	}

	@Override
	protected void init() {
		et_password = (ClearEditText) findViewById(R.id.password);
		et_username = (ClearEditText) findViewById(R.id.username);
		button = (Button) findViewById(R.id.submit);
		arrow = (ImageView) findViewById(R.id.arrow);
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		img_showPassword = (ImageView) findViewById(R.id.img_showPassword);
		mDialogFactory = new DialogFactory();
		Bundle bundle = getIntent().getExtras();
		// A launch carrying type "10004" calls MyUtil.exitLoadData and shows the accompanying msg
		// in a dialog.
		if (bundle != null && null != bundle.getString("type")
				&& bundle.getString("type").equals("10004")) {
			MyUtil.exitLoadData(mContext);
			new DialogFactory().getDialog(mContext, bundle.getString("msg"),
					"确定", null);
		}
	}

	@Override
	protected void initTitleBar() {
		mTitleBar.setTitleBarGreenStyle(true);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleBarBackground(0xfff9f9f9);
		mTitleBar.setTitleText("登录");
		mTitleBar.setLeftVisibility(false);
		mTitleBar.setTitleTextColor(0xbb000000);
		// The tables are created here, before setUsername reads them; each database helper below
		// opens and closes its own handle.
		SQLiteDatabase db = openOrCreateDatabase("mydb.db",
				SQLiteDatabase.OPEN_READWRITE, null);
		db.execSQL("create table if not exists " + TABLE_NAME
				+ "(_id integer primary key autoincrement,username varchar)");
		db.execSQL("create table if not exists " + TABLE_NAME_PASSWORD
				+ "(_id integer primary key autoincrement,username varchar,password varchar)");
		db.close();
		// Null selects the newest row of the password table, so the last successful login is
		// prefilled.
		setUsername(null);
		mTitleBar.setLeftText("");
	}

	/**
	 * Fills both fields from the newest saved row for username, or the newest overall when it is
	 * null; with no row nothing changes. The real hash goes into `password`, while the field only
	 * gets filler text, which is cleared again when the stored password is empty.
	 */
	private void setUsername(String username) {
		String[] strs = getUsernameAndPassword(username);
		if (strs != null) {
			if (strs[0] != null) {
				et_username.setText(strs[0]);
			}
			et_password.setText("nasdi120la2p");// 占位字符，表示已记住密码
			if (strs[1].equals("")) {
				et_password.setText("");
			}
			password = strs[1];
			et_username.setSelection(strs[0].length());

			if (!TextUtils.isEmpty(password)) {
				remeberPassword = true;
			}
			// 更改密码时，密码隐藏
			showPassword = false;
			// showPassword is first set to false, so setPasswordInvisable applies the hidden input
			// type and flips the flag to true, ready for the next eye click to reveal.
			setPasswordInvisable();
		}
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {

		findViewById(R.id.main).setOnClickListener(this);
		getView(R.id.forget_pwd).setOnClickListener(this);
		arrow.setOnClickListener(this);
		et_username.setOnClickListener(this);
		et_password.setOnClickListener(this);
		button.setOnClickListener(this);
		img_showPassword.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before the setText calls below: et_password.setText("") consumes it in the
				// watcher.
				isListOnClicked = true;
				et_username.setText(list.get(position));
				et_username.setSelection(list.get(position).length());
				et_password.setText("");
				setListViewStatus();
				setUsername(list.get(position));
				// Needed after setUsername: its filler setText reaches the watcher with empty old
				// text, which sets the flag false, and this line restores it.
				remeberPassword = true;
			}
		});
		et_password
				.setOnClearFocusChangeListener(new ClearEditText.OnClearFocusChangeListener() {

					@Override
					public void onFocusChange(boolean hasFocus) {
						setListViewStatus();
					}
				});

		et_password.setOnDeleteListener(new ClearEditText.OnDeleteListener() {
			@Override
			public void onDelete(String oldString) {
				deleteUser(oldString);
				et_password.setText("");
			}
		});

		// The clear control passes the text that was removed, so clearing a username deletes that
		// user from both tables and empties the password box.
		et_username.setOnDeleteListener(new ClearEditText.OnDeleteListener() {
			@Override
			public void onDelete(String oldString) {
				deleteUser(oldString);
				et_password.setText("");
			}
		});

		et_password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard Done action calls sendHttp directly, not through the submit
						// button's empty-field and '＠' checks; returning true consumes every
						// editor action.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							sendHttp();
						}
						return true;
					}
				});

		/**
		 * 隐藏密码相关逻辑实现
		 */
		et_password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The click-triggered change is skipped once. Otherwise empty old text means
				// nothing was remembered, so the flag clears; any edit of a non-empty remembered
				// field blanks the saved password for this username and empties the field, forcing
				// a full retype that sendHttp will hash. The inner setText re-enters here with the
				// flag already false.
				if (isListOnClicked) {
					isListOnClicked = false;
				} else {
					if (TextUtils.isEmpty(s.toString())) {
						remeberPassword = false;
					}
					if (remeberPassword) {
						remeberPassword = false;
						savePassword(et_username.getText().toString(), "");
						et_password.setText("");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void sendHttp() {
		HttpUtil mHttpUtil = new HttpUtil(this, Config.URL_LOGIN, Config.URL_LOGIN);
		if (remeberPassword) {
			mHttpUtil.add("password", password);
		} else {
			password = MyUtil.getMD5((et_password).getText().toString()).toLowerCase();
			mHttpUtil.add("password", password);
		}
		mHttpUtil.add("username", getViewText(et_username));
		mHttpUtil.add("platform", "1");
		// The JPush registration ID is sent with the login so the server can target pushes at this
		// device.
		mHttpUtil.add("registrationId", JPushInterface.getRegistrationID(this));
		mHttpUtil.send(httpListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.submit:
			setListViewStatus();
			if (isTvEmpty(et_username, "请输入账号"))
				return;
			if (isTvEmpty(et_password, "请输入密码"))
				return;
			String username = et_username.getText().toString();
			// Rejects the full-width '＠' anywhere in the username before any request is made.
			char[] cs = username.toCharArray();
			for (char c : cs) {
				if (c == '＠') {
					mDialogFactory
							.getDialog(mContext, "您的\"@\"输入有误，请确认是英文字符的\"@\"",
									"确定", null, null);
					return;
				}
			}
			// Blocks repeat taps; both httpListener callbacks make the button clickable again.
			button.setClickable(false);
			sendHttp();
			break;
		case R.id.main:
			setListViewStatus();
			KeyBoardUtils.closeKeybord(et_username, mContext);
			KeyBoardUtils.closeKeybord(et_password, mContext);
			break;
		case R.id.arrow:
			// 0 is View.VISIBLE, so an open list closes with the down arrow, and a GONE list opens
			// with the up arrow.
			int visable = listView.getVisibility();
			listView.setVisibility(visable == View.GONE ? View.VISIBLE
					: View.GONE);
			arrow.setImageResource(visable == 0 ? R.drawable.arrow_down_grey
					: R.drawable.arrow_up_grey);
			if (visable == View.GONE) {
				// An empty prefix becomes LIKE '%', which matches every stored username.
				setListView("");
			}
			KeyBoardUtils.closeKeybord(et_username, mContext);
			KeyBoardUtils.closeKeybord(et_password, mContext);
			break;
		case R.id.password:
			setListViewStatus();
			break;
		case R.id.img_showPassword:
			// While a remembered hash is in the field the eye icon does nothing, so the filler
			// text is never revealed.
			if (!remeberPassword) {
				setPasswordInvisable();
			}
			break;
		case R.id.forget_pwd:
			Bundle bundle = new Bundle();
			bundle.putString("username", getViewText(et_username));
			gotoActivity(ForgetPwdInputUsernameActivity.class, bundle);
			break;
		}
	}

	private void setListViewStatus() {
		listView.setVisibility(View.GONE);
		arrow.setImageResource(R.drawable.arrow_down_grey);
	}

	private HttpInterface.HttpUtilListener httpListener = new HttpInterface.HttpUtilListener() {

		@Override
		public void Operation(JSONObject json, int key, int posTag)
				throws JSONException {
			button.setClickable(true);
			int result = json.getInt("result");
			// 200 is success, -199 an unregistered account, -200 wrong credentials; any other code
			// shows the server's msg as a toast.
			switch (result) {
			case 200:
				JSONObject jsonObject = json.getJSONObject("data");
				MorningApplication.getApp().setAccess(
						jsonObject.getString("access_token"));
				MorningApplication.getApp().setRoleId(jsonObject.getInt("role_id"));
				SPUtils.put(mContext, "access_token",
						jsonObject.getString("access_token"));
				SPUtils.put(mContext, "uid", jsonObject.getString("uid"));
				SPUtils.put(mContext, "username",
						jsonObject.getString("username"));
				SPUtils.put(mContext, "role", jsonObject.getInt("role_id"));
				SPUtils.put(mContext, "role_type",
						jsonObject.getInt("role_type"));
				// Stores the hash sent with this request, not the typed password.
				SPUtils.put(mContext, "pwd", password);

				SPUtils.put(mContext, "service_phone",
						jsonObject.getString("service_phone"));

				SPUtils.put(mContext, "version", jsonObject.getInt("version"));
				SPUtils.put(mContext, "isLogonfailure", false);
				// finish() inside does not end this method, so the push-ID update and local saves
				// below still run after navigation starts.
				goToHomeActivity(false);
				updateJpush();
				// Moves this username to the newest row of the history, placing it first in the
				// dropdown.
				saveString(et_username.getText().toString().trim());
				// The flag is forced true, so the hash is always saved for auto-fill on the next
				// launch.
				remeberPassword = true;
				if (remeberPassword) {
					savePassword(et_username.getText().toString(), password);
				} else {
					savePassword(et_username.getText().toString(), "");
				}
				break;
			case -199:
				mDialogFactory.getDialog(mContext, "该账号还未注册",
						"确定", null, null);
				break;
			case -200:
				mDialogFactory.getDialog(mContext, "账号或密码输入错误",
						"确定", null, null);
				break;
			default:
				MyUtil.showToast(mContext, json.getString("msg"), 100);
				break;
			}
		}

		@Override
		public void ErrOperation(VolleyError error, int key, int posTag) {
			button.setClickable(true);
		}
	};

	/**
	 * 根据用户的不同角色将类型跳转到不同界面
	 */
	private void goToHomeActivity(boolean isLoveLife) {
		// 如果是收银员则跳转到收银员的入口界面
		if ((Integer) SPUtils.get(mContext, "role", 0) != 0
				&& (Integer) SPUtils.get(mContext, "role_type", 0) == 2) {
			// Non-zero role with role_type 2 opens the cashier entry; everyone else gets the
			// LoveLife or regular home chosen by isLoveLife. The clear-top start plus finish()
			// leaves the login screen off the back stack.
			Bundle bundle = new Bundle();
			bundle.putBoolean("isLoveLife", isLoveLife);
			gotoActivityClearTop(CashierMainActivity.class, bundle);
		} else {
			gotoActivityClearTop(isLoveLife ? LoveLifeHomePageActivity.class
					: HomePageActivity.class, null);
		}
		finish();
	}

	private void updateJpush() {
		HttpUtil httpUtil = new HttpUtil(mContext,
				Config.URL_UPDATE_JPUSHID, TAG);
		httpUtil.add("jpushId", JPushInterface.getRegistrationID(mContext));
		// Fire-and-forget: both callbacks are empty, so a failed push-ID update has no effect on
		// login.
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag)
					throws JSONException {
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
			}
		}, false);
	}

	private void getLifeCirclePower() {
		HttpUtil httpUtil = new HttpUtil(this, Config.URL_CHECK_LIFE_CIRCLE_STATUS, "HomePage_URL_CHECK_LIFE_CIRCLE_STATUS");
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				if (json.getInt("result") == 200) {
					JSONObject jsonObject = json.getJSONObject("data");
					SPUtils.put(getApplicationContext(), "hasLifeCircle", jsonObject.getInt("isShow") == 1);
					SPUtils.put(getApplicationContext(), "isSeparation", jsonObject.getInt("isOpen") == 1);
					int platform = jsonObject.getInt("platform");
					SPUtils.put(getApplicationContext(), "themePlatform", platform);
					switch ((Integer) SPUtils.get(getApplicationContext(), "themePlatform", 0)) {
						case 2:
							goToHomeActivity(true);
							break;
						case 3:
							goToHomeActivity(false);
							break;
					}
					SPUtils.put(getApplicationContext(), "isFirstStartActicity", false);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
			}
		}, true);
	}

	/**
	 * 设置listView属性和获取登录过的账号构成的列表
	 */
	public void setListView(String ss) {
		// 1获得数据库对象
		SQLiteDatabase db = openOrCreateDatabase("mydb.db",
				SQLiteDatabase.OPEN_READWRITE, null);
		// 2查询
		Cursor c = db.rawQuery("select * from " + TABLE_NAME
				+ " where username like ?" + " order by _id"
				+ " desc", new String[] { ss + "%" });
		// The shared list is cleared before refilling because the adapter and the item click
		// listener both read it.
		list.clear();
		while (c.moveToNext()) {
			// Rows come newest first, so the most recent login leads; for example, prefix "ab"
			// lists "abc" and "abd" but not "xab".
			list.add(c.getString(c.getColumnIndex("username")));

		}

		UsernameAdapter adapter = new UsernameAdapter(this, list,
				R.layout.username_text);
		listView.setAdapter(adapter);
		// Posted so the height is set after the new adapter is attached;
		// MyUtil.setListViewHeightBasedOnChildren is given 150 as an argument.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyUtil.setListViewHeightBasedOnChildren(mContext, listView, 150);
			}
		}, 0);
		// 4关闭游标
		c.close();
		// 5关闭数据库
		db.close();
		// An empty history leaves nothing to show, so the arrow is reset to its closed image.
		if (list.size() == 0) {
			arrow.setImageResource(R.drawable.arrow_down_grey);
		}
	}

	/**
	 * 存入数据库用户名
	 */
	public void saveString(String name) {
		// 1获得数据库对象
		SQLiteDatabase db = openOrCreateDatabase("mydb.db",
				SQLiteDatabase.OPEN_READWRITE, null);

		// Delete-then-insert keeps one row per name and gives it the highest _id, which is what
		// the descending queries rely on.
		db.execSQL("delete from " + TABLE_NAME + " where username=? ",
				new Object[] { name });
		db.execSQL("insert into " + TABLE_NAME + " values (null,?)",
				new Object[] { name });

		// 3关闭数据库
		db.close();
	}

	/**
	 * 保存用户的登录信息至数据库
	 */
	public void savePassword(String username, String password) {
		// 1获得数据库对象
		SQLiteDatabase db = openOrCreateDatabase("mydb.db",
				SQLiteDatabase.OPEN_READWRITE, null);

		// Same one-row-per-user rule; an empty password string keeps the username known but marks
		// no hash as remembered.
		db.execSQL("delete from " + TABLE_NAME_PASSWORD + " where username=? ",
				new Object[] { username });
		db.execSQL("insert into " + TABLE_NAME_PASSWORD
						+ " values (null,?,?)",
				new Object[] { username, password });

		// 3关闭数据库
		db.close();
	}

	/**
	 * 从数据库中删除用户
	 */
	public void deleteUser(String username) {
		// 1获得数据库对象
		SQLiteDatabase db = openOrCreateDatabase("mydb.db",
				SQLiteDatabase.OPEN_READWRITE, null);

		// Removes the user from both the password table and the dropdown history.
		db.execSQL("delete from " + TABLE_NAME_PASSWORD + " where username=? ",
				new Object[] { username });
		db.execSQL("delete from " + TABLE_NAME + " where username=? ",
				new Object[] { username });

		db.close();
	}

	/**
	 * 根据某一个用户名，或者默认的用户名获取用户名和密码，username为null时，默认获取最后登录的用户名
	 */
	public String[] getUsernameAndPassword(String username) {
		// Returns null when no row matches; otherwise index 0 is the username and index 1 the
		// stored password, which may be an empty string.
		String[] strs = new String[2];

		// 1获得数据库对象
		SQLiteDatabase db = openOrCreateDatabase("mydb.db",
				SQLiteDatabase.OPEN_READWRITE, null);
		// 2查询
		Cursor cursor;
		if (username == null) {
			cursor = db.rawQuery("select * from " + TABLE_NAME_PASSWORD
					+ " order by _id" + " desc", null);
		} else {
			cursor = db.rawQuery("select * from " + TABLE_NAME_PASSWORD
					+ " where username=? " + "order by _id" + " desc",
					new String[]{username});
		}
		if (!cursor.moveToNext()) {
			db.close();
			cursor.close();
			return null;
		} else {
			strs[0] = cursor.getString(cursor.getColumnIndex("username"));
			strs[1] = cursor.getString(cursor.getColumnIndex("password"));

			// 4关闭数据库
			db.close();
			// 5关闭游标
			cursor.close();
		}

		return strs;
	}

	/**
	 * 当点击眼睛图标是，设置密码的可见与隐藏
	 */
	private void setPasswordInvisable() {
		// Applies the type selected by the current flag, then inverts the flag and swaps the eye
		// icon to match the next action.
		et_password.setInputType(showPassword ? InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		showPassword = !showPassword;
		img_showPassword
				.setImageResource(showPassword ? R.drawable.showpassword2
						: R.drawable.showpassword);
		// 将光标设置为最后
		et_password.setSelection(et_password.getText().toString().length());
	}

}
