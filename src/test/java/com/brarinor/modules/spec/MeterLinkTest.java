/*
 * Checks the link between SpecActivity and the simulated meter: connecting, the water poll reading
 * 1601, losing the link, and scanning again when the status is tapped. It also checks that the
 * poll threads and the scan stop when their activity ends, and it checks BluetoothLeService.decode
 * on two-byte values. tearDown closes the meter, so each test starts with no GATT or activity left
 * over.
 */
package com.brarinor.modules.spec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brarinor.baoql.R;
import com.brarinor.modules.spec.util.BluetoothLeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The meter is found, bound and connected, polled, lost, and scanned for again. */
@RunWith(RobolectricTestRunner.class)
public class MeterLinkTest {

	private final Meter meter = new Meter();

	@After
	public void tearDown() {
		meter.close();
	}

	@Test
	public void connectPollDisconnectRescan() {
		SpecActivity activity = meter.launch();
		meter.connect("MyService");
		final TextView status = (TextView) activity.findViewById(R.id.id_detect_device_status);
		assertTrue(shadowOf(meter.gatt).isConnected());
		// Once connect returns, the status still reads connecting, before any answer is set.
		assertEquals(activity.getString(R.string.device_status_connecting), status.getText().toString());

		// the water poll reads 1601
		Meter.answer(meter.water, 7);
		// The poll reads on its own thread, so the test waits until a GATT read has returned the
		// new low byte 7 rather than relying on one idle.
		Meter.waitFor(() -> shadowOf(meter.gatt).getLatestReadBytes() != null
				&& shadowOf(meter.gatt).getLatestReadBytes()[0] == 7, 2000);
		assertArrayEquals(new byte[] {7, 0}, shadowOf(meter.gatt).getLatestReadBytes());

		meter.disconnect();
		assertEquals(activity.getString(R.string.device_status_not_connected), status.getText().toString());
		// Losing the link does not start a scan by itself; only the tap on the status below does,
		// which leaves exactly one scan callback.
		assertTrue(shadowOf(Meter.adapter()).getLeScanCallbacks().isEmpty());

		status.performClick();
		Meter.idle();
		assertEquals(1, shadowOf(Meter.adapter()).getLeScanCallbacks().size());
	}

	/** A page switch replaces the water poll; closing the app ends scan, polls and measurement. */
	@Test
	public void pollsScanAndMeasurementEndWithTheirScreen() throws InterruptedException {
		meter.launch();
		// Destroyed straight after launch, with no connection made, the activity must leave no
		// scan running.
		meter.controller.pause().stop().destroy();
		// Cleared so that close does not destroy this controller again.
		meter.controller = null;
		assertTrue(shadowOf(Meter.adapter()).getLeScanCallbacks().isEmpty());

		SpecActivity activity = meter.launch();
		meter.connect("MyService");
		// The poll thread started by the connection. The water page button replaces it, so this
		// thread has to end within a second.
		Thread firstPoll = activity.thread;
		activity.findViewById(R.id.id_nav_detect_water_btn).performClick();
		firstPoll.join(1000);
		assertFalse(firstPoll.isAlive());

		Meter.answer(meter.water, 2);
		// A positive value shows that the new poll is running before the activity is destroyed.
		Meter.waitFor(() -> activity.tempWaterValue4water > 0, 3000);
		Thread poll = activity.thread;
		meter.controller.pause().stop().destroy();
		meter.controller = null;
		poll.join(1000);
		assertFalse(poll.isAlive());
		// Read again 200 ms after destroy: if the value is unchanged, nothing is still measuring.
		float shown = activity.tempWaterValue4water;
		Thread.sleep(200);
		assertEquals(shown, activity.tempWaterValue4water, 0f);
	}

	/** EXTRA_DATA: the echo of the app's write is -56, codes and two-byte values are themselves. */
	@Test
	public void extraDataDecoding() {
		// 0xc8 in the low byte decodes to -56; the loop's values, written low byte first, decode
		// to themselves up to 65535.
		assertEquals(-56, BluetoothLeService.decode(new byte[] {(byte) 0xc8, 0}));
		for (int v : new int[] {0, 2, 3, 366, 30000, 65535}) {
			assertEquals(v, BluetoothLeService.decode(new byte[] {(byte) (v & 0xff), (byte) (v >> 8)}));
		}
	}
}
