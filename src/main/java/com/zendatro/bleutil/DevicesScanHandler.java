/*
 * Turns scan adverts into found-device reports for a device scan. Records without a reading are
 * dropped and the rest go through ParseByte. The serial cut from the local name goes, with the
 * device address, to the devicesCallback of the shared BluetoothLeUtils.
 */
package com.zendatro.bleutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

final class DevicesScanHandler implements BluetoothAdapter.LeScanCallback
{

    private String address;
    private BluetoothLeUtils utils;

    DevicesScanHandler(BluetoothLeUtils util)
    {

        this.utils = util;

    }

    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    	// Records under 29 bytes are skipped. The copy keeps bytes 0 to 28, and a record whose
    	// last two bytes are both zero is skipped too.
    	if (scanRecord.length < 29) {

			return;
		}
    	
    	byte scanRecordByte[] = Arrays.copyOf(scanRecord, 29);
		
		if (scanRecordByte[27] == 0x00 && scanRecordByte[28] == 0x00) {
			
    		return;
    	}
		
    	String scanData = scanRecord.toString();
		
		if (utils.scanTemp == scanData) {

			return;
		}

		// scanTemp lives on the shared BluetoothLeUtils, so TempScanHandler writes and compares
		// the same value.
		utils.scanTemp = scanData;
		this.address = device.getAddress();
		
		ParseByte parseByte = new ParseByte();
    	String adv = parseByte.praseAdv(scanRecordByte);
		
		
		if (adv!=null) {

			String advSplits[] = adv.split(":");
			// The first field must be at least 13 characters or this throws. For example,
			// "ABCDEFG123456" gives sn "123456".
			String sn = advSplits[0].substring(7,13);
			// Parsing still runs when no callback is set; the result is then dropped.
			if (utils.devicesCallback != null) {
				utils.devicesCallback.result(sn, address);
			}
	    	
	    }
		

    }
}
