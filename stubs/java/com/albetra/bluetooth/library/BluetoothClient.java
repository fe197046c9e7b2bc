// Stand-in for the BLE client library's client (com.albetra.bluetooth.library.BluetoothClient), written from the
// app's calls. It checks the phone's Bluetooth adapter as a real client does, but instead of a radio it reaches the
// simulated ECG patch (com.albetra.bluetooth.library.sim), since no device can be had. Every callback is delivered on
// the main looper.
package com.albetra.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albetra.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.albetra.bluetooth.library.connect.listener.BluetoothStateListener;
import com.albetra.bluetooth.library.connect.options.BleConnectOptions;
import com.albetra.bluetooth.library.connect.response.BleConnectResponse;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.albetra.bluetooth.library.connect.response.BleReadResponse;
import com.albetra.bluetooth.library.connect.response.BleReadRssiResponse;
import com.albetra.bluetooth.library.connect.response.BleWriteResponse;
import com.albetra.bluetooth.library.model.BleGattProfile;
import com.albetra.bluetooth.library.model.BleGattService;
import com.albetra.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.albetra.bluetooth.library.search.SearchRequest;
import com.albetra.bluetooth.library.search.SearchResult;
import com.albetra.bluetooth.library.search.response.SearchResponse;
import com.albetra.bluetooth.library.sim.GattLink;
import com.albetra.bluetooth.library.sim.PatchAir;
import com.albetra.bluetooth.library.sim.SimulatedPatch;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE central: scans, connects, and runs GATT requests (one at a time per device, in the order asked) on the
 * devices within reach.
 */
public class BluetoothClient {
    private static final String TAG = "BluetoothClient";
    /** While a connect is pending, how often the radio looks for the device again. */
    private static final long CONNECT_RETRY_MS = 500;
    /** While scanning, how often a device's advertisement is reported. */
    private static final long SIGHTING_PERIOD_MS = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final List<BluetoothStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<BluetoothBondListener> bondListeners = new CopyOnWriteArrayList<>();
    private volatile boolean adapterOn;
    private Search currentSearch;

