/*
 * Asks the server for the newest app build and, if it is newer than the installed one, shows a
 * dialog whose confirm button opens the download URL. showVersionProcessDialog queues a Volley
 * GET. Its response listener runs on the main thread, compares the body's versionCode with the
 * installed versionCode, and calls showDownloadDialog only when the server's is higher.
 */
package com.brarinor.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brarinor.baoql.R;
import com.brarinor.modules.spec.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查：向服务器询问最新版本，比本应用的 versionCode 新时，弹框提示下载。
 */
public class VersionManager {

	private Context mContext;

	public VersionManager(Context context) {
		mContext = context;
	}

	/**
	 * Asks the server for the newest version and offers it in a dialog when it is newer than this
	 * app. The check is always silent otherwise: no newer version or no answer shows nothing.
	 *
	 * @param silent kept for the caller (SpecActivity passes true); not read
	 */
	public void showVersionProcessDialog(boolean silent) {
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				"http://api.example/app/api/version", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The check continues only when the header code is "0"; any other value returns
				// without showing anything.
				if (!"0".equals(JsonUtil.getHeaderCode(response))) {
					return;
				}
				try {
					JSONObject body = new JSONObject(response).getJSONObject("body");
					int versionCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Example: a server versionCode of 5 against an installed 4 shows the dialog,
					// while an equal or lower value does nothing. A missing field or malformed
					// JSON ends in the catch and shows nothing.
					if (body.getInt("versionCode") > versionCode) {
						showDownloadDialog(body.getString("url"));
					}
				} catch (JSONException e) {
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// A new request queue is built on the application context for every call. The dialog,
		// however, is built on mContext, which has to be an activity for an AlertDialog to show.
		Volley.newRequestQueue(mContext.getApplicationContext()).add(stringRequest);
	}

	/** 提示下载新版本，确定后用浏览器打开下载地址 **/
	private void showDownloadDialog(final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.download_info_title)
				.setMessage(R.string.download_info_msg)
				.setPositiveButton(R.string.download_info_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW with the parsed URL hands the link to whichever app handles
						// it, normally a browser.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton(R.string.download_info_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
