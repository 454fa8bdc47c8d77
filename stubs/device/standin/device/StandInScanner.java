// Stand-in for the phone's Bluetooth LE scanner (a Robolectric shadow of BluetoothLeScanner): stand-in
// devices placed in range are found by every scan whose filters they match, and, as on a phone, the
// result comes on the main thread after startScan has returned, while the scan is still running.
// Devices are in range for the run (application) they were placed in.
package standin.device;

import android.app.Application;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@Implements(BluetoothLeScanner.class)
public class StandInScanner extends ShadowBluetoothLeScanner {
    private static final List<ScanResult> inRange = new CopyOnWriteArrayList<>();
    private static volatile Application run;

    static synchronized void advertise(ScanResult advertisement) {
        if (run != RuntimeEnvironment.getApplication()) {
            inRange.clear();
            run = RuntimeEnvironment.getApplication();
        }
        inRange.add(advertisement);
    }

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        Handler main = new Handler(Looper.getMainLooper());
        for (ScanResult result : run == RuntimeEnvironment.getApplication() ? inRange : List.<ScanResult>of()) {
            if (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result))) {
                main.post(() -> {
                    if (getScanCallbacks().contains(callback)) {
                        // ScanSettings is ignored: every match goes to onScanResult at once as
                        // CALLBACK_TYPE_ALL_MATCHES. Android with a report delay above zero
                        // delivers batches through onBatchScanResults instead, and honours
                        // first-match and match-lost callback types.
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                });
            }
        }
    }
}
