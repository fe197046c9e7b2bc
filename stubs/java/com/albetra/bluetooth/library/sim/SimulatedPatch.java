// Stands in for the Bluetooth ECG patch (the device) and its radio: no device can be had, so the BLE client
// library (com.albetra.bluetooth.library.BluetoothClient) talks to this plain simulation instead. It advertises,
// accepts one connection, serves the GATT services the app uses and answers the app's CHAR2 command protocol,
// streams real-time ECG, keeps a circular flash of recorded minutes and serves it for download, all from the ECG
// sample file and the other settings of PatchSettings.
package com.albetra.bluetooth.library.sim;

import android.util.Log;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.model.BleGattCharacter;
import com.albetra.bluetooth.library.model.BleGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One simulated patch. Everything it does runs on its own thread; the public methods may be called from any
 * thread and report back through {@link PatchCallback} / {@link GattLink} on that thread.
 * <p>
 * What it remembers across connections (as long as the process lives): user id, phone id, phone-number id,
 * clock, LED timer, packets per connection event, the flash and its pointers, and its log.
 */
public final class SimulatedPatch {
    private static final String TAG = "SimPatch";

    private static final String SUFFIX = "-a37d-e411-bedb-d4f51378eeee";
    static final UUID HEART_SERVICE = UUID.fromString("04261100" + SUFFIX);
    static final UUID CHAR1 = UUID.fromString("04261101" + SUFFIX);
    static final UUID CHAR2 = UUID.fromString("04261102" + SUFFIX);
    static final UUID CHAR3 = UUID.fromString("04261103" + SUFFIX);
    static final UUID CHAR4 = UUID.fromString("04261104" + SUFFIX);
    static final UUID CHAR5 = UUID.fromString("04261105" + SUFFIX);
    static final UUID CHAR6 = UUID.fromString("04261106" + SUFFIX);
    static final UUID OAD_SERVICE = UUID.fromString("f000ffc0" + SUFFIX);
    static final UUID OAD_IDENTIFY = UUID.fromString("f000ffc1" + SUFFIX);
    static final UUID OAD_BLOCK = UUID.fromString("f000ffc2" + SUFFIX);
    static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    private static final byte[] PASSWORD = "000000000".getBytes();
    private static final int LOG_RECORD_LENGTH = 6;
    private static final int MAX_LOG_RECORDS = 680;
    /** The status (CHAR1) every second, as often as the app's electrode check (two reports within 2 s) needs. */
    private static final int STATUS_PERIOD_MS = 1000;
    /** Real-time mode falls back to storage mode when the phone stops renewing it. */
    private static final long REALTIME_HOLD_MS = 90_000;
    /** The OAD boot loader gives up and starts the normal firmware after this long without an image. */
    private static final long OAD_IDLE_MS = 120_000;
    private static final long REBOOT_MS = 2000;
    /** The OAD boot loader's flash area for the application image. */
    private static final int OAD_IMAGE_AREA = 0x3E000;
    private static final int OAD_BLOCK_SIZE = 16;
    /** From the last block of a good image to the start of that image (a reboot, as into the boot loader). */
    private static final long OAD_IMAGE_START_MS = 300;

    private final PatchSettings settings;
    private final EcgSource ecg;
    private final PatchFlash flash;
    private final ScheduledExecutorService exec;
    private final long createdWall;

    // ---- kept across connections (patch thread only, except where volatile) ----
    private volatile long clockOffsetMillis;
    private volatile long userId;
    private volatile int phoneNumId;
    private byte[] phoneId = new byte[0];
    private volatile long bootWall;
    private int ledOn = 1;
    private int ledBegin = 22 * 60;
    private int ledEnd = 8 * 60;
    private int packetsPerEvent = 8;
    private int connInterval = 24;
    private int connLatency = 0;
    private int connTimeout = 200;
    private final List<byte[]> logs = new ArrayList<>();
    private volatile boolean oadMode;
    /** The software revision of the firmware running: the settings' one, then that of an image received over OAD. */
    private volatile String firmware;
    private volatile long unreachableUntil;
    /** The electrode status byte the status reports: the settings' one, then as the wearer puts them off or on. */
    private volatile int electrode;
    private long lastOadActivity;

    // ---- per connection ----
    private volatile GattLink central;
    private boolean authenticated;
    private final Set<UUID> notifying = new HashSet<>();
    private boolean realtime;
    private long realtimeRenewedAt;
    private long realtimeNextSample;
    private ScheduledFuture<?> realtimeTask;
    private ScheduledFuture<?> statusTask;