    public BluetoothClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.adapterOn = isBluetoothOpened();
        // one client per process: a link some earlier process held to a device is gone now
        PatchAir.get().dropLinks();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(systemReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(systemReceiver, filter);
        }
    }

    // =====================================================================================
    // adapter
    // =====================================================================================

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null ? adapter : BluetoothAdapter.getDefaultAdapter();
    }

    /** The phone has a Bluetooth adapter that does Low Energy. */
    public boolean isBleSupported() {
        return Build.VERSION.SDK_INT >= 18 && adapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** The phone's Bluetooth is switched on. */
    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = adapter();
        boolean on;
        try {
            on = adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            on = false;
        }
        if (on != adapterOn) {
            onAdapterState(on);
        }
        return on;
    }

    /** Asks the system to switch Bluetooth on; false when it refused. */
    public boolean openBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            return false;
        }
        boolean asked;
        try {
            asked = adapter.isEnabled() || adapter.enable();
        } catch (SecurityException e) {
            Log.w(TAG, "openBluetooth: " + e);
            asked = false;
        }
        isBluetoothOpened();
        return asked;
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerBluetoothBondListener(BluetoothBondListener listener) {
        if (listener != null && !bondListeners.contains(listener)) {
            bondListeners.add(listener);
        }
    }

    public void unregisterBluetoothBondListener(BluetoothBondListener listener) {
        bondListeners.remove(listener);
    }

    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    onAdapterState(true);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onAdapterState(false);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                String mac = device != null ? device.getAddress() : null;
                for (BluetoothBondListener listener : bondListeners) {
                    listener.onBondStateChanged(mac, bondState);
                }
            }
        }
    };

    /** Seen the adapter go on or off: links and scans end with it, and the listeners are told. */
    private void onAdapterState(final boolean on) {
        synchronized (lock) {
            if (adapterOn == on) {
                return;
            }
            adapterOn = on;
        }
        Log.i(TAG, "Bluetooth switched " + (on ? "on" : "off"));
        if (!on) {
            List<Connection> all;
            synchronized (lock) {
                all = new ArrayList<>(connections.values());
            }
            for (Connection c : all) {
                endLink(c, true);
            }
            stopSearch();
        }
        mainHandler.post(() -> {
            for (BluetoothStateListener listener : stateListeners) {
                listener.onBluetoothStateChanged(on);
            }
        });
    }

    // =====================================================================================
    // search
    // =====================================================================================

    private final class Search {
        final SearchRequest request;
        final SearchResponse response;
        final List<Integer> periods;
        int periodIndex;
        volatile boolean active = true;

        final Runnable sighting = new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                if (adapterOn) {
                    // Sightings come from the simulated patches that PatchAir lists as
                    // advertising, and they are reported again every SIGHTING_PERIOD_MS for as
                    // long as the scan runs. A real BLE scan reports only the advertisements the
                    // phone's radio actually receives, so nothing here depends on any device being
                    // in range.
                    for (SimulatedPatch patch : PatchAir.get().advertising()) {
                        SearchResult result = new SearchResult(patch.getAddress(), patch.getAdvertisedName(),
                                patch.getRssi(), patch.getScanRecord());
                        if (request.accept(result)) {
                            response.onDeviceFounded(result);
                        }
                        if (!active) {
                            return;
                        }
                    }
                }
                mainHandler.postDelayed(this, SIGHTING_PERIOD_MS);
            }
        };

        final Runnable periodEnd = new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                periodIndex++;
                if (periodIndex < periods.size()) {
                    mainHandler.postDelayed(this, periods.get(periodIndex));
                } else {
                    finish();
                    response.onSearchStopped();
                }
            }
        };

        Search(SearchRequest request, SearchResponse response) {
            this.request = request;
            this.response = response;
            this.periods = request.getPeriods();
        }

        void start() {
            mainHandler.post(() -> {
                if (!active) {
                    return;
                }
                response.onSearchStarted();
                if (periods.isEmpty()) {
                    finish();
                    response.onSearchStopped();
                    return;
                }
                sighting.run();
                mainHandler.postDelayed(periodEnd, periods.get(0));
            });
        }

        void finish() {
            active = false;
            mainHandler.removeCallbacks(sighting);
            mainHandler.removeCallbacks(periodEnd);
            synchronized (lock) {
                if (currentSearch == this) {
                    currentSearch = null;
                }
            }
        }
    }

    /** Scans for the request's periods; a scan already running is canceled first. */
    public void search(SearchRequest request, final SearchResponse response) {
        if (request == null || response == null) {
            return;
        }
        if (!isBleSupported() || !isBluetoothOpened()) {
            mainHandler.post(response::onSearchCanceled);
            return;
        }
        stopSearch();
        Search search = new Search(request, response);
        synchronized (lock) {
            currentSearch = search;
        }
        search.start();
    }

    /** Ends the running scan, which then reports onSearchCanceled. */
    public void stopSearch() {
        final Search search;
        synchronized (lock) {
            search = currentSearch;
            currentSearch = null;
        }
        if (search != null && search.active) {
            search.finish();
            mainHandler.post(search.response::onSearchCanceled);
        }
    }

    // =====================================================================================
    // connections
    // =====================================================================================

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.US);
    }

    private interface Request {
        int type();

        void start();
    }

    /** One device's link, as the central sees it. */
    private final class Connection implements GattLink {
        final String mac;
        SimulatedPatch patch;
        int state = Constants.STATUS_DEVICE_DISCONNECTED;
        int attempt;
        BleGattProfile profile;
        final List<BleConnectResponse> pending = new ArrayList<>();
        Runnable timeout;
        Runnable retry;
        final Map<String, List<BleNotifyResponse>> notifyListeners = new HashMap<>();
        final Deque<Request> queue = new ArrayDeque<>();
        Request inFlight;

        Connection(String mac) {
            this.mac = mac;
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            final List<BleNotifyResponse> listeners;
            synchronized (lock) {
                List<BleNotifyResponse> list = notifyListeners.get(notifyKey(service, character));
                if (list == null || list.isEmpty() || state != Constants.STATUS_DEVICE_CONNECTED) {
                    return;
                }
                listeners = new ArrayList<>(list);
            }
            final byte[] copy = value.clone();
            mainHandler.post(() -> {
                for (BleNotifyResponse listener : listeners) {
                    // as at arrival: a link closed (or a listener removed) since then gets nothing more
                    synchronized (lock) {
                        List<BleNotifyResponse> now = notifyListeners.get(notifyKey(service, character));
                        if (state != Constants.STATUS_DEVICE_CONNECTED || now == null || !now.contains(listener)) {
                            continue;
                        }
                    }
                    listener.onNotify(service, character, copy);
                }
            });
        }

        @Override
        public void onLinkLost() {
            Log.i(TAG, "link to " + mac + " lost");
            endLink(this, false);
        }
    }

    private static String notifyKey(UUID service, UUID character) {
        return service + "/" + character;
    }

    /** Connects (or reports the existing connection). The radio keeps trying until the options' timeouts pass. */
    public void connect(String mac, BleConnectOptions options, final BleConnectResponse response) {
        if (response == null) {
            return;
        }
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase(Locale.US))) {
            mainHandler.post(() -> response.onResponse(Constants.ILLEGAL_ARGUMENT, null));
            return;
        }
        if (!isBleSupported()) {
            mainHandler.post(() -> response.onResponse(Constants.BLE_NOT_SUPPORTED, null));
            return;
        }
        if (!isBluetoothOpened()) {
            mainHandler.post(() -> response.onResponse(Constants.BLUETOOTH_DISABLED, null));
            return;
        }
        final BleConnectOptions opts = options != null ? options : new BleConnectOptions.Builder().build();
        synchronized (lock) {
            Connection c = connections.get(key(mac));
            if (c == null) {
                c = new Connection(mac);
                connections.put(key(mac), c);
            }
            if (c.state == Constants.STATUS_DEVICE_CONNECTED) {
                final BleGattProfile profile = c.profile;
                mainHandler.post(() -> response.onResponse(Constants.REQUEST_SUCCESS, profile));
                return;
            }
            c.pending.add(response);
            if (c.state == Constants.STATUS_DEVICE_CONNECTING) {
                return;
            }
            c.state = Constants.STATUS_DEVICE_CONNECTING;
            // The device is looked up among the simulated patches rather than reached over the
            // air. When no patch has this address, the field stays null, and tryConnect keeps
            // retrying every CONNECT_RETRY_MS until the timeout fires. A real client would instead
            // open a GATT connection through the phone's Bluetooth stack.
            c.patch = PatchAir.get().find(mac);
            final Connection conn = c;
            final int attempt = ++c.attempt;
            c.timeout = () -> onConnectTimeout(conn, attempt);
            mainHandler.postDelayed(c.timeout, (long) opts.getConnectTimeout() + opts.getServiceDiscoverTimeout());
            c.retry = () -> tryConnect(conn, attempt);
            mainHandler.post(c.retry);
        }
    }

    private void tryConnect(final Connection c, final int attempt) {
        synchronized (lock) {
            if (c.attempt != attempt || c.state != Constants.STATUS_DEVICE_CONNECTING) {
                return;
            }
            if (c.patch == null || !c.patch.isAdvertising()) {
                mainHandler.postDelayed(c.retry, CONNECT_RETRY_MS);
                return;
            }
            // The connection and service discovery are done by the simulated patch, which answers
            // through this callback with a code and its service list. A real client gets both from
            // Android's GATT callbacks.
            c.patch.connect(c, (code, services) -> onConnectResult(c, attempt, code, services));
        }
    }

    private void onConnectResult(final Connection c, int attempt, int code, List<BleGattService> services) {
        final List<BleConnectResponse> responses;
        final BleGattProfile profile;
        synchronized (lock) {
            if (c.attempt != attempt || c.state != Constants.STATUS_DEVICE_CONNECTING) {
                if (code == Constants.REQUEST_SUCCESS) {
                    c.patch.disconnect(c);
                }
                return;
            }
            if (code != Constants.REQUEST_SUCCESS) {
                mainHandler.postDelayed(c.retry, CONNECT_RETRY_MS);
                return;
            }
            c.state = Constants.STATUS_DEVICE_CONNECTED;
            c.profile = new BleGattProfile(services);
            mainHandler.removeCallbacks(c.timeout);
            responses = new ArrayList<>(c.pending);
            c.pending.clear();
            profile = c.profile;
        }
        Log.i(TAG, "connected to " + c.mac);
        dispatchStatus(c.mac, Constants.STATUS_CONNECTED);
        mainHandler.post(() -> {
            for (BleConnectResponse response : responses) {
                response.onResponse(Constants.REQUEST_SUCCESS, profile);
            }
        });
    }

    private void onConnectTimeout(Connection c, int attempt) {
        final List<BleConnectResponse> responses;
        synchronized (lock) {
            if (c.attempt != attempt || c.state != Constants.STATUS_DEVICE_CONNECTING) {
                return;
            }
            c.attempt++;
            c.state = Constants.STATUS_DEVICE_DISCONNECTED;
            mainHandler.removeCallbacks(c.retry);
            responses = new ArrayList<>(c.pending);
            c.pending.clear();
        }
        Log.w(TAG, "connect to " + c.mac + " timed out");
        for (BleConnectResponse response : responses) {
            response.onResponse(Constants.REQUEST_TIMEDOUT, null);
        }
    }

    /** Drops the link (or gives up a pending connect). Listeners are told the link went down. */
    public void disconnect(String mac) {
        Connection c;
        synchronized (lock) {
            c = connections.get(key(mac));
        }
        if (c != null) {
            endLink(c, true);
        }
    }

    /**
     * Ends a link: pending connect answered as canceled, queued requests dropped, notifications unsubscribed, and
     * (when it was up) the status listeners told it is down.
     */
    private void endLink(final Connection c, boolean tellPatch) {
        final List<BleConnectResponse> responses;
        final boolean wasConnected;
        synchronized (lock) {
            wasConnected = c.state == Constants.STATUS_DEVICE_CONNECTED;
            c.attempt++;
            if (c.timeout != null) {
                mainHandler.removeCallbacks(c.timeout);
            }
            if (c.retry != null) {
                mainHandler.removeCallbacks(c.retry);
            }
            responses = new ArrayList<>(c.pending);
            c.pending.clear();
            c.state = Constants.STATUS_DEVICE_DISCONNECTED;
            c.profile = null;
            c.queue.clear();
            c.inFlight = null;
            c.notifyListeners.clear();
            if (wasConnected && tellPatch && c.patch != null) {
                c.patch.disconnect(c);
            }
        }
        if (!responses.isEmpty()) {
            mainHandler.post(() -> {
                for (BleConnectResponse response : responses) {
                    response.onResponse(Constants.REQUEST_CANCELED, null);
                }
            });
        }
        if (wasConnected) {
            Log.i(TAG, "disconnected from " + c.mac);
            dispatchStatus(c.mac, Constants.STATUS_DISCONNECTED);
        }
    }

    /** 2 connected, 1 connecting, 0 not connected. */
    public int getConnectStatus(String mac) {
        synchronized (lock) {
            Connection c = connections.get(key(mac));
            return c == null ? Constants.STATUS_DEVICE_DISCONNECTED : c.state;
        }
    }

    /** Addresses of the connected devices, e.g. "[D0:5F:12:34:56:78]". */
    public String getConnectedBLeDevices() {
        List<String> macs = new ArrayList<>();
        synchronized (lock) {
            for (Connection c : connections.values()) {
                if (c.state == Constants.STATUS_DEVICE_CONNECTED) {
                    macs.add(c.mac);
                }
            }
        }
        return macs.toString();
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (mac == null || listener == null) {
            return;
        }
        synchronized (lock) {
            List<BleConnectStatusListener> list = statusListeners.get(key(mac));
            if (list == null) {
                list = new ArrayList<>();
                statusListeners.put(key(mac), list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (lock) {
            List<BleConnectStatusListener> list = statusListeners.get(key(mac));
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    private void dispatchStatus(final String mac, final int status) {
        final List<BleConnectStatusListener> listeners;
        synchronized (lock) {
            List<BleConnectStatusListener> list = statusListeners.get(key(mac));
            listeners = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        mainHandler.post(() -> {
            for (BleConnectStatusListener listener : listeners) {
                listener.onConnectStatusChanged(mac, status);
            }
        });
    }

    // =====================================================================================
    // GATT requests
    // =====================================================================================

    /** The connection to run a request on, or null after answering the failure code through {@code fail}. */
    private Connection usable(String mac, final java.util.function.IntConsumer fail) {
        final int code;
        synchronized (lock) {
            Connection c = connections.get(key(mac));
            if (!adapterOn && !isBluetoothOpenedQuietly()) {
                code = Constants.BLUETOOTH_DISABLED;
            } else if (c == null || c.state != Constants.STATUS_DEVICE_CONNECTED) {
                code = Constants.REQUEST_FAILED;
            } else {
                return c;
            }
        }
        mainHandler.post(() -> fail.accept(code));
        return null;
    }

    private boolean isBluetoothOpenedQuietly() {
        BluetoothAdapter adapter = adapter();
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    private void enqueue(Connection c, Request request) {
        synchronized (lock) {
            c.queue.add(request);
            if (c.inFlight == null) {
                startNext(c);
            }
        }
    }

    /** Queues a request of this type; {@code start} runs it when its turn comes, given the request itself. */
    private void enqueue(Connection c, final int type, final java.util.function.Consumer<Request> start) {
        enqueue(c, new Request() {
            @Override
            public int type() {
                return type;
            }

            @Override
            public void start() {
                start.accept(this);
            }
        });
    }

    private void startNext(Connection c) {
        // caller holds lock
        Request next = c.queue.poll();
        c.inFlight = next;
        if (next != null) {
            next.start();
        }
    }

    /** Finishes a request; returns false when it was dropped meanwhile (link ended or request cleared). */
    private boolean complete(Connection c, Request request) {
        synchronized (lock) {
            if (c.inFlight != request) {
                return false;
            }
            c.inFlight = null;
            startNext(c);
            return true;
        }
    }

    /** Enables notifications of a characteristic; its values then go to {@code response.onNotify}. */
    public void notify(String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        if (response == null) {
            return;
        }
        final Connection c = usable(mac, response::onResponse);
        if (c == null) {
            return;
        }
        enqueue(c, Constants.REQUEST_NOTIFY, self -> c.patch.setNotify(c, service, character, true, (code, ignored) -> {
            synchronized (lock) {
                if (c.inFlight != self) {
                    return;
                }
                if (code == Constants.REQUEST_SUCCESS) {
                    String k = notifyKey(service, character);
                    List<BleNotifyResponse> list = c.notifyListeners.get(k);
                    if (list == null) {
                        list = new ArrayList<>();
                        c.notifyListeners.put(k, list);
                    }
                    if (!list.contains(response)) {
                        list.add(response);
                    }
                }
            }
            if (complete(c, self)) {
                mainHandler.post(() -> response.onResponse(code));
            }
        }));
    }

    /** Forgets every notification callback registered for this device (the subscriptions stay on the device). */
    public void clearNotifyListener(String mac) {
        synchronized (lock) {
            Connection c = connections.get(key(mac));
            if (c != null) {
                c.notifyListeners.clear();
            }
        }
    }

    public void read(String mac, final UUID service, final UUID character, final BleReadResponse response) {
        if (response == null) {
            return;
        }
        final Connection c = usable(mac, code -> response.onResponse(code, null));
        if (c == null) {
            return;
        }
        // The read, like the notify, write and RSSI requests, is answered by the simulated patch's
        // own values instead of by a GATT operation on a physical device.
        enqueue(c, Constants.REQUEST_READ, self -> c.patch.read(c, service, character, (code, value) -> {
            if (complete(c, self)) {
                mainHandler.post(() -> response.onResponse(code, value));
            }
        }));
    }

    /** Write without response; at most {@link Constants#DEFAULT_MAX_VALUE_LENGTH} bytes (no MTU exchange is made). */
    public void writeNoRsp(String mac, final UUID service, final UUID character, final byte[] value, final BleWriteResponse response) {
        final BleWriteResponse callback = response != null ? response : (code, v) -> { };
        if (value == null || value.length == 0 || value.length > Constants.DEFAULT_MAX_VALUE_LENGTH) {
            mainHandler.post(() -> callback.onResponse(Constants.ILLEGAL_ARGUMENT, value));
            return;
        }
        final byte[] data = value.clone();
        final Connection c = usable(mac, code -> callback.onResponse(code, data));
        if (c == null) {
            return;
        }
        enqueue(c, Constants.REQUEST_WRITE, self -> c.patch.write(c, service, character, data, (code, written) -> {
            if (complete(c, self)) {
                mainHandler.post(() -> callback.onResponse(code, data));
            }
        }));
    }

    public void readRssi(String mac, final BleReadRssiResponse response) {
        if (response == null) {
            return;
        }
        final Connection c = usable(mac, code -> response.onResponse(code, null));
        if (c == null) {
            return;
        }
        enqueue(c, Constants.REQUEST_RSSI, self -> c.patch.readRssi(c, (code, rssi) -> {
            if (complete(c, self)) {
                mainHandler.post(() -> response.onResponse(code, rssi));
            }
        }));
    }

    /**
     * Drops the device's requests that are still waiting, of the types in {@code clearType} (bits
     * {@link Constants#REQUEST_READ}, WRITE, NOTIFY, RSSI; 0 means all). The one being run finishes.
     */
    public void clearRequest(String mac, int clearType) {
        synchronized (lock) {
            Connection c = connections.get(key(mac));
            if (c == null) {
                return;
            }
            Iterator<Request> it = c.queue.iterator();
            while (it.hasNext()) {
                Request r = it.next();
                if (clearType == 0 || (clearType & r.type()) != 0) {
                    it.remove();
                }
            }
        }
    }
}
