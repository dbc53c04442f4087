package com.zendatro.thermometer;

import android.content.Context;

import com.zendatro.bleutil.BluetoothLeUtils;
import com.zendatro.bleutil.intf.DeviceTempCallback;
import com.zendatro.bleutil.intf.ScanDevicesCallback;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Bluetooth Utils
 */
public class BlueUtils {

    /**
     * Eager singleton; the static leUtils is assigned only through instance(context).
     */
    private static BlueUtils sInstance = new BlueUtils();
    static BluetoothLeUtils leUtils;
    DeviceTempCallback tempCallback;
    ScanDevicesCallback scanCallback;
    ArrayList<Integer> recentTemps = new ArrayList<>();
    ArrayList<String> foundAddresses = new ArrayList<>();
    Timer timeoutTimer;
    protected Timer timerbal;

    private BlueUtils() {

    }

    /**
     * A static method to get this entry point.
     *
     * @return the shared instance
     */
    public static BlueUtils instance(Context context) {
        // Reassigned on every call; instance must run before any other method, which all use
        // leUtils.
        leUtils = BluetoothLeUtils.instance(context);
        return sInstance;
    }

    /**
     * scan temperature devices
     *
     * @param callback result callback
     */
    public void scanDevices(ScanDevicesCallback callback) {
        this.scanCallback = callback;
        // The forwarder drops repeated addresses before they reach the callback.
        leUtils.scanDevices(new ScanCallbackForwarder(this));
    }

    /**
     * stop scan temperature devices
     */
    public void stopScanDevices() {
        leUtils.stopScanDevices();
    }

    /**
     * stop device temperature
     *
     */
    public void stopGetTemp() {
        // Discards balance samples so the next measurement starts collecting afresh, and ends the
        // no-reading timeout and any pending balance check.
        recentTemps.clear();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (timerbal != null) {
            timerbal.cancel();
            timerbal = null;
        }
        leUtils.stopGetTemp();
    }

    /**
     * get device temperature
     *
     * @param macAddress device mac address
     * @param callback   callback
     */
    public void getTempFromConnection(String macAddress, DeviceTempCallback callback) {
        tempCallback = callback;
        // Only one timeout stays live; a repeated request restarts the 10 s window.
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }

        this.timeoutTimer = new Timer();
        // Without a reading within 10 s, TempTimeoutTask reports notemp and stops the request.
        this.timeoutTimer.schedule(new TempTimeoutTask(this), 10000L);
        leUtils.getTemp(macAddress, new TempCallbackForwarder(this));
    }

    /**
     * stop all bluetooth services
     */
    public void stopServices() {
        stopGetTemp();
        leUtils.stopServices();
    }


}
