/*
 * Exercises the app's server calls against ApiServer, which is started on port 80 before each test
 * and stopped after it: the water upload, the version check with its download dialog, and the
 * content tab's web page and offline hint. measureWater drives a full water measurement through
 * Meter and returns the activity; the upload tests then read the forms that ApiServer recorded.
 * tearDown stops the server in a finally block, so a close that throws still frees port 80 for the
 * next test.
 */
package com.brarinor.modules.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.base.SecurityUtil;
import com.brarinor.modules.spec.content.SpecContentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import apistub.ApiServer;

/** The version check, the upload and the content tab, against the server stand-in on port 80. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	private final Meter meter = new Meter();

	@Before
	public void setUp() throws Exception {
		ApiServer.start(80);
	}

	@After
	public void tearDown() {
		try {
			meter.close();
		} finally {
			ApiServer.stop();
		}
	}

	/** A water measurement (raw weight 30000: 34.0%) with the given uid signed in, or none. */
	private SpecActivity measureWater(String uid) {
		// Written to the session preferences before launch, so the activity reads it; with null
		// nothing is written, and no one is signed in.
		if (uid != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE)
					.edit().putString("uid", uid).commit();
		}
		final SpecActivity a = meter.launch();
		meter.connect("MyService");
		// Answer 2 starts a measurement, and the weight 30000 is given only once the status reads
		// detecting. The test allows 5 s for the start and 15 s for the result.
		Meter.answer(meter.water, 2);
		final TextView status = (TextView) a.findViewById(R.id.id_detect_device_status);
		Meter.waitFor(() -> a.getString(R.string.device_status_detecting).equals(status.getText().toString()), 5000);
		Meter.answer(meter.water, 30000);
		final TextView value = (TextView) a.findViewById(R.id.id_detect_water_result_value);
		Meter.waitFor(() -> "34.0%".equals(value.getText().toString()), 15000);
		// Set back to 0 once the result shows, so later polls stop reading the weight.
		Meter.answer(meter.water, 0);
		return a;
	}

	/**
	 * Lets the looper run for the given time; the extra second on waitFor keeps its own deadline
	 * from being reached first.
	 */
	private static void idleFor(long millis) {
		final long end = System.currentTimeMillis() + millis;
		Meter.waitFor(() -> System.currentTimeMillis() > end, millis + 1000);
	}

	@Test
	public void waterReadingIsUploadedForSignedInUser() {
		measureWater("u1001");
		// The upload follows the measurement, so the test waits up to 10 s for ApiServer to record
		// a form.
		Meter.waitFor(() -> !ApiServer.accepted().isEmpty(), 10000);

		Map<String, String> form = ApiServer.accepted().get(0);
		assertEquals("u1001", form.get("customerId"));
		// key must equal the MD5 string of checkKey, computed here with the app's own
		// SecurityUtil.
		assertEquals(SecurityUtil.getMd5String(form.get("checkKey")), form.get("key"));
		// needs the fix that puts tempValueMap into tempValueMapList (other branch)
		assertTrue(form.get("detectionLists"), form.get("detectionLists").contains("\"beforeValue\":\"34.0\""));
	}

	@Test
	public void withoutUidReadingIsSavedLocallyButNotUploaded() {
		measureWater(null);
		MlzApplication app = (MlzApplication) RuntimeEnvironment.getApplication();
		// Even without a uid, the one measurement is saved in the local DetectDao.
		assertEquals(1, app.getDaoSession().getDetectDao().count());
		// customerId null: Volley can't encode the form, so the server never hears of it
		idleFor(1500);
		assertTrue(ApiServer.accepted().isEmpty());
	}

	@Test
	public void newerVersionIsOfferedForDownload() {
		// A newest version of 2 on the server makes the app offer a download; launching without
		// connecting is enough to trigger the check.
		ApiServer.setNewestVersionCode(2);
		SpecActivity a = meter.launch();
		Meter.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.download_info_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Meter.idle();
		// The positive button starts a VIEW intent for the download address.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://api.example/app/download/app.apk", view.getDataString());
	}

	@Test
	public void sameVersionOffersNothing() {
		meter.launch();
		// Waits until the version check has been answered, then one more second, so a missing
		// dialog is not just a late one.
		Meter.waitFor(() -> ApiServer.versionAnswers() > 0, 10000);
		idleFor(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void contentTabShowsServerPageAndOfflineHintOpensSettings() {
		SpecActivity a = meter.launch();
		a.findViewById(R.id.id_nav_content_btn).performClick();
		Meter.idle();

		// The shown fragment must be the very instance that getNewInstance returns, so the content
		// fragment is shared.
		assertSame(SpecContentFragment.getNewInstance(),
				a.getSupportFragmentManager().findFragmentById(R.id.id_spec_content_view));
		WebView web = (WebView) a.findViewById(R.id.id_spec_setting_content_webview);
		assertEquals("http://api.example/app/content", shadowOf(web).getLastLoadedUrl());
		// The content tab hides the main screen's history, status, share and deliver controls.
		for (int id : new int[] {R.id.id_spec_history_icon_iv, R.id.id_detect_device_status,
				R.id.id_spec_share, R.id.id_spec_deliver}) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		View noNetwork = a.findViewById(R.id.id_has_no_network);
		assertEquals(View.GONE, noNetwork.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, tapping the content tab again shows the hint, and tapping the
		// hint opens the system settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.id_nav_content_btn).performClick();
		Meter.idle();
		assertEquals(View.VISIBLE, noNetwork.getVisibility());
		noNetwork.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		// Back online, the content tab tapped again hides the hint.
		shadowOf(cm).setActiveNetworkInfo(online);
		a.findViewById(R.id.id_nav_content_btn).performClick();
		Meter.idle();
		assertEquals(View.GONE, noNetwork.getVisibility());
	}
}
