/*
 * Receives the platform's GATT events for a BLeService and hands each result to the callback the
 * service last stored for that kind of request. On connection it reports success and then starts
 * service discovery. On disconnection it reports failure and closes the service's gatt.
 * Characteristic and descriptor write completions are ignored.
 */
package com.zendatro.bleutil;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

final class GattCallback extends BluetoothGattCallback {

	private BLeService service;

	GattCallback(BLeService s) {

		service = s;
	}

	public final void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newstate) {

		// Any state other than connected or disconnected, such as connecting, is ignored.
		if (newstate == BluetoothProfile.STATE_CONNECTED) {

			service.connectCallback.result(true);
			BLeService.connectionStateChanged(service, BluetoothProfile.STATE_CONNECTED);
			// Uses the service's stored gatt rather than the gatt argument. Discovery results come
			// back through onServicesDiscovered.
			service.bluetoothGatt.discoverServices();

			return;
		}

		if (newstate == BluetoothProfile.STATE_DISCONNECTED) {

			BLeService.connectionStateChanged(service, BluetoothProfile.STATE_DISCONNECTED);
			service.connectCallback.result(false);
			// Closing nulls the service's gatt, so the next connect opens a new client instead of
			// reusing this one.
			service.close();
		}

	}

	public final void onServicesDiscovered(BluetoothGatt gatt, int status) {

		if (status == BluetoothGatt.GATT_SUCCESS) { // 返回值为0发现新服务，

			service.connectCallback.servicesDiscovered(true);

		} else {

			// Every non-success status is reported as false.
			service.connectCallback.servicesDiscovered(false);
		}
	}

	public final void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {

		// A failed read produces no callback at all.
		if (status == BluetoothGatt.GATT_SUCCESS) {

			service.readCallback.result(characteristic.getValue());
		}

	}

	public final void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {

	}

	public final void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {

	}

	public final void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {

		// Null values are dropped without calling the notification callback.
		if (characteristic.getValue() != null) {
			service.notificationCallback.result(characteristic.getValue());
		}
	}

	@Override
	public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

		// The status is not checked, so the rssi is passed on whatever the outcome.
		service.rssiCallback.rssi(rssi);
	}
}
