package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * A plain stand-in for the SDK's account, gift and message server, which is a sign-in service and is not rebuilt here.
 * It keeps accounts, SMS codes, gifts and messages in memory and answers every path the SDK calls, in the shapes the
 * SDK reads. The SDK's URLs name a fixed address: requests reach this server only through the proxy setting
 * http.proxyHost=127.0.0.1 and http.proxyPort=its port, so they arrive in absolute form.
 * An SMS is not sent: the code is printed on the console, and smsCode(phone) gives it to a test.
 *
 * Run alone: java stubs/SdkServer.java [port]   (default 18086)
 */
public class SdkServer {

    public static final String SEED_CODE = "fl10001";
    public static final String SEED_PASSWORD = "123456";
    /** an account with a bound phone */
    public static final String BOUND_CODE = "fl10002";
    public static final String BOUND_PASSWORD = "654321";
    public static final String BOUND_PHONE = "13800000002";
    /** the phone of a third account, fl10003 */
    public static final String OTHER_PHONE = "13800000003";
    public static final String APP_ID = "12590";

    /** JSON written as it is */
    record Raw(String json) {
    }

    static class Account {
        String code, password, phone = "", token;
        Account(String code, String password) {
            this.code = code;
            this.password = password;
        }
    }

    private static SdkServer instance;
    /** a test's own call sets it: the next reply answers with this status */
    public static volatile int failStatus;

    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> claims = new HashSet<>();
    private final List<String> roleReports = new ArrayList<>();

    public static synchronized SdkServer start(int port) throws IOException {
        if (instance == null) {
            SdkServer server = new SdkServer();
            server.reset();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            instance = server;
        }
        return instance;
    }

