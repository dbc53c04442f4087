/*
 * Holds the UUIDs of the services, characteristics and descriptor that the BLE code talks to.
 * Eight of them are parsed at class initialisation from strings returned by the native getters,
 * and one is a fixed standard descriptor UUID.
 */
package com.zendatro.bleutil;

import java.util.UUID;

public class BLEstr {

	static {
		// This block must run before the UUID field initialisers below, because they call the
		// native getters. Java runs static initialisers in source order, so moving this block
		// after them would make the first native call fail to link.
		System.loadLibrary("hello-jni-parse");
	}

	public static native String getServiceUUID();

	public static native String getBattUUID();

	public static native String getTempUUID();

	public static native String getBattMeasUUID();

	public static native String getTempMeasUUID();

	public static native String getQRCodeServiceUUID();

	public static native String getConnConfirmUUID();

	public static native String getReadQRCodeUUID();

	/**
	 * UUID.fromString throws if a native getter returns a malformed string. That fails class
	 * initialisation, and every later use of BLEstr then fails.
	 */
	public static final UUID CST_SERVICE_UUID = UUID
			.fromString(getServiceUUID());

	public static final UUID QRCODE_SERVICE_UUID = UUID
			.fromString(getQRCodeServiceUUID());

	public static final UUID CST_BATT_CHAR_UUID = UUID
			.fromString(getBattUUID());

	public static final UUID CST_TEMP_CHAR_UUID = UUID
			.fromString(getTempUUID());

	public static final UUID CST_BATT_MEAS_INT_CHAR_UUID = UUID
			.fromString(getBattMeasUUID());

	public static final UUID CST_TEMP_MEAS_INT_CHAR_UUID = UUID
			.fromString(getTempMeasUUID());

	public static final UUID CST_TEMP_CONNECT_CONFIRM_CHAR_UUID = UUID
			.fromString(getConnConfirmUUID());

	public static final UUID QRCODE_CHAR_UUID = UUID
			.fromString(getReadQRCodeUUID());

	/**
	 * This is the Client Characteristic Configuration descriptor. BLeService writes the enable or
	 * disable notification value into it.
	 */
	public static final UUID CCC = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

}
