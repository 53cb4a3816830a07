/*
 * Drives a simulated meter for the Robolectric tests. The constructor builds one GATT service that
 * holds three readable and writable characteristics. launch binds BluetoothLeService and starts
 * SpecActivity, connect feeds a scan result and then a connection to the newest GATT the app
 * opened, and answer sets the bytes that later reads return. Calls go launch, connect, then answer
 * and waitFor, with close at the end of the test; controller and gatt are the state these steps
 * share with the tests. Every step drains the main looper through idle, so posted callbacks have
 * run before a test asserts.
 */
package com.brarinor.modules.spec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;



import com.brarinor.modules.spec.util.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The meter, as Robolectric's Bluetooth shadows stand it in: service 1600 with the water
 * characteristic 1601, the app's white trigger 1602 and the device's white reading 1603. Each
 * poll of the app reads the value last set here.
 */
public class Meter {

	public static final String ADDRESS = "00:11:22:33:AA:BB";

	/**
	 * Public so tests can pass them to answer; each starts at {0, 0}, so a poll before any answer
	 * reads 0.
	 */
	public final BluetoothGattCharacteristic water = characteristic(0x1601);
	public final BluetoothGattCharacteristic whiteApp = characteristic(0x1602);
	public final BluetoothGattCharacteristic whiteDevice = characteristic(0x1603);

	/**
	 * Filled by the constructor; connect hands it to the GATT so that service discovery finds all
	 * three characteristics.
	 */
	private final BluetoothGattService service = new BluetoothGattService(uuid(0x1600),
			BluetoothGattService.SERVICE_TYPE_PRIMARY);

	/**
	 * Set by launch; tests that destroy the activity themselves set it to null, so close does not
	 * destroy it a second time.
	 */
	public ActivityController<SpecActivity> controller;

	/**
	 * Null until connect runs, and close checks for that.
	 */
	public BluetoothGatt gatt;

	public Meter() {
		service.addCharacteristic(water);
		service.addCharacteristic(whiteApp);
		service.addCharacteristic(whiteDevice);
	}

	/**
	 * Fills the 16-bit id into the Bluetooth base UUID as four lower-case hex digits; for example,
	 * 0x1601 makes the first group 00001601.
	 */
	private static UUID uuid(int shortId) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
	}

	/**
	 * Read and write properties let the app both poll and write the characteristic; the two zero
	 * bytes are what a read returns before any answer.
	 */
	private static BluetoothGattCharacteristic characteristic(int shortId) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(shortId),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.setValue(new byte[] {0, 0});
		return c;
	}

	public static BluetoothAdapter adapter() {
		Context context = RuntimeEnvironment.getApplication();
		return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/**
	 * Starts the app from its launcher intent. The host's part, reaching BluetoothLeService
	 * through bindService, is done here as Robolectric needs it. Bluetooth is on.
	 */
	public SpecActivity launch() {
		return launch(true);
	}

	public SpecActivity launch(boolean bluetoothOn) {
		Application app = RuntimeEnvironment.getApplication();
		// Set before the activity is built, so that its start-up sees the adapter state asked for.
		shadowOf(adapter()).setEnabled(bluetoothOn);
		BluetoothLeService leService = Robolectric.setupService(BluetoothLeService.class);
		// Makes bindService for this component return the binder of the service set up above, so
		// the activity gets a running BluetoothLeService.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), leService.onBind(null));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup carries the activity through create, start and resume until it is visible; idle
		// then runs the work those steps posted.
		controller = Robolectric.buildActivity(SpecActivity.class, launch).setup();
		idle();
		return controller.get();
	}

	/** The meter advertises under the name and accepts the app's connection. */
	public void connect(String name) {
		BluetoothAdapter adapter = adapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		// The app must already be scanning: the single scan callback is taken from the adapter
		// shadow, which fails unless exactly one is registered.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
		idle();
		// The last GATT on the device is the one the app opened for this scan; GATTs from earlier
		// connects stay earlier in the list.
		gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
		// Added before the connection is reported, so that a discovery started from the connection
		// callback finds the service.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(ADDRESS);
		idle();
	}

	public void disconnect() {
		shadowOf(gatt).notifyDisconnection(ADDRESS);
		idle();
	}

	/** What the characteristic answers from now on: low byte first, as the meter sends it. */
	public static void answer(BluetoothGattCharacteristic c, int value) {
		// For example, 30000 is 0x7530, stored as {0x30, 0x75}. Only the low 16 bits are kept, so
		// 65536 reads back as 0.
		c.setValue(new byte[] {(byte) (value & 0xff), (byte) ((value >> 8) & 0xff)});
	}

	/** Ends the app so that the next test starts it anew. */
	public void close() {
		// Each step is guarded, so close works whether or not launch or connect ran; the link drop
		// is reported before the activity is destroyed.
		if (gatt != null) {
			shadowOf(gatt).notifyDisconnection(ADDRESS);
		}
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, failing after the time given. */
	public static void waitFor(BooleanSupplier condition, long millis) {
		// Each round drains the looper before it tests the condition, so the condition is checked
		// at least once even with zero time. The 20 ms sleep lets background threads, such as the
		// app's poll, move on.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in " + millis + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
