/*
 * Uploads a local image in two steps: a request to the given url returns an upload token and a
 * directory, then the file is sent to Qiniu under a generated name. On success, the stored key
 * reaches the caller's complete method through MyHandler. On a non-200 result, a network error or
 * an empty Qiniu response, the progress dialog is dismissed and no callback is made.
 */
package com.meltara.app.morning.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 *
 */
public class UploadPhotoUtil {

	private Context context;

	public UploadPhotoUtil(Context context) {
		this.context = context;
	}

	/**
	 * Holds the listener from the latest upload call, so with overlapping uploads every result
	 * goes to the most recent listener.
	 */
	private UploadUtilListener UploadUtilListener;

	public interface UploadUtilListener {
		/**
		 * 图片上传成功后的回调方法
		 */
		void complete(String photoPath);
	}

	public void upload(String url, final String imagePath,
			final UploadUtilListener listener) {
		UploadUtilListener = listener;
		HttpDialog.show(context, "");
		HttpUtil httpUtil = new HttpUtil(context, url, url);
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject jsonObject, int key, int position)
					throws JSONException {
				if (jsonObject.getInt("result") == 200) {
					String token = jsonObject.getString("token");
					String dir = jsonObject.getString("path");
					uploadAction(token, dir, imagePath);
				} else {
					HttpDialog.dismiss();
					MyUtil.showToast(context, jsonObject.getString("msg"),
							Toast.LENGTH_LONG);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int position) {
				HttpDialog.dismiss();
			}
		}, false);
	}

	private void uploadAction(final String token, final String dir,
			final String imagePath) {
		// The Qiniu put call is started from a new thread, and its result arrives in
		// qiniuListener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UploadManager uploadManager = new UploadManager();
				// 上传后的图片的名称
				String photoName = dir + "youdian"
						+ System.currentTimeMillis() + ".jpg";
				uploadManager.put(imagePath, photoName, token, qiniuListener,
						null);
			}
		}).start();
	}

	private UpCompletionHandler qiniuListener = new UpCompletionHandler() {

		@Override
		public void complete(String key, ResponseInfo info,
				JSONObject res) {
			try {
				// A null response means the upload failed, so the dialog is closed here; on the
				// success path this method does not dismiss it.
				if (res == null) {
					Log.e("chx", "upload failed, info: " + info);
					HttpDialog.dismiss();
					MyUtil.showToast(context, "图片上传失败", Toast.LENGTH_LONG);
					return;
				}
				Log.e("chx", "res: " + res.toString());
				Log.e("chx", "key: " + key);
				Log.e("chx", "info: " + info);
				// The stored key from the response, not the generated name, is passed on. What 2
				// is the only code MyHandler handles.
				Message message = new Message();
				message.what = 2;
				message.obj = res.getString("key");
				MyHandler myHandler = new MyHandler();
				myHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {// 2代表七牛图片上传成功后的handler码
				String string = (String) msg.obj;
				if (UploadUtilListener != null) {
					L.i("七牛的图片地址", string);
					UploadUtilListener.complete(string);
				}
			}
		}
	}
}
