/*
 * A short-lived activity that turns the extras it was started with into an ACTION_SEND image
 * share, shows the system chooser, and then finishes. SpecWhiteLineHistoryActivity starts it after
 * saving a screenshot to the path passed as "localPath".
 */
package com.brarinor.base.open.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brarinor.baoql.R;

import java.io.File;

/**
 * 分享：把截屏图片连同标题和摘要交给系统的分享选择框，然后关闭。
 * extras: "localPath" 图片路径, "share.content.type.flag" ("share.content.type.image"), "title", "summary"
 */
public class ShareWebSiteorImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Any other flag, or no flag at all, skips sharing and the activity simply closes.
		if ("share.content.type.image".equals(intent.getStringExtra("share.content.type.flag"))) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/png");
			// localPath must be present, because new File with a null path throws
			// NullPointerException; the path is wrapped as a file Uri.
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(intent.getStringExtra("localPath"))));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra("title"));
			sendIntent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("summary"));
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
		}
		// finish runs on both paths, and no content view is ever set, so this activity never shows
		// a screen of its own.
		finish();
	}
}
