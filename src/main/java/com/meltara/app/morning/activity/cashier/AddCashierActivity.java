/*
 * Form for creating a cashier. On open it asks the server for a generated cashier number and for
 * the lists of stores and roles, and it falls back to the copies cached in SPUtils when that
 * request fails. initRoleAndStroe turns each list into parallel name and id arrays that back the
 * wheel pickers, and each picker stays inert until its list has been loaded with at least one
 * entry. Submit validates the fields in a fixed order, hashes the password and posts the new
 * cashier. Success shows a dialog that cannot be cancelled and then closes the screen with
 * RESULT_OK.
 */
package com.meltara.app.morning.activity.cashier;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.WhellViewDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收银员
 */
public class AddCashierActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	private Context context;
	private EditText workNumber1;// 工号
	private TextView workNumber2;// 收银员号
	private TextView mendian;// 门店选择
	/**
	 * Parallel to mendianStrings: index i holds the id of the store named at index i.
	 */
	private int[] mendianInts;
	/**
	 * Stays 0 until a store is picked. The submit check looks at the store label, not at this
	 * value.
	 */
	private int storeId;

	private TextView group;// 角色分组
	private int[] groupInts;
	private int roleId;// 角色id
	private String[] groupStrings;

	private EditText name;// 收银员姓名
	private EditText password1;// 密码
	private EditText password2;// 密码重复
	private String[] mendianStrings;
	/**
	 * Becomes true only after a list with at least one entry is parsed, and it keeps the pickers
	 * from opening over null arrays.
	 */
	private boolean isCanClickRoles = false;
	private boolean isCanClickStores = false;
	
	public AddCashierActivity() {
		super(R.layout.activity_add_cashier);
	}

	@Override
	protected void init() {
		context = this;
		workNumber1 = (EditText) findViewById(R.id.workNumber1);
		workNumber2 = (TextView) findViewById(R.id.workNumber2);
		mendian = (TextView) findViewById(R.id.mendian);
		group = (TextView) findViewById(R.id.group);
		name = (EditText) findViewById(R.id.name);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("添加收银员");

		HttpUtil mHttpUtil = new HttpUtil(context, Config.URL_ADD_CASHIER_BEFORE, "URL_ADD_CASHIER");
		mHttpUtil.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				if (json.getInt("result") == 200) {
					// The server-generated number is appended to the typed job number to form the
					// user name on submit.
					workNumber2.setText(json.getString("randomNo"));
					JSONArray storearray = json.getJSONArray("stores");
					JSONArray rolearray = json.getJSONArray("roles");
					initRoleAndStroe(storearray,rolearray);
					// Both lists are saved as JSON text, so a later failed request can rebuild the
					// pickers from this copy.
					SPUtils.put(AddCashierActivity.this, "stores", storearray.toString());
					SPUtils.put(AddCashierActivity.this, "roles", rolearray.toString());
				}
			}
			
			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				try {
					// With nothing cached, the default "" is not valid JSON. JSONException is then
					// thrown and caught below, and both pickers stay inert.
					JSONArray storearray = new JSONArray((String)SPUtils.get(AddCashierActivity.this, "stores", ""));
					JSONArray rolearray = new JSONArray((String)SPUtils.get(AddCashierActivity.this, "roles", ""));
					initRoleAndStroe(storearray, rolearray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	private void initRoleAndStroe(JSONArray storearray,JSONArray rolearray) {
		int stroelength = storearray.length();
		int rolelength = rolearray.length();
		try {
			// Each list is handled on its own, so an empty store list still leaves the role picker
			// usable.
			if(stroelength > 0) {
				mendianStrings = new String[stroelength];
				mendianInts = new int[stroelength];
				for (int i = 0; i < stroelength; i++) {
					JSONObject item = storearray.getJSONObject(i);
					mendianStrings[i] = item.getString("storeName");
					mendianInts[i] = item.getInt("storeId");
				}
				// The flag is set after the loop, so a parse error part way through leaves this
				// picker inert.
				isCanClickStores = true;
			}
			if(rolelength > 0) {
				groupStrings = new String[rolelength];
				groupInts = new int[rolelength];
				for (int i = 0; i < rolelength; i++) {
					JSONObject item = rolearray.getJSONObject(i);
					groupStrings[i] = item.getString("roleName");
					groupInts[i] = item.getInt("roleId");
				}
				isCanClickRoles = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {
		findViewById(R.id.layoutMendian).setOnClickListener(this);
		findViewById(R.id.layoutGroup).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		workNumber1.setOnFocusChangeListener(this);
		name.setOnFocusChangeListener(this);
		password1.setOnFocusChangeListener(this);
		password2.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutMendian:
			if(isCanClickStores) {
				new WhellViewDialog(this).Builder().addItems(mendianStrings, new WhellViewDialog.WhellViewDialogListener() {

					@Override
					public void selectPos(int one, int two, int three) {
					}

					@Override
					public void selectData(String one, String two, String three) {
						mendian.setText(one);
						// The chosen name is mapped back to its id through the first equal entry.
						// If two stores share a name, the first one's id is used.
						for (int j = 0; j < mendianStrings.length; j++) {
							if (one.equals(mendianStrings[j])) {
								storeId = mendianInts[j];
								break;
							}
						}
					}
				}).show();
			}
			break;
		case R.id.layoutGroup:
			if(isCanClickRoles) {
				new WhellViewDialog(this).Builder().addItems(groupStrings, new WhellViewDialog.WhellViewDialogListener() {
					
					@Override
					public void selectPos(int one, int two, int three) {
					}
					
					@Override
					public void selectData(String one, String two, String three) {
						group.setText(one);
						for (int j = 0; j < groupStrings.length; j++) {
							if (one.equals(groupStrings[j])) {
								roleId = groupInts[j];
								break;
							}
						}
					}
				}).show();
			}
			break;
		case R.id.submit:
			String workNumber1String = workNumber1.getText().toString().trim();
			String workNumber2String = workNumber2.getText().toString().trim();
			String nameString = name.getText().toString().trim();
			String password1String = password1.getText().toString().trim();
			String password2String = password2.getText().toString().trim();
			String mendianString = mendian.getText().toString().trim();
			String groupString = group.getText().toString().trim();
			// 两次密码都未填写时使用默认密码
			if(password1String.equals("") && password2String.equals("")){
				password1String= "000000";
				password2String= "000000";
			}if(workNumber1String.equals("")){
				MyUtil.showToast(context, "工号不能为空！", Toast.LENGTH_LONG);
			}else if(nameString.equals("")){
				MyUtil.showToast(context, "姓名不能为空！", Toast.LENGTH_LONG);
			}else if(password1String.equals("") || password2String.equals("")){
				MyUtil.showToast(context, "密码不能为空！", Toast.LENGTH_LONG);
			}else if(mendianString.equals("请选择")){
				MyUtil.showToast(context, "必须选择所属门店类别！", Toast.LENGTH_LONG);
			}else if(groupString.equals("请选择")){
				MyUtil.showToast(context, "必须选择该收银员的角色！", Toast.LENGTH_LONG);
			}else if(!password1String.equals(password2String)){
				MyUtil.showToast(context, "两次输入的密码不一致！", Toast.LENGTH_LONG);
			}else if(password1String.length() < 6 || password2String.length() <6){
				MyUtil.showToast(context, "密码长度至少为6位！", Toast.LENGTH_LONG);
			} else{
				HttpUtil mHttpUtil = new HttpUtil(context, Config.URL_ADD_CASHIER, "URL_ADD_CASHIER");
				// The user name is the typed job number followed by the generated number. For
				// example, "12" and "3456" give "123456".
				mHttpUtil.add("userName", workNumber1String+workNumber2String);
				// Both entries are sent as lowercase MD5 hex digests of the trimmed text.
				mHttpUtil.add("password", MyUtil.getMD5(password1String).toLowerCase());
				mHttpUtil.add("rpassword", MyUtil.getMD5(password2String).toLowerCase());
				mHttpUtil.add("storeId", "" + storeId);
				mHttpUtil.add("roleId", "" + roleId);
				mHttpUtil.add("realName", nameString);
				mHttpUtil.send(new HttpInterface.HttpUtilListener() {
					@Override
					public void Operation(JSONObject json, int key, int posTag) throws JSONException {
						if (json.getInt("result") == 200) {
							// The dialog cannot be cancelled, so its left button is the way out.
							// setResult and finish then run 300 ms later on workNumber1's queue.
							new DialogFactory().getDialog(mContext, json.getString("msg"), "确定", new DialogFactory.MDialogListener() {
								@Override
								public void rightbt(int key) {
								}
	
								@Override
								public void leftbt(int key) {
									workNumber1.postDelayed(new Runnable() {
										@Override
										public void run() {
											setResult(RESULT_OK);// 确定按钮事件
											finish();
										}
									}, 300);
								}
							}).setCancelable(false);
						}else {
							MyUtil.showToast(context, json.getString("msg"), Toast.LENGTH_LONG);
						}
					}
					
					@Override
					public void ErrOperation(VolleyError error, int key, int posTag) {
					}
				});
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.workNumber1:
				// A delay of 0 still defers the call to a later pass of the message queue, so the
				// cursor is moved to the end after the focus change has been handled.
				workNumber1.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 获得焦点后将光标移到文本末尾
						workNumber1.setSelection(workNumber1.getText().toString().length());
					}
				}, 0);
				break;
			case R.id.name:
				name.postDelayed(new Runnable() {
					@Override
					public void run() {
						name.setSelection(name.getText().toString().length());
					}
				}, 0);
				break;
			case R.id.password1:
				password1.postDelayed(new Runnable() {
					@Override
					public void run() {
						password1.setSelection(password1.getText().toString().length());
					}
				}, 0);
				break;
			case R.id.password2:
				password2.postDelayed(new Runnable() {
					@Override
					public void run() {
						password2.setSelection(password2.getText().toString().length());
					}
				}, 0);
				break;
			default:
				break;
			}
		}
	}
}
