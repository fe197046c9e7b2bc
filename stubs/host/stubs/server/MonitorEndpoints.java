/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * Remote monitoring: which institution a patch belongs to (the patch settings file,
 * stubs/patch/server-patches.tsv), the device configuration with its open real-time channel
 * (u/machCompCheckOrderConfig), and opening and closing a real-time ECG channel (u/upRtRec,
 * u/stopRtRec). A channel is named <companyId>-<deptId>-<serial>-<recId>: the app reads the
 * company id back from the front of a channel's topic. Check orders for the patches of an
 * institution, written by its prescribers (u/prescriberList, u/addCheckOrder, u/doingCheckOrder,
 * u/overtimeCheckOrder, u/endAndApplyRep): a remote-monitoring order (type 1) runs on the
 * real-time channel of its patch, opened as u/upRtRec opens it.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MonitorEndpoints {

    private MonitorEndpoints() {
    }

    /** One line of the patch settings file. */
    record Company(String serial, String companyId, String companyNo, String companyName, int companyType,
                   String deptId, String deptName, boolean remote, String emqxu, String emqxp, int eventCheck,
                   List<String> prescribers, int line) {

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
                int number = 0;
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    number++;
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] c = line.split("\t", -1);
                    if (c.length < 10) {
                        continue;
                    }
                    List<String> prescribers = new ArrayList<>();
                    for (String name : (c.length > 11 ? c[11] : "").split(",")) {
                        if (!name.isBlank()) {
                            prescribers.add(name.trim());
                        }
                    }
                    companies.add(new Company(c[0].trim(), c[1].trim(), c[2].trim(), c[3].trim(),
                            Integer.parseInt(c[4].trim()), c[5].trim(), c[6].trim(), Boolean.parseBoolean(c[7].trim()),
                            c[8].trim(), c[9].trim(), c.length > 10 ? Integer.parseInt(c[10].trim()) : 0, prescribers, number));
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

    /** Whether the binding of a patch has the app's heart-rate alerts on (1) or off (0). */
    static int eventCheck(String sn) {
        Company company = company(sn);
        return company == null ? 0 : company.eventCheck();
    }

    /** The prescribers of a department: preId (file line * 100 + place in the line), deptName, prescriberName. */
    private static List<Map<String, Object>> prescribers(String companyId, String deptId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Company company : companies()) {
            if (company.companyId().equals(companyId) && company.deptId().equals(deptId)) {
                for (int i = 0; i < company.prescribers().size(); i++) {
                    Map<String, Object> prescriber = new LinkedHashMap<>();
                    prescriber.put("preId", company.line() * 100L + i + 1);
                    prescriber.put("deptName", company.deptName());
                    prescriber.put("prescriberName", company.prescribers().get(i));
                    list.add(prescriber);
                }
                break;
            }
        }
        return list;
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
            String sn = call.param("machSn", "").trim();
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
            return Reply.sub(channel(openRtRec(state, call.account, company, sn, en)));
        });

        // keyId is the recId; endReason is the app's reason code.
        server.route("u/stopRtRec", true, call -> {
            ServiceState.RtRec rec = state.rtRecs.get(call.param("keyId", ""));
            if (rec == null || !rec.open || rec.userId != call.account.userId) {
                return Reply.error("监护记录不存在");
            }
            close(rec, call.intParam("endReason", 0));
            System.out.println("[api-server] real-time channel " + rec.channel + " closed, reason " + rec.endReason);
            return Reply.ok(new LinkedHashMap<>());
        });

        // ---- check orders ----

        server.route("u/prescriberList", true,
                call -> Reply.sub(prescribers(call.param("companyId", ""), call.param("deptId", ""))));

        // vo.* is the app's HospitalDevice: a new order (id 0) or changes to the caller's open one.
        server.route("u/addCheckOrder", true, call -> {
            Map<String, String> vo = call.withPrefix("vo.");
            String sn = vo.getOrDefault("machSn", "").trim();
            if (sn.isEmpty()) {
                return Reply.error("设备编号不能为空");
            }
            if (!sn.equals(call.account.boundSn)) {
                return Reply.error("该心电仪未绑定到当前账号");
            }
            Company company = company(sn);
            if (company == null) {
                return Reply.error("该设备未关联医院");
            }
            String companyId = vo.get("companyId");
            if (companyId != null && !companyId.isEmpty() && !companyId.equals(company.companyId())) {
                return Reply.error("设备所属机构不一致");
            }
            String orderType = vo.getOrDefault("orderType", "1");
            if ("1".equals(orderType) && !company.remote()) {
                return Reply.error("该设备未开通远程监护");
            }
            long endTime = parseTime(vo.get("orderEndTime"));
            if (endTime <= 0) {
                return Reply.error("请选择摘机时间");
            }
            long preId = number(vo.get("preId"));
            String prescriberName = vo.get("prescriberName");
            if (preId != 0) {
                prescriberName = null;
                for (Map<String, Object> prescriber : prescribers(company.companyId(), company.deptId())) {
                    if ((long) prescriber.get("preId") == preId) {
                        prescriberName = (String) prescriber.get("prescriberName");
                    }
                }
                if (prescriberName == null) {
                    return Reply.error("开单医生不存在");
                }
            }
            ServiceState.CheckOrder order;
            long id = number(vo.get("id"));
            if (id != 0) {
                order = state.checkOrders.get(id);
                if (order == null || order.userId != call.account.userId || order.ended) {
                    return Reply.error("检查单不存在");
                }
            } else {
                for (ServiceState.CheckOrder other : state.checkOrders.values()) {
                    if (!other.ended && other.userId == call.account.userId && other.orderType.equals(orderType)) {
                        return Reply.error("已存在未结束的检查单");
                    }
                }
                order = new ServiceState.CheckOrder();
                order.id = state.nextId();
                order.userId = call.account.userId;
                order.startTime = System.currentTimeMillis();
                state.checkOrders.put(order.id, order);
            }
            order.machSn = sn;
            order.orderType = orderType;
            order.bedNumber = vo.get("bedNumber");
            order.hospitalNumber = vo.get("hospitalNumber");
            order.pacemaker = "true".equalsIgnoreCase(vo.get("isPacemaker"));
            order.preId = preId;
            order.prescriberName = prescriberName;
            order.endTime = endTime;
            if ("1".equals(orderType)) {
                ServiceState.RtRec rec = openRtRec(state, call.account, company, sn, vo);
                ServiceState.RtRec before = order.recId == null ? null : state.rtRecs.get(order.recId);
                if (before != null && before != rec && before.open) {
                    close(before, 4); // the order moved to another patch
                }
                rec.bedNumber = order.bedNumber;
                rec.hospitalNumber = order.hospitalNumber;
                rec.pacemaker = order.pacemaker;
                order.recId = rec.recId;
            }
            System.out.println("[api-server] check order " + order.id + " for " + sn + " by " + call.account.tel);
            return Reply.ok(new LinkedHashMap<>());
        });

        // The caller's open orders of a type before their planned end, and those past it.
        server.route("u/doingCheckOrder", true, call -> Reply.sub(checkOrders(state, call, false)));
        server.route("u/overtimeCheckOrder", true, call -> Reply.sub(checkOrders(state, call, true)));

        // checkId: the order; closeRemote ends its channel, closeOrder the order, applyRep asks for its report.
        server.route("u/endAndApplyRep", true, call -> {
            ServiceState.CheckOrder order = state.checkOrders.get(call.longParam("checkId", 0));
            if (order == null || order.userId != call.account.userId) {
                return Reply.error("检查单不存在");
            }
            if (order.ended) {
                return Reply.error("检查单已结束");
            }
            ServiceState.RtRec rec = order.recId == null ? null : state.rtRecs.get(order.recId);
            if (call.intParam("closeRemote", 0) == 1 && rec != null && rec.open) {
                close(rec, 1);
            }
            if (call.intParam("closeOrder", 0) == 1) {
                order.ended = true;
                order.actEndTime = System.currentTimeMillis();
            }
            order.reportApplied = call.intParam("applyRep", 0) == 1;
            if (call.intParam("unbindMach", 0) == 1) {
                state.unbind(call.account);
            }
            return Reply.ok(new LinkedHashMap<>());
        });
    }

    /** The caller's open orders (of the asked orderType, if any) before (false) or past (true) their planned end. */
    private static List<Map<String, Object>> checkOrders(ServiceState state, ApiCall call, boolean overtime) {
        String type = call.param("orderType");
        List<Map<String, Object>> list = new ArrayList<>();
        for (ServiceState.CheckOrder order : state.checkOrders.values()) {
            boolean past = order.endTime <= System.currentTimeMillis();
            if (!order.ended && order.userId == call.account.userId && past == overtime
                    && (type == null || type.equals(order.orderType))) {
                list.add(checkOrder(state, order));
            }
        }
        return list;
    }

    /** An order as the app's CheckOrder reads it. */
    private static Map<String, Object> checkOrder(ServiceState state, ServiceState.CheckOrder order) {
        Company company = company(order.machSn);
        ServiceState.Account account = state.accountsById.get(order.userId);
        ServiceState.RtRec rec = order.recId == null ? null : state.rtRecs.get(order.recId);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", order.id);
        map.put("machSn", order.machSn);
        map.put("userId", order.userId);
        map.put("userName", account.field("userName"));
        map.put("age", account.age());
        map.put("gender", account.intField("userGender"));
        map.put("companyId", company == null ? null : company.companyId());
        map.put("companyName", company == null ? null : company.companyName());
        map.put("deptId", company == null ? null : company.deptId());
        map.put("deptName", company == null ? null : company.deptName());
        map.put("hospitalNumber", order.hospitalNumber);
        map.put("bedNumber", order.bedNumber);
        map.put("isPacemaker", order.pacemaker ? 1 : 0);
        map.put("preId", order.preId);
        map.put("prescriberName", order.prescriberName);
        map.put("orderType", order.orderType);
        map.put("orderStatus", order.ended ? 1 : 0);
        map.put("orderStartTime", AccountEndpoints.time(order.startTime));
        map.put("orderEndTime", AccountEndpoints.time(order.endTime));
        map.put("mqttChannel", rec == null ? null : rec.channel);
        map.put("remoteRecId", order.recId);
        return map;
    }

    /** A time the app sends (yyyy-MM-dd HH:mm[:ss]) in milliseconds, or 0. */
    private static long parseTime(String text) {
        if (text != null) {
            for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
                try {
                    return new SimpleDateFormat(pattern).parse(text.trim()).getTime();
                } catch (ParseException e) {
                    // the next pattern
                }
            }
        }
        return 0;
    }

    private static long number(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The open channel of the account's patch, or a new one with the patient fields of the form. */
    private static ServiceState.RtRec openRtRec(ServiceState state, ServiceState.Account account, Company company,
                                                String sn, Map<String, String> form) {
        for (ServiceState.RtRec rec : state.rtRecs.values()) {
            if (rec.open && rec.machSn.equals(sn)) {
                if (rec.userId == account.userId) {
                    return rec;
                }
                close(rec, 4); // the patch went to another account
            }
        }
        ServiceState.RtRec rec = new ServiceState.RtRec();
        rec.recId = String.valueOf(state.nextId());
        rec.userId = account.userId;
        rec.userName = form.getOrDefault("userName", account.field("userName"));
        rec.machSn = sn;
        rec.channel = company.companyId() + "-" + company.deptId() + "-" + sn + "-" + rec.recId;
        rec.bedNumber = form.get("bedNumber");
        rec.hospitalNumber = form.get("hospitalNumber");
        rec.pacemaker = "true".equalsIgnoreCase(form.get("isPacemaker"));
        rec.startTime = System.currentTimeMillis();
        state.rtRecs.put(rec.recId, rec);
        System.out.println("[api-server] real-time channel " + rec.channel + " opened by " + account.tel);
        return rec;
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
