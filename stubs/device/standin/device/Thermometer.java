// Stand-in for the shecare Bluetooth thermometer. Placed in range it advertises the thermometer
// service with its address; connected, it offers the service with TEMP (indicate), ACK, TIME_SYNC,
// TEMP_UNIT (write + indicate, each with its CCC descriptor) and FIRMWARE (read: the version in
// ASCII), and plays its side of the exchange in the order the app drives it: a time write is
// confirmed by a TIME_SYNC indication, a unit write by a TEMP_UNIT indication in Celsius, the next
// ACK write asks for the stored readings (one TEMP indication each, the last marked 0x26), and the
// ACK write after that acknowledges them, so they are dropped; a reading taken after that while
// still connected is sent at once in the same way. As a GATT server does, it indicates
// on a characteristic only once the phone has written that characteristic's CCC descriptor to
// enable indications (on this connection).
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.jalnolor.android.shecaresdk.ble.utils.BleParam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;

public final class Thermometer {
    private static final UUID SERVICE = UUID.fromString(BleParam.BLE_THERMOMETER_SERVICE_UUID);
    private static final UUID TEMP = UUID.fromString(BleParam.TEMP_CHAR_UUID);
    private static final UUID ACK = UUID.fromString(BleParam.ACK_CHAR_UUID);
    private static final UUID TIME_SYNC = UUID.fromString(BleParam.TIME_SYNC_UUID);
    private static final UUID TEMP_UNIT = UUID.fromString(BleParam.TEMP_UNIT_UUID);
    private static final UUID FIRMWARE = UUID.fromString(BleParam.FIRMWAREVERSION_CHAR_UUID);

    private record Reading(double temp, LocalDateTime time) {
    }

    private final String address;
    private final String version;
    private final List<Reading> readings = new ArrayList<>();
    private final Set<UUID> indicating = new HashSet<>();
    private int sent;
    private boolean requested;
    private StandInGatt phone;

    public Thermometer(String address, String version) {
        this.address = address;
        this.version = version;
    }

    /** Takes a reading and keeps it until the app acknowledges it. */
    public synchronized void measure(double temp, LocalDateTime time) {
        readings.add(new Reading(temp, time));
        if (requested && sent == 0) {
            send();
        }
    }

    public synchronized int storedReadings() {
        return readings.size();
    }

    public void placeInRange() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        StandInScanner.advertise(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, SystemClock.elapsedRealtimeNanos()));
    }

    /** Flags, then the complete list of 128-bit service UUIDs (little-endian). */
    private static byte[] advertisement() {
        ByteBuffer ad = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        ad.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        ad.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        return ad.array();
    }

    private synchronized void connected(BluetoothGatt gatt) {
        phone = Shadow.extract(gatt);
        indicating.clear();
        requested = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(indicating(TEMP, 0));
        service.addCharacteristic(indicating(ACK, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(indicating(TIME_SYNC, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(indicating(TEMP_UNIT, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(FIRMWARE, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        phone.connected(this, service);
    }

    private static BluetoothGattCharacteristic indicating(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(BleParam.DESC_CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    synchronized byte[] read(UUID uuid) {
        return FIRMWARE.equals(uuid) ? version.getBytes(StandardCharsets.US_ASCII) : new byte[0];
    }

    /** The phone wrote the CCC descriptor of a characteristic. */
    synchronized void configured(UUID uuid, byte[] value) {
        if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            indicating.add(uuid);
        } else {
            indicating.remove(uuid);
        }
    }

    synchronized void written(UUID uuid, byte[] value) {
        if (TIME_SYNC.equals(uuid)) {
            indicate(TIME_SYNC, value);
        } else if (TEMP_UNIT.equals(uuid)) {
            indicate(TEMP_UNIT, new byte[]{0x5A, 0x03, 0x07, 1, (byte) 0xFA});
        } else if (ACK.equals(uuid) && sent > 0) {
            readings.subList(0, sent).clear();
            sent = 0;
        } else if (ACK.equals(uuid) && indicating.contains(TEMP)) {
            requested = true;
            send();
        }
    }

    private void send() {
        sent = readings.size();
        for (int i = 0; i < sent; i++) {
            indicate(TEMP, reading(readings.get(i), i == sent - 1, sent));
        }
    }

    private void indicate(UUID uuid, byte[] value) {
        if (indicating.contains(uuid)) {
            phone.indicate(uuid, value);
        }
    }

    private static byte[] reading(Reading r, boolean last, int count) {
        int hundredths = (int) Math.round(r.temp() * 100);
        LocalDateTime t = r.time();
        return new byte[]{(byte) (last ? 0x26 : 0x16), 0, 0, (byte) (hundredths / 100), (byte) (hundredths % 100),
                (byte) t.getYear(), (byte) (t.getYear() >> 8), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(),
                (byte) t.getHour(), (byte) t.getMinute(), (byte) count};
    }
}
