// Stand-in for the phone's GATT client stack (a Robolectric shadow of BluetoothGatt) talking to a
// stand-in Thermometer. As on a phone: one read or write is pending at a time and a second request
// while one is pending is refused (returns false); answers, indications and connection changes come
// on the stack's own thread after the call has returned; indications reach the app only for
// characteristics it enabled with setCharacteristicNotification; nothing comes after close().
package standin.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class StandInGatt extends ShadowBluetoothGatt {
    private static final ExecutorService stack = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bluetooth-stack");
        t.setDaemon(true);
        return t;
    });

    @RealObject
    private BluetoothGatt gatt;
    private Thermometer device;
    private BluetoothGattService service;
    private final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
    private boolean connected;
    private boolean busy;
    private volatile boolean closed;

    /** The device has accepted the connection. */
    synchronized void connected(Thermometer device, BluetoothGattService service) {
        this.device = device;
        this.service = service;
        addDiscoverableService(service);
        connected = true;
        post(() -> getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** The device sends an indication. */
    void indicate(UUID uuid, byte[] value) {
        post(() -> {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            characteristic.setValue(value);
            if (notifying.contains(uuid)) {
                getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
            }
        });
    }

    @Implementation
    @Override
    protected synchronized boolean discoverServices() {
        if (connected) {
            post(() -> super.discoverServices());
        }
        return connected;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (enable) {
            notifying.add(characteristic.getUuid());
        } else {
            notifying.remove(characteristic.getUuid());
        }
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0 || !request()) {
            return false;
        }
        post(() -> {
            byte[] value = device.read(characteristic.getUuid());
            characteristic.setValue(value);
            done();
            getGattCallback().onCharacteristicRead(gatt, characteristic, value, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Only PROPERTY_WRITE is accepted here, so a characteristic that offers just
        // PROPERTY_WRITE_NO_RESPONSE is refused. Android's BluetoothGatt accepts either property.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 || !request()) {
            return false;
        }
        byte[] value = characteristic.getValue().clone();
        post(() -> {
            device.written(characteristic.getUuid(), value);
            done();
            getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (!request()) {
            return false;
        }
        byte[] value = descriptor.getValue().clone();
        post(() -> {
            device.configured(descriptor.getCharacteristic().getUuid(), value);
            done();
            getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected synchronized void disconnect() {
        if (connected) {
            connected = false;
            post(() -> getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    @Implementation
    @Override
    protected synchronized void close() {
        super.close();
        connected = false;
        closed = true;
    }

    private synchronized boolean request() {
        if (!connected || busy) {
            return false;
        }
        busy = true;
        return true;
    }

    private synchronized void done() {
        busy = false;
    }

    private void post(Runnable callback) {
        stack.execute(() -> {
            if (!closed) {
                callback.run();
            }
        });
    }
}
