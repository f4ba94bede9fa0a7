/*
 * Fetches a server-configured popup of a given type and shows it as a one-button dialog, reporting
 * the outcome through IDialogWindow. The constructor disables the optional view while the request
 * is pending, and each path that finishes re-enables it: a failed request, a non-200 result, a
 * suppressed one-time popup, or the dialog's button. One-time hint popups are shown again only
 * when their version differs from the one stored in preferences.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogWindow {
	private View view;
	private IDialogWindow iDialogWindow;
	
	public static final int HINT_DIALOG = 1;
	public static final int STOP_DIALOG = 2;
	
	public DialogWindow(Context context, String typeStr, IDialogWindow back, View view) {
		this.iDialogWindow = back;
		this.view = view;
		// A view that is already disabled means a request is in progress, so nothing is sent; with
		// no view the request always goes out.
		if (view != null) {
			if (view.isEnabled()) {
				sendHttp(context, typeStr);
				view.setEnabled(false);
			}
		} else {
			sendHttp(context, typeStr);
		}
	}
	
	public void sendHttp(final Context context, final String typeStr) {
		HttpUtil httpUtil = new HttpUtil(context, Config.URL_POPUPWINDOW, Config.URL_POPUPWINDOW);
		httpUtil.add("type", typeStr);
		httpUtil.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject json, int tag, int posTag) throws JSONException {
				if (json.getInt("result") == 200) {
					JSONObject object = json.getJSONObject("popupWindow");
					int type = object.getInt("type");
					// Only hint popups marked isOnce are checked against the stored version; every
					// other popup is shown each time.
					if (type == HINT_DIALOG && object.getInt("isOnce") == 1) {
						if (isShouldShowOnce(context, typeStr, object.getString("version"))) {
							showDialog(context, object.getString("title"), object.getString("text"), type);
						} else {
							if (view != null)
								view.setEnabled(true);
							iDialogWindow.callback(HINT_DIALOG, false);
						}
					} else {
						showDialog(context, object.getString("title"), object.getString("text"), type);
					}
				} else {
					if (view != null)
						view.setEnabled(true);
					iDialogWindow.callback(HINT_DIALOG, false);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int tag, int posTag) {


				iDialogWindow.callback(HINT_DIALOG, false);


				if (view != null)
					view.setEnabled(true);
			}
		}, true);
	}
	
	private void showDialog(Context context, String title, String text, final int type) {
		DialogFactory factory = new DialogFactory();
		factory.getDialog(context, title, text, "我知道了", "", new DialogFactory.MDialogListener() {
			@Override
			public void rightbt(int tag) {
				
			}
			
			@Override
			public void leftbt(int tag) {
				if (view != null)
					view.setEnabled(true);
				// isStop is true only for STOP_DIALOG, so the caller can tell a blocking popup
				// from a plain hint.
				iDialogWindow.callback(type, type == STOP_DIALOG);
			}
		}).setCancelable(false);
	}
	
	/**
	 * Keeps one JSON object in the "dialogWindow" preference mapping each type to its last shown
	 * version; for example, with {"a":"1"} stored, version "1" returns false, while "2" saves the
	 * new version and returns true.
	 */
	private boolean isShouldShowOnce(Context context, String typeStr, String version) throws JSONException {
		String string = (String) SPUtils.get(context, "dialogWindow", "");
		if (TextUtils.isEmpty(string)) {
			JSONObject json = new JSONObject();
			json.put(typeStr, version);
			SPUtils.put(context, "dialogWindow", json.toString());
			return true; // 应该显示
		} else {
			JSONObject json = new JSONObject(string);
			if (json.isNull(typeStr)) { // 第一次差这个类型 -->显示
				json.put(typeStr, version);
				SPUtils.put(context, "dialogWindow", json.toString());
				return true; // 应该显示
			} else {
				String strVersion = json.getString(typeStr);
				if (strVersion.equals(version)) { // 相同不显示，
					return false;
				} else { // 不同显示
					json.put(typeStr, version);
					SPUtils.put(context, "dialogWindow", json.toString());
					return true;
				}
			}
		}
	}
	
	public interface IDialogWindow {
		void callback(int type, boolean isStop);
	}

	
}
