/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * Accounts, verification codes, login sessions, the user profile, device binding and kin
 * (family) relations.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AccountEndpoints {

    /** User fields a client may set through u/reg and u/updateUser (en.<field>). */
    private static final Set<String> PROFILE_FIELDS = Set.of("userName", "userGender", "birthDate", "height",
            "weight", "userAvatar", "areaId", "address", "medical", "habits", "symptom", "bedNumber",
            "hospitalNumber", "prescriberName", "isPacemaker");

    private AccountEndpoints() {
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static void register(ApiServer server) {
        ServiceState state = server.state();

        // use: 1 sign-up, 2 reset password, 4 code login
        server.route("base/sendVerifyCode", false, call -> {
            String tel = call.param("tel");
            String use = call.param("use", "");
            if (tel == null || !tel.trim().matches("\\d{6,15}")) {
                return Reply.error("手机号格式不正确");
            }
            tel = tel.trim();
            boolean registered = state.account(tel) != null;
            if ("1".equals(use) && registered) {
                return Reply.error("该手机号已注册，请直接登录");
            }
            if (("2".equals(use) || "4".equals(use)) && !registered) {
                return Reply.error("该手机号未注册");
            }
            if (!Set.of("1", "2", "4").contains(use)) {
                return Reply.error("验证码用途不正确");
            }
            state.issueCode(tel, use);
            return Reply.ok(new LinkedHashMap<>()).message("验证码已发送");
        });

        server.route("base/checkVerifyCode", false, call -> {
            String tel = call.param("tel", "").trim();
            String use = call.param("use", "");
            if (!state.codeMatches(tel, use, call.param("code"))) {
                return Reply.error("验证码错误或已过期");
            }
            state.markVerified(tel, use);
            return Reply.ok(new LinkedHashMap<>());
        });

        server.route("u/login", false, call -> {
            ServiceState.Account account = state.account(call.param("tel"));
            if (account == null) {
                return Reply.error("该手机号未注册");
            }
            if (call.has("pwd")) {
                if (account.password == null || !account.password.equals(call.param("pwd"))) {
                    return Reply.error("账号或密码错误");
                }
            } else if (call.has("code")) {
                String code = call.param("code").trim();
                if (state.codeMatches(account.tel, "4", code)) {
                    state.clearVerified(account.tel, "4");
                    account.loginCode = code;
                } else if (!code.equals(account.loginCode)) {
                    return Reply.error("验证码错误或已过期");
                }
            } else {
                return Reply.error("请输入密码或验证码");
            }
            account.userType = call.intParam("userType", account.userType);
            call.newSessionId = state.openSession(account);
            Map<String, Object> binding = new LinkedHashMap<>();
            binding.put("hasRec", account.hasRec() ? 1 : 0);
            binding.put("machSn", account.boundSn);
            binding.put("machMac", account.boundMac);
            return Reply.sub2(account.toUser(), binding).message("登录成功");
        });

        server.route("u/reg", false, call -> {
            Map<String, String> en = call.withPrefix("en.");
            String tel = en.getOrDefault("userTel", call.param("tel", "")).trim();
            if (tel.isEmpty()) {
                return Reply.error("手机号不能为空");
            }
            if (state.account(tel) != null) {
                return Reply.code(Reply.FOLLOW_UP, null).message("注册失败：该手机号已注册");
            }
            // The code check is the app's step (base/checkVerifyCode): the medical sign-up "without an
            // invitation code" skips it.
            ServiceState.Account account = state.createAccount(tel);
            String password = en.get("password");
            account.password = password == null || password.isEmpty() ? null : password;
            applyProfile(account, en);
            state.clearVerified(tel, "1");
            return Reply.sub(account.toUser()).message("注册成功");
        });

        server.route("u/resetPwd", false, call -> {
            ServiceState.Account account = state.account(call.param("tel"));
            if (account == null) {
                return Reply.error("该手机号未注册");
            }
            // A code checked for use 2 (forgotten password), or the account's own session (change password).
            if (!state.isVerified(account.tel, "2") && call.account != account) {
                return Reply.error("请先验证手机号");
            }
            String pwd = call.param("pwd");
            if (pwd == null || pwd.isEmpty()) {
                return Reply.error("密码不能为空");
            }
            account.password = pwd;
            state.clearVerified(account.tel, "2");
            return Reply.ok(new LinkedHashMap<>()).message("密码已重置");
        });

        // Ends the session (the cookie is cleared); answering without a session is also success.
        server.route("u/logout", false, call -> {
            call.sessionEnded = true;
            if (call.account != null) {
                call.account.loginCode = null; // a code login needs a new code after logging out
            }
            return Reply.ok(new LinkedHashMap<>());
        });

        server.route("u/userInfo", true, call -> {
            ServiceState.Account account = call.account;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userInfo", account.toUser());
            List<Map<String, Object>> machs = new ArrayList<>();
            if (account.boundSn != null) {
                machs.add(userMach(account));
            }
            data.put("userMachs", machs);
            data.put("score", 0);
            data.put("voucherCount", 0);
            return Reply.ok(data);
        });

        server.route("u/updateUser", true, call -> {
            applyProfile(call.account, call.withPrefix("en."));
            return Reply.sub(call.account.toUser()).message("保存成功");
        });

        server.route("u/uploadAvatar", true, call -> {
            ApiCall.FilePart avatar = call.files.get("avatar");
            if (avatar == null || avatar.bytes().length == 0) {
                return Reply.error("请选择头像图片");
            }
            String name = avatar.fileName() == null ? "avatar.jpg" : avatar.fileName().replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "/files/avatar/" + call.account.userId + "-" + state.nextId() + "-" + name;
            state.putFile(path, avatar.bytes());
            String url = call.publicBase + path;
            call.account.profile.put("userAvatar", url);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userAvatar", url);
            return Reply.ok(data);
        });

        // ---- device binding ----

        server.route("u/chkUserMach", true, call -> {
            String sn = call.param("machSn", "").trim();
            if (sn.isEmpty()) {
                return Reply.error("设备编号不能为空");
            }
            Long owner = state.deviceOwner.get(sn);
            List<Long> history = state.deviceHistory.getOrDefault(sn, List.of());
            boolean pub = owner != null && owner != call.account.userId;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("isSameMach", !history.isEmpty() && history.get(history.size() - 1) == call.account.userId);
            info.put("isPub", pub);
            info.put("deptId", null);
            info.put("deptName", null);
            info.put("companyNo", null);
            info.put("companyId", null);
            info.put("companyName", null);
            info.put("companyType", 0);
            info.put("isRemote", false);
            info.put("emqxu", null);
            info.put("emqxp", null);
            info.put("hospitalNumber", null);
            info.put("isPacemaker", "true".equalsIgnoreCase(call.account.profile.get("isPacemaker")));
            info.putAll(MonitorEndpoints.companyFields(sn)); // the patch's institution, if it has one
            if (pub) {
                return Reply.code(Reply.FOLLOW_UP, info).message("该心电仪已被其他账号绑定，是否继续绑定？");
            }
            return Reply.ok(info);
        });

        // mode 1 binds (taking the device over from another account), mode 2 unbinds.
        server.route("u/machBind", true, call -> {
            String sn = call.param("machSn", "").trim();
            String mode = call.param("mode", "1");
            if (sn.isEmpty()) {
                return Reply.error("设备编号不能为空");
            }
            if ("2".equals(mode)) {
                if (call.account.boundSn != null && !sn.equals(call.account.boundSn)) {
                    return Reply.error("该心电仪未绑定到当前账号");
                }
                state.unbind(call.account);
                return Reply.ok(new LinkedHashMap<>()).message("解绑成功");
            }
            if (!"1".equals(mode)) {
                return Reply.error("操作类型不正确");
            }
            state.bind(call.account, sn, call.param("machMac"));
            return Reply.ok(new LinkedHashMap<>()).message("绑定成功");
        });

        server.route("u/bindInfo", true, call -> {
            String sn = call.param("machSn", "").trim();
            Long owner = state.deviceOwner.get(sn);
            ServiceState.Account account = owner == null ? null : state.accountsById.get(owner);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("isBinded", account != null);
            info.put("userTel", account == null ? null : account.tel);
            info.put("userId", account == null ? 0 : account.userId);
            info.put("bindingTime", account == null ? null : time(account.bindingTime));
            return Reply.sub2(new LinkedHashMap<>(), info);
        });

        server.route("u/upDeviceQE", true, call -> {
            String sn = call.param("machSn", "").trim();
            if (!sn.equals(call.account.boundSn)) {
                return Reply.error("该心电仪未绑定到当前账号");
            }
            call.account.battery = call.intParam("power", -1);
            return Reply.ok(new LinkedHashMap<>());
        });

        // ---- kin (family members) ----

        server.route("u/user", true, call -> {
            ServiceState.Account other = state.account(call.param("tel"));
            if (other == null) {
                return Reply.code(Reply.FOLLOW_UP, null).message("账户不存在");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("userId", other.userId);
            info.put("userTel", other.tel);
            info.put("userName", other.field("userName"));
            info.put("sex", other.intField("userGender"));
            info.put("age", other.age());
            info.put("userAvatar", other.field("userAvatar"));
            return Reply.sub(info);
        });

        server.route("u/addFrUser", true, call -> {
            long frUserId = call.longParam("frUserId", 0);
            if (frUserId == call.account.userId) {
                return Reply.error("不能添加自己为亲友");
            }
            if (!state.accountsById.containsKey(frUserId)) {
                return Reply.error("账户不存在");
            }
            for (ServiceState.Kin kin : state.kins.values()) {
                boolean samePair = (kin.userId == call.account.userId && kin.frUserId == frUserId)
                        || (kin.userId == frUserId && kin.frUserId == call.account.userId);
                if (samePair && kin.frStatus != 2) {
                    return Reply.error(kin.frStatus == 1 ? "已是亲友关系" : "已发送过申请，请等待对方同意");
                }
            }
            ServiceState.Kin kin = new ServiceState.Kin();
            kin.frId = state.nextId();
            kin.userId = call.account.userId;
            kin.frUserId = frUserId;
            kin.typeId = call.intParam("typeId", 0);
            kin.frStatus = 0;
            kin.appTime = System.currentTimeMillis();
            state.kins.put(kin.frId, kin);
            return Reply.ok(new LinkedHashMap<>()).message("申请已发送");
        });

        // frStatus 1 agree, 2 refuse; only the asked account answers.
        server.route("u/addFrResp", true, call -> {
            ServiceState.Kin kin = state.kins.get(call.longParam("frId", -1));
            if (kin == null || kin.frUserId != call.account.userId) {
                return Reply.error("亲友申请不存在");
            }
            int status = call.intParam("frStatus", 0);
            if (status != 1 && status != 2) {
                return Reply.error("操作类型不正确");
            }
            kin.frStatus = status;
            return Reply.ok(new LinkedHashMap<>());
        });

        server.route("u/relieveFrUser", true, call -> {
            int removed = 0;
            for (String id : call.param("ids", "").split(",")) {
                try {
                    ServiceState.Kin kin = state.kins.get(Long.parseLong(id.trim()));
                    if (kin != null && (kin.userId == call.account.userId || kin.frUserId == call.account.userId)) {
                        state.kins.remove(kin.frId);
                        removed++;
                    }
                } catch (NumberFormatException ignored) {
                    // not an id
                }
            }
            return removed > 0 ? Reply.ok(new LinkedHashMap<>()) : Reply.error("亲友关系不存在");
        });

        server.route("u/frActiveUsers", true, call -> Reply.sub(kinList(state, call, true)));
        server.route("u/frPassiveUsers", true, call -> Reply.sub(kinList(state, call, false)));

        server.route("u/gtBindAlias", true, call -> Reply.ok(new LinkedHashMap<>()));
    }

    static void applyProfile(ServiceState.Account account, Map<String, String> en) {
        for (Map.Entry<String, String> entry : en.entrySet()) {
            if (PROFILE_FIELDS.contains(entry.getKey())) {
                account.profile.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Device model by the SN prefix: S1 first generation, S2 second, M2 multi-lead. */
    static int machType(String sn) {
        if (sn == null) {
            return -1;
        }
        if (sn.startsWith("S1")) {
            return 0;
        }
        if (sn.startsWith("S2")) {
            return 1;
        }
        if (sn.startsWith("M2")) {
            return 2;
        }
        return -1;
    }

    static Map<String, Object> userMach(ServiceState.Account account) {
        Map<String, Object> mach = new LinkedHashMap<>();
        mach.put("machMac", account.boundMac);
        mach.put("machSn", account.boundSn);
        mach.put("bindingId", account.bindingId);
        mach.put("userId", account.userId);
        mach.put("machType", machType(account.boundSn));
        mach.put("bindingTime", time(account.bindingTime));
        mach.put("deviceFlag", 0);
        mach.put("bindingStatus", 1);
        mach.put("eventCheck", MonitorEndpoints.eventCheck(account.boundSn));
        return mach;
    }

    /** Relations the caller asked for (active) or was asked for (passive), with the other side's data. */
    private static List<Map<String, Object>> kinList(ServiceState state, ApiCall call, boolean active) {
        List<String> statuses = Arrays.asList(call.param("bindStatus", "0,1").split(","));
        List<Map<String, Object>> list = new ArrayList<>();
        for (ServiceState.Kin kin : state.kins.values()) {
            long mine = active ? kin.userId : kin.frUserId;
            if (mine != call.account.userId || !statuses.contains(String.valueOf(kin.frStatus))) {
                continue;
            }
            ServiceState.Account other = state.accountsById.get(active ? kin.frUserId : kin.userId);
            if (other == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("frId", kin.frId);
            row.put("userId", kin.userId);
            row.put("frUserId", kin.frUserId);
            row.put("frStatus", kin.frStatus);
            row.put("appTime", time(kin.appTime));
            row.put("userTel", other.tel);
            row.put("userGender", other.intField("userGender"));
            row.put("userAvatar", other.field("userAvatar"));
            row.put("age", other.age());
            row.put("typeId", kin.typeId);
            row.put("relationship", ServiceEndpoints.codeName("CD601", kin.typeId));
            row.put("frUserName", other.field("userName"));
            row.put("machSn", other.boundSn);
            list.add(row);
        }
        return list;
    }
}
