/*
 * Runs as a bound Android service that owns at most one Bluetooth LE GATT connection and reports
 * its progress as broadcasts. A client binds, gets the instance through LocalBinder, calls
 * initialize to fetch the adapter, then calls connect with a device address. The callback
 * broadcasts connection and disconnection, starts service discovery once connected, and broadcasts
 * again when discovery succeeds. After that, getSupportedGattServices and readCharacteristic
 * become useful. Read results arrive later in the callback, and unbinding closes the connection.
 */
package lt.fennerel.tv;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.log.Logger2;

import java.util.List;

public class BluetoothService extends Service {
    /**
     * Intent actions sent by broadcastUpdate with no extras, so receivers tell events apart by the
     * action string alone.
     */
    public final static String ACTION_GATT_CONNECTED = "lt.fennerel.tv.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "lt.fennerel.tv.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "lt.fennerel.tv.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    private final IBinder binder = new LocalBinder();
    /**
     * Address used for the last new connection; connect compares against it to reuse the current
     * GATT object instead of opening another.
     */
    private String deviceAddress;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null whenever no connection is open; close resets it, and every method here that needs it
     * checks for null first.
     */
    private BluetoothGatt bluetoothGatt;
    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger2.debug("BluetoothGattCallback onCharacteristicChanged " + characteristic.getUuid().toString());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger2.debug("BluetoothGattCallback onCharacteristicRead " + status + " " + characteristic.getUuid().toString());
            // Only a successful read with at least one byte is handled, and only its first byte is
            // used.
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue().length > 0) {
                byte value = characteristic.getValue()[0];
                Logger2.debug("onCharacteristicRead value: " + value);
                // UUID.toString yields lowercase text, so this lowercase literal matches exactly;
                // other characteristics are only logged.
                if (characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {
                    // The signed byte is stored as its decimal text, e.g. a byte of 87 becomes the
                    // setting value "87".
                    DeviceUtils.putSetting(getApplicationContext(), "const.remote.battery", value + "", AppConstants.PERMANENT);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger2.debug("BluetoothGattCallback onCharacteristicWrite ");
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logger2.debug("BluetoothGattCallback onConnectionStateChange " + status + " " + newState);
            // The branch is chosen by newState alone; status is only logged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Logger2.info("Connected to GATT server.");
                // Discovery begins right after the connected broadcast, and its boolean result,
                // whether the request was accepted, goes only to the log.
                Logger2.info("Attempting to start service discovery:" +
                        gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger2.info("Disconnected from GATT server.");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger2.debug("BluetoothGattCallback onDescriptorRead ");
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger2.debug("BluetoothGattCallback onDescriptorWrite ");
            super.onDescriptorWrite(gatt, descriptor, status);

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Logger2.debug("BluetoothGattCallback onMtuChanged ");
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Logger2.debug("BluetoothGattCallback onPhyRead ");
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Logger2.debug("BluetoothGattCallback onPhyUpdate ");
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Logger2.debug("BluetoothGattCallback onReadRemoteRssi ");
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Logger2.debug("BluetoothGattCallback onReliableWriteCompleted ");
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt gatt) {
            Logger2.debug("BluetoothGattCallback onServiceChanged ");
            super.onServiceChanged(gatt);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger2.debug("BluetoothGattCallback onServicesDiscovered " + status);
            // Discovery is announced only on GATT_SUCCESS; any other status is logged and no
            // broadcast is sent, so listeners waiting for discovery hear nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Logger2.debug("onServicesDiscovered received: " + status);
            }
        }
    };

    /**
     * Sends an Intent carrying just the action name to receivers registered for it.
     */
    private void broadcastUpdate(final String action) {
        Logger2.debug("broadcastUpdate " + action);
        sendBroadcast(new Intent(action));
    }

    /**
     * Does nothing when no GATT is open, so repeated calls are harmless; deviceAddress is kept,
     * but with bluetoothGatt null connect cannot take the reuse path.
     */
    public void close() {
        Logger2.debug("close");
        if (bluetoothGatt == null) {
            return;
        }

        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Returns false when initialize has not produced an adapter, the address is null or the device
     * lookup fails; true means an attempt started, not that it finished, since the outcome comes
     * later as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
     */
    public boolean connect(final String address) {
        Logger2.debug("connect: " + address);

        if (bluetoothAdapter == null || address == null) {
            Logger2.warn("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // A repeat call with the same address while a GATT object exists reconnects that object
        // and returns its result instead of creating a new one.
        if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
            Logger2.debug("Trying to use an existing mBluetoothGatt for connection.");
            return bluetoothGatt.connect();
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger2.warn("Device not found.  Unable to connect.");
            return false;
        }
        // A connection to another device is closed before it is replaced.
        close();
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Logger2.debug("Trying to create a new connection.");
        // Recorded only after connectGatt, so a later call with the same address can reuse this
        // connection.
        deviceAddress = address;
        return true;
    }

    /**
     * Returns null before any connection; the list is filled only after
     * ACTION_GATT_SERVICES_DISCOVERED has been broadcast.
     */
    public List getSupportedGattServices() {
        Logger2.debug("getSupportedGattServices");
        if (bluetoothGatt == null) return null;

        return bluetoothGatt.getServices();
    }

    /**
     * Must succeed before connect or readCharacteristic do anything; the manager is cached across
     * calls while the adapter is fetched again each time.
     */
    public boolean initialize() {
        Logger2.debug("initialize");
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger2.error("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger2.error("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * The characteristic must be non-null because its UUID is logged before the checks; the value
     * arrives later in onCharacteristicRead, never as a return value.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        Logger2.debug("readCharacteristic " + characteristic.getUuid().toString());
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger2.warn("BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Every bind gets the same LocalBinder, so all clients share this one connection state.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger2.info("onBind");
        return binder;
    }

    /**
     * Returns the base class result; a connect after rebinding opens a fresh GATT object because
     * close cleared the old one.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.info("onUnbind");
        // Close the GATT connection so that its resources are cleaned up properly.
        close();
        return super.onUnbind(intent);
    }

    /**
     * In-process binder whose getService hands the client this service object directly; getService
     * is visible only within this package.
     */
    public class LocalBinder extends Binder {
        BluetoothService getService() {
            Logger2.debug("LocalBinder getService");
            return BluetoothService.this;
        }

    }
}
