/*
 * The fixed location of the shared screenshot: a "baoql" folder at the external storage root and
 * the PNG file name. Both the screenshot writer and the share caller build the path from these.
 */
package com.brarinor.base.open.sdk.util;

import android.os.Environment;

import java.io.File;

public class OpenConstant {
	/** 截屏图片所在的目录：外部存储上的应用目录 **/
	public static final String SHARE_LOCAL_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "baoql";
	/** 截屏图片的文件名 **/
	public static final String SHARE_IMAGE_NAME = "share_image.png";
}
