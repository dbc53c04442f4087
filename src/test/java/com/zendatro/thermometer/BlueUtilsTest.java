/*
 * Tests BlueUtils, the layer over BluetoothLeUtils that the app calls, under Robolectric. It
 * covers device scans, the polled temperature report, battery and signal callbacks, balance
 * detection with its limit LT, and shutdown. BlueUtils.leUtils is static, so stop ends the poll
 * and puts LT back at 3690. field reads private BluetoothLeUtils state by reflection. forwarder
 * builds a TempCallbackForwarder wired to app, so its rules can be driven without a scan.
 */
package com.zendatro.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zendatro.App;
import com.zendatro.bleutil.BluetoothLeUtils;

import device.Thermometer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlueUtilsTest {

    static final String ADDRESS = "AA:BB:CC:00:00:01";
    final App app = new App(false);
    Application context;
    BlueUtils blueUtils;
    Thermometer thermometer;

    @Before
    public void start() throws Exception {
        context = App.prepare();
        blueUtils = BlueUtils.instance(context);
        App.pass(100);
        thermometer = new Thermometer("A00001", ADDRESS, -60);
    }

    @After
    public void stop() {
        blueUtils.stopGetTemp();
        BlueUtils.leUtils.setLT(3690);
    }

    /** A field of the library's BluetoothLeUtils, which this package cannot see. */
    static Object field(String name) throws Exception {
        // getDeclaredField sees the class's own fields, private ones included; setAccessible lets
        // get read them.
        Field field = BluetoothLeUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(BlueUtils.leUtils);
    }

    TempCallbackForwarder forwarder() {
        blueUtils.tempCallback = app;
        blueUtils.timeoutTimer = new Timer();
        return new TempCallbackForwarder(blueUtils);
    }

    @Test
    public void instanceBindsTheServiceAndWithoutBleReturnsNull() {
        // The one binding made by instance in start.
        assertEquals(1, shadowOf(context).getBoundServiceConnections().size());
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Without the BLE feature, instance returns null and binds nothing more.
        assertNull(BluetoothLeUtils.instance(context));
        assertEquals(1, shadowOf(context).getBoundServiceConnections().size());
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @Test
    public void scanReportsEachThermometerOnceAndEndsAfter12s() {
        blueUtils.scanDevices(app);
        thermometer.advertise(3400, false);
        new Thermometer("A00002", "AA:BB:CC:00:00:02", -70).advertise(3400, false);
        // A second advert from A00001 adds no call: each device is found once.
        thermometer.advertise(3410, false);
        assertEquals(List.of("found A00001 " + ADDRESS, "found A00002 AA:BB:CC:00:00:02"), app.calls);
        // At 11.9 s the scan is still on; the next 100 ms reaches 12 s, which ends the scan and
        // removes its callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11900));
        assertEquals(2, app.calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("scanEnd", app.calls.get(2));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void stopScanDevicesEndsTheScan() {
        blueUtils.scanDevices(app);
        blueUtils.stopScanDevices();
        assertEquals(List.of("scanEnd"), app.calls);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void getTempReportsTheRaisedReadingTheBatteryFlagAndTheSignal() throws Exception {
        blueUtils.getTempFromConnection(ADDRESS, app);
        App.awaitScan();
        thermometer.advertise(3400, false);
        // Three seconds covers the 1500 ms report delay.
        assertTrue(app.await("noSignal false", 3000));
        String[] result = app.calls.get(0).split(" ");
        assertEquals(List.of("result", "A00001", ADDRESS), List.of(result).subList(0, 3));
        int temp = Integer.parseInt(result[3]);
        // The report is raised above the advertised 3400, by at most 60.
        assertTrue(temp > 3400 && temp <= 3460);
        // The advertised battery flag is false, giving battLow 0.
        assertEquals(List.of("battLow 0", "noSignal false"), app.calls.subList(1, 3));
    }

    @Test
    public void noReadingWithin10sReportsNotempAndStopsPolling() throws Exception {
        // No thermometer has this address, so no reading ever matches.
        blueUtils.getTempFromConnection("AA:BB:CC:00:00:09", app);
        App.awaitScan();
        thermometer.advertise(3400, false);
        // 11 s leaves a margin over the 10 s limit; afterwards no scan callback is registered
        // again.
        assertTrue(app.await("notemp", 11000));
        assertEquals(List.of("notemp"), app.calls);
        assertFalse(App.awaitScan());
    }

    @Test
    public void settledReadingsBalanceAndALaterDropIsAbnormal() throws Exception {
        blueUtils.getTempFromConnection(ADDRESS, app);
        App.awaitScan();
        thermometer.advertise(3600, false);
        assertTrue(app.await("noSignal false", 3000));
        // the 30 s check, run at once: three samples, then the comparison
        TempCallbackForwarder forwarder = (TempCallbackForwarder) field("tempCallback");
        for (int i = 0; i < 4; i++) {
            new BalanceCheckTask(forwarder).run();
        }
        assertTrue(app.called("isBalance"));
        // After readings settle at 3600, the limit is 3660.
        assertEquals(3660, field("LT"));
        App.awaitScan();
        thermometer.advertise(3400, false);
        // A drop to 3400 once balanced is abnormal and puts LT back at 3690.
        assertTrue(app.await("tempAbnormal", 3000));
        assertEquals(3690, field("LT"));
    }

    @Test
    public void stopGetTempStopsPolling() throws Exception {
        blueUtils.getTempFromConnection(ADDRESS, app);
        assertTrue(App.awaitScan());
        // After stopGetTemp, no scan callback is registered again within 3 s.
        blueUtils.stopGetTemp();
        assertFalse(App.awaitScan());
    }

    @Test
    public void stopServicesStopsPollingAndUnbinds() throws Exception {
        blueUtils.getTempFromConnection(ADDRESS, app);
        assertTrue(App.awaitScan());
        // Unbinds the service and ends the poll as stopGetTemp does.
        blueUtils.stopServices();
        assertTrue(shadowOf(context).getBoundServiceConnections().isEmpty());
        assertFalse(App.awaitScan());
    }

    @Test
    public void battLowIsReportedOnlyAfterMoreThanTenLowFlagsInARow() {
        TempCallbackForwarder forwarder = forwarder();
        // Ten low flags report nothing. The eleventh reports battLow 1, a 0 is passed on at once,
        // and the next ten 1s are silent again.
        for (int i = 0; i < 10; i++) {
            forwarder.battLow((byte) 1);
        }
        assertTrue(app.calls.isEmpty());
        forwarder.battLow((byte) 1);
        forwarder.battLow((byte) 0);
        for (int i = 0; i < 10; i++) {
            forwarder.battLow((byte) 1);
        }
        assertEquals(List.of("battLow 1", "battLow 0"), app.calls);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void balanceTakesThreeSamplesWithin20AndRoundsTheLimitUp() throws Exception {
        TempCallbackForwarder forwarder = forwarder();
        BalanceCheckTask check = new BalanceCheckTask(forwarder);
        // Cleared so that the count below depends on these runs only.
        blueUtils.recentTemps.clear();
        for (int i = 0; i < 3; i++) {
            check.run();
        }
        // These three runs only collect samples; none of them records isBalance.
        assertEquals(3, blueUtils.recentTemps.size());
        blueUtils.recentTemps.clear();
        blueUtils.recentTemps.addAll(List.of(3600, 3610, 3620));
        check.run();
        // A spread of 20 (3600 to 3620) is not balanced; the oldest sample is dropped and the
        // current temperature is appended.
        assertFalse(forwarder.balanced);
        assertEquals(List.of(3610, 3620, BlueUtils.leUtils.getCurrTemp()), blueUtils.recentTemps);
        blueUtils.recentTemps.clear();
        // A spread of 19 balances.
        blueUtils.recentTemps.addAll(List.of(3619, 3610, 3600));
        // Pairs of forwarder.temp and the expected LT. The limit is rounded up to a multiple of
        // 10, so 3665 gives 3670 and 3660 stays 3660.
        int[][] limits = { { 3660, 3660 }, { 3665, 3670 }, { 3680, 3680 }, { 3681, 3690 } };
        for (int[] limit : limits) {
            forwarder.temp = limit[0];
            check.run();
            assertEquals(limit[1], field("LT"));
        }
        assertTrue(forwarder.balanced);
        // Every balanced run reports isBalance, four runs here.
        assertEquals(List.of("isBalance", "isBalance", "isBalance", "isBalance"), app.calls);
    }

    @Test
    public void readingsAbove3550ScheduleOneCheckAndABalancedDropUnder3500ResetsTheLimit() throws Exception {
        TempCallbackForwarder forwarder = forwarder();
        forwarder.result("A00001", ADDRESS, 3560);
        // A reading above 3550 schedules the balance check on timerbal.
        Timer check = blueUtils.timerbal;
        assertNotNull(check);
        forwarder.result("A00001", ADDRESS, 3570);
        // A second high reading keeps the same timer.
        assertSame(check, blueUtils.timerbal);
        forwarder.result("A00001", ADDRESS, 3490);
        // Before balance, a drop under 3500 is not abnormal.
        assertFalse(app.called("tempAbnormal"));
        forwarder.balanced = true;
        BlueUtils.leUtils.setLT(3660);
        blueUtils.recentTemps.add(3600);
        // Once balanced, 3500 is not abnormal but 3499 is. That resets LT to 3690 and clears
        // recentTemps and the balanced flag.
        forwarder.result("A00001", ADDRESS, 3500);
        assertFalse(app.called("tempAbnormal"));
        forwarder.result("A00001", ADDRESS, 3499);
        assertTrue(app.called("tempAbnormal"));
        assertEquals(3690, field("LT"));
        assertTrue(blueUtils.recentTemps.isEmpty());
        assertFalse(forwarder.balanced);
    }
}
