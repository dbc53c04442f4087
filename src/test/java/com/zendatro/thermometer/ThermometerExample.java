/*
 * Runs the library's three flows in order against two thermometers and prints each callback. First
 * a device scan runs until it ends, then a temperature poll of address is fed with the readings
 * property. Last comes a direct GATT session with connect, confirm, read, write, notification and
 * RSSI. It shows what an app sees rather than asserting anything.
 */
package com.zendatro.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.zendatro.App;
import com.zendatro.bleutil.BLEstr;
import com.zendatro.bleutil.BluetoothLeUtils;

import device.Thermometer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Uses the library as an app would, with two thermometer stand-ins, and prints what each callback
 * receives: mvn -q test -Dtest=ThermometerExample -Daddress=AA:BB:CC:00:00:01 -Dreadings=3410,3520,3605
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerExample {

    @Test
    public void run() throws Exception {
        String address = System.getProperty("address", "AA:BB:CC:00:00:01");
        // Readings are in hundredths of a degree; both thermometers advertise each one in turn.
        String[] readings = System.getProperty("readings", "3410,3520,3605").split(",");
        App app = new App(true);
        Context context = App.prepare();
        Thermometer[] thermometers = { new Thermometer("A00001", "AA:BB:CC:00:00:01", -58),
                new Thermometer("A00002", "AA:BB:CC:00:00:02", -71) };

        BlueUtils blueUtils = BlueUtils.instance(context);
        // Lets the service binding made by instance run on the main looper.
        App.pass(100);
        System.out.println("-- scanDevices");
        blueUtils.scanDevices(app);
        // Two rounds show that each device is reported only once.
        for (int i = 0; i < 2; i++) {
            for (Thermometer thermometer : thermometers) {
                thermometer.advertise(3400, false);
            }
        }
        // 13 s covers the 12 s scan.
        app.await("scanEnd", 13000);

        System.out.println("-- getTempFromConnection " + address + " " + Arrays.toString(readings));
        blueUtils.getTempFromConnection(address, app);
        for (String reading : readings) {
            // Waits for a scan callback before each advert, and the 2 s pass covers the 1500 ms
            // delay before a report; only the thermometer at address is reported.
            App.awaitScan();
            for (Thermometer thermometer : thermometers) {
                thermometer.advertise(Integer.parseInt(reading.trim()), false);
            }
            App.pass(2000);
        }
        // An address no thermometer has yields no result; notemp then comes after 10 s.
        if (!app.called("result")) {
            app.await("notemp", 10000);
        }
        blueUtils.stopGetTemp();
        blueUtils.stopServices();

        System.out.println("-- connectToLe " + address);
        BluetoothLeUtils leUtils = BluetoothLeUtils.instance(context);
        App.pass(100);
        leUtils.connectToLe(address, app);
        // Only the thermometer at address has a GATT client to answer; the other has none and
        // ignores the call.
        for (Thermometer thermometer : thermometers) {
            thermometer.acceptConnection();
        }
        for (Thermometer thermometer : thermometers) {
            if (thermometer.gatt() != null) {
                leUtils.connConfirm();
                System.out.println("connConfirm wrote " + Arrays.toString(shadowOf(thermometer.gatt()).getLatestWrittenBytes()));
                leUtils.read(BLEstr.CST_SERVICE_UUID, BLEstr.CST_TEMP_CHAR_UUID, v -> app.add("read " + Arrays.toString(v)));
                leUtils.write(BLEstr.CST_SERVICE_UUID, BLEstr.CST_TEMP_MEAS_INT_CHAR_UUID, new byte[] { 5 });
                System.out.println("write wrote " + Arrays.toString(shadowOf(thermometer.gatt()).getLatestWrittenBytes()));
                leUtils.notification(BLEstr.CST_SERVICE_UUID, BLEstr.CST_TEMP_CHAR_UUID, true,
                        v -> app.add("notification " + Arrays.toString(v)));
                // Delivered because notification has just enabled the CCC descriptor.
                thermometer.sendNotification(BLEstr.CST_TEMP_CHAR_UUID, new byte[] { 0x0E, 0x42 });
                leUtils.readRssi(rssi -> app.add("rssi " + rssi));
            }
        }
        leUtils.disConnectLe();
        leUtils.stopServices();
    }
}