    /** back to the seed */
    public synchronized void reset() {
        accounts.clear();
        smsCodes.clear();
        claims.clear();
        roleReports.clear();
        failStatus = 0;
        accounts.put(SEED_CODE, new Account(SEED_CODE, md5(SEED_PASSWORD)));
        String[][] bound = { { BOUND_CODE, BOUND_PASSWORD, BOUND_PHONE }, { "fl10003", "111111", OTHER_PHONE } };
        for (String[] seed : bound) {
            Account account = new Account(seed[0], md5(seed[1]));
            account.phone = seed[2];
            accounts.put(seed[0], account);
        }
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<String> roleReports() {
        return new ArrayList<>(roleReports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        int status = failStatus;
        failStatus = 0;
        String reply;
        if (status != 0) {
            reply = fail("服务器错误");
        } else {
            synchronized (this) {
                reply = answer(name, p);
            }
            status = reply == null ? 404 : 200;
        }
        System.out.println("[stub] " + path + " " + p + " -> " + status + " " + reply);
        byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String name, Map<String, String> p) {
        Account account = accounts.get(p.get("code"));
        String phone = p.getOrDefault("phoneNum", "");
        switch (name) {
        case "login":
            if (account == null || !account.password.equals(p.get("password")))
                return fail("账号或密码错误");
            account.token = UUID.randomUUID().toString().replace("-", "");
            return ok("", "code", account.code, "token", account.token, "phoneNum", account.phone);
        case "register":
            if (p.getOrDefault("code", "").isEmpty()) {
                String code = "fl" + (10000 + accounts.size() + 1);
                String password = String.format("%06d", random.nextInt(1000000));
                accounts.put(code, new Account(code, md5(password)));
                return ok("", "code", code, "password", password);
            }
            if (account != null)
                return fail("账号已存在");
            accounts.put(p.get("code"), new Account(p.get("code"), p.get("password")));
            return ok("", "code", p.get("code"));
        case "changePassword":
            if (account == null)
                return fail("账号不存在");
            account.password = p.get("password");
            return ok("");
        case "changePassword_updPwd":
            if (account == null || !account.password.equals(p.get("oldPw")))
                return fail("原密码错误");
            account.password = p.get("password");
            return ok("");
        case "verifyCode":
        case "getVerifyCode":
            if (account == null)
                return fail("账号不存在");
            Account owner = owner(phone);
            if (owner == account)
                return fail("该手机号已绑定本账号");
            if (owner != null)
                return ok("该手机号已绑定其他账号");
            return sendCode(phone);
        case "continueBind":
            return account == null ? fail("账号不存在") : sendCode(phone);
        case "code_updPwd":
        case "code_updBind":
            if (account == null || !account.phone.equals(phone))
                return fail("手机号与绑定的手机号不一致");
            return sendCode(phone);
        case "bind":
            if (account == null || !account.password.equals(p.get("password")))
                return fail("账号或密码错误");
            if (!useCode(phone, p.get("verifyCode")))
                return fail("验证码错误");
            bindPhone(account, phone);
            return ok("");
        case "verify_checkCode":
            if (account == null || !account.phone.equals(phone))
                return fail("手机号与绑定的手机号不一致");
            return useCode(phone, p.get("verifyCode")) ? ok("") : fail("验证码错误");
        case "upd_bindPhone":
        case "continueUPD_bind":
            String oldPhone = p.getOrDefault("oldPhoneNum", "");
            if (account == null || !account.phone.equals(oldPhone))
                return fail("手机号与绑定的手机号不一致");
            String sent = smsCodes.get(oldPhone);
            if (sent == null || !sent.equals(p.get("verifyCode")))
                return fail("验证码错误");
            String newPhone = p.get("newPhoneNum");
            if (name.equals("upd_bindPhone") && owner(newPhone) != null && owner(newPhone) != account)
                return ok("该手机号已绑定其他账号");
            smsCodes.remove(oldPhone);
            bindPhone(account, newPhone);
            return ok("");
        case "isBindPhone":
            if (account == null)
                return fail("账号不存在");
            return ok("", "isBind", !account.phone.isEmpty(), "phoneNum", account.phone);
        case "unBindPhone":
            if (account == null || account.phone.isEmpty() || !account.phone.equals(phone))
                return fail("手机号与绑定的手机号不一致");
            account.phone = "";
            return ok("");
        case "verifycodeByphone":
            return owner(phone) == null ? fail("该手机号未绑定账号") : sendCode(phone);
        case "resetPwd":
            Account bound = owner(phone);
            if (bound == null)
                return fail("该手机号未绑定账号");
            if (!useCode(phone, p.get("verifyCode")))
                return fail("验证码错误");
            bound.password = p.get("password");
            return ok("");
        case "inServer":
        case "inGame":
            return account == null ? fail("账号不存在") : ok("");
        case "logout":
            if (account == null)
                return fail("账号不存在");
            account.token = null;
            return ok("");
        case "verifyToken":
            if (account == null || account.token == null || !account.token.equals(p.get("verifyToken")))
                return fail("token验证失败");
            return ok("");
        case "callback":
            roleReports.add(p.get("notifyData"));
            return ok("");
        case "getGiftList":
            if (!APP_ID.equals(p.get("gamecodenumb")))
                return ok("", "giftList", List.of());
            return ok("", "giftList", List.of(new Raw(obj("id", "1", "name", "星河物语"))));
        case "getGiftDetail":
            if (!"1".equals(p.get("id")))
                return fail("没有该游戏的礼包");
            return ok("", "giftTypeList", List.of(new Raw(obj("id", "101", "name", "新手礼包")), new Raw(obj("id", "102", "name", "豪华礼包"))));
        case "getServers":
        case "getNewServers":
            List<Object> servers = new ArrayList<>();
            if ("101".equals(p.get("typeId")))
                servers.add(null);
            if ("101".equals(p.get("typeId")) || "102".equals(p.get("typeId"))) {
                servers.add(new Raw(obj("id", "1", "name", "一区")));
                servers.add(new Raw(obj("id", "2", "name", "二区")));
            }
            return servers.isEmpty() ? fail("没有对应的礼包") : ok("", "gameServers", servers);
        case "doGetGift":
            if (account == null)
                return fail("请先登录");
            if (!"1".equals(p.get("id")) || !List.of("101", "102").contains(p.get("typeId")))
                return fail("没有对应的礼包");
            if (!claims.add(account.code + "/" + p.get("typeId")))
                return fail("您已经领取过该礼包");
            return ok("领取成功,礼包码:" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        case "getMsgNum":
            return ok("", "msgNum", messages(p.get("code")).size());
        case "getMsgList":
            return ok("", "msgList", messages(p.get("code")));
        default:
            return null;
        }
    }

    private List<Object> messages(String code) {
        if (!SEED_CODE.equals(code))
            return List.of();
        return List.of(new Raw(obj("title", "欢迎", "content", "欢迎来到星河物语")),
                new Raw(obj("title", "礼包上新", "content", "新手礼包已经可以领取")),
                new Raw(obj("title", "安全提示", "content", "绑定手机可以找回密码")));
    }

    private Account owner(String phone) {
        for (Account account : accounts.values()) {
            if (!phone.isEmpty() && account.phone.equals(phone))
                return account;
        }
        return null;
    }

    private void bindPhone(Account account, String phone) {
        Account owner = owner(phone);
        if (owner != null)
            owner.phone = "";
        account.phone = phone;
    }

    private String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stub] SMS to " + phone + ": " + code);
        return ok("");
    }

    private boolean useCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone)))
            return false;
        smsCodes.remove(phone);
        return true;
    }

    private static String ok(String msg, Object... fields) {
        Object[] all = new Object[fields.length + 4];
        all[0] = "success";
        all[1] = true;
        all[2] = "msg";
        all[3] = msg;
        System.arraycopy(fields, 0, all, 4, fields.length);
        return obj(all);
    }

    private static String fail(String msg) {
        return obj("success", false, "msg", msg);
    }

    private static String obj(Object... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(value(keysAndValues[i])).append(':').append(value(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String value(Object value) {
        if (value instanceof Raw raw)
            return raw.json();
        if (value instanceof List<?> list) {
            List<String> items = new ArrayList<>();
            for (Object item : list)
                items.add(value(item));
            return "[" + String.join(",", items) + "]";
        }
        if (value instanceof String string)
            return "\"" + string.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        return String.valueOf(value);
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18086;
        start(port);
        System.out.println("[stub] SDK server stand-in on 127.0.0.1:" + port + "; seed account " + SEED_CODE + " / " + SEED_PASSWORD);
    }
}
