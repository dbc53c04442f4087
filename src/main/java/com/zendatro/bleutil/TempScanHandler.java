/*
 * Drives the temperature poll from scan callbacks. Every callback reaches the timeout timer of the
 * shared BluetoothLeUtils. An advert from deviceAddress that carries a reading sets hasscan and
 * leaves its serial and reading in name and tempText for ResultTask to report.
 */
package com.zendatro.bleutil;

import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.Timer;

/**
 * Receives scan adverts and, for the target address only, keeps the latest parsed reading and
 * schedules at most one report, delayed by 1500 ms.
 */
final class TempScanHandler implements LeScanCallback {
    Timer resultTimer;
    String tempText;
    String name;
    BluetoothLeUtils leUtils;

    TempScanHandler(BluetoothLeUtils leUtils) {
        this.leUtils = leUtils;
    }

    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Runs before any filtering, so short records and adverts from other devices also reach
        // it; the tests expect timeoutTimer to be set after an advert from another address.
        BluetoothLeUtils.startTimeoutTimer(this.leUtils);
        // Shorter records cannot hold the 29 bytes read below, up to index 28.
        if (scanRecord.length < 29) {
            return;
        }

        byte[] scanData = Arrays.copyOf(scanRecord, 29);
        // adverts with both trailing bytes zero carry no reading
        if (scanData[27] != 0 || scanData[28] != 0) {
            if (leUtils.scanTemp == scanRecord.toString()) {
                return;
            }

            leUtils.scanTemp = scanRecord.toString();
            String adData;
            if ((adData = (new ParseByte()).praseAdv(scanData)) != null) {
                String[] splitAD = adData.split(":");
                if (this.leUtils.tempCallback != null && this.leUtils.deviceAddress.equals(device.getAddress())) {
                    this.leUtils.hasscan = true;
                    // The decimal reading in hundredths of a degree, such as "3650".
                    this.tempText = splitAD[1];
                    // splitAD[0] needs at least 13 characters, or substring throws.
                    this.name = splitAD[0].substring(7, 13);
                    // only one pending report at a time
                    if (this.resultTimer != null) return;
                    // A Timer runs its task on its own thread, so the report runs off the scan
                    // callback's thread.
                    this.resultTimer = new Timer();
                    // The task reads tempText and name when it runs, so adverts arriving during
                    // the 1500 ms set what is reported.
                    this.resultTimer.schedule(new ResultTask(this, device, scanData), 1500L);
                }
            }
        }
    }


}
