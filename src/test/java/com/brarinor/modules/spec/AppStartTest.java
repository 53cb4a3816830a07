package com.brarinor.modules.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brarinor.baoql.R;
import com.brarinor.base.MlzApplication;
import com.brarinor.modules.spec.detect4water.SpecDetectWaterFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J1: the launcher starts the app on the water page and scans for the meter. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private final Meter meter = new Meter();

	@After
	public void tearDown() {
		meter.close();
	}

	@Test
	public void launcherOpensWaterPageAndScans() {
		SpecActivity activity = meter.launch();

		assertTrue(RuntimeEnvironment.getApplication() instanceof MlzApplication);
		assertEquals(activity.getString(R.string.nav_detect_water),
				((TextView) activity.findViewById(R.id.id_spec_title_tv)).getText().toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.id_spec_content_view)
				instanceof SpecDetectWaterFragment);
		TextView status = (TextView) activity.findViewById(R.id.id_detect_device_status);
		assertEquals(activity.getString(R.string.device_status_start_scan), status.getText().toString());
		// what the README's start command shows of the main screen
		System.out.println("title: " + ((TextView) activity.findViewById(R.id.id_spec_title_tv)).getText()
				+ "\npage: " + activity.getSupportFragmentManager().findFragmentById(R.id.id_spec_content_view)
						.getClass().getSimpleName()
				+ "\nstatus: " + status.getText());
		assertEquals(1, shadowOf(Meter.adapter()).getLeScanCallbacks().size());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		assertEquals(activity.getString(R.string.device_status_stop_scan), status.getText().toString());
		assertTrue(shadowOf(Meter.adapter()).getLeScanCallbacks().isEmpty());
	}
}
