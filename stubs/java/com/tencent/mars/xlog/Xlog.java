// Stand-in for the Java side of Tencent Mars xlog (com.tencent.mars.xlog.Xlog + XLogConfig), without the native
// library: it appends plain-text lines (no compression, no encryption) to <logdir>/<nameprefix>_<yyyyMMdd>.xlog,
// one file per day. In async mode (mode 0) lines are buffered until a flush; in sync mode each line is written
// at once. Lines below the configured level are dropped.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Xlog implements Log.LogImp {

    private static final int MODE_ASYNC = 0;
    /** Buffered text beyond this size is written out without waiting for a flush. */
    private static final int MAX_BUFFER = 16 * 1024;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] LEVEL_NAMES = {'V', 'D', 'I', 'W', 'E', 'F'};

    public static class XLogConfig {
        public int level = Log.LEVEL_INFO;
        public int mode = MODE_ASYNC;
        public String logdir;
        public String nameprefix;
        public String pubkey = "";
        public int compressmode;
        public int compresslevel;
        public String cachedir;
        public int cachedays;
    }

    private static final Object LOCK = new Object();
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "xlog-writer");
        t.setDaemon(true);
        return t;
    });

    private static XLogConfig sConfig;
    private static boolean sOpen;
    private static volatile boolean sConsoleOpen;
    private static final StringBuilder sBuffer = new StringBuilder();
    /** The yyyyMMdd day the buffered lines belong to. */
    private static String sBufferDay;

    public Xlog() {
    }

    /** Opens (or re-opens with a new configuration) the file appender. */
    public static void appenderOpen(XLogConfig config) {
        synchronized (LOCK) {
            if (sOpen) {
                writeBufferLocked();
            }
            sConfig = config;
            sOpen = config != null;
        }
    }

    /** Whether lines are also echoed to the system console. */
    public static void setConsoleLogOpen(boolean isOpen) {
        sConsoleOpen = isOpen;
    }

    @Override
    public void write(int level, String tag, String msg) {
        if (sConsoleOpen) {
            android.util.Log.println(Log.toAndroidPriority(level), tag, msg == null ? "null" : msg);
        }
        boolean flushLater = false;
        synchronized (LOCK) {
            if (!sOpen || level < sConfig.level) {
                return;
            }
            Date now = new Date();
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
            if (sBufferDay != null && !day.equals(sBufferDay)) {
                // A new day starts a new file; yesterday's lines go to yesterday's file.
                writeBufferLocked();
            }
            sBufferDay = day;
            sBuffer.append(formatLine(level, tag, msg, now));
            if (sConfig.mode != MODE_ASYNC) {
                writeBufferLocked();
            } else if (sBuffer.length() > MAX_BUFFER) {
                flushLater = true;
            }
        }
        if (flushLater) {
            appenderFlush(false);
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        if (isSync) {
            synchronized (LOCK) {
                writeBufferLocked();
            }
        } else {
            WRITER.execute(() -> {
                synchronized (LOCK) {
                    writeBufferLocked();
                }
            });
        }
    }

    @Override
    public void appenderClose() {
        synchronized (LOCK) {
            writeBufferLocked();
            sOpen = false;
        }
    }

    private static String formatLine(int level, String tag, String msg, Date now) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        float zone = TimeZone.getDefault().getOffset(now.getTime()) / 3600000f;
        String zoneText = (zone >= 0 ? "+" : "") + String.format(Locale.US, "%.1f", zone);
        String[] parts = time.format(now).split(" ");
        char levelName = LEVEL_NAMES[Math.max(0, Math.min(level, LEVEL_NAMES.length - 1))];
        return "[" + levelName + "][" + parts[0] + " " + zoneText + " " + parts[1] + "]["
                + android.os.Process.myPid() + ", " + android.os.Process.myTid() + "][" + tag + "]"
                + msg + "\n";
    }

    /** Appends the buffered lines to their day's file. Caller holds LOCK. */
    private static void writeBufferLocked() {
        if (sBuffer.length() == 0 || sConfig == null || sBufferDay == null) {
            return;
        }
        File dir = usableDir(sConfig.logdir);
        if (dir == null) {
            dir = usableDir(sConfig.cachedir);
        }
        if (dir == null) {
            // Nowhere to write yet (e.g. no storage permission): keep the lines, within a bound.
            if (sBuffer.length() > 64 * MAX_BUFFER) {
                sBuffer.delete(0, sBuffer.length() - 32 * MAX_BUFFER);
            }
            return;
        }
        String prefix = sConfig.nameprefix == null ? "" : sConfig.nameprefix;
        File file = new File(dir, prefix + "_" + sBufferDay + ".xlog");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), UTF8)) {
            out.write(sBuffer.toString());
            sBuffer.setLength(0);
        } catch (IOException e) {
            android.util.Log.w("Xlog", "cannot write " + file + ": " + e);
        }
    }

    private static File usableDir(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.canWrite() ? dir : null;
    }
}
