/*
 * A bound Android service that owns one GATT connection and forwards operations to it. A client
 * binds, takes the service from LocalBinder, calls initialize to get the adapter, and then calls
 * connect. Until both the adapter and the gatt exist, the other operations return silently. Each
 * read, notification and RSSI request stores its callback in a package field, and GattCallback
 * invokes that field when the platform answers, so a newer request replaces the callback of an
 * earlier one. Unbinding closes the connection.
 */
package com.zendatro.bleutil;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zendatro.bleutil.intf.CharacteristicNotificationCallback;
import com.zendatro.bleutil.intf.ConnectLeDeviceStateCallback;
import com.zendatro.bleutil.intf.ReadCharacteristicCallback;
import com.zendatro.bleutil.intf.ReadRemoteRssiCallback;

import java.util.List;
import java.util.UUID;

public class BLeService extends Service {

	private BluetoothAdapter bluetoothAdapter;
	private String deviceAddress;
	/**
	 * Package-visible so that GattCallback can start service discovery on it. It is null until
	 * connect opens a client, and null again after close.
	 */
	BluetoothGatt bluetoothGatt;

	private BluetoothManager bluetoothManager;

	/**
	 * Each of these fields holds the callback for the latest request of its kind. GattCallback
	 * reads them when results arrive.
	 */
	ConnectLeDeviceStateCallback connectCallback;
	ReadCharacteristicCallback readCallback;
	CharacteristicNotificationCallback notificationCallback;
	ReadRemoteRssiCallback rssiCallback;

	/**
	 * One callback object serves every connectGatt call this service makes.
	 */
	private final BluetoothGattCallback gattCallback = new GattCallback(this);

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		// Releasing the GATT client here means the next bind starts with a fresh connection.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Created with the service, so onBind hands out the same binder every time.
	 */
	private final IBinder binder = new LocalBinder(this);

	public static class LocalBinder extends Binder {

		/**
		 * The service instance that LeServiceConnection reads once binding completes.
		 */
		final BLeService service;

		public LocalBinder(BLeService bLeService) {

			service = bLeService;
		}

	}

	/**
	 * Returns false when the system has no Bluetooth manager or no adapter. The manager is cached,
	 * but the adapter is fetched again on every call.
	 */
	public boolean initialize() {

		if (bluetoothManager == null) {

			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

			if (bluetoothManager == null) {

				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();

		if (bluetoothAdapter == null) {

			return false;
		}

		return true;
	}

	public boolean connect(String address,
			ConnectLeDeviceStateCallback connectCallback) {

		// The callback is stored before the checks, so even a call that returns false replaces the
		// previous connection callback.
		this.connectCallback = connectCallback;

		if (bluetoothAdapter == null || address == null) {

			return false;
		}

		// For the same address with an existing gatt, this reconnects that client instead of
		// opening a new one, and the result is whatever gatt.connect reports.
		if (deviceAddress != null && address.equals(deviceAddress)
				&& bluetoothGatt != null) {

			if (bluetoothGatt.connect()) {

				return true;

			} else {

				return false;
			}
		}

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

		if (device == null) {

			return false;
		}

		// 连接蓝牙设备

		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		// The address is recorded after connectGatt, so the reuse branch above matches it next
		// time. Returning true only means the request was issued; the outcome arrives later in
		// GattCallback.
		deviceAddress = address;
		return true;
	}

	public void disconnect() {

		if (bluetoothAdapter == null || bluetoothGatt == null) {

			return;
		}

		// bluetoothGatt stays set here. The disconnect event in GattCallback is what later calls
		// close.
		bluetoothGatt.disconnect();
	}

	public void close() {

		if (bluetoothGatt == null) {
			return;
		}

		bluetoothGatt.close();
		// Clearing the field makes connect open a new client next time and makes the other
		// operations return early.
		bluetoothGatt = null;

	}

	public void writeCharacteristic(UUID serviceUuid,
			UUID characteristicUuid, byte[] data) {

		if (bluetoothAdapter == null || bluetoothGatt == null) {

			return;
		}

		// A missing service, a missing characteristic or null data all make the write a silent
		// no-op.
		BluetoothGattService service = bluetoothGatt.getService(serviceUuid);

		if (service == null) {

			return;
		}

		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(characteristicUuid);

		if (characteristic != null && data != null) {

			// With no-response writes the peer sends no acknowledgement.
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			characteristic.setValue(data);
			bluetoothGatt.writeCharacteristic(characteristic);

		}

	}

	public void readCharacteristic(UUID serviceUuid,
			UUID characteristicUuid, ReadCharacteristicCallback callback) {

		if (bluetoothAdapter == null || bluetoothGatt == null) {

			return;
		}

		BluetoothGattService service = bluetoothGatt.getService(serviceUuid);

		if (service == null) {

			return;
		}

		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(characteristicUuid);

		if (characteristic != null) {

			// The callback is replaced only when the characteristic exists. GattCallback hands it
			// the value only on GATT_SUCCESS.
			readCallback = callback;
			bluetoothGatt.readCharacteristic(characteristic);

		}

	}

	public void setCharacteristicNotification(UUID serviceUuid,
			UUID characteristicUuid, boolean enabled, CharacteristicNotificationCallback callback) {

		if (bluetoothAdapter == null || bluetoothGatt == null) {

			return;
		}

		BluetoothGattService service = bluetoothGatt.getService(serviceUuid);

		if (service == null) {

			return;
		}

		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(characteristicUuid);

		if (characteristic != null) {

			// This enables local delivery first. The peer sends notifications only after the
			// descriptor write below takes effect.
			bluetoothGatt.setCharacteristicNotification(characteristic,
					enabled);

			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(BLEstr.CCC);

			if (descriptor != null) {

				// If the characteristic has no CCC descriptor, local notification is still
				// toggled, but the callback is not replaced.
				notificationCallback = callback;
				descriptor
						.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
								: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				bluetoothGatt.writeDescriptor(descriptor);
			}

		}

	}

	public List<BluetoothGattService> getSupportedGattServices() {

		if (bluetoothGatt == null) {

			// Returns null, not an empty list, when no connection exists.
			return null;
		}

		return bluetoothGatt.getServices();
	}

	public boolean getRssiVal(ReadRemoteRssiCallback readRssiCallback) {

		if (bluetoothGatt == null) {

			return false;
		}

		// The return value only says whether the request was started. The RSSI itself arrives
		// later in GattCallback.
		this.rssiCallback = readRssiCallback;
		return bluetoothGatt.readRemoteRssi(); // 读取设备信号强度

	}

	// Hook for connection state changes; it does nothing.
	static void connectionStateChanged(BLeService service, int state) {
	}
}
