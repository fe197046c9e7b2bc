/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * Everything the server remembers, in memory: accounts, verification codes, sessions, device
 * bindings, addresses, symptom events, uploaded ECG records, kin relations, feedback, orders.
 * The endpoint classes read and change it under the lock of this object.
 */
package stubs.server;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceState {

    /** How long an issued verification code can be used, and a checked code stays checked. */
    static final long CODE_LIFETIME_MS = 10 * 60_000L;

    private final SecureRandom random = new SecureRandom();
    private final long sessionLifetimeMs;

    final Map<Long, Account> accountsById = new LinkedHashMap<>();
    final Map<String, Account> accountsByTel = new HashMap<>();
    private long nextUserId = 10001;
    private long nextId = 1;

    /** Issued codes by tel|use. */
    final Map<String, IssuedCode> codes = new HashMap<>();
    /** tel|use → time until which the tel counts as verified for that use (after checkVerifyCode). */
    final Map<String, Long> verified = new HashMap<>();

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** Device SN → the account it is bound to now. */
    final Map<String, Long> deviceOwner = new HashMap<>();
    /** Device SN → the accounts that have bound it, the latest last. */
    final Map<String, List<Long>> deviceHistory = new HashMap<>();

    /** Files served under /files/... (downloads of uploaded records), by path. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Kin relations, by id. */
    final Map<Long, Kin> kins = new LinkedHashMap<>();

    /** A published app release, when the properties name one. */
    final String latestVersion = System.getProperty("ecg.server.latestVersion");
    final String latestApkUrl = System.getProperty("ecg.server.latestApkUrl");

    ServiceState(long sessionLifetimeMs) {
        this.sessionLifetimeMs = sessionLifetimeMs;
    }

    // ---- accounts -------------------------------------------------------------------------------

    static final class Account {
        final long userId;
        final String tel;
        String password;
        int userType = 1;
        /** Profile fields by their User field name (userName, userGender, birthDate, ...). */
        final Map<String, String> profile = new LinkedHashMap<>();
        /** The code of the last code login; a silent re-login may present it again. */
        String loginCode;
        String boundSn;
        String boundMac;
        long bindingId;
        long bindingTime;
        int battery = -1;
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final List<Map<String, Object>> events = new ArrayList<>();
        final List<Map<String, Object>> screenNotices = new ArrayList<>();
        final List<Map<String, Object>> feedback = new ArrayList<>();
        final List<Map<String, Object>> saleOrders = new ArrayList<>();
        /** Vouchers of paid voucher orders, one a unit; a spent one names its analysis order (ma_order_id). */
        final List<Map<String, Object>> vouchers = new ArrayList<>();
        /** Analysis orders (u/genOrder), each with its report. */
        final List<Map<String, Object>> maOrders = new ArrayList<>();
        final List<EcgRecord> records = new ArrayList<>();
        final List<String> deviceReports = new ArrayList<>();
        String readScreenDate;

        Account(long userId, String tel) {
            this.userId = userId;
            this.tel = tel;
        }

        String field(String name) {
            String value = profile.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        int intField(String name) {
            try {
                return Integer.parseInt(profile.getOrDefault(name, "0").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean hasRec() {
            return records.stream().anyMatch(r -> r.complete);
        }

        int age() {
            String birth = field("birthDate");
            if (birth == null) {
                return 0;
            }
            try {
                return Period.between(LocalDate.parse(birth.length() > 10 ? birth.substring(0, 10) : birth), LocalDate.now()).getYears();
            } catch (RuntimeException e) {
                return 0;
            }
        }

        /** The account as the app's User object. */
        Map<String, Object> toUser() {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userId", userId);
            user.put("userTel", tel);
            user.put("userName", field("userName"));
            user.put("userGender", intField("userGender"));
            user.put("birthDate", field("birthDate"));
            user.put("height", intField("height"));
            user.put("weight", intField("weight"));
            user.put("userAvatar", field("userAvatar"));
            user.put("areaId", field("areaId"));
            user.put("address", field("address"));
            user.put("medical", field("medical"));
            user.put("habits", field("habits"));
            user.put("symptom", field("symptom"));
            user.put("bedNumber", field("bedNumber"));
            user.put("hospitalNumber", field("hospitalNumber"));
            user.put("prescriberName", field("prescriberName"));
            user.put("age", age());
            user.put("hasRec", hasRec());
            user.put("userType", userType);
            user.put("isPacemaker", "true".equalsIgnoreCase(profile.get("isPacemaker")));
            return user;
        }
    }

    Account account(String tel) {
        return tel == null ? null : accountsByTel.get(tel.trim());
    }

    Account createAccount(String tel) {
        Account account = new Account(nextUserId++, tel.trim());
        accountsById.put(account.userId, account);
        accountsByTel.put(account.tel, account);
        return account;
    }

    long nextId() {
        return nextId++;
    }

    // ---- verification codes ---------------------------------------------------------------------

    record IssuedCode(String code, long expiresAt) {
    }

    String issueCode(String tel, String use) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(tel + "|" + use, new IssuedCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        System.out.println("[api-server] verification code for " + tel + " (use " + use + "): " + code);
        return code;
    }

    /** The last code issued to tel for use, while it is valid; for tests and the console. */
    public String lastCode(String tel, String use) {
        synchronized (this) {
            IssuedCode issued = codes.get(tel + "|" + use);
            return issued == null || issued.expiresAt() < System.currentTimeMillis() ? null : issued.code();
        }
    }

    boolean codeMatches(String tel, String use, String code) {
        IssuedCode issued = codes.get(tel + "|" + use);
        return issued != null && code != null && issued.code().equals(code.trim())
                && issued.expiresAt() >= System.currentTimeMillis();
    }

    void markVerified(String tel, String use) {
        verified.put(tel + "|" + use, System.currentTimeMillis() + CODE_LIFETIME_MS);
    }

    boolean isVerified(String tel, String use) {
        Long until = verified.get(tel + "|" + use);
        return until != null && until >= System.currentTimeMillis();
    }

    void clearVerified(String tel, String use) {
        verified.remove(tel + "|" + use);
        codes.remove(tel + "|" + use);
    }

    // ---- sessions -------------------------------------------------------------------------------

    private static final class Session {
        final long userId;
        volatile long lastSeen;

        Session(long userId) {
            this.userId = userId;
            this.lastSeen = System.currentTimeMillis();
        }
    }

    String openSession(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02X", b));
        }
        sessions.put(id.toString(), new Session(account.userId));
        return id.toString();
    }

    /** The account of a live session (and refreshes its idle time), or null. */
    Account accountOfSession(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        Session session = sessions.get(sessionId);
        long now = System.currentTimeMillis();
        if (session == null) {
            return null;
        }
        if (now - session.lastSeen > sessionLifetimeMs) {
            sessions.remove(sessionId);
            return null;
        }
        session.lastSeen = now;
        synchronized (this) {
            return accountsById.get(session.userId);
        }
    }

    void endSession(String sessionId) {
        sessions.remove(sessionId);
    }

    /** Ends every session, as a server restart or session timeout would; for tests. */
    public void expireAllSessions() {
        sessions.clear();
    }

    // ---- devices --------------------------------------------------------------------------------

    void bind(Account account, String sn, String mac) {
        boolean sameDevice = sn.equals(account.boundSn);
        if (account.boundSn != null && !sameDevice) {
            deviceOwner.remove(account.boundSn);
        }
        Long previous = deviceOwner.get(sn);
        if (previous != null && previous != account.userId) {
            Account other = accountsById.get(previous);
            if (other != null) {
                other.boundSn = null;
                other.boundMac = null;
            }
        }
        deviceOwner.put(sn, account.userId);
        List<Long> history = deviceHistory.computeIfAbsent(sn, k -> new ArrayList<>());
        history.remove(Long.valueOf(account.userId));
        history.add(account.userId); // the last entry is the latest user of the device
        account.boundSn = sn;
        if (mac != null && !mac.isEmpty()) {
            account.boundMac = mac;
        } else if (!sameDevice) {
            account.boundMac = null;
        }
        account.bindingId = nextId();
        account.bindingTime = System.currentTimeMillis();
    }

    void unbind(Account account) {
        if (account.boundSn != null) {
            deviceOwner.remove(account.boundSn);
        }
        account.boundSn = null;
        account.boundMac = null;
    }

    // ---- records --------------------------------------------------------------------------------

    static final class EcgRecord {
        long ecgId;
        String appEcgId;
        long appGenTime;
        String machSn;
        String fileName;
        long ecgStartTime;
        long ecgEndTime;
        int bpm;
        String fdataTxt;
        String segmentType;
        String segmentReason;
        String anaAppVer;
        String appAlgVer;
        long totalLength;
        String fileMd5;
        byte[] bytes = new byte[0];
        /** File bytes that reached the server over all the record's uploads (a resume sends only the rest). */
        long received;
        boolean complete;
        long uploadTime;
    }

    void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    byte[] file(String path) {
        return files.get(path);
    }

    // ---- kin ------------------------------------------------------------------------------------

    static final class Kin {
        long frId;
        long userId;      // who asked
        long frUserId;    // who was asked
        int typeId;       // relation code (CD601)
        int frStatus;     // 0 asked, 1 agreed, 2 refused
        long appTime;
    }

    // ---- remote monitoring (real-time ECG channels) ---------------------------------------------

    /** Real-time recordings (MQTT channels) opened by u/upRtRec or a remote-monitoring check order, by recId. */
    final Map<String, RtRec> rtRecs = new LinkedHashMap<>();

    static final class RtRec {
        String recId;
        long userId;
        String userName;
        String machSn;
        String channel;
        String bedNumber;
        String hospitalNumber;
        boolean pacemaker;
        long startTime;
        boolean open = true;
        long endTime;
        int endReason;    // the app's end reason, once closed (u/stopRtRec)
    }

    /** The open channel of a device, or null; for tests and the console. */
    public String openChannel(String machSn) {
        synchronized (this) {
            for (RtRec rec : rtRecs.values()) {
                if (rec.open && rec.machSn.equals(machSn)) {
                    return rec.channel;
                }
            }
            return null;
        }
    }

    /** Why a recording ended (-1 while open or when unknown); for tests and the console. */
    public int rtRecEndReason(String recId) {
        synchronized (this) {
            RtRec rec = rtRecs.get(recId);
            return rec == null || rec.open ? -1 : rec.endReason;
        }
    }

    /** Check orders (u/addCheckOrder), by id. */
    final Map<Long, CheckOrder> checkOrders = new LinkedHashMap<>();

    static final class CheckOrder {
        long id;
        long userId;
        String machSn;
        String orderType;  // 1 remote monitoring (on the real-time channel recId), 2 holter
        String bedNumber;
        String hospitalNumber;
        boolean pacemaker;
        long preId;
        String prescriberName;
        long startTime;
        long endTime;      // the planned end
        String recId;
        boolean ended;
        long actEndTime;
        boolean reportApplied;
    }

    /** The check orders of tel: "machSn:orderType:bedNumber:prescriberName:channel:ended:reportApplied"; for tests. */
    public List<String> checkOrders(String tel) {
        synchronized (this) {
            List<String> out = new ArrayList<>();
            Account account = account(tel);
            for (CheckOrder o : checkOrders.values()) {
                if (account != null && o.userId == account.userId) {
                    RtRec rec = o.recId == null ? null : rtRecs.get(o.recId);
                    out.add(o.machSn + ":" + o.orderType + ":" + o.bedNumber + ":" + o.prescriberName + ":"
                            + (rec == null ? null : rec.channel) + ":" + o.ended + ":" + o.reportApplied);
                }
            }
            return out;
        }
    }

    // ---- device jobs: what the server kept from the patch's account; for tests and the console ----

    /** The SN bound to the account of tel now, or null. */
    public String boundSn(String tel) {
        synchronized (this) {
            Account account = account(tel);
            return account == null ? null : account.boundSn;
        }
    }

    /** The patch battery (percent) last reported for the account of tel (u/upDeviceQE), or -1. */
    public int battery(String tel) {
        synchronized (this) {
            Account account = account(tel);
            return account == null ? -1 : account.battery;
        }
    }

    /** A copy of the events (u/submitEvent), screen notices (u/saveScreenNotice) or device reports of tel. */
    public List<Object> kept(String tel, String what) {
        synchronized (this) {
            Account account = account(tel);
            if (account == null) return new ArrayList<>();
            switch (what) {
                case "events": return new ArrayList<>(account.events);
                case "screenNotices": return new ArrayList<>(account.screenNotices);
                case "deviceReports": return new ArrayList<>(account.deviceReports);
                default: throw new IllegalArgumentException(what);
            }
        }
    }

    /** The phone's network fails during the next ECG upload once this many bytes of its file are through (0: none). */
    volatile int uploadBreaksAfter;

    public void breakNextUploadAfter(int fileBytes) {
        uploadBreaksAfter = fileBytes;
    }

    /** File bytes that reached the server over all uploads of tel's records. */
    public long receivedBytes(String tel) {
        synchronized (this) {
            long sum = 0;
            Account account = account(tel);
            if (account != null) {
                for (EcgRecord r : account.records) sum += r.received;
            }
            return sum;
        }
    }

    /** Bytes received of each record of tel, its bpm and whether complete: "appEcgId:bytes:bpm:complete". */
    public List<String> records(String tel) {
        synchronized (this) {
            List<String> out = new ArrayList<>();
            Account account = account(tel);
            if (account != null) {
                for (EcgRecord r : account.records) out.add(r.appEcgId + ":" + r.bytes.length + ":" + r.bpm + ":" + r.complete);
            }
            return out;
        }
    }

    // ---- payment: no provider ever notifies this server; a test stands in for one ---------------

    /**
     * Marks the unpaid sale order of tel paid, as a provider's notice would: a voucher order is then done and gives
     * the account one voucher a unit, a consumable awaits delivery. For tests only; the app cannot reach it.
     */
    public void markPaid(String tel, long orderId) {
        synchronized (this) {
            for (Map<String, Object> order : account(tel).saleOrders) {
                if ((long) order.get("order_id") == orderId && (int) order.get("order_status") == ShopEndpoints.UNPAID) {
                    Map<String, Object> line = ((List<Map<String, Object>>) order.get("detail")).get(0);
                    boolean voucher = (int) line.get("goods_category_id") == 1;
                    String now = AccountEndpoints.time(System.currentTimeMillis());
                    order.put("order_status", voucher ? 40 : 20); // the app's COMPLETED, UNDELIVER
                    order.put("status_time", now);
                    for (int i = 0; voucher && i < (int) line.get("goods_num"); i++) {
                        Map<String, Object> issued = new LinkedHashMap<>();
                        issued.put("voucher_id", nextId());
                        issued.put("create_date", now);
                        issued.put("goods_name_id", line.get("goods_name_id"));
                        issued.put("goods_name", line.get("goods_name"));
                        issued.put("user_id", account(tel).userId);
                        issued.put("order_id", orderId);
                        account(tel).vouchers.add(issued);
                    }
                    return;
                }
            }
            throw new IllegalArgumentException("no unpaid order " + orderId + " of " + tel);
        }
    }

    // ---- app releases and log requests: what the console or a test puts on the server ----------

    /** A release published at run time, offered before the one the properties name: version, file path, size. */
    volatile String releaseVersion;
    volatile String releasePath;
    volatile long releaseSize;
    /** When the release was published (the one the properties name: when the server started). */
    volatile long releaseTime = System.currentTimeMillis();

    /** Publishes an app release: the APK is served under /files/apk/ and base/appVerCheck offers it. */
    public void publishRelease(String version, byte[] apk) {
        String path = "/files/apk/app-" + version + ".apk";
        putFile(path, apk);
        releasePath = path;
        releaseSize = apk.length;
        releaseTime = System.currentTimeMillis();
        releaseVersion = version;
    }

    /** Withdraws the release published with publishRelease. */
    public void withdrawRelease() {
        releaseVersion = null;
    }

    /** Days (yyyyMMdd, comma-separated) whose logs the server asks of an account, by user id; answered once. */
    final Map<Long, String> logRequests = new HashMap<>();

    /** Asks the app of the account of tel for the logs of these days (u/loadLogReq answers them once). */
    public void requestLogs(String tel, String days) {
        synchronized (this) {
            logRequests.put(account(tel).userId, days);
        }
    }

    /** The zipped log of a day the app of tel uploaded (u/uploadLog), or null. */
    public byte[] uploadedLog(String tel, String day) {
        synchronized (this) {
            Account account = account(tel);
            return account == null ? null : file("/files/logs/" + account.userId + "/" + day + ".zip");
        }
    }

    /** The feedback texts the account of tel sent (u/feedback). */
    public List<String> feedback(String tel) {
        synchronized (this) {
            List<String> out = new ArrayList<>();
            Account account = account(tel);
            if (account != null) {
                for (Map<String, Object> fb : account.feedback) out.add(fb.get("fbTypeId") + ":" + fb.get("fbContent"));
            }
            return out;
        }
    }
}
