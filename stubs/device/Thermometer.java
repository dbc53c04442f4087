/*
 * Stand-in for the BLE thermometer, a device that is not here. It advertises its readings in the
 * advert format that ParseByte reads to every scan callback registered with Robolectric's
 * Bluetooth adapter, and answers GATT through Robolectric's shadows with the CST service of BLEstr.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zendatro.bleutil.BLEstr;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Thermometer {

    /** The 7 characters of the local name before the 6-character serial. */
    static final String MODEL = "THERMO-";

    public final BluetoothGattService service = new BluetoothGattService(BLEstr.CST_SERVICE_UUID,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothDevice device;
    final String serial;
    final int rssi;

    public Thermometer(String serial, String address, int rssi) {
        this.serial = serial;
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        characteristic(BLEstr.CST_TEMP_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(BLEstr.CST_BATT_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(BLEstr.CST_TEMP_MEAS_INT_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(BLEstr.CST_BATT_MEAS_INT_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(BLEstr.CST_TEMP_CONNECT_CONFIRM_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
    }

    private void characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(BLEstr.CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
    }

    /**
     * Sends one advert of a reading, in hundredths of a degree, to every scan callback registered
     * now, and keeps it as the value of its temperature and battery characteristics.
     */
    public void advertise(int temp, boolean battLow) {
        byte flag = (byte) (battLow ? 1 : 0);
        // flags, Complete Local Name (model + serial), manufacturer data whose last three bytes are
        // the battery flag and the temperature (big-endian); a legacy advert is padded to 31 bytes
        byte[] record = ByteBuffer.allocate(31).put(new byte[] { 2, 1, 6, 14, 9 })
                .put((MODEL + serial).getBytes(StandardCharsets.US_ASCII))
                .put(new byte[] { 10, (byte) 0xFF, 0, 0, 0, 0, 0, 0, flag }).putShort((short) temp).array();
        service.getCharacteristic(BLEstr.CST_TEMP_CHAR_UUID).setValue(Arrays.copyOfRange(record, 27, 29));
        service.getCharacteristic(BLEstr.CST_BATT_CHAR_UUID).setValue(new byte[] { flag });
        List<LeScanCallback> callbacks = new ArrayList<>(
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        for (LeScanCallback callback : callbacks) {
            // Called directly on the caller's thread, so the handlers finish before advertise
            // returns; on Android the adapter delivers scan results from its own running scan,
            // asynchronously.
            callback.onLeScan(device, rssi, record);
        }
    }

    /** The newest GATT client opened to this device, or null. */
    public BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** Answers the newest GATT client: offers the service, then reports the link up. */
    public void acceptConnection() {
        BluetoothGatt gatt = gatt();
        if (gatt != null) {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).setRssi(rssi);
            shadowOf(gatt).notifyConnection(device.getAddress());
        }
    }

    /** Notifies a new value of a characteristic, once its CCC descriptor enables notifications. */
    public void sendNotification(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        if (Arrays.equals(characteristic.getDescriptor(BLEstr.CCC).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            characteristic.setValue(value);
            shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), characteristic, value);
        }
    }
}
