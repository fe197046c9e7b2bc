// Part of the simulated ECG patch that stands in for the real device (see SimulatedPatch): its recording flash.
package com.albetra.bluetooth.library.sim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The patch's circular data flash. While recording, the patch writes one block a minute:
 * <pre>
 *   00 11 22 33 | device time, 4 bytes little-endian seconds | CC DD EE FF
 *   then 300 packages of 50 samples each, one every 200 ms:
 *     single lead: A5 A5 | payload length | compressed block | 5A 5A
 *     two leads:   A5 A5 | length I | block lead I | length II | block lead II | 5A 5A
 * </pre>
 * The write pointer W is where the next byte goes; the read pointer R is what the phone has saved up to.
 * Addresses wrap at the flash size. When the writer is about to catch up with the oldest minute, that minute
 * is overwritten (and R moves past it if it pointed there).
 * <p>
 * Positions are kept as an ever-growing byte count ("stream position"); an address is a position modulo the
 * flash size. Each minute's bytes are made from the ECG the patch measured during that minute, so they are
 * encoded again when needed rather than stored.
 * <p>
 * Not thread-safe: the patch uses it from its own thread only.
 */
final class PatchFlash {
    static final int PACKAGES_PER_MINUTE = 300;
    static final int MILLIS_PER_PACKAGE = 200;
    static final int SAMPLES_PER_MINUTE = PACKAGES_PER_MINUTE * EcgBlockEncoder.SAMPLES_PER_BLOCK;
    private static final byte[] FRAME_HEAD = {0x00, 0x11, 0x22, 0x33};
    private static final byte[] FRAME_TAIL = {(byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};

    private static final class Minute {
        final long pos;
        final long startWall;
        final long sampleStart;
        final int timestamp;
        /** ends[0] = 12 (the time frame); ends[i] = end of package i, relative to pos. */
        final int[] ends;
        /** bytes written; less than the full length for a minute cut short by a power-off. */
        int length;

        Minute(long pos, long startWall, long sampleStart, int timestamp, int[] ends) {
            this.pos = pos;
            this.startWall = startWall;
            this.sampleStart = sampleStart;
            this.timestamp = timestamp;
            this.ends = ends;
            this.length = ends[PACKAGES_PER_MINUTE];
        }
    }

    interface Clock {
        /** The patch's own time (its clock may differ from the phone's), in milliseconds. */
        long deviceMillis(long wallMillis);
    }

    private final int size;
    private final EcgSource ecg;
    private final boolean twoLeads;
    private final long epochWall;
    private final Clock clock;
    private final List<Minute> minutes = new ArrayList<>();
    private final Map<Long, byte[]> encoded = new LinkedHashMap<Long, byte[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, byte[]> eldest) {
            return size() > 8;
        }
    };
    private long readPos;
    private boolean recording;
    private long nextMinuteWall;

    /**
     * @param epochWall wall time of sample 0 of the ECG timeline; recording starts there
     */
    PatchFlash(int size, EcgSource ecg, boolean twoLeads, long epochWall, Clock clock) {
        this.size = size;
        this.ecg = ecg;
        this.twoLeads = twoLeads;
        this.epochWall = epochWall;
        this.clock = clock;
        this.readPos = 0;
        this.recording = true;
        this.nextMinuteWall = epochWall;
    }

    int size() {
        return size;
    }

    /** Timeline index of the sample measured at this wall time. */
    long sampleIndexAt(long wall) {
        return (wall - epochWall) * EcgSource.SAMPLE_RATE / 1000L;
    }

    /** Writes every minute that has begun by {@code now}. */
    void advance(long now) {
        while (recording && nextMinuteWall <= now) {
            long pos = minutes.isEmpty() ? 0 : last().pos + last().length;
            long sampleStart = sampleIndexAt(nextMinuteWall);
            int ts = (int) (clock.deviceMillis(nextMinuteWall) / 1000L);
            byte[] bytes = encodeMinute(ts, sampleStart);
            int[] ends = packageEnds(bytes);
            Minute m = new Minute(pos, nextMinuteWall, sampleStart, ts, ends);
            minutes.add(m);
            encoded.put(pos, bytes);
            nextMinuteWall += 60_000L;
            dropOverwritten();
        }
    }

    /** Power off: the minute being written stays as far as it got. */
    void stopRecording(long now) {
        advance(now);
        if (!recording) {
            return;
        }
        recording = false;
        if (!minutes.isEmpty()) {
            Minute m = last();
            m.length = writtenIn(m, now);
        }
    }

    /** Power on: a new minute starts now. */
    void startRecording(long now) {
        if (recording) {
            return;
        }
        recording = true;
        nextMinuteWall = now;
        advance(now);
    }

    long writePos(long now) {
        advance(now);
        if (minutes.isEmpty()) {
            return 0;
        }
        Minute m = last();
        return m.pos + (recording ? writtenIn(m, now) : m.length);
    }

    private int writtenIn(Minute m, long now) {
        long done = Math.max(0, (now - m.startWall) / MILLIS_PER_PACKAGE);
        int packages = (int) Math.min(PACKAGES_PER_MINUTE, done);
        return Math.min(m.length, m.ends[packages]);
    }

