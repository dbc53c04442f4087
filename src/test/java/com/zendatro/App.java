/*
 * Gives the tests one listener for every library callback, each recorded as a string in calls. Its
 * helpers move Robolectric's main looper forward while real time passes, so both Timer threads and
 * looper-posted work advance. A test calls prepare before creating the library and drives it. It
 * then waits on recorded calls with await or checks them with called.
 */
package com.zendatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zendatro.bleutil.BLeService;
import com.zendatro.bleutil.intf.ConnectLeDeviceStateCallback;
import com.zendatro.bleutil.intf.DeviceTempCallback;
import com.zendatro.bleutil.intf.ScanDevicesCallback;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's side under Robolectric: the host's part (the BLE feature, BLeService made bindable, the
 * main looper advanced in step with real time), and callbacks that record, and may print, each call.
 */
public class App implements ScanDevicesCallback, DeviceTempCallback, ConnectLeDeviceStateCallback {

    /**
     * Copy-on-write because Timer threads add calls while the test thread reads the list.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final boolean print;

    public App(boolean print) {
        this.print = print;
    }

    /** Declares BLE and makes BLeService bindable, as an Android device with the library would. */
    public static Application prepare() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The service instance whose binder bindService hands back for the BLeService component.
        BLeService service = Robolectric.buildService(BLeService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BLeService.class), service.onBind(null));
        return application;
    }

    /** Lets ms of real time pass, advancing the main looper in step. */
    public static void pass(long ms) throws InterruptedException {
        // Steps of 100 ms, so ms is rounded up to a multiple of 100: pass(150) sleeps 200 ms.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            // idleFor runs the main-looper tasks that fall due within the step, keeping posted
            // delays in line with Timer delays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets time pass until a scan callback is registered, for 3 s at most; false if none was. */
    public static boolean awaitScan() throws InterruptedException {
        // 30 steps of 100 ms give the 3 s limit.
        for (int t = 0; t < 30 && shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(); t++) {
            pass(100);
        }
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    /**
     * Lets time pass until a call starting with call is recorded, for ms at most, then one step
     * more for the rest of the task that made it.
     */
    public boolean await(String call, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !called(call); t += 100) {
            pass(100);
        }
        // The extra step runs even after a match, so calls made later by the same task are
        // recorded before the final check.
        pass(100);
        return called(call);
    }

    public boolean called(String call) {
        // A prefix match: "noSignal" matches "noSignal false".
        return calls.stream().anyMatch(c -> c.startsWith(call));
    }

    public void add(String call) {
        calls.add(call);
        if (print) {
            System.out.println(call);
        }
    }

    @Override
    public void result(String name, String address) {
        // Recorded as "found <name> <address>", the form the tests compare with.
        add("found " + name + " " + address);
    }

    @Override
    public void scanEnd() {
        add("scanEnd");
    }

    @Override
    public void result(String name, String address, int temperature) {
        // For example "result A00001 AA:BB:CC:00:00:01 3410", the temperature in hundredths of a
        // degree.
        add("result " + name + " " + address + " " + temperature);
    }

    @Override
    public void battLow(byte status) {
        add("battLow " + status);
    }

    @Override
    public void notemp() {
        add("notemp");
    }

    @Override
    public void isBalance() {
        add("isBalance");
    }

    @Override
    public void tempAbnormal() {
        add("tempAbnormal");
    }

    @Override
    public void noSignal(boolean notConnect) {
        add("noSignal " + notConnect);
    }

    @Override
    public void result(boolean connected) {
        add("connected " + connected);
    }

    @Override
    public void servicesDiscovered(boolean discovered) {
        add("servicesDiscovered " + discovered);
    }
}
