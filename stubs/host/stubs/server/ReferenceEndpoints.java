/*
 * Part of the stand-in for the app's API server. Test/run infrastructure only; not shipped with the app.
 *
 * The reference-data host (ecgpro.vendor.example, on the server's port and path: the hosts file points it here),
 * which the engineering screen ModelDataActivity reaches by absolute URLs: its reference recordings by type
 * (u/ecgSampleList, types from the code table KB001 of base/baseData) and the download address of one
 * (u/findDownloadAddr). The recordings are the ECG sample files under stubs/patch (one value a line, 250 Hz, the
 * patch's ADC counts), each kept with its type; one is served as the patch's record zip: a file a minute, named
 * by the second it starts at, of 16-bit little-endian samples. This host keeps no sessions: its data is open (the
 * app's cookie jar holds the API host's session cookie for that host alone, so none comes here).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ReferenceEndpoints {

    static final String HOST = "ecgpro.vendor.example";

    private static final int HZ = 250;

    /** The reference recordings: sample file under stubs/patch, type (KB001), who, start, the patch that recorded it. */
    private static final String[][] RECORDINGS = {
            {"ecg-sinus-250hz.txt", "1", "窦性心律样本", "2024-01-01 08:00:00", "S100000001"}};

    private ReferenceEndpoints() {
    }

    static void register(ApiServer server) {
        ServiceState state = server.state();

        // Newest first unless sortOrder asc; startValue (ms) continues past a start time; typeId filters.
        server.route(HOST + "/u/ecgSampleList", false, call -> {
            boolean asc = "asc".equalsIgnoreCase(call.param("sortOrder"));
            long from = call.longParam("startValue", 0);
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = 0; i < RECORDINGS.length; i++) {
                long start = startMillis(RECORDINGS[i]);
                boolean past = from <= 0 || (asc ? start > from : start < from);
                if (past && (!call.has("typeId") || RECORDINGS[i][1].equals(call.param("typeId")))) {
                    page.add(listed(i, start));
                }
            }
            page.sort(Comparator.comparing(m -> (String) m.get("ecg_start_time")));
            if (!asc) {
                Collections.reverse(page);
            }
            return Reply.ok(page.subList(0, Math.min(page.size(), Math.max(1, call.intParam("pageSize", 10)))));
        });

        server.route(HOST + "/u/findDownloadAddr", false, call -> {
            int index = (int) call.longParam("keyId", 0) - 1;
            if (index < 0 || index >= RECORDINGS.length) {
                return Reply.error("记录不存在");
            }
            String path = "/files/reference/" + (index + 1) + "/" + zipName(RECORDINGS[index]);
            if (state.file(path) == null) {
                state.putFile(path, zip(RECORDINGS[index]));
            }
            return Reply.sub(call.publicBase + path);
        });
    }

    private static Map<String, Object> listed(int index, long start) {
        String[] recording = RECORDINGS[index];
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ecg_id", index + 1);
        data.put("user_name", recording[2]);
        data.put("file_name", zipName(recording));
        data.put("ecg_start_time", recording[3]);
        data.put("ecg_end_time", format(start + samples(recording).length * 1000L / HZ));
        return data;
    }

    private static String zipName(String[] recording) {
        return recording[4] + "-" + startMillis(recording) / 1000 + ".zip";
    }

    private static byte[] zip(String[] recording) {
        short[] samples = samples(recording);
        long second = startMillis(recording) / 1000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int at = 0; at < samples.length; at += 60 * HZ, second += 60) {
                out.putNextEntry(new ZipEntry(String.valueOf(second)));
                for (int i = at; i < Math.min(samples.length, at + 60 * HZ); i++) {
                    out.write(samples[i] & 0xff);
                    out.write((samples[i] >> 8) & 0xff);
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** The first column of the sample file's lines (# starts a comment). */
    private static short[] samples(String[] recording) {
        File file = null;
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null && file == null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/patch/" + recording[0]);
            file = candidate.isFile() ? candidate : null;
        }
        if (file == null) {
            throw new IllegalStateException("no stubs/patch/" + recording[0]);
        }
        try {
            List<String> values = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.trim().startsWith("#")) {
                    values.add(line.trim().split("[\\s,;]+")[0]);
                }
            }
            short[] out = new short[values.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = Short.parseShort(values.get(i));
            }
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static long startMillis(String[] recording) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(recording[3]).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(recording[3], e);
        }
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