    long oldestPos() {
        return minutes.isEmpty() ? 0 : minutes.get(0).pos;
    }

    long readPos() {
        return readPos;
    }

    int address(long pos) {
        return (int) (pos % size);
    }

    /**
     * The stream position of {@code address} between the oldest kept byte and the write pointer, or -1 when the
     * address holds nothing recorded.
     */
    long posOf(int address, long now) {
        if (address < 0 || address >= size) {
            return -1;
        }
        long oldest = oldestPos();
        long w = writePos(now);
        long pos = oldest + Math.floorMod((long) address - oldest, (long) size);
        return pos <= w ? pos : -1;
    }

    /** The phone saved everything before {@code address}. */
    boolean moveReadPointer(int address, long now) {
        long pos = posOf(address, now);
        if (pos < 0) {
            return false;
        }
        readPos = pos;
        return true;
    }

    /** Erases what was recorded: nothing is left to read. */
    void clear(long now) {
        readPos = writePos(now);
    }

    /** Used part of the flash, whole percent. */
    int usedPercent(long now) {
        long used = writePos(now) - readPos;
        return (int) Math.min(100, used * 100L / size);
    }

    /**
     * Copies recorded bytes starting at stream position {@code pos} into {@code out}; stops at the write pointer.
     * Returns how many bytes were copied.
     */
    int read(long pos, byte[] out, int off, int len, long now) {
        long w = writePos(now);
        int n = (int) Math.max(0, Math.min(len, w - pos));
        int copied = 0;
        int idx = indexOf(pos);
        while (copied < n && idx >= 0 && idx < minutes.size()) {
            Minute m = minutes.get(idx);
            byte[] bytes = bytesOf(m);
            int from = (int) (pos + copied - m.pos);
            int chunk = Math.min(n - copied, m.length - from);
            if (chunk <= 0) {
                idx++;
                continue;
            }
            System.arraycopy(bytes, from, out, off + copied, chunk);
            copied += chunk;
            idx++;
        }
        return copied;
    }

    private int indexOf(long pos) {
        int lo = 0;
        int hi = minutes.size() - 1;
        int found = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (minutes.get(mid).pos <= pos) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found;
    }

    private Minute last() {
        return minutes.get(minutes.size() - 1);
    }

    private byte[] bytesOf(Minute m) {
        byte[] bytes = encoded.get(m.pos);
        if (bytes == null) {
            bytes = encodeMinute(m.timestamp, m.sampleStart);
            encoded.put(m.pos, bytes);
        }
        return bytes;
    }

    /** Keeps less than one flash of data behind the writer, leaving room for the minute being written. */
    private void dropOverwritten() {
        while (minutes.size() > 1) {
            Minute oldest = minutes.get(0);
            Minute newest = last();
            long span = newest.pos + newest.ends[PACKAGES_PER_MINUTE] - oldest.pos;
            if (span <= size) {
                break;
            }
            minutes.remove(0);
            encoded.remove(oldest.pos);
            if (readPos < minutes.get(0).pos) {
                readPos = minutes.get(0).pos;
            }
        }
    }

    private byte[] encodeMinute(int timestamp, long sampleStart) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(16 * 1024);
        out.write(FRAME_HEAD, 0, 4);
        out.write(timestamp & 0xFF);
        out.write((timestamp >>> 8) & 0xFF);
        out.write((timestamp >>> 16) & 0xFF);
        out.write((timestamp >>> 24) & 0xFF);
        out.write(FRAME_TAIL, 0, 4);
        short[] block = new short[EcgBlockEncoder.SAMPLES_PER_BLOCK];
        for (int p = 0; p < PACKAGES_PER_MINUTE; p++) {
            long first = sampleStart + (long) p * EcgBlockEncoder.SAMPLES_PER_BLOCK;
            out.write(0xA5);
            out.write(0xA5);
            for (int i = 0; i < block.length; i++) {
                block[i] = ecg.lead1(first + i);
            }
            byte[] one = EcgBlockEncoder.encode(block);
            out.write(one.length);
            out.write(one, 0, one.length);
            if (twoLeads) {
                for (int i = 0; i < block.length; i++) {
                    block[i] = ecg.lead2(first + i);
                }
                byte[] two = EcgBlockEncoder.encode(block);
                out.write(two.length);
                out.write(two, 0, two.length);
            }
            out.write(0x5A);
            out.write(0x5A);
        }
        return out.toByteArray();
    }

    /** Package boundaries of an encoded minute. */
    private int[] packageEnds(byte[] bytes) {
        int[] ends = new int[PACKAGES_PER_MINUTE + 1];
        int at = 12;
        ends[0] = at;
        for (int p = 1; p <= PACKAGES_PER_MINUTE; p++) {
            at += 2; // A5 A5
            int len = bytes[at] & 0xFF;
            at += 1 + len;
            if (twoLeads) {
                int len2 = bytes[at] & 0xFF;
                at += 1 + len2;
            }
            at += 2; // 5A 5A
            ends[p] = at;
        }
        return ends;
    }
}
