/*
 * Wraps one BLE GATT connection to the meter in a bound service and turns its callbacks into
 * broadcasts. An activity binds, gets the instance through LocalBinder, then calls initialize()
 * and connect(address). Connection changes, service discovery and characteristic values then
 * arrive as broadcasts with the ACTION_* strings. Every successful write is followed by a read of
 * the same characteristic, and every successful read is broadcast with its decoded value.
 * mBluetoothGatt is the shared state: connect sets it and close clears it, and while it is null
 * the read, write and service-list calls do nothing or return null.
 */
package com.brarinor.modules.spec.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with the meter, a GATT server. It
 * broadcasts what SpecActivity's BleBroadcastReceiver listens for.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {

	/**
	 * These action strings are the broadcast contract, so receivers must filter on exactly these
	 * values.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	/**
	 * The extra holds the int produced by decode().
	 */
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	/**
	 * The TRIGGER_TYPE extra is added only for the two white characteristics; reads of any other
	 * characteristic carry no trigger type.
	 */
	public final static String TRIGGER_TYPE = "com.mlzfg.bluetooth.le.device.TRIGGER_TYPE";
	public final static String TRIGGER_TYPE_FROM_APP = "com.mlzfg.bluetooth.le.device.TRIGGER_TYPE_FROM_APP";
	public final static String TRIGGER_TYPE_FROM_DEVICE = "com.mlzfg.bluetooth.le.device.TRIGGER_TYPE_FROM_DEVICE";

	/** 1602 is written by the app to start a white measurement; 1603 is read for the device's own. */
	public final static UUID UUID_WHITE_APP = UUID.fromString("00001602-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_WHITE_DEVICE = UUID.fromString("00001603-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by connect and cleared by close. The callback also uses it to start service discovery.
	 */
	private BluetoothGatt mBluetoothGatt;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Only CONNECTED and DISCONNECTED send a broadcast, and status is not checked, so a
			// disconnect caused by an error looks the same as a normal one.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Attempts to discover services after successful connection.
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends nothing, so a listener waiting for the services never hears
			// back.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are dropped without a broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// The written value is read back, so its echo arrives as data too.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The read goes through the service's own wrapper, so it is skipped once close()
				// has cleared the connection.
				readCharacteristic(characteristic);
			}
		}
	};

	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		// For example, the bytes {0x2c, 0x01} are put into the extra as 300.
		intent.putExtra(EXTRA_DATA, decode(characteristic.getValue()));
		// The trigger type is chosen by the characteristic's UUID, not by whether the value came
		// from a write or a plain read.
		if (UUID_WHITE_APP.equals(characteristic.getUuid())) {
			intent.putExtra(TRIGGER_TYPE, TRIGGER_TYPE_FROM_APP);
		} else if (UUID_WHITE_DEVICE.equals(characteristic.getUuid())) {
			intent.putExtra(TRIGGER_TYPE, TRIGGER_TYPE_FROM_DEVICE);
		}
		sendBroadcast(intent);
	}

	/**
	 * The first two bytes, low byte first. With a second byte of 0 the value is a one-byte code
	 * read as a signed byte, so the echo {(byte) 0xc8, 0} is -56; otherwise the two bytes are an
	 * unsigned number (temperatures in tenths of °C, weights up to 65535).
	 */
	public static int decode(byte[] value) {
		// A null or empty value gives 0, which a listener cannot tell apart from a real zero.
		if (value == null || value.length == 0) {
			return 0;
		}
		if (value.length == 1 || value[1] == 0) {
			// value[0] is sign-extended, so a single byte 0xff gives -1, not 255.
			return value[0];
		}
		// For {0x2c, 0x01} the result is 0x2c | 0x0100 = 300.
		return (value[0] & 0xff) | ((value[1] & 0xff) << 8);
	}

	/**
	 * Hands the bound client this service instance directly, so it works only for clients in the
	 * same process.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The connection is closed once the activity lets go of the service.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// The manager is cached, but the adapter is fetched again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		// Returns false on a device that has no Bluetooth adapter.
		return mBluetoothAdapter != null;
	}

	/**
	 * Connects to the GATT server hosted on the meter; the result arrives through the callback.
	 */
	public boolean connect(final String address) {
		// initialize() must have succeeded first, otherwise the adapter is null and connect
		// returns false.
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// getRemoteDevice throws IllegalArgumentException for an address that is not a valid
		// Bluetooth address.
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		// Passing false for autoConnect makes a direct connection attempt. Returning true only
		// means the attempt started; the result comes later in onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return true;
	}

	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			// The value arrives later in onCharacteristicRead and is sent out as
			// ACTION_DATA_AVAILABLE.
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			// The caller must set the value on the characteristic beforehand. On success,
			// onCharacteristicWrite reads it back.
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	/** The services of the connected meter, null before the connection. */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		// The list holds services only after discovery has finished, that is, after
		// ACTION_GATT_SERVICES_DISCOVERED.
		return mBluetoothGatt.getServices();
	}
}