    // ---- download (per connection) ----
    private long scopeStart = -1;
    private long scopeEnd = -1;
    private boolean logScope;
    private long streamPos = -1;
    private ScheduledFuture<?> streamTask;
    private int oadNextBlock;
    /** The image coming in over OAD, sized from its header; null when no (acceptable) header was written. */
    private byte[] oadImage;

    SimulatedPatch(PatchSettings settings) {
        this.settings = settings;
        this.ecg = EcgSource.load(settings.ecgFile);
        this.createdWall = System.currentTimeMillis();
        this.clockOffsetMillis = settings.clockOffsetMillis;
        this.userId = settings.userId;
        this.firmware = settings.firmware;
        this.electrode = settings.electrode;
        long epoch = createdWall - settings.recordedMinutes * 60_000L - 7_000L;
        this.bootWall = epoch;
        this.flash = new PatchFlash(settings.flashSize(), ecg, settings.isMultiLead(), epoch, this::deviceMillis);
        this.logs.add(logRecord(1, 0, (int) (deviceMillis(epoch) / 1000L)));
        this.exec = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "sim-patch-" + settings.serial);
            t.setDaemon(true);
            return t;
        });
        exec.execute(() -> flash.advance(System.currentTimeMillis()));
        exec.scheduleAtFixedRate(this::housekeeping, 1, 1, TimeUnit.SECONDS);
        Log.i(TAG, "patch " + settings.serial + " (" + settings.mac + ", model " + settings.model + ", firmware "
                + settings.firmware + ") recording since " + settings.recordedMinutes + " min");
    }

    // =====================================================================================
    // advertising (any thread)
    // =====================================================================================

    public String getAddress() {
        return settings.mac;
    }

    /** Advertising now: switched on, not rebooting and not connected (it takes one central). */
    public boolean isAdvertising() {
        return isReachable() && central == null;
    }

    /** Within reach and running, so a connection can be made. */
    public boolean isReachable() {
        return settings.inRange && System.currentTimeMillis() >= unreachableUntil;
    }

    public int getRssi() {
        long t = System.currentTimeMillis() / 1000;
        return settings.rssi + (int) (t % 5) - 2;
    }

    /** The user id the patch holds now (written by the app's bind). */
    public long getUserId() {
        return userId;
    }

    public String getAdvertisedName() {
        return settings.name;
    }

    /**
     * Advertisement followed by the scan response, as a phone's scanner hands them over: flags + manufacturer data
     * (company 13: serial number, phone-number id, user id, storage), then the name and the main service (the heart
     * service, or the OAD service while the OAD boot loader runs).
     */
    public byte[] getScanRecord() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(62);
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] data = new byte[24];
        byte[] sn = settings.serial.getBytes();
        System.arraycopy(sn, 0, data, 0, Math.min(10, sn.length));
        int pn = phoneNumId;
        data[16] = (byte) pn;
        data[17] = (byte) (pn >> 8);
        long uid = userId;
        data[18] = (byte) uid;
        data[19] = (byte) (uid >> 8);
        data[20] = (byte) (uid >> 16);
        data[21] = (byte) (uid >> 24);
        int storage = lastUsedPercent;
        data[22] = (byte) storage;
        data[23] = (byte) (storage >> 8);
        out.write(1 + 2 + data.length);
        out.write(0xFF);
        out.write(13);
        out.write(0);
        out.write(data, 0, data.length);
        // scan response
        byte[] name = getAdvertisedName().getBytes();
        out.write(1 + name.length);
        out.write(0x09);
        out.write(name, 0, name.length);
        writeUuid128(out, oadMode ? OAD_SERVICE : HEART_SERVICE);
        return out.toByteArray();
    }

    private volatile int lastUsedPercent;

    private static void writeUuid128(java.io.ByteArrayOutputStream out, UUID uuid) {
        out.write(17);
        out.write(0x07);
        long lsb = uuid.getLeastSignificantBits();
        long msb = uuid.getMostSignificantBits();
        for (int i = 0; i < 8; i++) {
            out.write((int) (lsb >>> (8 * i)) & 0xFF);
        }
        for (int i = 0; i < 8; i++) {
            out.write((int) (msb >>> (8 * i)) & 0xFF);
        }
    }

    // =====================================================================================
    // GATT server (called from the central's side, answered on the patch thread)
    // =====================================================================================

    public void connect(GattLink link, PatchCallback<List<BleGattService>> callback) {
        exec.schedule(() -> {
            if (!isReachable() || (central != null && central != link)) {
                callback.done(Constants.REQUEST_FAILED, null);
                return;
            }
            central = link;
            authenticated = false;
            notifying.clear();
            realtime = false;
            resetDownload();
            if (oadMode) {
                lastOadActivity = System.currentTimeMillis();
                oadNextBlock = 0;
                oadImage = null;
            }
            Log.i(TAG, "connected" + (oadMode ? " (OAD boot loader)" : ""));
            callback.done(Constants.REQUEST_SUCCESS, services());
            statusTask = exec.scheduleAtFixedRate(this::notifyStatus, STATUS_PERIOD_MS, STATUS_PERIOD_MS, TimeUnit.MILLISECONDS);
        }, 150, TimeUnit.MILLISECONDS);
    }

    public void disconnect(GattLink link) {
        exec.execute(() -> {
            if (central == link) {
                endConnection();
                Log.i(TAG, "disconnected by the phone");
            }
        });
    }

    /**
     * The phone's Bluetooth stack restarted (a new process): links it held are gone without a word to them.
     */
    void dropLink() {
        exec.execute(() -> {
            if (central != null) {
                endConnection();
                Log.i(TAG, "link dropped: the phone's Bluetooth stack restarted");
            }
        });
    }

    public void read(GattLink link, UUID service, UUID character, PatchCallback<byte[]> callback) {
        exec.execute(() -> {
            if (central != link) {
                callback.done(Constants.REQUEST_FAILED, null);
                return;
            }
            BleGattCharacter c = character(service, character);
            if (c == null || !c.can(BleGattCharacter.PROPERTY_READ)) {
                callback.done(Constants.REQUEST_FAILED, null);
                return;
            }
            if (SOFTWARE_REVISION.equals(character)) {
                callback.done(Constants.REQUEST_SUCCESS, (oadMode ? "OAD-BOOT" : firmware).getBytes());
            } else if (SERIAL_NUMBER.equals(character)) {
                callback.done(Constants.REQUEST_SUCCESS, settings.serial.getBytes());
            } else if (CHAR1.equals(character)) {
                callback.done(Constants.REQUEST_SUCCESS, statusValue());
            } else {
                callback.done(Constants.REQUEST_FAILED, null);
            }
        });
    }

    public void setNotify(GattLink link, UUID service, UUID character, boolean enable, PatchCallback<Void> callback) {
        exec.execute(() -> {
            BleGattCharacter c = character(service, character);
            if (central != link || c == null || !c.can(BleGattCharacter.PROPERTY_NOTIFY)) {
                callback.done(Constants.REQUEST_FAILED, null);
                return;
            }
            if (enable) {
                notifying.add(character);
            } else {
                notifying.remove(character);
            }
            callback.done(Constants.REQUEST_SUCCESS, null);
        });
    }

    public void write(GattLink link, UUID service, UUID character, byte[] value, PatchCallback<byte[]> callback) {
        exec.execute(() -> {
            BleGattCharacter c = character(service, character);
            if (central != link || c == null
                    || !(c.can(BleGattCharacter.PROPERTY_WRITE_NO_RESPONSE) || c.can(BleGattCharacter.PROPERTY_WRITE))) {
                callback.done(Constants.REQUEST_FAILED, value);
                return;
            }
            callback.done(Constants.REQUEST_SUCCESS, value);
            if (CHAR2.equals(character)) {
                onCommand(value);
            } else if (OAD_IDENTIFY.equals(character) || OAD_BLOCK.equals(character)) {
                onOadWrite(character, value);
            }
        });
    }

    public void readRssi(GattLink link, PatchCallback<Integer> callback) {
        exec.execute(() -> callback.done(central == link ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED,
                central == link ? getRssi() : null));
    }

    private List<BleGattService> services() {
        List<BleGattService> list = new ArrayList<>();
        if (oadMode) {
            int oad = BleGattCharacter.PROPERTY_NOTIFY | BleGattCharacter.PROPERTY_WRITE_NO_RESPONSE | BleGattCharacter.PROPERTY_WRITE;
            list.add(new BleGattService(OAD_SERVICE, Arrays.asList(
                    new BleGattCharacter(OAD_IDENTIFY, oad), new BleGattCharacter(OAD_BLOCK, oad))));
        } else {
            int notify = BleGattCharacter.PROPERTY_NOTIFY;
            List<BleGattCharacter> heart = new ArrayList<>();
            heart.add(new BleGattCharacter(CHAR1, BleGattCharacter.PROPERTY_READ | notify));
            heart.add(new BleGattCharacter(CHAR2, notify | BleGattCharacter.PROPERTY_WRITE_NO_RESPONSE | BleGattCharacter.PROPERTY_WRITE));
            heart.add(new BleGattCharacter(CHAR3, notify));
            heart.add(new BleGattCharacter(CHAR4, notify));
            if (settings.isMultiLead()) {
                heart.add(new BleGattCharacter(CHAR5, notify));
                heart.add(new BleGattCharacter(CHAR6, notify));
            }
            list.add(new BleGattService(HEART_SERVICE, heart));
        }
        list.add(new BleGattService(DEVICE_INFO_SERVICE, Arrays.asList(
                new BleGattCharacter(SERIAL_NUMBER, BleGattCharacter.PROPERTY_READ),
                new BleGattCharacter(SOFTWARE_REVISION, BleGattCharacter.PROPERTY_READ))));
        return list;
    }

    private BleGattCharacter character(UUID service, UUID character) {
        for (BleGattService s : services()) {
            if (s.getUUID().equals(service)) {
                return s.getCharacter(character);
            }
        }
        return null;
    }

    // =====================================================================================
    // patch thread
    // =====================================================================================

    private long deviceMillis(long wall) {
        return wall + clockOffsetMillis;
    }

    private int deviceSeconds() {
        return (int) (deviceMillis(System.currentTimeMillis()) / 1000L);
    }

    private void send(UUID character, byte[] value) {
        GattLink link = central;
        if (link != null && notifying.contains(character)) {
            UUID service = OAD_IDENTIFY.equals(character) || OAD_BLOCK.equals(character) ? OAD_SERVICE : HEART_SERVICE;
            link.onNotify(service, character, value);
        }
    }

    private void reply(byte... value) {
        send(CHAR2, value);
    }

    private void housekeeping() {
        long now = System.currentTimeMillis();
        if (!oadMode) {
            flash.advance(now);
            lastUsedPercent = flash.usedPercent(now);
        }
        if (realtime && now - realtimeRenewedAt > REALTIME_HOLD_MS) {
            Log.i(TAG, "real-time mode not renewed; back to storage mode");
            setRealtime(false);
        }
        if (oadMode && now - lastOadActivity > OAD_IDLE_MS) {
            Log.i(TAG, "OAD boot loader idle; starting the normal firmware");
            reboot(false);
        }
    }

    private void endConnection() {
        central = null;
        authenticated = false;
        notifying.clear();
        setRealtime(false);
        resetDownload();
        if (statusTask != null) {
            statusTask.cancel(false);
            statusTask = null;
        }
    }

    /** Set by the wearer's press on the button; reported (once) in byte 1 of the next status. */
    private volatile boolean buttonPressed;

    /**
     * The wearer presses the patch's button to mark an event (second generation): with a phone connected the next
     * status carries it; with none, the patch notes an event record (type 6) in its event log for the phone to read.
     */
    public void pressButton() {
        exec.execute(() -> {
            if (central != null) {
                buttonPressed = true;
            } else {
                noteLog(6, 0);
            }
        });
    }

    /**
     * The wearer walks out of the phone's reach for this long: the link breaks without a word from the phone (the
     * phone's stack sees it lost) and the patch is not seen again until the time is up. It keeps recording.
     */
    public void leaveReach(long millis) {
        exec.execute(() -> {
            GattLink link = central;
            endConnection();
            unreachableUntil = System.currentTimeMillis() + millis;
            if (link != null) {
                link.onLinkLost();
            }
        });
    }

    /**
     * The wearer switches the patch off with its own button and on again after this long: the link breaks as in
     * {@link #leaveReach}, the minute being recorded stays as far as it got, nothing is recorded while it is off,
     * and once on it boots (a power-on record in its event log) and records again from a new minute.
     */
    public void switchOff(long millis) {
        exec.execute(() -> {
            GattLink link = central;
            endConnection();
            long now = System.currentTimeMillis();
            flash.stopRecording(now);
            unreachableUntil = now + millis;
            Log.i(TAG, "switched off for " + millis + " ms");
            if (link != null) {
                link.onLinkLost();
            }
        });
        exec.schedule(() -> {
            long now = System.currentTimeMillis();
            bootWall = now;
            flash.startRecording(now);
            noteLog(1, 0);
            Log.i(TAG, "switched on");
        }, millis, TimeUnit.MILLISECONDS);
    }

    /** The electrodes come off the wearer's skin (true) or are put back on: the next status reports say so. */
    public void electrodesOff(boolean off) {
        electrode = off ? 1 : 0;
    }

    /** The patch's ADC sampled at a wrong rate: its firmware notes an ADC error (type 3) in its event log. */
    public void samplingFault(int param) {
        exec.execute(() -> noteLog(3, param));
    }

    /** Records in the patch's event log now (the phone clears the log once it has reported them). */
    public int logRecordCount() {
        try {
            return exec.submit(logs::size).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CHAR1: heart rate (byte 0), event record (byte 1: 1 after a button press), battery %, electrode, mode (1 storage, 2 real time), boot time (4, LE seconds). */
    private byte[] statusValue() {
        long now = System.currentTimeMillis();
        int hr = electrode == 0 ? ecg.heartRate(flash.sampleIndexAt(now)) : 0;
        hr = Math.min(255, hr);
        int battery = Math.max(5, settings.battery - (int) ((now - createdWall) / (30 * 60_000L)));
        int boot = (int) (deviceMillis(bootWall) / 1000L);
        int eventRecord = buttonPressed ? 1 : 0;
        buttonPressed = false;
        return new byte[]{(byte) hr, (byte) eventRecord, (byte) battery, (byte) electrode, (byte) (realtime ? 2 : 1),
                (byte) boot, (byte) (boot >> 8), (byte) (boot >> 16), (byte) (boot >> 24)};
    }

    private void notifyStatus() {
        if (central != null && !oadMode) {
            send(CHAR1, statusValue());
        }
    }

    // ---------------------------------------------------------------- CHAR2 commands

    private void onCommand(byte[] v) {
        if (v == null || v.length == 0 || oadMode) {
            return;
        }
        int op = v[0] & 0xFF;
        if (op == 0xDF) {
            authenticated = v.length == 1 + PASSWORD.length && Arrays.equals(Arrays.copyOfRange(v, 1, v.length), PASSWORD);
            if (authenticated) {
                reply((byte) 0xDF, 0x01);
            } else {
                Log.w(TAG, "wrong password");
            }
            return;
        }
        if (!authenticated) {
            Log.w(TAG, "command 0x" + Integer.toHexString(op) + " before the password; ignored");
            return;
        }
        long now = System.currentTimeMillis();
        int sub = v.length > 1 ? v[1] & 0xFF : -1;
        switch (op) {
            case 0x11: // user id query
                reply(concat(new byte[]{0x11}, le(userId, 4)));
                break;
            case 0x10: // user id set
                if (v.length >= 5) {
                    userId = leRead(v, 1, 4);
                }
                reply(concat(new byte[]{0x10}, le(userId, 4)));
                break;
            case 0x12: // phone-number id set
                if (v.length >= 3) {
                    phoneNumId = (int) leRead(v, 1, 2);
                }
                reply(concat(new byte[]{0x12}, le(phoneNumId, 2)));
                break;
            case 0x13: // phone-number id query
                reply(concat(new byte[]{0x13}, le(phoneNumId, 2)));
                break;
            case 0x0C: // phone id query
                reply(concat(new byte[]{0x0C}, phoneId));
                break;
            case 0x0B: // phone id write
                phoneId = Arrays.copyOfRange(v, 1, Math.min(v.length, 20));
                reply((byte) 0x0B, 0x01);
                break;
            case 0x03: // time check
                if (sub == 0x01) {
                    reply(concat(new byte[]{0x03, 0x01}, le(deviceSeconds() & 0xFFFFFFFFL, 4)));
                }
                break;
            case 0x02: // time correct
                if (v.length >= 5) {
                    long seconds = leRead(v, 1, 4);
                    clockOffsetMillis = seconds * 1000L - now;
                    Log.i(TAG, "clock set to " + seconds);
                }
                reply(concat(new byte[]{0x02}, le(deviceSeconds() & 0xFFFFFFFFL, 4)));
                break;
            case 0x08: // connection parameters set
                if (v.length >= 9) {
                    // the patch takes the shortest interval the phone allows
                    connInterval = Math.max(6, Math.min(3200, (int) leRead(v, 1, 2)));
                    connLatency = (int) leRead(v, 5, 2);
                    connTimeout = (int) leRead(v, 7, 2);
                }
                reply(concat(new byte[]{0x08, 0x01}, le(connInterval, 2), le(connLatency, 2), le(connTimeout, 2)));
                break;
            case 0x0A: // connection parameters query
                reply(concat(new byte[]{0x0A}, le(connInterval, 2), le(connLatency, 2), le(connTimeout, 2)));
                break;
            case 0x05:
                onPointerCommand(sub, v, now);
                break;
            case 0x06: // download scope
                if (v.length >= 9) {
                    onScope((int) leRead(v, 1, 4), (int) leRead(v, 5, 4), now);
                }
                break;
            case 0x07: // next package
                if (v.length >= 5) {
                    startStream((int) leRead(v, 1, 4), now);
                }
                break;
            case 0x01:
                if (sub == 0x02) {
                    setRealtime(true);
                    reply((byte) 0x01, 0x02, 0x01);
                } else if (sub == 0x01) {
                    setRealtime(false);
                    reply((byte) 0x01, 0x01, 0x01);
                }
                break;
            case 0xA4: // clear data
                flash.clear(now);
                resetDownload();
                lastUsedPercent = 0;
                Log.i(TAG, "recorded data cleared");
                reply((byte) 0xA4, 0x01);
                break;
            case 0x04:
                if (sub == 0x01) {
                    reply(concat(new byte[]{0x04, 0x01}, le(logs.size(), 2)));
                } else if (sub == 0x03) {
                    logs.clear();
                    reply((byte) 0x04, 0x03, 0x01);
                }
                break;
            case 0x17: // LED timer read
                reply(concat(new byte[]{0x17, (byte) ledOn}, le(ledBegin, 2), le(ledEnd, 2)));
                break;
            case 0x16: // LED timer write
                if (v.length >= 6) {
                    ledOn = v[1] & 0xFF;
                    ledBegin = (int) leRead(v, 2, 2);
                    ledEnd = (int) leRead(v, 4, 2);
                }
                reply(concat(new byte[]{0x16, (byte) ledOn}, le(ledBegin, 2), le(ledEnd, 2)));
                break;
            case 0x0D: // packets per connection event
                if (v.length >= 2) {
                    packetsPerEvent = Math.max(1, Math.min(14, v[1] & 0xFF));
                }
                reply((byte) 0x0D, packetsPerEvent);
                break;
            case 0x0E:
                reply((byte) 0x0E, packetsPerEvent);
                break;
            case 0x14: // MAC query
                reply(concat(new byte[]{0x14}, macBytes()));
                break;
            case 0xEA: // firmware upgrade: reboot into the OAD boot loader
                Log.i(TAG, "upgrade requested; rebooting into the OAD boot loader");
                exec.schedule(() -> reboot(true), 300, TimeUnit.MILLISECONDS);
                break;
            default:
                Log.w(TAG, "unknown command " + Arrays.toString(v));
                break;
        }
    }

    private void onPointerCommand(int sub, byte[] v, long now) {
        switch (sub) {
            case 0x03: // flash usage
                lastUsedPercent = flash.usedPercent(now);
                reply((byte) 0x05, 0x03, lastUsedPercent);
                break;
            case 0x01: // write pointer
                reply(concat(new byte[]{0x05, 0x01}, le(flash.address(flash.writePos(now)), 4)));
                break;
            case 0x02: // read pointer
                reply(concat(new byte[]{0x05, 0x02}, le(flash.address(flash.readPos()), 4)));
                break;
            case 0x04: // update read pointer
                if (v.length >= 6) {
                    int address = (int) leRead(v, 2, 4);
                    if (!flash.moveReadPointer(address, now)) {
                        Log.w(TAG, "read pointer " + address + " is outside the recorded data; kept");
                    }
                }
                reply(concat(new byte[]{0x05, 0x04}, le(flash.address(flash.readPos()), 4)));
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- download

    private void resetDownload() {
        stopStream();
        scopeStart = -1;
        scopeEnd = -1;
        logScope = false;
    }

    private void onScope(int start, int end, long now) {
        stopStream();
        int logStart = settings.logAreaStart();
        if (start == logStart) {
            logScope = true;
            int logEnd = logStart + logs.size() * LOG_RECORD_LENGTH;
            int e = end > start && end <= logEnd ? end : logEnd;
            scopeStart = start;
            scopeEnd = e;
            reply(concat(new byte[]{0x06}, le(start, 4), le(e, 4)));
            return;
        }
        logScope = false;
        long s = flash.posOf(start, now);
        if (s < 0) {
            s = flash.readPos();
        }
        long w = flash.writePos(now);
        long e = flash.posOf(end, now);
        if (e < s) {
            e = w;
        }
        scopeStart = s;
        scopeEnd = e;
        reply(concat(new byte[]{0x06}, le(flash.address(s), 4), le(flash.address(e), 4)));
    }

    private void startStream(int address, long now) {
        stopStream();
        if (logScope) {
            if (address < scopeStart || address >= scopeEnd) {
                Log.w(TAG, "log package " + address + " outside the scope");
                return;
            }
            streamPos = address;
        } else {
            if (scopeStart < 0) {
                Log.w(TAG, "next package before a download scope was set");
                return;
            }
            long pos = flash.posOf(address, now);
            if (pos < 0 || pos > scopeEnd) {
                Log.w(TAG, "next package " + address + " outside the recorded data");
                return;
            }
            streamPos = pos;
        }
        long period = Math.max(10, connInterval * 5L / 4L);
        streamTask = exec.scheduleAtFixedRate(this::streamEvent, 0, period, TimeUnit.MILLISECONDS);
    }

    private void stopStream() {
        if (streamTask != null) {
            streamTask.cancel(false);
            streamTask = null;
        }
        streamPos = -1;
    }

    /** One connection event: up to packetsPerEvent packets of address (4, LE) + up to 16 bytes. */
    private void streamEvent() {
        UUID channel = settings.isMultiLead() ? CHAR6 : CHAR4;
        long now = System.currentTimeMillis();
        for (int i = 0; i < packetsPerEvent && streamPos >= 0; i++) {
            if (streamPos >= scopeEnd) {
                stopStream();
                return;
            }
            byte[] body = new byte[16];
            int n;
            int address;
            if (logScope) {
                address = (int) streamPos;
                n = (int) Math.min(16, scopeEnd - streamPos);
                for (int k = 0; k < n; k++) {
                    int offset = (int) (streamPos - settings.logAreaStart()) + k;
                    byte[] record = logs.get(offset / LOG_RECORD_LENGTH);
                    body[k] = record[offset % LOG_RECORD_LENGTH];
                }
            } else {
                address = flash.address(streamPos);
                int max = (int) Math.min(16, Math.min(scopeEnd - streamPos, (long) flash.size() - address));
                n = flash.read(streamPos, body, 0, max, now);
            }
            if (n <= 0) {
                stopStream();
                return;
            }
            send(channel, concat(le(address & 0xFFFFFFFFL, 4), Arrays.copyOf(body, n)));
            streamPos += n;
        }
    }

    // ---------------------------------------------------------------- real time

    private void setRealtime(boolean on) {
        if (on) {
            realtimeRenewedAt = System.currentTimeMillis();
            if (!realtime) {
                realtime = true;
                realtimeNextSample = flash.sampleIndexAt(realtimeRenewedAt);
                boolean twoLeads = settings.isMultiLead();
                long period = twoLeads ? 20 : 36;
                realtimeTask = exec.scheduleAtFixedRate(this::realtimeEvent, period, period, TimeUnit.MILLISECONDS);
            }
        } else {
            realtime = false;
            if (realtimeTask != null) {
                realtimeTask.cancel(false);
                realtimeTask = null;
            }
        }
    }

    /**
     * Single lead: 9 samples (18 bytes, big-endian int16) every 36 ms on CHAR3.
     * Two leads: 5 samples of lead I + lead II (20 bytes) every 20 ms on CHAR5.
     */
    private void realtimeEvent() {
        boolean twoLeads = settings.isMultiLead();
        int count = twoLeads ? 5 : 9;
        byte[] packet = new byte[count * (twoLeads ? 4 : 2)];
        int at = 0;
        for (int i = 0; i < count; i++) {
            long index = realtimeNextSample + i;
            short a = ecg.lead1(index);
            packet[at++] = (byte) (a >> 8);
            packet[at++] = (byte) a;
            if (twoLeads) {
                short b = ecg.lead2(index);
                packet[at++] = (byte) (b >> 8);
                packet[at++] = (byte) b;
            }
        }
        realtimeNextSample += count;
        send(twoLeads ? CHAR5 : CHAR3, packet);
    }

    // ---------------------------------------------------------------- upgrade (OAD)

    private void reboot(boolean intoOad) {
        GattLink link = central;
        endConnection();
        long now = System.currentTimeMillis();
        if (intoOad) {
            flash.stopRecording(now);
        }
        oadMode = intoOad;
        unreachableUntil = now + REBOOT_MS;
        lastOadActivity = now;
        if (!intoOad) {
            bootWall = now;
            flash.startRecording(now);
            noteLog(1, 0);
        }
        if (link != null) {
            link.onLinkLost();
        }
    }

    /**
     * The OAD boot loader. An image starts with a 16-byte header, little-endian: crc0, crc1, ver, len (the image
     * length in 4-byte words), uid (4), res (4). The phone writes the header from ver on (12 bytes) to the identify
     * characteristic; an image that fits the application area is accepted, and the boot loader asks for its blocks
     * by notifying the 2-byte little-endian number of the block it wants on the block characteristic. A block is
     * written as its number (2 bytes, LE) and 16 image bytes; one other than the block asked for gets the same
     * request again. After the last block crc0 is checked (CRC-16, poly 0x1021 from 0, over the image from byte 4
     * to its end): a good image is started (the patch reboots into it and then reports the software revision the
     * image carries right behind its header, NUL-terminated); a bad one is dropped and the boot loader waits for
     * another header.
     */
    private void onOadWrite(UUID character, byte[] value) {
        lastOadActivity = System.currentTimeMillis();
        if (OAD_IDENTIFY.equals(character)) {
            int length = value.length >= 4 ? (int) leRead(value, 2, 2) * 4 : 0;
            if (value.length < 12 || length <= 16 || length > OAD_IMAGE_AREA) {
                Log.w(TAG, "OAD image header refused: " + Arrays.toString(value));
                oadImage = null;
                return;
            }
            oadImage = new byte[length];
            System.arraycopy(value, 0, oadImage, 4, 12);
            oadNextBlock = 0;
            send(OAD_BLOCK, le(oadNextBlock, 2));
            return;
        }
        if (oadImage == null || value.length < 2) {
            return;
        }
        int index = (int) leRead(value, 0, 2);
        if (index != oadNextBlock) {
            send(OAD_BLOCK, le(oadNextBlock, 2));
            return;
        }
        int from = index * OAD_BLOCK_SIZE;
        System.arraycopy(value, 2, oadImage, from, Math.min(value.length - 2, Math.min(OAD_BLOCK_SIZE, oadImage.length - from)));
        oadNextBlock++;
        if (oadNextBlock * OAD_BLOCK_SIZE < oadImage.length) {
            send(OAD_BLOCK, le(oadNextBlock, 2));
            return;
        }
        byte[] image = oadImage;
        oadImage = null;
        if (crc16(image, 4, image.length) != leRead(image, 0, 2)) {
            Log.w(TAG, "OAD image of " + image.length + " bytes fails its CRC; dropped");
            return;
        }
        int end = 16;
        while (end < image.length && image[end] != 0) {
            end++;
        }
        final String revision = new String(image, 16, end - 16, java.nio.charset.StandardCharsets.US_ASCII);
        Log.i(TAG, "OAD image of " + image.length + " bytes received and checked; starting " + revision);
        exec.schedule(() -> {
            firmware = revision;
            reboot(false);
        }, OAD_IMAGE_START_MS, TimeUnit.MILLISECONDS);
    }

    /** CRC-16 with polynomial 0x1021 from 0 (no reflection, no final xor) over data[from, to). */
    private static int crc16(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    /** Notes a record of this type in the event log, now; a full log takes no more. Runs on the patch's thread. */
    private void noteLog(int type, int param) {
        if (logs.size() < MAX_LOG_RECORDS) {
            logs.add(logRecord(type, param, deviceSeconds()));
        }
    }

    // ---------------------------------------------------------------- bytes

    private static byte[] logRecord(int type, int param, int timestamp) {
        return new byte[]{(byte) type, (byte) param, (byte) timestamp, (byte) (timestamp >> 8),
                (byte) (timestamp >> 16), (byte) (timestamp >> 24)};
    }

    private byte[] macBytes() {
        String[] parts = settings.mac.split(":");
        byte[] out = new byte[6];
        for (int i = 0; i < 6 && i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    private static byte[] le(long value, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (value >>> (8 * i));
        }
        return out;
    }

    private static long leRead(byte[] v, int offset, int length) {
        long out = 0;
        for (int i = 0; i < length; i++) {
            out |= (v[offset + i] & 0xFFL) << (8 * i);
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, at, p.length);
            at += p.length;
        }
        return out;
    }

    private void reply(byte first, int... rest) {
        byte[] out = new byte[1 + rest.length];
        out[0] = first;
        for (int i = 0; i < rest.length; i++) {
            out[i + 1] = (byte) rest[i];
        }
        reply(out);
    }
}
