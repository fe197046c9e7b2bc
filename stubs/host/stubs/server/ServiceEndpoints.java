/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * App release check, texts, code tables, knowledge articles, feedback and logs, addresses, the
 * wallet, vouchers (those of paid voucher orders) and redeem codes (no points; no code was ever issued, so none is accepted;
 * the shop and its orders are in ShopEndpoints: orders are made but never paid), doctors, and the hospital calls (reports: none here; the real-time channel calls
 * and check orders are in MonitorEndpoints).
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers general API routes as lambdas on the given ApiServer, each turning an ApiCall into a
 * Reply envelope; several routes registered with true read or change call.account, the caller's
 * record. The code tables, one privacy text and four knowledge articles live in static memory and
 * are reshaped into maps on each request. base/loadKbs filters by the slide-show flag and then
 * pages the result, with 1-based pages and at least one row per page. The shared ServiceState
 * supplies ids for new addresses, the release fields for the version check and the store for
 * uploaded logs. It also holds the pending log-day requests, which u/loadLogReq removes so that
 * each one is handed out once. The wallet, wallet history, orders, doctors, redeem and hospital
 * routes return fixed empty, false or error answers without reading any state, and
 * ShopEndpoints.register adds its own routes partway through the sequence.
 */
final class ServiceEndpoints {

    private ServiceEndpoints() {
    }

    /** Code tables by typeNo: rows of {codeId, codeName, extraValue}. */
    private static final Map<String, Object[][]> CODE_TABLES = new LinkedHashMap<>();

    static {
        // symptoms (the app's own symptom events use 9, "other")
        CODE_TABLES.put("CD203", new Object[][]{{1, "胸闷", null}, {2, "胸痛", null}, {3, "心悸", null},
                {4, "头晕", null}, {5, "头痛", null}, {6, "呼吸困难", null}, {7, "四肢无力", null}, {9, "其他", null}});
        // states / poses when an event happened, in the order of the app's icons (8 = other)
        CODE_TABLES.put("CD212", new Object[][]{{1, "用餐", null}, {2, "睡眠", null}, {3, "运动", null},
                {4, "活动", null}, {5, "休息", null}, {6, "疲劳", null}, {7, "如厕", null}, {8, "其他", null}});
        // medical history
        CODE_TABLES.put("CD214", new Object[][]{{1, "高血压", null}, {2, "冠心病", null}, {3, "糖尿病", null},
                {4, "心律失常", null}, {5, "心肌病", null}, {6, "高血脂", null}, {7, "无", null}});
        // habits
        CODE_TABLES.put("CD215", new Object[][]{{1, "吸烟", null}, {2, "饮酒", null}, {3, "熬夜", null},
                {4, "规律运动", null}, {5, "无", null}});
        // on-phone heart-rate alarm rules: bpm ranges per code, and the RR pause length in ms
        CODE_TABLES.put("CD230", new Object[][]{
                {1, "心率过快(≥200)", "{\"rule\":\"bpm\",\"limit\":[200,0]}"},
                {2, "心率过快(180-199)", "{\"rule\":\"bpm\",\"limit\":[180,199]}"},
                {3, "心率过快(150-179)", "{\"rule\":\"bpm\",\"limit\":[150,179]}"},
                {4, "心率过慢(≤40)", "{\"rule\":\"bpm\",\"limit\":[1,40]}"},
                {5, "长间歇", "{\"rule\":\"rr\",\"limit\":[3000]}"}});
        // reference ECG data types (the engineering screen's re-analysis of typical recordings)
        CODE_TABLES.put("KB001", new Object[][]{{1, "窦性心律", null}, {2, "房颤", null}, {3, "早搏", null}});
        // kin relations
        CODE_TABLES.put("CD601", new Object[][]{{1, "父亲", null}, {2, "母亲", null}, {3, "配偶", null},
                {4, "子女", null}, {5, "兄弟姐妹", null}, {6, "其他", null}});
    }

    static String codeName(String typeNo, int codeId) {
        Object[][] table = CODE_TABLES.get(typeNo);
        if (table != null) {
            for (Object[] row : table) {
                if ((int) row[0] == codeId) {
                    return (String) row[1];
                }
            }
        }
        return null;
    }

    /** Texts by contCode. */
    private static final Map<String, String> CONTENTS = Map.of(
            "Privacy", "<html><body><h3>隐私政策</h3><p>本服务仅为提供心电记录、分析与报告而收集和处理您的账号信息、"
                    + "健康档案与心电数据，不会向第三方出售或提供。您可以随时在应用内修改或删除个人信息。</p></body></html>");

    /** Knowledge articles: id, title, summary, content, slide-show flag. */
    private static final Object[][] ARTICLES = {
            {1, "认识心电图", "心电图记录心脏每一次跳动的电活动。", "<p>心电图记录心脏每一次跳动的电活动，是发现心律失常最常用的检查。</p>", "1"},
            {2, "如何正确佩戴心电贴", "佩戴位置和皮肤准备会影响信号质量。", "<p>佩戴前清洁并擦干皮肤，按说明贴在胸前，避免剧烈拉扯。</p>", "1"},
            {3, "心悸时该怎么办", "出现心悸时及时记录症状和当时的状态。", "<p>出现心悸时请保持平静，在应用中记录症状与状态，便于医生结合心电数据判断。</p>", "0"},
            {4, "规律作息与心脏健康", "熬夜、吸烟和饮酒都会增加心脏负担。", "<p>保持规律作息、适量运动、戒烟限酒，有助于维护心脏健康。</p>", "0"},
    };

