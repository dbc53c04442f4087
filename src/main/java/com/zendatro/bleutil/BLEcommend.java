/*
 * Holds the command bytes written to the thermometer over GATT.
 */
package com.zendatro.bleutil;

public class BLEcommend {

	/**
	 * Written to the connect-confirm characteristic by BluetoothLeUtils.connConfirm.
	 */
	public static final byte[] CMD_CONFIRM = { 0x01 };

}
