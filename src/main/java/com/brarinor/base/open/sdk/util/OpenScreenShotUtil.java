/*
 * Renders the activity's decor view into a bitmap and writes it as a PNG to the fixed share path,
 * replacing any earlier shot. The caller then shares that file.
 */
package com.brarinor.base.open.sdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OpenScreenShotUtil {

	/**
	 * 截取当前界面，保存为 SHARE_LOCAL_PATH/SHARE_IMAGE_NAME 的PNG图片。
	 *
	 * @return true 保存成功；界面尚无大小或无法写入文件时 false
	 */
	public static boolean shotBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Before layout the view measures 0×0, and createBitmap throws for a zero size, so the
		// method returns false instead.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		File dir = new File(OpenConstant.SHARE_LOCAL_PATH);
		// The mkdirs result is ignored; if the folder cannot be made, opening the stream throws
		// and the method returns false.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, OpenConstant.SHARE_IMAGE_NAME));
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			// The finally block runs after compress has returned, so the bitmap is recycled and
			// the stream is closed on both success and failure.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