    static void register(ApiServer server) {
        ServiceState state = server.state();

        // A release is offered only when one is published (system properties) and it is newer than
        // curVer; it is never a forced upgrade.
        server.route("base/appVerCheck", false, call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            String curVer = call.param("curVer", "0");
            String published = state.releaseVersion; // one published at run time comes first
            String latest = published != null ? published : state.latestVersion;
            boolean newer = latest != null && compareVersions(latest, curVer) > 0;
            data.put("isUpdated", newer);
            if (newer) {
                Map<String, Object> verInfo = new LinkedHashMap<>();
                verInfo.put("versionName", latest);
                verInfo.put("downloadAddr", published != null ? call.publicBase + state.releasePath : state.latestApkUrl);
                verInfo.put("fileSize", published != null ? state.releaseSize : 0);
                verInfo.put("updateTime", AccountEndpoints.time(state.releaseTime));
                verInfo.put("versionDesc", "新版本 " + latest);
                verInfo.put("mustUpdate", 0);
                data.put("verInfo", verInfo);
            }
            return Reply.ok(data);
        });

        server.route("base/content", false, call -> {
            String content = CONTENTS.get(call.param("contCode", ""));
            if (content == null) {
                return Reply.error("内容不存在");
            }
            Map<String, Object> cont = new LinkedHashMap<>();
            cont.put("contCode", call.param("contCode"));
            cont.put("content", content);
            return Reply.sub(cont);
        });

