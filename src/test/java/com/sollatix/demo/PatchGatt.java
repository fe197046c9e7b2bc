package com.sollatix.demo;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.model.BleGattCharacter;
import com.albetra.bluetooth.library.model.BleGattService;
import com.albetra.bluetooth.library.sim.GattLink;
import com.albetra.bluetooth.library.sim.PatchAir;
import com.albetra.bluetooth.library.sim.SimulatedPatch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The phone's own Bluetooth stack (android.bluetooth as Robolectric shadows it) joined to the simulated patch, for
 * the app code that talks GATT without the client library (the OAD upgrade, com.albetra.upgrade.OadUpgradeServer):
 * connectGatt to the patch's address connects to the patch (trying for 30 s, then status 133, as a direct
 * connection does); service discovery, notification set-up, writes, notifications and the link's end reach the
 * app's BluetoothGattCallback on one thread of their own, as Android's binder thread delivers them; the
 * BluetoothManager's GATT connection state follows the link.
 */
public final class PatchGatt {
    private static final String TAG = "PatchGatt";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long CONNECT_GIVE_UP_MS = 30_000;
    private static final int GATT_ERROR = 133;
    private static final int GATT_CONN_TIMEOUT = 8;

    private static final ScheduledExecutorService STACK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "bt-gatt-callbacks");
        t.setDaemon(true);
        return t;
    });

    private PatchGatt() {
    }

    /** From now on (this test) connectGatt to this address reaches the simulated patch with that address. */
    public static void reach(String address) {
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(gatt -> new Link(device, gatt).start());
    }

    private static void setGattConnected(BluetoothDevice device, boolean connected) {
        List<?> devices = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
        synchronized (devices) {
            devices.removeIf(d -> device.equals(ReflectionHelpers.callInstanceMethod(d, "device")));
            if (connected) {
                BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
                shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            }
        }
    }

    private static void deliver(Runnable callback) {
        STACK.execute(() -> {
            try {
                callback.run();
            } catch (Throwable e) {
                Log.e(TAG, "GATT callback failed", e);
            }
        });
    }

    /**
     * One BluetoothGatt's link. It stands as the shadow's callback, so the shadow's answers to the app's requests
     * come here and go to the patch; the patch's answers go to the app's own callback.
     */
    private static final class Link extends BluetoothGattCallback implements GattLink {
        private final BluetoothDevice device;
        private final BluetoothGatt gatt;
        private final ShadowBluetoothGatt shadow;
        private BluetoothGattCallback app;
        private SimulatedPatch patch;
        private long giveUpAt;
        private volatile boolean up;

        Link(BluetoothDevice device, BluetoothGatt gatt) {
            this.device = device;
            this.gatt = gatt;
            this.shadow = Shadow.extract(gatt);
        }

        void start() {
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            patch = PatchAir.get().find(device.getAddress());
            giveUpAt = System.currentTimeMillis() + CONNECT_GIVE_UP_MS;
            STACK.execute(this::attempt);
        }

        private void attempt() {
            if (shadow.isClosed()) {
                return;
            }
            if (patch == null) {
                retryOrGiveUp();
                return;
            }
            patch.connect(this, (code, services) -> {
                if (code != Constants.REQUEST_SUCCESS) {
                    retryOrGiveUp();
                } else if (shadow.isClosed()) {
                    patch.disconnect(this);
                } else {
                    publish(services);
                    up = true;
                    setGattConnected(device, true);
                    shadow.notifyConnection(device.getAddress());
                    deliver(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
                }
            });
        }

        private void retryOrGiveUp() {
            if (System.currentTimeMillis() < giveUpAt) {
                STACK.schedule(this::attempt, 500, TimeUnit.MILLISECONDS);
            } else {
                deliver(() -> app.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED));
            }
        }

        /** What service discovery will find: the patch's services, with the client configuration descriptors. */
        private void publish(List<BleGattService> services) {
            for (BleGattService s : services) {
                BluetoothGattService service = new BluetoothGattService(s.getUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                for (BleGattCharacter c : s.getCharacters()) {
                    int properties = 0;
                    for (int bit : new int[]{BleGattCharacter.PROPERTY_READ, BleGattCharacter.PROPERTY_WRITE_NO_RESPONSE,
                            BleGattCharacter.PROPERTY_WRITE, BleGattCharacter.PROPERTY_NOTIFY}) {
                        if (c.can(bit)) properties |= bit;
                    }
                    BluetoothGattCharacteristic character = new BluetoothGattCharacteristic(c.getUuid(), properties,
                            BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                    if (c.can(BleGattCharacter.PROPERTY_NOTIFY)) {
                        character.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                        shadow.allowCharacteristicNotification(character);
                    }
                    service.addCharacteristic(character);
                }
                shadow.addDiscoverableService(service);
            }
        }

        // ---- the shadow's answers to the app's requests

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // the app's disconnect(); the connected state is the one this link announced itself
            if (newState == BluetoothProfile.STATE_DISCONNECTED && up) {
                up = false;
                setGattConnected(device, false);
                patch.disconnect(this);
                deliver(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic c = descriptor.getCharacteristic();
            byte[] value = descriptor.getValue();
            boolean enable = value != null && value.length > 0 && value[0] != 0;
            patch.setNotify(this, c.getService().getUuid(), c.getUuid(), enable, (code, nothing) ->
                    deliver(() -> app.onDescriptorWrite(gatt, descriptor, code == Constants.REQUEST_SUCCESS
                            ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE)));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            patch.write(this, c.getService().getUuid(), c.getUuid(), value, (code, written) ->
                    deliver(() -> app.onCharacteristicWrite(gatt, c, code == Constants.REQUEST_SUCCESS
                            ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE)));
        }

        // ---- the patch's side

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            final byte[] copy = value.clone();
            deliver(() -> {
                BluetoothGattService s = gatt.getService(service);
                BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(character);
                if (c == null || !up) return;
                // as Android 13+ does: the value on the characteristic, then the callback with the value (whose
                // default calls the older onCharacteristicChanged(gatt, characteristic))
                c.setValue(copy);
                app.onCharacteristicChanged(gatt, c, copy);
            });
        }

        @Override
        public void onLinkLost() {
            if (!up) return;
            up = false;
            setGattConnected(device, false);
            deliver(() -> app.onConnectionStateChange(gatt, GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED));
        }
    }
}
