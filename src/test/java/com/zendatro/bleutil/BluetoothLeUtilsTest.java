/*
 * Tests BluetoothLeUtils and the scan, parse and report classes beside it under Robolectric, with
 * a Thermometer at ADDRESS that advertises readings and answers GATT. start prepares the
 * application and gets the instance, and stop ends any poll. connect opens a GATT client and has
 * the thermometer accept it, so later calls have a discovered link. Tasks that normally wait on
 * timers, NoSignalTask and ResultTask, are run directly.
 */
package com.zendatro.bleutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zendatro.App;
import com.zendatro.thermometer.BlueUtils;

import device.Thermometer;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeUtilsTest {

    /**
     * Same address as the Thermometer made in start, so its adverts pass the deviceAddress filter.
     */
    static final String ADDRESS = "AA:BB:CC:00:00:01";
    /** An advert of THERMO-A00001 at 36.50 with the battery-low flag set. */
    static final byte[] ADVERT = { 2, 1, 6, 14, 9, 'T', 'H', 'E', 'R', 'M', 'O', '-', 'A', '0', '0', '0', '0', '1',
            10, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 1, 0x0E, 0x42 };
    final App app = new App(false);
    Context context;
    BluetoothLeUtils utils;
    Thermometer thermometer;

    @Before
    public void start() throws Exception {
        context = App.prepare();
        utils = BluetoothLeUtils.instance(context);
        // Lets work that instance posted to the main looper, such as the service binding, run
        // before the test.
        App.pass(100);
        thermometer = new Thermometer("A00001", ADDRESS, -60);
    }

    @After
    public void stop() {
        utils.stopGetTemp();
    }

    void connect() {
        // connectToLe must come first: acceptConnection answers only the newest GATT client and
        // does nothing if there is none.
        utils.connectToLe(ADDRESS, app);
        thermometer.acceptConnection();
    }

    @Test
    public void advertsWithoutTheDeviceFor60sReportNoSignal() throws Exception {
        BlueUtils.instance(context).getTempFromConnection(ADDRESS, app);
        App.awaitScan();
        // This advert is reported after the 1500 ms delay, inside the 3 s wait, and timeoutTimer
        // is then null. An advert from another device sets it again, since every scan callback
        // reaches startTimeoutTimer.
        thermometer.advertise(3400, false);
        assertTrue(app.await("noSignal false", 3000));
        assertNull(utils.timeoutTimer);
        App.awaitScan();
        new Thermometer("A00002", "AA:BB:CC:00:00:02", -70).advertise(3400, false);
        assertNotNull(utils.timeoutTimer);
        // the task that the timer runs after 60 s, run at once
        new NoSignalTask(utils).run();
        assertEquals("noSignal true", app.calls.get(app.calls.size() - 1));
    }

    @Test
    public void connectToLeThenDisConnectLe() {
        connect();
        assertEquals(List.of("connected true", "servicesDiscovered true"), app.calls);
        utils.disConnectLe();
        assertEquals("connected false", app.calls.get(2));
        assertTrue(shadowOf(thermometer.gatt()).isClosed());
    }

    @Test
    public void connConfirmWritesTheConfirmCommand() {
        connect();
        utils.connConfirm();
        // Checks both the bytes the GATT client wrote and the value left on the confirm
        // characteristic.
        assertArrayEquals(BLEcommend.CMD_CONFIRM, shadowOf(thermometer.gatt()).getLatestWrittenBytes());
        assertArrayEquals(BLEcommend.CMD_CONFIRM,
                thermometer.service.getCharacteristic(BLEstr.CST_TEMP_CONNECT_CONFIRM_CHAR_UUID).getValue());
    }

    @Test
    public void writeWritesToAnExistingCharacteristicOnly() {
        connect();
        utils.write(BLEstr.CST_SERVICE_UUID, BLEstr.CST_TEMP_MEAS_INT_CHAR_UUID, new byte[] { 5 });
        // The random UUID is not in the service, so only the first write reaches the device and
        // the latest bytes stay { 5 }.
        utils.write(BLEstr.CST_SERVICE_UUID, UUID.randomUUID(), new byte[] { 6 });
        assertArrayEquals(new byte[] { 5 }, shadowOf(thermometer.gatt()).getLatestWrittenBytes());
    }

    @Test
    public void readReportsTheValue() {
        // Advertising before connecting leaves 3605 on the temperature characteristic as
        // big-endian bytes 14 and 21 (14 * 256 + 21 = 3605), which read returns.
        thermometer.advertise(3605, false);
        connect();
        utils.read(BLEstr.CST_SERVICE_UUID, BLEstr.CST_TEMP_CHAR_UUID, v -> app.add("read " + Arrays.toString(v)));
        assertEquals("read [14, 21]", app.calls.get(2));
    }

    @Test
    public void notificationEnablesTheDescriptorThenReportsEachChange() {
        connect();
        utils.notification(BLEstr.CST_SERVICE_UUID, BLEstr.CST_TEMP_CHAR_UUID, true,
                v -> app.add("notification " + Arrays.toString(v)));
        // Thermometer notifies only once the CCC descriptor holds ENABLE_NOTIFICATION_VALUE, so
        // recording both calls proves that notification wrote it.
        thermometer.sendNotification(BLEstr.CST_TEMP_CHAR_UUID, new byte[] { 0x0E, 0x42 });
        thermometer.sendNotification(BLEstr.CST_TEMP_CHAR_UUID, new byte[] { 0x0E, 0x43 });
        assertEquals(List.of("notification [14, 66]", "notification [14, 67]"), app.calls.subList(2, 4));
    }

    @Test
    public void readRssiReportsTheSignal() {
        connect();
        // -60 is the rssi given to the Thermometer in start.
        utils.readRssi(rssi -> app.add("rssi " + rssi));
        assertEquals("rssi -60", app.calls.get(2));
    }

    @Test
    public void bluetoothChecksAskToEnableBluetoothWhenOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Tools.checkIsBLE(activity));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(Tools.isBluetoothOpen(activity, 7));
        assertFalse(Tools.isBLEOpen(activity, 8));
        // Enable requests come back newest first: the code 8 from isBLEOpen, then the code 7 from
        // isBluetoothOpen.
        for (int requestCode : new int[] { 8, 7 }) {
            IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
            assertEquals(requestCode, request.requestCode);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(Tools.isBluetoothOpen(activity, 7));
        assertTrue(Tools.isBLEOpen(activity, 8));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void praseAdvReadsNameAndTemperatureOrNullWithoutALocalName() {
        // Bytes 27 and 28 are 0x0E and 0x42: 14 * 256 + 66 = 3650.
        assertEquals("THERMO-A00001:3650", new ParseByte().praseAdv(ADVERT));
        byte[] shortName = ADVERT.clone();
        // Changes the type byte of the name structure away from 9, so no Complete Local Name is
        // found.
        shortName[4] = 8;
        assertNull(new ParseByte().praseAdv(shortName));
    }

    @Test
    public void scanHandlersSkipRecordsUnder29BytesOrWithoutAReading() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        byte[] noReading = ADVERT.clone();
        noReading[27] = 0;
        noReading[28] = 0;
        DevicesScanHandler devicesHandler = new DevicesScanHandler(utils);
        TempScanHandler tempHandler = new TempScanHandler(utils);
        utils.devicesCallback = app;
        utils.tempCallback = app;
        utils.deviceAddress = ADDRESS;
        // In both handlers, a 28-byte record fails the length check and noReading fails the
        // trailing-zero check.
        for (byte[] record : new byte[][] { Arrays.copyOf(ADVERT, 28), noReading }) {
            devicesHandler.onLeScan(device, -60, record);
            tempHandler.onLeScan(device, -60, record);
        }
        assertTrue(app.calls.isEmpty());
        assertNull(tempHandler.resultTimer);
        devicesHandler.onLeScan(device, -60, ADVERT);
        tempHandler.onLeScan(device, -60, ADVERT);
        // A00001 is characters 7 to 12 of THERMO-A00001; the temperature handler only schedules
        // its report, so nothing else is recorded yet.
        assertEquals(List.of("found A00001 " + ADDRESS), app.calls);
        assertNotNull(tempHandler.resultTimer);
        // Cancelled so the pending report does not run after the test.
        tempHandler.resultTimer.cancel();
    }

    @Test
    public void resultTaskRaisesBy10UpTo60CapsAtLTAndResetsAtOrUnder3350() {
        TempScanHandler scanner = new TempScanHandler(utils);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        scanner.name = "A00001";
        utils.tempCallback = app;
        utils.offset = 0;
        int[] readings = { 3400, 3400, 3400, 3400, 3400, 3400, 3400, 3680, 3350, 3400 };
        // With offset 0, a steady 3400 is reported 10 higher per run, up to 60 above it, then held
        // at 3460. 3680 gives 3690. 3350 is passed on as is, and after it 3400 starts again at
        // 3410.
        int[] reported = { 3410, 3420, 3430, 3440, 3450, 3460, 3460, 3690, 3350, 3410 };
        for (int i = 0; i < readings.length; i++) {
            scanner.tempText = String.valueOf(readings[i]);
            scanner.resultTimer = new Timer();
            new ResultTask(scanner, device, ADVERT).run();
            // Each run records result, battLow and noSignal, so the result of run i is at index 3
            // * i.
            assertEquals("result A00001 " + ADDRESS + " " + reported[i], app.calls.get(3 * i));
        }
        // getCurrTemp holds the last raw reading, not the raised report.
        assertEquals(3400, utils.getCurrTemp());
        assertEquals(List.of("battLow 1", "noSignal false"), app.calls.subList(1, 3));
    }
}
