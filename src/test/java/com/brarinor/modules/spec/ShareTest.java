/*
 * Checks one share flow on four screens. assertShares deletes the shared image file, taps the
 * screen's share icon and checks that a non-empty image was written. It then builds
 * ShareWebSiteorImageActivity from the started intent and checks that it sends a chooser wrapping
 * ACTION_SEND, with the file plus the result title and summary, and then finishes. The main screen
 * is launched through Meter, which tearDown closes; the history and chart screens are built
 * directly.
 */
package com.brarinor.modules.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brarinor.baoql.R;
import com.brarinor.base.open.sdk.ShareWebSiteorImageActivity;
import com.brarinor.base.open.sdk.util.OpenConstant;
import com.brarinor.modules.spec.detect4water.SpecWaterHistoryActivity;
import com.brarinor.modules.spec.detect4water.SpecWaterHistoryLineActivity;
import com.brarinor.modules.spec.detect4white.SpecWhiteTableHistoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

/** Each share icon (main screen, water history, water chart, white history) saves a screenshot and hands it to the share chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private final Meter meter = new Meter();

	@After
	public void tearDown() {
		meter.close();
	}

	/** Taps the share icon; checks the saved image, then runs the share screen it starts. */
	static void assertShares(Activity screen, int shareIconId) {
		File image = new File(OpenConstant.SHARE_LOCAL_PATH, OpenConstant.SHARE_IMAGE_NAME);
		// Deleted first, so a file left by an earlier share cannot pass the length check; a
		// missing file has length 0.
		image.delete();
		screen.findViewById(shareIconId).performClick();
		assertTrue(image.length() > 0);

		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShareWebSiteorImageActivity.class.getName(), started.getComponent().getClassName());
		// The share screen runs from the exact intent the icon sent, so it sees the extras that
		// screen put in.
		Activity share = Robolectric.buildActivity(ShareWebSiteorImageActivity.class, started).setup().get();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(screen.getString(R.string.show_result_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(screen.getString(R.string.show_result_summary), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}

	@Test
	public void mainScreenShareIconSharesScreenshot() {
		assertShares(meter.launch(), R.id.id_spec_share);
	}

	@Test
	public void historyAndChartShareIconsShareScreenshot() {
		assertShares(Robolectric.setupActivity(SpecWaterHistoryActivity.class), R.id.id_spec_water_history_share);
		// The chart reads a PartType map keyed body_part_type, here the hand part, and an int
		// TimeType; without these extras it has no part to show.
		HashMap<String, String> hand = new HashMap<String, String>();
		hand.put("body_part_type", "19");
		Intent chart = new Intent(RuntimeEnvironment.getApplication(), SpecWaterHistoryLineActivity.class)
				.putExtra("PartType", hand).putExtra("TimeType", 24);
		assertShares(Robolectric.buildActivity(SpecWaterHistoryLineActivity.class, chart).setup().get(),
				R.id.id_spec_result_share);
		assertShares(Robolectric.setupActivity(SpecWhiteTableHistoryActivity.class), R.id.id_spec_white_table_share);
	}
}