        server.route("base/baseData", false, call -> {
            String typeNo = call.param("typeNo", "");
            Object[][] table = CODE_TABLES.get(typeNo);
            if (table == null) {
                return Reply.error("字典类型不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            int order = 0;
            for (Object[] row : table) {
                Map<String, Object> entity = new LinkedHashMap<>();
                entity.put("codeId", row[0]);
                entity.put("codeName", row[1]);
                entity.put("typeNo", typeNo);
                entity.put("orderNum", ++order);
                entity.put("codeString", String.valueOf(row[0]));
                entity.put("codeValue", String.valueOf(row[0]));
                entity.put("remark", row[1]);
                entity.put("extraValue", row[2]);
                rows.add(entity);
            }
            return Reply.sub(rows);
        });

        // page (1-based) and rows; isSlideShow 1 selects the banner articles, 0 the list.
        server.route("base/loadKbs", false, call -> {
            String slide = call.param("isSlideShow");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Object[] article : ARTICLES) {
                if (slide == null || slide.isEmpty() || slide.equals(article[4])) {
                    all.add(article(article));
                }
            }
            int rows = Math.max(1, call.intParam("rows", 10));
            int page = Math.max(1, call.intParam("page", 1));
            int from = Math.min(all.size(), (page - 1) * rows);
            return Reply.ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows))));
        });

        server.route("base/loadKbById", false, call -> {
            long id = call.longParam("keyId", -1);
            for (Object[] article : ARTICLES) {
                if (((Integer) article[0]) == id) {
                    return Reply.sub(article(article));
                }
            }
            return Reply.error("文章不存在");
        });

        server.route("u/feedback", true, call -> {
            String content = call.param("fbContent", "").trim();
            if (content.isEmpty()) {
                return Reply.error("反馈内容不能为空");
            }
            Map<String, Object> fb = new LinkedHashMap<>();
            fb.put("fbTypeId", call.param("fbTypeId"));
            fb.put("fbContent", content);
            fb.put("time", System.currentTimeMillis());
            call.account.feedback.add(fb);
            System.out.println("[api-server] feedback from " + call.account.tel + ": " + content);
            return Reply.ok(new LinkedHashMap<>()).message("感谢您的反馈");
        });

        // The days whose logs the server asks for (ServiceState.requestLogs), once; none: an empty day list.
        server.route("u/loadLogReq", true, call -> {
            String days = state.logRequests.remove(call.account.userId);
            return Reply.sub(days == null ? "" : days);
        });

        server.route("u/uploadLog", true, call -> {
            ApiCall.FilePart log = call.files.get("logfile");
            if (log == null) {
                return Reply.error("日志文件为空");
            }
            state.putFile("/files/logs/" + call.account.userId + "/" + call.param("day", "unknown") + ".zip",
                    log.bytes());
            return Reply.sub(new LinkedHashMap<>());
        });

        server.route("u/update/explog", true, call -> {
            call.account.deviceReports.add("explog " + call.param("machSn") + " type=" + call.param("expType") + " "
                    + call.param("expDesc"));
            return Reply.ok(new LinkedHashMap<>());
        });

        server.route("u/up/warning", true, call -> {
            call.account.deviceReports.add("warning level=" + call.param("level") + " " + call.param("eventDesc"));
            return Reply.ok(new LinkedHashMap<>());
        });

        // ---- addresses ----

        server.route("u/loadConsigneeAddrs", true, call -> Reply.sub(new ArrayList<>(call.account.addresses)));

        server.route("u/saveConsigneeAddr", true, call -> {
            Map<String, String> en = call.withPrefix("en.");
            String name = en.getOrDefault("consigneeName", "").trim();
            String phone = en.getOrDefault("consigneePhone", "").trim();
            String addr = en.getOrDefault("consigneeAddr", "").trim();
            if (name.isEmpty() || phone.isEmpty() || addr.isEmpty()) {
                return Reply.error("请填写完整的收货信息");
            }
            Map<String, Object> address = null;
            String addrId = en.get("addrId");
            if (addrId != null && !addrId.isEmpty() && !"0".equals(addrId)) {
                for (Map<String, Object> existing : call.account.addresses) {
                    if (addrId.equals(existing.get("addrId"))) {
                        address = existing;
                    }
                }
                if (address == null) {
                    return Reply.error("地址不存在");
                }
            } else {
                address = new LinkedHashMap<>();
                address.put("addrId", String.valueOf(state.nextId()));
                call.account.addresses.add(address);
            }
            boolean isDefault = "1".equals(en.get("isDefault")) || call.account.addresses.size() == 1;
            if (isDefault) {
                for (Map<String, Object> other : call.account.addresses) {
                    other.put("isDefault", 0);
                }
            }
            address.put("consigneeName", name);
            address.put("consigneePhone", phone);
            address.put("areaId", en.get("areaId"));
            address.put("areaName", en.getOrDefault("areaName", en.getOrDefault("area", Areas.name(en.get("areaId")))));
            address.put("nodeFullName", en.getOrDefault("nodeFullName", Areas.fullName(en.get("areaId"))));
            address.put("consigneeAddr", addr);
            address.put("postCode", en.get("postCode"));
            address.put("isDefault", isDefault ? 1 : address.getOrDefault("isDefault", 0));
            return Reply.ok(new LinkedHashMap<>(address)).message("保存成功");
        });

        // ---- shop, orders, wallet, payment (ShopEndpoints): nothing is paid but by a test ----

        ShopEndpoints.register(server);
        server.route("u/getWallet", true, call -> {
            Map<String, Object> wallet = new LinkedHashMap<>();
            wallet.put("availableBalance", 0);
            return Reply.sub(wallet);
        });
        server.route("u/userEwalletHis", true, call -> Reply.ok(new ArrayList<>()));
        // The caller's unspent vouchers by kind (goods name id), with the days a kind covers.
        server.route("u/vouchers", true, call -> {
            Map<Integer, Map<String, Object>> kinds = new java.util.TreeMap<>();
            for (Map<String, Object> voucher : call.account.vouchers) {
                if (!voucher.containsKey("ma_order_id")) {
                    Map<String, Object> kind = kinds.computeIfAbsent((int) voucher.get("goods_name_id"), id -> {
                        Map<String, Object> k = new LinkedHashMap<>();
                        k.put("goods_name_id", id);
                        k.put("goods_name", voucher.get("goods_name"));
                        k.put("goods_name_day", ShopEndpoints.days(id));
                        k.put("details", new ArrayList<Map<String, Object>>());
                        return k;
                    });
                    ((List<Map<String, Object>>) kind.get("details")).add(voucher);
                    kind.put("count", ((List<?>) kind.get("details")).size());
                }
            }
            return Reply.sub(new ArrayList<>(kinds.values()));
        });
        server.route("u/loadOrders", true, call -> Reply.sub(new ArrayList<>()));
        server.route("u/activeCard", true, call -> Reply.error("兑换码无效"));

        // ---- doctors ----

        server.route("u/doctors", true, call -> Reply.ok(new ArrayList<>()));
        server.route("u/chatDoctor", true, call -> Reply.sub(new ArrayList<>()));

        // ---- hospital: no hospital reports here ----

        // u/machCompCheckOrderConfig, u/upRtRec, u/stopRtRec and the check orders: MonitorEndpoints
        server.route("u/machCompConfig", true, call -> Reply.error("该设备未关联医院"));
        server.route("u/applyReport", true, call -> Reply.error("该设备未关联医院"));
        server.route("u/loadHospital", true, call -> Reply.error("医院不存在"));
        server.route("u/checkMonitorSn", true, call -> {
            Map<String, Object> assign = new LinkedHashMap<>();
            assign.put("isAssign", false);
            return Reply.ok(assign);
        });
    }

    private static Map<String, Object> article(Object[] article) {
        Map<String, Object> kb = new LinkedHashMap<>();
        kb.put("kbId", String.valueOf(article[0]));
        kb.put("kbTitle", article[1]);
        kb.put("kbSummary", article[2]);
        kb.put("kbContent", article[3]);
        kb.put("isSlideShow", article[4]);
        kb.put("kbStatus", "1");
        kb.put("kbTypeId", "1");
        kb.put("logoAddr1", null);
        return kb;
    }

    /** Compares dotted version names numerically ("1.10.0" > "1.9"); a non-number part counts 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
