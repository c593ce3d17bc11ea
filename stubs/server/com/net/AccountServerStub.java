// Stand-in for the app's account server (the address in MyNetworkUnit.BASE_URL): a small HTTP
// server on 127.0.0.1 that keeps its users in memory and answers MyNetworkUnit's form posts with
// the JSON MyNetworkUnit.handle() reads. It grants no membership: it signs order text for the
// billing stand-in, every pay and order command is refused, and get-OSS refuses non-members. Test code only.
package com.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tool.EnUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServerStub {
    public static final String PROPERTY = "idiary.base_url";

    public static final int ERR_NAME_TAKEN = 90001;
    public static final int ERR_BAD_FIELD = 90002;
    public static final int ERR_WRONG_PWD = 90004;
    public static final int ERR_NOT_MEMBER = 90007;
    public static final int ERR_NO_USER = 90008;
    public static final int ERR_UNPAID = -12;
    public static final int ERR_SESSION = -200;

    /** Storage keys handed to members (encrypted as the client expects). */
    public static String ossKey = "stub-oss-key";
    public static String ossSecret = "stub-oss-secret";

    static class User {
        int uid;
        String name, pwd, nick, email;
        boolean member;
        int registered;
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final HttpServer server;
    private int nextUid = 1;

    private AccountServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::serve);
    }

    /** Starts a server on a free port and points MyNetworkUnit at it. */
    public static AccountServerStub start() throws IOException {
        AccountServerStub s = new AccountServerStub();
        s.server.start();
        System.setProperty(PROPERTY, s.getBaseUrl());
        return s;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(PROPERTY);
    }

    /** For test code only: the server itself never grants membership. */
    public synchronized void setMember(String userName, boolean member) {
        users.get(userName).member = member;
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(ex.getRequestBody());
        byte[] out;
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod()) || !Common.SECRET_KEY.equals(form.get(Common.SK))) {
            status = 403;
            out = new byte[0];
        } else {
            out = toJson(answer(form)).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    synchronized Map<String, Object> answer(Map<String, String> f) {
        int cmd;
        try {
            cmd = Integer.parseInt(f.get(Common.CMD));
        } catch (Exception e) {
            return error(0, ERR_BAD_FIELD);
        }
        String name = str(f, Common.USER_NAME), pwd = str(f, Common.PASSWORD), email = str(f, Common.EMIAL);
        User u = users.get(name);
        if (cmd == Common.CMD_REGISTER) {
            if (name.isEmpty() || pwd.isEmpty() || email.isEmpty())
                return error(cmd, ERR_BAD_FIELD);
            if (u != null)
                return error(cmd, ERR_NAME_TAKEN);
            u = new User();
            u.uid = nextUid++;
            u.name = name;
            u.pwd = pwd;
            u.nick = str(f, Common.NICK_NAME);
            u.email = email;
            u.registered = (int) (System.currentTimeMillis() / 1000);
            users.put(name, u);
            return signedIn(cmd, u);
        } else if (cmd == Common.CMD_LOGIN) {
            if (u == null || !u.pwd.equals(pwd))
                return error(cmd, ERR_WRONG_PWD);
            return signedIn(cmd, u);
        } else if (cmd == Common.CMD_CHANGE_PWD) {
            String newPwd = str(f, Common.NEW_PASSWORD);
            if (u == null || !u.pwd.equals(pwd))
                return error(cmd, ERR_WRONG_PWD);
            if (newPwd.isEmpty())
                return error(cmd, ERR_BAD_FIELD);
            u.pwd = newPwd;
            return ok(cmd);
        } else if (cmd == Common.CMD_FIND_PWD) {
            if (u == null || !u.email.equalsIgnoreCase(email))
                return error(cmd, ERR_NO_USER);
            Map<String, Object> r = ok(cmd);
            r.put(Common.PASSWORD, u.pwd);
            return r;
        } else if (cmd == Common.CMD_FIND_ACCOUNT) {
            for (User x : users.values()) {
                if (!email.isEmpty() && x.email.equalsIgnoreCase(email)) {
                    Map<String, Object> r = ok(cmd);
                    r.put("_target_email", x.email);
                    return r;
                }
            }
            return error(cmd, ERR_NO_USER);
        }
        // the rest needs a signed-in session
        User s = sessions.get(str(f, Common.SESSION));
        if (s == null)
            return error(cmd, ERR_SESSION);
        if (cmd == Common.CMD_GET_OSS_1) {
            if (!s.member)
                return error(cmd, ERR_NOT_MEMBER);
            Map<String, Object> r = ok(cmd);
            r.put(Common.O_KEY, encrypt(ossKey));
            r.put(Common.O_SK, encrypt(ossSecret));
            r.put(Common.UID, s.uid);
            putVip(r, s);
            r.put("paymode", 0);
            return r;
        }
        if (cmd == Common.CMD_SIGN_ALIPAY) {
            // signs the order text so the app can hand it to the billing stand-in (which answers unpaid)
            Map<String, Object> r = ok(cmd);
            r.put(Common.ALIPAY_SIGNED_PARAMS, EnUtils.getMD5("stub-sign" + str(f, Common.ALIPAY_PARAMS)));
            return r;
        }
        // pay, order, pay mode, order validation, activation: never paid
        return error(cmd, ERR_UNPAID);
    }

    private Map<String, Object> signedIn(int cmd, User u) {
        sessions.values().remove(u);
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u);
        Map<String, Object> r = ok(cmd);
        r.put(Common.SESSION, session);
        r.put(Common.UID, u.uid);
        r.put(Common.NICK_NAME, u.nick);
        r.put(Common.DATA_C, u.registered);
        r.put("_name", u.name);
        r.put("_email", u.email);
        putVip(r, u);
        return r;
    }

    private static void putVip(Map<String, Object> r, User u) {
        long now = System.currentTimeMillis() / 1000;
        r.put(Common.VIP, u.member ? 1 : 0);
        r.put(Common.VIP_VAILD, u.member ? now + 365L * 24 * 3600 : 0);
    }

    private static String encrypt(String value) {
        return new String(EnUtils.encrypt(value.getBytes(), "love".getBytes()));
    }

    private static Map<String, Object> ok(int cmd) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put(Common.SC, "1");
        r.put(Common.CMD, String.valueOf(cmd));
        r.put(Common.TIME, System.currentTimeMillis() / 1000);
        return r;
    }

    private static Map<String, Object> error(int cmd, int code) {
        Map<String, Object> r = ok(cmd);
        r.put(Common.SC, "0");
        r.put(Common.ERROR, String.valueOf(code));
        return r;
    }

    private static String str(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v.trim();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            bo.write(buf, 0, n);
        Map<String, String> f = new HashMap<String, String>();
        for (String pair : bo.toString("UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                f.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return f;
    }

    private static String toJson(Map<String, Object> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (sb.length() > 1)
                sb.append(',');
            quote(sb, e.getKey());
            sb.append(':');
            if (e.getValue() instanceof Number)
                sb.append(e.getValue());
            else
                quote(sb, String.valueOf(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        sb.append('"');
    }
}
