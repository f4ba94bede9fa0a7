/*
 * Declares a picture helper contract: showing and dismissing a dialog, turning an activity result
 * (request code plus Intent) into a path string, with or without cropping or straight into a sized
 * ImageView, and uploading one or many images under a key with a callback.
 */
package com.meltara.app.morning.util.upLoadImage;

import android.content.Intent;
import android.widget.ImageView;

public interface IUpLoadImage {
	/**
	 *  封装了拍照和选择图片， dealPic() 和 dealPicWithCrop()
	 */
	public void showDialog();
	public void dismissDialog();
	public String dealPic(int requestCode, Intent data);
	public String dealPicWithCrop(int requestCode, Intent data);
	public void dealPic(int requestCode, Intent data , ImageView img, int width, int height);
	public void uploadImage(String key, final IUpLoadImageUtil listener);
	public void uploadImages(String key, String images, IUpLoadImageUtil listener);
}
