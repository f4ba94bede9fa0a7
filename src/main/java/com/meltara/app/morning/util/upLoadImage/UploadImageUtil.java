/*
 * Uploads local images to Qiniu storage in two stages. First an HttpUtil request under paramKey
 * returns JSON; on result 200 it carries a path prefix and an upload token. Then each image is
 * shrunk against 480×800 bounds, turned to bytes and put with a Qiniu UploadManager on a new
 * thread. A progress dialog is shown before the request and dismissed in each callback. The
 * listener gets the stored key on success, or error() on a non-200 reply, a Volley failure or a
 * failed put.
 */
package com.meltara.app.morning.util.upLoadImage;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.BitmapUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageUtil {
	
	private Context mContext;
	
	public UploadImageUtil (Context context){
		mContext = context;
	}
	
	/**
	 * 上传图片到七牛，返回保存到七牛空间的key
	 * @param imagePath 图片的路径
	 */
	public void uploadImage(String paramKey , final String imagePath, final IUpLoadImageUtil listener) {
		// Opened here and closed only from the callbacks below, whichever branch runs.
		HttpDialog.show(mContext, "正在上传图片...");
		HttpUtil httpUtil = new HttpUtil(mContext, paramKey, paramKey);
        httpUtil.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				if (json.getInt("result") == 200) {
					// The decode, compression and put run on a new thread rather than on the
					// thread that delivered the reply.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The key is the server path plus the current millis plus ".jpg";
								// for example, path "img/" at millis 123 gives "img/123.jpg".
								final String qiniuKey = json.getString("path")+System.currentTimeMillis()+".jpg";
								final String token = json.getString("token");
								float hh = 800.0F;// 这里设置高度为800f  
						        float ww = 480.0F;// 这里设置宽度为480f  
						        // ww and hh are passed as the width and height bounds for the
						        // compressed bitmap.
						        Bitmap bitmap = BitmapUtil.getCompressImageByPath(imagePath, ww, hh);
								UploadManager uploadManager = new UploadManager();
								uploadManager.put(BitmapUtil.bitmapToByte(bitmap), qiniuKey, token, new UpCompletionHandler() {
									@Override
									public void complete(String key, ResponseInfo info, JSONObject response) {
										HttpDialog.dismiss();
										// The bitmap is recycled only here, after the put has
										// finished with its bytes.
										bitmap.recycle();
										if (info.isOK()) {
											try {
												// The listener gets the key echoed in Qiniu's
												// response; if it cannot be read, the exception is
												// printed and no listener method runs.
												listener.complete(response.getString("key"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											listener.error();
										}
									}
								}, null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					// On a non-200 reply, the server's msg is shown as a toast before error() is
					// called.
					HttpDialog.dismiss();
					MyUtil.showToast(mContext, json.getString("msg"), 0);
					listener.error();
				}
			}
			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				HttpDialog.dismiss();
				listener.error();
			}
		}, false);
	}
	
	
	/**
	 * 多张上传图片到七牛，返回保存到七牛空间的key
	 * @param imagePaths 图片的路径，以逗号分隔
	 */
	public void uploadImages(String paramKey , final String imagePaths, final IUpLoadImageUtil listener) {
		HttpDialog.show(mContext, "正在上传图片...");
		HttpUtil httpUtil = new HttpUtil(mContext, paramKey, paramKey);
		// Paths are split on commas before the request; "a.jpg,b.jpg" gives two uploads.
		final String[] imagePath = imagePaths.split(",");
        httpUtil.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				if (json.getInt("result") == 200) {
					// Every image shares this prefix and token; each UploadImageRun appends its
					// own stamp.
					final String qiniuKey = json.getString("path");
					final String token = json.getString("token");
					for (String imgPath : imagePath) {
						// There is one thread per image, so the listener is called once per image,
						// in whatever order the puts finish.
						new Thread(new UploadImageRun(imgPath, qiniuKey, token, listener)).start();
					}
				} else {
					HttpDialog.dismiss();
					MyUtil.showToast(mContext, json.getString("msg"), 0);
					listener.error();
				}
			}
			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				HttpDialog.dismiss();
				listener.error();
			}
		}, false);
	}
	
	/**
	 * Uploads one image; the millis suffix is taken when this run calls put, not when the batch
	 * starts, and is kept unique across runs.
	 */
	static class UploadImageRun implements Runnable {
		
		private String imagePath, qiniuKey, token;
		private IUpLoadImageUtil listener;
		
		/**
		 * Shared by every UploadImageRun and guarded by the synchronized nextStamp.
		 */
		private static long lastStamp;
		
		private static synchronized long nextStamp() {
			// Strictly increasing even within one millisecond: two calls at millis 500 return 500,
			// then 501, so keys in a batch do not collide.
			lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
			return lastStamp;
		}
		
		public UploadImageRun(String imagePath, String qiniuKey, String token, IUpLoadImageUtil listener) {
			this.imagePath = imagePath;
			this.qiniuKey = qiniuKey;
			this.token = token;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			float hh = 800.0F;// 这里设置高度为800f  
	        float ww = 480.0F;// 这里设置宽度为480f  
	        Bitmap bitmap = BitmapUtil.getCompressImageByPath(imagePath, ww, hh);
			UploadManager uploadManager = new UploadManager();
			uploadManager.put(BitmapUtil.bitmapToByte(bitmap), qiniuKey+ nextStamp() + ".jpg" , token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					// Each image's handler dismisses the dialog, so it closes when the first image
					// finishes, not the last.
					HttpDialog.dismiss();
					bitmap.recycle();
					if (info.isOK()) {
						try {
							listener.complete(response.getString("key"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						listener.error();
					}
				}
			}, null);
		}
	}
}
