/*
 * Upload callback: complete receives the stored key, and error signals failure without any detail.
 */
package com.meltara.app.morning.util.upLoadImage;

public interface IUpLoadImageUtil {
	public void complete(String key);
	public void error();
}
