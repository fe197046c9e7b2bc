/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * Remote monitoring: which institution a patch belongs to (the patch settings file,
 * stubs/patch/server-patches.tsv), the device configuration with its open real-time channel
 * (u/machCompCheckOrderConfig), and opening and closing a real-time ECG channel (u/upRtRec,
 * u/stopRtRec). A channel is named <companyId>-<deptId>-<serial>-<recId>: the app reads the
 * company id back from the front of a channel's topic.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MonitorEndpoints {

    private MonitorEndpoints() {
    }

    /** One line of the patch settings file. */
    record Company(String serial, String companyId, String companyNo, String companyName, int companyType,
                   String deptId, String deptName, boolean remote, String emqxu, String emqxp) {

        boolean matches(String sn) {
            return serial.endsWith("*") ? sn.startsWith(serial.substring(0, serial.length() - 1)) : sn.equals(serial);
        }
    }

    private static List<Company> companies;

    /** The patch settings, read once from -Decg.server.patches or stubs/patch/server-patches.tsv. */
    static synchronized List<Company> companies() {
        if (companies == null) {
            companies = new ArrayList<>();
            File file = settingsFile();
            if (file == null) {
                System.out.println("[api-server] no patch settings file: no patch belongs to an institution");
                return companies;
            }
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] c = line.split("\t", -1);
                    if (c.length < 10) {
                        continue;
                    }
                    companies.add(new Company(c[0].trim(), c[1].trim(), c[2].trim(), c[3].trim(),
                            Integer.parseInt(c[4].trim()), c[5].trim(), c[6].trim(), Boolean.parseBoolean(c[7].trim()),
                            c[8].trim(), c[9].trim()));
                }
            } catch (IOException | NumberFormatException e) {
                throw new IllegalStateException("bad patch settings file " + file, e);
            }
        }
        return companies;
    }

    private static File settingsFile() {
        String given = System.getProperty("ecg.server.patches");
        if (given != null) {
            return new File(given);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/patch/server-patches.tsv");
            if (candidate.isFile()) {
                return candidate;
            }
        }
        return null;
    }

    /** The institution of a patch, or null. */
    static Company company(String sn) {
        if (sn == null || sn.isEmpty()) {
            return null;
        }
        for (Company company : companies()) {
            if (company.matches(sn)) {
                return company;
            }
        }
        return null;
    }

    /** The institution fields of a patch as the app's bind check and device config carry them (empty: none). */
    static Map<String, Object> companyFields(String sn) {
        Map<String, Object> fields = new LinkedHashMap<>();
        Company company = company(sn);
        if (company != null) {
            fields.put("companyId", company.companyId());
            fields.put("companyNo", company.companyNo());
            fields.put("companyName", company.companyName());
            fields.put("companyType", company.companyType());
            fields.put("deptId", company.deptId());
            fields.put("deptName", company.deptName());
            fields.put("isRemote", company.remote());
            fields.put("emqxu", company.emqxu());
            fields.put("emqxp", company.emqxp());
        }
        return fields;
    }

    static void register(ApiServer server) {
        ServiceState state = server.state();

        // The device's configuration; its open channel only for its owner and for a family member
        // the owner agreed to be watched by (the asking side of an agreed kin relation).
        server.route("u/machCompCheckOrderConfig", true, call -> {
            String sn = call.p("machSn", "").trim();
            Long owner = state.deviceOwner.get(sn);
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("machSn", sn);
            device.put("isRemote", false);
            device.put("companyType", 0);
            device.putAll(companyFields(sn));
            ServiceState.Account ownerAccount = owner == null ? null : state.accountsById.get(owner);
            device.put("isPacemaker", ownerAccount != null && "true".equalsIgnoreCase(ownerAccount.profile.get("isPacemaker")));
            device.put("isRemoteRep", Boolean.TRUE.equals(device.get("isRemote")) && (int) device.get("companyType") == 4 ? 1 : 0);
            List<Map<String, Object>> channels = new ArrayList<>();
            if (owner != null && mayWatch(state, call.account.userId, owner)) {
                for (ServiceState.RtRec rec : state.rtRecs.values()) {
                    if (rec.open && rec.machSn.equals(sn)) {
                        channels.add(channel(rec));
                    }
                }
            }
            if (owner == null || owner != call.account.userId) {
                device.remove("emqxu");
                device.remove("emqxp");
            }
            device.put("channelInfo", channels);
            return Reply.ok(device);
        });

        // Opens the real-time channel of the caller's own patch (or answers the one already open).
        server.route("u/upRtRec", true, call -> {
            Map<String, String> en = call.withPrefix("en.");
            String sn = en.getOrDefault("machSn", "").trim();
            if (sn.isEmpty()) {
                return Reply.error("设备编号不能为空");
            }
            if (!sn.equals(call.account.boundSn)) {
                return Reply.error("该心电仪未绑定到当前账号");
            }
            Company company = company(sn);
            if (company == null || !company.remote()) {
                return Reply.error("该设备未开通远程监护");
            }
            String companyId = en.get("companyId");
            if (companyId != null && !companyId.isEmpty() && !companyId.equals(company.companyId())) {
                return Reply.error("设备所属机构不一致");
            }
            for (ServiceState.RtRec rec : state.rtRecs.values()) {
                if (rec.open && rec.machSn.equals(sn)) {
                    if (rec.userId == call.account.userId) {
                        return Reply.sub(channel(rec));
                    }
                    close(rec, 4); // the patch went to another account
                }
            }
            ServiceState.RtRec rec = new ServiceState.RtRec();
            rec.recId = String.valueOf(state.nextId());
            rec.userId = call.account.userId;
            rec.userName = en.getOrDefault("userName", call.account.field("userName"));
            rec.machSn = sn;
            rec.channel = company.companyId() + "-" + company.deptId() + "-" + sn + "-" + rec.recId;
            rec.bedNumber = en.get("bedNumber");
            rec.hospitalNumber = en.get("hospitalNumber");
            rec.pacemaker = "true".equalsIgnoreCase(en.get("isPacemaker"));
            rec.startTime = System.currentTimeMillis();
            state.rtRecs.put(rec.recId, rec);
            System.out.println("[api-server] real-time channel " + rec.channel + " opened by " + call.account.tel);
            return Reply.sub(channel(rec));
        });

        // keyId is the recId; endReason is the app's reason code.
        server.route("u/stopRtRec", true, call -> {
            ServiceState.RtRec rec = state.rtRecs.get(call.p("keyId", ""));
            if (rec == null || !rec.open || rec.userId != call.account.userId) {
                return Reply.error("监护记录不存在");
            }
            close(rec, call.i("endReason", 0));
            System.out.println("[api-server] real-time channel " + rec.channel + " closed, reason " + rec.endReason);
            return Reply.ok(new LinkedHashMap<>());
        });
    }

    private static void close(ServiceState.RtRec rec, int reason) {
        rec.open = false;
        rec.endReason = reason;
        rec.endTime = System.currentTimeMillis();
    }

    /** The owner themself, or the asking side of an agreed kin relation with the owner. */
    private static boolean mayWatch(ServiceState state, long viewer, long owner) {
        if (viewer == owner) {
            return true;
        }
        for (ServiceState.Kin kin : state.kins.values()) {
            if (kin.frStatus == 1 && kin.userId == viewer && kin.frUserId == owner) {
                return true;
            }
        }
        return false;
    }

    /** A channel as the app's MqttChannel reads it. */
    private static Map<String, Object> channel(ServiceState.RtRec rec) {
        Company company = company(rec.machSn);
        Map<String, Object> channel = new LinkedHashMap<>();
        channel.put("userName", rec.userName);
        channel.put("userId", rec.userId);
        channel.put("companyId", company == null ? null : company.companyId());
        channel.put("deptId", company == null ? null : company.deptId());
        channel.put("companyName", company == null ? null : company.companyName());
        channel.put("deptName", company == null ? null : company.deptName());
        channel.put("bedNumber", rec.bedNumber);
        channel.put("machSn", rec.machSn);
        channel.put("mqttChannel", rec.channel);
        channel.put("recId", rec.recId);
        channel.put("hospitalNumber", rec.hospitalNumber);
        channel.put("isPacemaker", rec.pacemaker);
        channel.put("startTime", AccountEndpoints.time(rec.startTime));
        return channel;
    }
}
