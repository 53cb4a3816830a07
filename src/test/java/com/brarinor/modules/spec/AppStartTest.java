/*
 * Robolectric checks of how the app starts. With Bluetooth on, launching SpecActivity shows the
 * water page and registers one BLE scan callback, which goes away after ten seconds of main-looper
 * time. With Bluetooth off, the activity asks for Bluetooth to be enabled, shows a refusal on the
 * water page, and starts scanning once the user agrees. A Meter object launches the activity and
 * gives access to the adapter and to idling.
 */
package com.brarinor.modules.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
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

/** The launcher starts the app on the water page and scans for the meter, once Bluetooth is on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * JUnit creates a new instance for each test, so every test gets its own Meter.
	 */
	private final Meter meter = new Meter();

	@After
	public void tearDown() {
		// @After runs even when a test fails, so the Meter is always closed.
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
		// Exactly one callback shows the scan was started once and not twice.
		assertEquals(1, shadowOf(Meter.adapter()).getLeScanCallbacks().size());

		// Advancing the main looper's clock by 10 s runs the delayed work that ends the scan.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		assertEquals(activity.getString(R.string.device_status_stop_scan), status.getText().toString());
		assertTrue(shadowOf(Meter.adapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void bluetoothOffAsksToTurnItOnThenScans() {
		SpecActivity activity = meter.launch(false);
		// The enable request is the first activity the launch started, so it is expected before
		// any scan begins.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		assertTrue(shadowOf(Meter.adapter()).getLeScanCallbacks().isEmpty());
		TextView waterStatus = (TextView) activity.findViewById(R.id.id_detect_water_status);

		// refused: the water page says Bluetooth is off
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.ble_detect_step_unstartble), waterStatus.getText().toString());

		// turned on: the app scans
		shadowOf(Meter.adapter()).setEnabled(true);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		// The scan is checked only after idling, so the scan does not have to start directly
		// inside the result handler.
		Meter.idle();
		assertEquals(1, shadowOf(Meter.adapter()).getLeScanCallbacks().size());
		assertEquals(activity.getString(R.string.device_status_start_scan), waterStatus.getText().toString());
	}
}
