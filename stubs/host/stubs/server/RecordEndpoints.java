/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * ECG record upload (resumable, checked against the file's MD5), the record history and its
 * downloads, symptom events, and the daily reports and screen data derived from the uploaded
 * records. This server does not analyse ECG signals: reports carry what the uploads tell
 * (times, durations, the app's own heart rate per segment) and no abnormal events beyond the
 * events the app itself reported. Analysis orders spend a voucher on recorded days and come with their report.
 */
package stubs.server;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class RecordEndpoints {

    /** Upload answers the app knows (ECGPartDataUploadTask). */
    static final int UPLOAD_DATA_ERROR = 1001;
    static final int UPLOAD_PREVIOUS_PART = 2001;
    static final int UPLOAD_DEVICE_UNBOUND = 1008;

    private RecordEndpoints() {
    }

    static void register(ApiServer server) {
        ServiceState state = server.state();

        // 1 + {offset,totalLength}: resume; 1001 + {ecgId}: already complete; 1 + null: upload all.
        server.route("u/loadEcgUploadStatus", true, call -> {
            ServiceState.EcgRecord record = find(call.account, call.param("machSn"), call.param("fileName"));
            if (record == null || record.bytes.length == 0) {
                return Reply.code(Reply.OK, null);
            }
            if (record.complete) {
                Map<String, Object> done = new LinkedHashMap<>();
                done.put("ecgId", record.ecgId);
                return Reply.code(Reply.FOLLOW_UP, done);
            }
            Map<String, Object> partial = new LinkedHashMap<>();
            partial.put("offset", record.bytes.length);
            partial.put("totalLength", record.totalLength);
            partial.put("ecgId", record.ecgId);
            return Reply.ok(partial);
        });

        server.route("b/uploadEcg", true, call -> {
            String sn = call.param("machSn", "").trim();
            if (!sn.equals(call.account.boundSn)) {
                return Reply.code(UPLOAD_DEVICE_UNBOUND, null).withError("设备未绑定到当前账号");
            }
            ApiCall.FilePart file = call.files.get("ecgfile");
            if (file == null) {
                return Reply.code(UPLOAD_DATA_ERROR, null).withError("文件为空");
            }
            byte[] got = file.bytes();
            if (state.uploadBreaksAfter > 0 && got.length > state.uploadBreaksAfter) {
                // The network failed part way: what came through is kept, the phone gets no answer.
                got = Arrays.copyOf(got, state.uploadBreaksAfter);
                state.uploadBreaksAfter = 0;
                call.connectionLost = true;
            }
            long totalLength = call.longParam("totalLength", -1);
            boolean breakpoint = call.booleanParam("isBreakpoint");
            ServiceState.EcgRecord record = find(call.account, sn, file.fileName());
            if (record != null && record.complete) {
                return Reply.ok(ecgIdOf(record));
            }
            if (record == null) {
                record = new ServiceState.EcgRecord();
                record.ecgId = state.nextId();
                record.machSn = sn;
                record.fileName = file.fileName();
                call.account.records.add(record);
            }
            if (breakpoint) {
                if (record.totalLength != totalLength) {
                    // A resume of a different file: the previous part must come again.
                    record.bytes = new byte[0];
                    return Reply.code(UPLOAD_PREVIOUS_PART, null).withError("续传位置不一致，请重新上传");
                }
                byte[] joined = Arrays.copyOf(record.bytes, record.bytes.length + got.length);
                System.arraycopy(got, 0, joined, record.bytes.length, got.length);
                record.bytes = joined;
            } else {
                record.bytes = got;
            }
            record.received += got.length;
            record.totalLength = totalLength < 0 ? record.bytes.length : totalLength;
            record.appEcgId = call.param("appEcgId");
            record.appGenTime = call.longParam("appGenTime", 0);
            record.ecgStartTime = call.longParam("ecgStartTime", 0);
            record.ecgEndTime = call.longParam("ecgEndTime", record.ecgStartTime);
            record.bpm = call.intParam("bpm", 0);
            record.fdataTxt = call.param("fdataTxt");
            record.anaAppVer = call.param("anaAppVer");
            record.appAlgVer = call.param("appAlgVer");
            record.fileMd5 = call.param("fileMd5");
            if (call.has("segmentType")) {
                record.segmentType = call.param("segmentType");
                record.segmentReason = call.param("segmentReason");
            }
            if (record.bytes.length < record.totalLength) {
                // Kept; the client resumes from the stored length.
                return Reply.code(UPLOAD_PREVIOUS_PART, null).withError("文件未上传完整");
            }
            if (record.bytes.length > record.totalLength
                    || (record.fileMd5 != null && !record.fileMd5.isEmpty() && !record.fileMd5.equalsIgnoreCase(md5(record.bytes)))) {
                record.bytes = new byte[0];
                return Reply.code(UPLOAD_DATA_ERROR, null).withError("文件校验失败，请重新上传");
            }
            record.complete = true;
            record.uploadTime = System.currentTimeMillis();
            state.putFile(filePath(call.account, record), record.bytes);
            return Reply.ok(ecgIdOf(record));
        });

        // Newest first; startValue is the ecg_id to continue below (0 or empty: from the newest).
        server.route("u/userEcgHis", true, call -> {
            long start = call.longParam("startValue", 0);
            int pageSize = Math.max(1, call.intParam("pageSize", 10));
            boolean asc = "asc".equalsIgnoreCase(call.param("sortOrder"));
            List<ServiceState.EcgRecord> list = completed(call.account);
            list.sort(Comparator.comparingLong(r -> r.ecgId));
            if (!asc) {
                java.util.Collections.reverse(list);
            }
            List<Map<String, Object>> page = new ArrayList<>();
            for (ServiceState.EcgRecord record : list) {
                boolean after = start <= 0 || (asc ? record.ecgId > start : record.ecgId < start);
                if (after && page.size() < pageSize) {
                    page.add(segment(call.account, record));
                }
            }
            return Reply.ok(page);
        });

        server.route("u/findDownloadAddr", true, call -> {
            ServiceState.EcgRecord record = byId(call.account, call.longParam("keyId", -1));
            if (record == null) {
                return Reply.error("记录不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("downloadAddr", call.publicBase + filePath(call.account, record));
            return Reply.ok(data);
        });

        // ---- symptom events ----

        server.route("u/submitEvent", true, call -> {
            Map<String, String> en = call.withPrefix("en.");
            String eventTime = en.get("eventTime");
            // The symptom screen sends minutes only (yyyy-MM-dd HH:mm); kept with seconds like the rest.
            Date minutes = eventTime == null ? null : parse("yyyy-MM-dd HH:mm", eventTime);
            if (minutes != null && parse("yyyy-MM-dd HH:mm:ss", eventTime) == null) {
                eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(minutes);
            }
            if (eventTime == null || parse("yyyy-MM-dd HH:mm:ss", eventTime) == null) {
                return Reply.error("事件时间不正确");
            }
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("event_rec_id", state.nextId());
            event.put("event_time", eventTime);
            event.put("event_desc", en.get("eventDesc"));
            int pose = parseInt(en.get("poseId"));
            event.put("pose_id", pose);
            String symIds = call.param("symIds", "");
            event.put("sym_ids", symIds);
            event.put("symsCodeId", symIds); // the app's SymtomsEntity reads the codes under this key
            List<String> names = new ArrayList<>();
            for (String id : symIds.split(",")) {
                String name = ServiceEndpoints.codeName("CD203", parseInt(id.trim()));
                if (name != null) {
                    names.add(name);
                }
            }
            event.put("sym_name", String.join(",", names));
            call.account.events.add(event);
            return Reply.ok(new LinkedHashMap<>()).message("提交成功");
        });

        server.route("u/userEventHis", true, call -> {
            List<Map<String, Object>> events = new ArrayList<>(call.account.events);
            events.sort(Comparator.comparing((Map<String, Object> e) -> (String) e.get("event_time")).reversed());
            long start = call.longParam("startValue", 0);
            int pageSize = Math.max(1, call.intParam("pageSize", 10));
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> event : events) {
                // startValue is a value of sortField (event_time, in ms): the page continues below it.
                Date time = parse("yyyy-MM-dd HH:mm:ss", (String) event.get("event_time"));
                if ((start <= 0 || (time != null && time.getTime() < start)) && page.size() < pageSize) {
                    page.add(event);
                }
            }
            return Reply.ok(page);
        });

        server.route("u/delEvent", true, call -> {
            long id = call.longParam("eventId", -1);
            boolean removed = call.account.events.removeIf(e -> (long) e.get("event_rec_id") == id);
            return removed ? Reply.ok(new LinkedHashMap<>()) : Reply.error("事件不存在");
        });

        // beats: heart beats over all records (heart rate × minutes); times: recorded seconds.
        server.route("u/loadSumEcgInfo", true, call -> {
            long beats = 0;
            long seconds = 0;
            for (ServiceState.EcgRecord record : completed(call.account)) {
                long s = durationSeconds(record);
                seconds += s;
                beats += record.bpm * s / 60;
            }
            Map<String, Object> sum = new LinkedHashMap<>();
            sum.put("beats", beats);
            sum.put("times", seconds);
            return Reply.sub(sum);
        });

        server.route("u/submitSignWeak", true, call -> {
            Map<String, String> en = call.withPrefix("en.");
            ServiceState.EcgRecord record = byId(call.account, parseLong(en.get("ecgId")));
            if (record == null) {
                return Reply.error("记录不存在");
            }
            return Reply.ok(new LinkedHashMap<>());
        });

        server.route("u/saveScreenNotice", true, call -> {
            Map<String, String> en = call.withPrefix("en.");
            Map<String, Object> notice = new LinkedHashMap<>();
            long time = parseLong(en.get("eventTime"));
            notice.put("event_code", en.get("eventCode"));
            notice.put("event_name", ServiceEndpoints.codeName("CD230", parseInt(en.get("eventCode"))));
            notice.put("event_timestamp", time);
            notice.put("event_time", AccountEndpoints.time(time));
            notice.put("content", notice.get("event_name"));
            call.account.screenNotices.add(notice);
            return Reply.ok(new LinkedHashMap<>());
        });

        // ---- daily reports derived from the uploaded records ----

        server.route("u/ecgRepList", true, call -> {
            ServiceState.Account account = call.account;
            if (call.has("userId") && call.longParam("userId", account.userId) != account.userId) {
                account = kinAccount(state, call.account, call.longParam("userId", 0));
                if (account == null) {
                    return Reply.error("无权查看该用户的报告");
                }
            }
            String start = call.param("startValue", "");
            boolean asc = "asc".equalsIgnoreCase(call.param("sortOrder"));
            boolean dateBound = parse("yyyy-MM-dd", start) != null;
            int pageSize = Math.max(1, call.intParam("pageSize", 31));
            List<Map<String, Object>> reports = new ArrayList<>();
            List<String> days = new ArrayList<>(days(account).keySet());
            if (!asc) {
                java.util.Collections.reverse(days);
            }
            for (String day : days) {
                // A date bounds a range: ascending from that day on (a month from its 1st), descending before it (the
                // app sends tomorrow to include today).
                boolean inRange = !dateBound || (asc ? day.compareTo(start) >= 0 : day.compareTo(start) < 0);
                if (inRange && reports.size() < pageSize) {
                    reports.add(report(account, day));
                }
            }
            return Reply.ok(reports);
        });

        reportRoute(server, state, "u/loadReportData", "keyId", (call, owner, day) -> {
            List<ServiceState.EcgRecord> records = days(owner).get(day);
            Map<String, Object> summary = new LinkedHashMap<>();
            long seconds = 0;
            long beats = 0;
            int max = 0;
            int min = Integer.MAX_VALUE;
            for (ServiceState.EcgRecord record : records) {
                long s = durationSeconds(record);
                seconds += s;
                beats += record.bpm * s / 60;
                max = Math.max(max, record.bpm);
                min = Math.min(min, record.bpm);
            }
            summary.put("avgRate", seconds == 0 ? 0 : beats * 60 / seconds);
            summary.put("beatNum", beats);
            summary.put("maxRate", max);
            summary.put("minRate", min == Integer.MAX_VALUE ? 0 : min);
            summary.put("sveCount", 0);
            summary.put("veCount", 0);
            summary.put("analysisTimes", seconds);
            summary.put("beginTime", AccountEndpoints.time(startMillis(records.get(0))));
            summary.put("endTime", AccountEndpoints.time(endMillis(records.get(records.size() - 1))));
            summary.put("ecgNums", records.size());
            summary.put("recordTimes", seconds);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("summary", summary);
            return Reply.ok(data);
        });

        server.route("dr/loadRepEcgs", true, call -> {
            // keyId: a report id, or the user (the caller or an agreed kin) whose records of repDate
            // (yyyyMMdd or yyyy-MM-dd) are asked for.
            ServiceState.Account account = call.account;
            long keyId = call.longParam("keyId", -1);
            String day = dayOfReport(account, keyId);
            if (day == null) {
                if (keyId != account.userId && kinAccount(state, account, keyId) != null) {
                    account = kinAccount(state, account, keyId);
                }
                day = call.param("repDate", "");
                if (day.matches("\\d{8}")) {
                    day = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (ServiceState.EcgRecord record : days(account).getOrDefault(day, List.of())) {
                list.add(segment(account, record));
            }
            return Reply.sub(list);
        });

        // The latest day with records: level 2 while the app's reminders (u/saveScreenNotice) of that day are
        // unread (u/readScreen), naming the latest one; else level 1 (normal).
        server.route("u/loadLastScreen", true, call -> {
            TreeMap<String, List<ServiceState.EcgRecord>> days = days(call.account);
            if (days.isEmpty()) {
                return Reply.error("暂无报告");
            }
            String day = days.lastKey();
            List<Map<String, Object>> unread = day.equals(call.account.readScreenDate) ? List.of() : notices(call.account, day);
            Map<String, Object> last = new LinkedHashMap<>();
            last.put("repDate", day);
            last.put("level", unread.isEmpty() ? 1 : 2);
            // the app reads rep_id as an int "记录ID": the day's latest record
            List<ServiceState.EcgRecord> records = days.get(day);
            last.put("repId", records.get(records.size() - 1).ecgId);
            last.put("confirmEventName", unread.isEmpty() ? "" : unread.get(unread.size() - 1).get("event_name"));
            return Reply.sub(last);
        });

        server.route("u/readScreen", true, call -> {
            TreeMap<String, List<ServiceState.EcgRecord>> days = days(call.account);
            call.account.readScreenDate = days.isEmpty() ? null : days.lastKey();
            return Reply.ok(new LinkedHashMap<>());
        });

        reportRoute(server, state, "u/loadScreenNotices", "keyId", (call, owner, day) -> {
            List<Map<String, Object>> info = new ArrayList<>();
            for (Map<String, Object> notice : owner.screenNotices) {
                if (ServiceEndpoints.day((long) notice.get("event_timestamp")).equals(day)) {
                    info.add(notice);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("conclusion", info.isEmpty() ? "未见明显异常" : "记录到" + info.size() + "次手机端提醒事件");
            data.put("info", info);
            return Reply.ok(data);
        });

        // Per hour of the day: [level, events, recorded minutes, average heart rate, sub-code]. The app draws an
        // icon for each hour with recorded minutes (AnalyseResultView): level 1 normal, 2 (mild) when the app
        // itself reported reminders in that hour; the sub-code (a text, "code,...") is 0.
        reportRoute(server, state, "u/loadScreenHour", "keyId", (call, owner, day) -> {
            Object[][] result = new Object[24][];
            long[] seconds = new long[24];
            long[] beats = new long[24];
            for (ServiceState.EcgRecord record : days(owner).get(day)) {
                int hour = Integer.parseInt(new SimpleDateFormat("H").format(new Date(startMillis(record))));
                seconds[hour] += durationSeconds(record);
                beats[hour] += record.bpm * durationSeconds(record) / 60;
            }
            for (int h = 0; h < 24; h++) {
                int events = 0;
                for (Map<String, Object> notice : owner.screenNotices) {
                    long t = (long) notice.get("event_timestamp");
                    if (ServiceEndpoints.day(t).equals(day)
                            && Integer.parseInt(new SimpleDateFormat("H").format(new Date(t))) == h) {
                        events++;
                    }
                }
                long minutes = (seconds[h] + 59) / 60;
                result[h] = new Object[]{minutes == 0 ? 0 : events > 0 ? 2 : 1, events, minutes,
                        seconds[h] == 0 ? 0 : beats[h] * 60 / seconds[h], "0"};
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("result", result);
            return Reply.ok(data);
        });

        // Rows [total seconds, invalid seconds] per record of the day.
        reportRoute(server, state, "u/loadEcgDataInfo", "keyId", (call, owner, day) -> {
            List<int[]> rows = new ArrayList<>();
            for (ServiceState.EcgRecord record : days(owner).get(day)) {
                rows.add(new int[]{(int) durationSeconds(record), 0});
            }
            return Reply.sub(rows);
        });

        reportRoute(server, state, "u/loadScreenResult", "keyId", (call, owner, day) -> {
            long repId = call.longParam("keyId", -1);
            List<ServiceState.EcgRecord> records = days(owner).get(day);
            long seconds = 0;
            long beats = 0;
            int min = Integer.MAX_VALUE;
            int max = 0;
            // Lorenz points [RR(n), RR(n+1)] in ms: each record's beats come at its steady rate.
            List<int[]> lorenz = new ArrayList<>();
            for (ServiceState.EcgRecord record : records) {
                long s = durationSeconds(record);
                seconds += s;
                beats += record.bpm * s / 60;
                min = Math.min(min, record.bpm);
                max = Math.max(max, record.bpm);
                if (record.bpm > 0) {
                    lorenz.add(new int[]{60000 / record.bpm, 60000 / record.bpm});
                }
            }
            // [average, slowest, fastest]
            int[] bpm = {seconds == 0 ? 0 : (int) (beats * 60 / seconds), min == Integer.MAX_VALUE ? 0 : min, max};
            List<long[]> hr = hrRows(records);
            Map<String, Object> rep = new LinkedHashMap<>();
            rep.put("repId", repId);
            rep.put("validationDuration", seconds);
            rep.put("ecgDuration", seconds);
            Map<String, Object> beat = new LinkedHashMap<>();
            beat.put("beatNum", beats);
            beat.put("ectopicBeatNum", 0);
            beat.put("ectopicBeatStr", "");
            Map<String, Object> statistic = new LinkedHashMap<>();
            statistic.put("rep", rep);
            statistic.put("beat", beat);
            statistic.put("bpm", bpm);
            statistic.put("lorenz", lorenz);
            statistic.put("hr", hr);
            return Reply.sub(statistic);
        });

        // Typical abnormal snippets of a day: the app's own reminders (CD230) as rows [id, type, ecgId, time ms];
        // types 1A too fast (codes 1-3), 2A too slow (4), 3A long pause (5).
        reportRoute(server, state, "u/loadScreenFragInfo", "keyId", (call, owner, day) -> {
            List<Object[]> rows = new ArrayList<>();
            for (Map<String, Object> notice : notices(owner, day)) {
                long time = (long) notice.get("event_timestamp");
                int code = parseInt(String.valueOf(notice.get("event_code")));
                long ecgId = 0;
                for (ServiceState.EcgRecord record : days(owner).get(day)) {
                    if (startMillis(record) <= time && time < endMillis(record)) {
                        ecgId = record.ecgId;
                    }
                }
                rows.add(new Object[]{rows.size() + 1, code <= 3 ? "1A" : code == 4 ? "2A" : "3A", ecgId, time});
            }
            return Reply.sub(rows);
        });

        reportRoute(server, state, "u/loadHrData", "keyId", (call, owner, day) -> {
            return Reply.sub(hrRows(days(owner).get(day)));
        });

        // Samples of an uploaded record: lead 1 from its raw minute files (15000 little-endian
        // int16 samples at 250 Hz each, named by the minute's start in seconds), from startTime
        // (seconds, or ms) for the given number of seconds, in millivolts as the app converts the
        // patch's samples (ECGUtils.data2Voltage). With isFrag 0 the window is centred on startTime
        // (it begins seconds / 2 before it), as the app labels such a snippet.
        server.route("u/loadEcgData", true, call -> {
            long ecgId = call.longParam("ecgId", -1);
            long start = call.longParam("startTime", 0);
            if (start > 100_000_000_000L) {
                start /= 1000;
            }
            int seconds = Math.max(1, Math.min(600, call.intParam("seconds", 10)));
            ServiceState.EcgRecord record = byId(call.account, ecgId);
            if (record == null) {
                for (ServiceState.EcgRecord candidate : completed(call.account)) {
                    if (startMillis(candidate) / 1000 <= start && start < endMillis(candidate) / 1000) {
                        record = candidate;
                    }
                }
            }
            if (record == null) {
                return Reply.error("心电数据不存在");
            }
            TreeMap<Long, byte[]> minutes = minuteFiles(record.bytes);
            if (minutes.isEmpty()) {
                return Reply.error("心电数据不存在");
            }
            if (start <= 0) {
                start = minutes.firstKey();
            } else if (call.intParam("isFrag", 1) == 0) {
                start -= seconds / 2;
            }
            float[] samples = new float[seconds * SAMPLE_RATE];
            int filled = 0;
            for (int i = 0; i < samples.length; i++) {
                long second = start + i / SAMPLE_RATE;
                Map.Entry<Long, byte[]> minute = minutes.floorEntry(second);
                if (minute == null) {
                    continue;
                }
                int index = (int) ((second - minute.getKey()) * SAMPLE_RATE + i % SAMPLE_RATE);
                byte[] raw = minute.getValue();
                if (index * 2 + 1 < raw.length) {
                    samples[i] = (float) ndk.ECGUtils.data2Voltage((short) ((raw[index * 2] & 0xFF) | (raw[index * 2 + 1] << 8)));
                    filled++;
                }
            }
            if (filled == 0) {
                return Reply.error("该时间段没有心电数据");
            }
            return Reply.sub(samples);
        });

        reportRoute(server, state, "u/loadEctopyInfo", "keyId", (call, owner, day) -> Reply.sub(new ArrayList<>()));
        server.route("u/loadEventInfoV3", true, call -> Reply.error("分析结果不存在"));

        // A day's report as a PDF in its plainest form: the day's numbers as text, served under /upload.
        reportRoute(server, state, "u/printPdf", "repId", (call, owner, day) -> {
            long repId = call.longParam("repId", -1);
            String path = "/pdf/" + owner.userId + "/" + repId + ".pdf";
            writePdf(state, path, "ECG report " + day, days(owner).get(day), notices(owner, day).size());
            Map<String, Object> info = new LinkedHashMap<>(report(owner, day));
            Map<String, Object> pdf = new LinkedHashMap<>();
            pdf.put("repId", repId);
            pdf.put("repNo", info.get("rep_no"));
            pdf.put("repType", 1);
            pdf.put("reportDate", day + " 00:00:00"); // the app names the file by the date before the space
            pdf.put("reportStatus", 2);
            pdf.put("ecgStartTime", info.get("ecg_start_time"));
            pdf.put("ecgEndTime", info.get("ecg_end_time"));
            pdf.put("validDuration", String.valueOf(info.get("valid_duration")));
            pdf.put("abnNum", info.get("abn_num"));
            pdf.put("generateTime", AccountEndpoints.time(System.currentTimeMillis()));
            pdf.put("pdfTime", pdf.get("generateTime"));
            pdf.put("pdfFilePath", path);
            return Reply.sub(pdf);
        });

        // The caller's analysis orders of an orderType (1: ordered with a voucher), by report id (each order's own)
        // descending below startValue; the app's first page sends 2147483647 (Integer.MAX_VALUE) for the newest, and
        // load-more sends the last one.
        server.route("u/maOrders", true, call -> {
            long start = call.longParam("startValue", Integer.MAX_VALUE);
            int pageSize = Math.max(1, call.intParam("pageSize", 10));
            List<Map<String, Object>> orders = new ArrayList<>(call.account.maOrders);
            orders.sort(Comparator.comparing((Map<String, Object> o) -> (long) o.get("rep_id")).reversed());
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> order : orders) {
                if ((long) order.get("rep_id") < start
                        && order.get("order_type").equals(call.intParam("orderType", 1)) && page.size() < pageSize) {
                    page.add(order);
                }
            }
            return Reply.ok(page);
        });

        // Spends one of the caller's vouchers on the recorded days from ecgStartTime to ecgEndTime (as many days as
        // the voucher covers at most). The order's report is the server's report of those days, made at once: its own
        // rep_id, the report number (rep_no) of its first day, its PDF over all its records.
        server.route("u/genOrder", true, call -> {
            Map<String, String> en = call.withPrefix("en.");
            Map<String, Object> voucher = null;
            for (Map<String, Object> v : call.account.vouchers) {
                if (String.valueOf(v.get("voucher_id")).equals(en.get("voucherId")) && !v.containsKey("ma_order_id")) {
                    voucher = v;
                }
            }
            if (voucher == null) {
                return Reply.error("卡券不存在或已使用");
            }
            Date from = parse("yyyy-MM-dd HH:mm:ss", en.getOrDefault("ecgStartTime", ""));
            Date to = parse("yyyy-MM-dd HH:mm:ss", en.getOrDefault("ecgEndTime", ""));
            if (from == null || to == null || to.before(from)) {
                return Reply.error("报告时间有误");
            }
            String first = ServiceEndpoints.day(from.getTime());
            String last = ServiceEndpoints.day(to.getTime());
            int covers = ShopEndpoints.days((int) voucher.get("goods_name_id"));
            if (java.time.LocalDate.parse(first).plusDays(covers - 1).toString().compareTo(last) < 0) {
                return Reply.error("所选时间超出报告券的天数");
            }
            List<ServiceState.EcgRecord> records = new ArrayList<>();
            int reminders = 0;
            for (Map.Entry<String, List<ServiceState.EcgRecord>> day : days(call.account).subMap(first, true, last, true).entrySet()) {
                records.addAll(day.getValue());
                reminders += notices(call.account, day.getKey()).size();
            }
            if (records.isEmpty()) {
                return Reply.error("所选时间没有心电数据");
            }
            long seconds = 0;
            int max = 0;
            int min = Integer.MAX_VALUE;
            for (ServiceState.EcgRecord record : records) {
                seconds += durationSeconds(record);
                max = Math.max(max, record.bpm);
                min = Math.min(min, record.bpm);
            }
            long maOrderId = state.nextId();
            String now = AccountEndpoints.time(System.currentTimeMillis());
            String firstDay = ServiceEndpoints.day(startMillis(records.get(0)));
            String lastDay = ServiceEndpoints.day(startMillis(records.get(records.size() - 1)));
            String path = "/pdf/" + call.account.userId + "/ma" + maOrderId + ".pdf";
            writePdf(state, path, "ECG report " + firstDay + (lastDay.equals(firstDay) ? "" : " - " + lastDay), records, reminders);
            voucher.put("ma_order_id", maOrderId);
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("ma_order_id", maOrderId);
            order.put("order_id", maOrderId);
            order.put("user_id", call.account.userId);
            order.put("order_type", 1);
            order.put("order_type_name", voucher.get("goods_name"));
            order.put("order_time", now);
            order.put("rep_id", maOrderId); // the order's own report: orders of one day are paged apart by it
            order.put("rep_no", report(call.account, firstDay).get("rep_no"));
            order.put("ecg_start_time", AccountEndpoints.time(startMillis(records.get(0))));
            order.put("ecg_end_time", AccountEndpoints.time(endMillis(records.get(records.size() - 1))));
            order.put("valid_duration", seconds);
            order.put("record_duration", (endMillis(records.get(records.size() - 1)) - startMillis(records.get(0))) / 1000);
            order.put("max_hr", max);
            order.put("min_hr", min);
            order.put("ma_order_process_status", 3); // processed: the report is out
            order.put("pdf_file_path", path);
            order.put("pdf_time", now);
            call.account.maOrders.add(order);
            return Reply.sub(order);
        });

        server.route("u/loadEcgDaysInfo", true, call -> {
            String begin = call.param("begin", "");
            String end = call.param("end", begin);
            long seconds = 0;
            for (Map.Entry<String, List<ServiceState.EcgRecord>> entry : days(call.account).entrySet()) {
                if (entry.getKey().compareTo(begin.length() > 10 ? begin.substring(0, 10) : begin) >= 0
                        && entry.getKey().compareTo(end.length() > 10 ? end.substring(0, 10) : end) <= 0) {
                    for (ServiceState.EcgRecord record : entry.getValue()) {
                        seconds += durationSeconds(record);
                    }
                }
            }
            Map<String, Object> info = new LinkedHashMap<>();
            String text = (seconds / 3600) + "小时" + (seconds % 3600 / 60) + "分钟";
            info.put("totalRecStr", text);
            info.put("totalAnaStr", text);
            info.put("company", "");
            info.put("doctor", "");
            return Reply.ok(info);
        });
    }

    // ---------------------------------------------------------------------------------------------

    static final int SAMPLE_RATE = 250;

    /** The raw lead-1 minute files of an uploaded zip, by the minute's start (seconds). */
    private static TreeMap<Long, byte[]> minuteFiles(byte[] zip) {
        TreeMap<Long, byte[]> minutes = new TreeMap<>();
        // Read as a zip file (its central directory): the app's zip4j entries carry data descriptors,
        // which a ZipInputStream refuses on stored entries.
        java.io.File file = null;
        try {
            file = java.io.File.createTempFile("record", ".zip");
            java.nio.file.Files.write(file.toPath(), zip);
            try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(file)) {
                for (java.util.zip.ZipEntry entry : java.util.Collections.list(in.entries())) {
                    String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                    if (!entry.isDirectory() && name.matches("\\d{9,11}")) {
                        try (java.io.InputStream data = in.getInputStream(entry)) {
                            minutes.put(Long.parseLong(name), data.readAllBytes());
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            // not a readable zip: no samples
        } finally {
            if (file != null) {
                file.delete();
            }
        }
        return minutes;
    }

    /**
     * Heart-rate rows of a day as the app's charts read them, one per recorded minute:
     * [time ms, minute of the day, average, slowest, fastest] (a record's rate is its own app's heart rate).
     */
    private static List<long[]> hrRows(List<ServiceState.EcgRecord> records) {
        List<long[]> rows = new ArrayList<>();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        for (ServiceState.EcgRecord record : records) {
            for (long t = startMillis(record); t < endMillis(record); t += 60_000L) {
                calendar.setTimeInMillis(t);
                long minute = calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60L + calendar.get(java.util.Calendar.MINUTE);
                rows.add(new long[]{t, minute, record.bpm, record.bpm, record.bpm});
            }
        }
        return rows;
    }

    /** A report as a PDF in its plainest form, the numbers of its records as text, served under /upload + path. */
    private static void writePdf(ServiceState state, String path, String title, List<ServiceState.EcgRecord> records, int reminders) {
        long seconds = 0;
        long beats = 0;
        for (ServiceState.EcgRecord record : records) {
            seconds += durationSeconds(record);
            beats += record.bpm * durationSeconds(record) / 60;
        }
        state.putFile("/upload" + path, Pdf.page(title,
                "Records: " + records.size(),
                "Recorded: " + seconds / 60 + " min",
                "Beats: " + beats,
                "Average heart rate: " + (seconds == 0 ? 0 : beats * 60 / seconds) + " bpm",
                "Reminders: " + reminders));
    }

    /** The app's reminders (u/saveScreenNotice) of a day. */
    private static List<Map<String, Object>> notices(ServiceState.Account account, String day) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> notice : account.screenNotices) {
            if (ServiceEndpoints.day((long) notice.get("event_timestamp")).equals(day)) {
                list.add(notice);
            }
        }
        return list;
    }

    private static Map<String, Object> ecgIdOf(ServiceState.EcgRecord record) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ecgId", record.ecgId);
        return data;
    }

    private static String filePath(ServiceState.Account account, ServiceState.EcgRecord record) {
        return "/files/ecg/" + account.userId + "/" + record.ecgId + "/" + record.fileName;
    }

    private static ServiceState.EcgRecord find(ServiceState.Account account, String sn, String fileName) {
        for (ServiceState.EcgRecord record : account.records) {
            if (record.fileName != null && record.fileName.equals(fileName) && record.machSn != null && record.machSn.equals(sn)) {
                return record;
            }
        }
        return null;
    }

    private static ServiceState.EcgRecord byId(ServiceState.Account account, long ecgId) {
        for (ServiceState.EcgRecord record : account.records) {
            if (record.complete && record.ecgId == ecgId) {
                return record;
            }
        }
        return null;
    }

    private static List<ServiceState.EcgRecord> completed(ServiceState.Account account) {
        List<ServiceState.EcgRecord> list = new ArrayList<>();
        for (ServiceState.EcgRecord record : account.records) {
            if (record.complete) {
                list.add(record);
            }
        }
        return list;
    }

    /** Start of a record in ms: its ECG start time, or the app's creation time. */
    private static long startMillis(ServiceState.EcgRecord record) {
        return record.ecgStartTime > 0 ? record.ecgStartTime : record.appGenTime;
    }

    private static long endMillis(ServiceState.EcgRecord record) {
        return Math.max(startMillis(record), record.ecgEndTime);
    }

    private static long durationSeconds(ServiceState.EcgRecord record) {
        return (endMillis(record) - startMillis(record)) / 1000;
    }

    /** Completed records by day (yyyy-MM-dd), days ascending, records by start time. */
    private static TreeMap<String, List<ServiceState.EcgRecord>> days(ServiceState.Account account) {
        TreeMap<String, List<ServiceState.EcgRecord>> days = new TreeMap<>();
        for (ServiceState.EcgRecord record : completed(account)) {
            days.computeIfAbsent(ServiceEndpoints.day(startMillis(record)), k -> new ArrayList<>()).add(record);
        }
        for (List<ServiceState.EcgRecord> list : days.values()) {
            list.sort(Comparator.comparingLong(RecordEndpoints::startMillis));
        }
        return days;
    }

    /** A day's report id: the owner's user id, then the date as yyyyMMdd (10001 and 2024-03-05: 1000120240305). */
    static long repId(ServiceState.Account account, String day) {
        return account.userId * 100_000_000L + Long.parseLong(day.replace("-", ""));
    }

    /** A day's report route: the report of the caller or of an agreed kin (the report id, in idParam, names its owner). */
    private static void reportRoute(ApiServer server, ServiceState state, String path, String idParam, ReportAnswer answer) {
        server.route(path, true, call -> {
            ServiceState.Account owner = reportOwner(state, call.account, call.longParam(idParam, -1));
            String day = dayOfReport(owner, call.longParam(idParam, -1));
            return day == null ? Reply.error("报告不存在") : answer.apply(call, owner, day);
        });
    }

    private interface ReportAnswer {
        Reply apply(ApiCall call, ServiceState.Account owner, String day);
    }

    /** The account a report id belongs to when the caller may see it (its own or an agreed kin's), else the caller. */
    private static ServiceState.Account reportOwner(ServiceState state, ServiceState.Account caller, long repId) {
        long userId = repId / 100_000_000L;
        ServiceState.Account kin = userId == caller.userId ? null : kinAccount(state, caller, userId);
        return kin == null ? caller : kin;
    }

    private static String dayOfReport(ServiceState.Account account, long repId) {
        for (String day : days(account).keySet()) {
            if (repId(account, day) == repId) {
                return day;
            }
        }
        return null;
    }

    private static Map<String, Object> report(ServiceState.Account account, String day) {
        List<ServiceState.EcgRecord> records = days(account).get(day);
        long seconds = 0;
        for (ServiceState.EcgRecord record : records) {
            seconds += durationSeconds(record);
        }
        long first = startMillis(records.get(0));
        long last = endMillis(records.get(records.size() - 1));
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("rep_id", repId(account, day));
        report.put("rep_no", account.userId + "-" + day.replace("-", ""));
        report.put("report_date", day + " 00:00:00"); // the app reads it as yyyy-MM-dd HH:mm:ss
        report.put("report_status", 1);
        report.put("rep_type", 1);
        report.put("pdf_file_path", null);
        report.put("pdf_time", null);
        report.put("ecg_start_time", AccountEndpoints.time(first));
        report.put("ecg_end_time", AccountEndpoints.time(last));
        List<Map<String, Object>> notices = notices(account, day);
        List<String> names = new ArrayList<>();
        for (Map<String, Object> notice : notices) {
            if (!names.contains(String.valueOf(notice.get("event_name")))) {
                names.add(String.valueOf(notice.get("event_name")));
            }
        }
        report.put("abn_num", notices.size());
        report.put("valid_duration", seconds);
        report.put("record_duration", (last - first) / 1000);
        // Level 3 (confirmed abnormal) when the app itself reported abnormal rhythm that day, else 1 (normal).
        report.put("level", notices.isEmpty() ? 1 : 3);
        report.put("screen_event_names", String.join(",", names));
        report.put("screen_event_num", notices.size());
        report.put("app_ver", records.get(records.size() - 1).anaAppVer);
        report.put("generateTime", AccountEndpoints.time(last));
        report.put("userId", account.userId);
        report.put("age", account.age());
        return report;
    }

    private static Map<String, Object> segment(ServiceState.Account account, ServiceState.EcgRecord record) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ecg_id", record.ecgId);
        data.put("app_ecg_id", parseLong(record.appEcgId));
        data.put("user_id", account.userId);
        data.put("mach_sn", record.machSn);
        data.put("avg_hr", record.bpm);
        data.put("max_hr", record.bpm);
        data.put("min_hr", record.bpm);
        data.put("abn_num", 0);
        // The app keeps record times in seconds.
        data.put("ecg_start_time", startMillis(record) / 1000);
        data.put("ecg_end_time", endMillis(record) / 1000);
        data.put("segment_type", parseInt(record.segmentType));
        data.put("wave_filter", "2");
        data.put("anno_index_based", true);
        data.put("appAlgVer", record.appAlgVer);
        data.put("ana_app_ver", record.anaAppVer);
        data.put("app_ver", record.anaAppVer);
        data.put("fdataTxt", parseInt(record.fdataTxt));
        data.put("ana_id", 0);
        data.put("generate_type", 1);
        data.put("data_file_status", 1);
        return data;
    }

    /** Another account the caller may see: a kin relation agreed between the two. */
    private static ServiceState.Account kinAccount(ServiceState state, ServiceState.Account me, long userId) {
        for (ServiceState.Kin kin : state.kins.values()) {
            boolean pair = (kin.userId == me.userId && kin.frUserId == userId) || (kin.frUserId == me.userId && kin.userId == userId);
            if (pair && kin.frStatus == 1) {
                return state.accountsById.get(userId);
            }
        }
        return null;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Date parse(String pattern, String value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(value);
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    private static int parseInt(String value) {
        return (int) parseLong(value);
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
