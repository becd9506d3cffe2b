/*
 * Stand-in for the account, client and tunnel servers (and the web pages the app opens), for
 * development and tests. One process on 127.0.0.1:443 (TLS, stubs/server/server.p12) and :80 (plain).
 * It keeps what the app sends in memory (accounts, tokens, policy consent, mappings, orders,
 * payments, device bindings) and answers from it. SMS codes are "sent" to stdout.
 * Run from the project root: java stubs/server/StandInServer.java
 * [--user name:password[:forward][:oldpolicy][:mappings=N]]... [--domain name:none|locked]...
 * (oldpolicy: the account consented to the policy before the current one was published).
 * Version notices are published and lifted as a release console does:
 * PUT (notice JSON) / DELETE https://client-api.example/softwares/HSK_FORWARD_ANDROID/prohibition?version=2.4.1
 */
// keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "SAN=dns:<every host of stubs/server/hosts, comma-separated>" -keystore stubs/server/server.p12 -storetype PKCS12 -storepass changeit
// keytool -exportcert -alias server -keystore stubs/server/server.p12 -storepass changeit -file server.crt
// keytool -importcert -noprompt -alias server -file server.crt -keystore stubs/server/trust.p12 -storetype PKCS12 -storepass changeit
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Login service named in the tokens' "ser" claim: the app refreshes at https://<ser>/authorize/refreshing
     *  and signs its web pages in at https://<ser>/login/token-login. */
    static final String SER = "login.example";
    static final long TOKEN_LIFE = 2 * 3600, REFRESH_LIFE = 30 * 86400L, YEAR = 365 * 86400L;
    /** Publication time of the current privacy policy and user licence (epoch seconds). */
    static final long POLICY_TIME = 1717200000L;
    static final int MAX_TRIES = 5, MAX_MAPPINGS = 2, STATUS_LOCK = 0x800;
    /** The one advert campaign: runs for 30 days from the server's start. */
    static final long AD_EXPIRE = System.currentTimeMillis() / 1000 + 30 * 86400;
    /** Published client release: newer than the app's 2.4.1, served by this server. */
    static final String LATEST = "2.5.0", APK = "/downloads/tunnel-" + LATEST + ".apk";
    static final Map<String, Object> PRODUCT = obj("featureid", "forward_http", "productid", 101, "itemid", 1,
            "name", "HTTP/HTTPS映射服务（一年）", "iscountable", false, "price", "6");
    static final Set<String> API_HOSTS = Set.of("user-api-v2.example", "client-api.example", "tunnel-api.example",
            "tunnel-api-v2.example", "store-api.example", "payment.example");
    static final Pattern PROTECTED = Pattern.compile("/(privacy/|mappings|domains/|forward/|peanuthull/|diagnosis/|products|orders|payments/|devices/binding|api/alipay$)");

    static final Object LOCK = new Object();
    static final ExecutorService POOL = Executors.newCachedThreadPool();
    static final SecureRandom RND = new SecureRandom();
    static final byte[] SECRET = new byte[32];
    static final Map<String, User> users = new HashMap<>();
    static final Map<Integer, User> usersById = new HashMap<>();
    static final Map<String, Session> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    static final Map<String, String[]> smsCodes = new HashMap<>(); // mobile -> {code, sent at ms}
    static final Map<Integer, Order> orders = new HashMap<>();
    static final Map<String, Map<String, Object>> notices = new HashMap<>(); // client version -> version notice
    static final Map<String, Order> payments = new HashMap<>(); // payment id -> order
    static int nextUserId = 10001, nextMappingId = 1, nextOrderId = 1;
    static byte[] adPng, apk;

    static class User {
        int id;
        String account, md5, mobile, daemonPassword = hex(8), deviceSn, publicIp = "", auth = "";
        int devicePort;
        long created = now(), forwardSince, policyAgreedAt, lockedUntil;
        boolean forward, http;
        int tries = MAX_TRIES;
        List<Map<String, Object>> domains = new ArrayList<>(), mappings = new ArrayList<>();
    }

    record Session(User user, long exp) { }

    static class Order {
        int id;
        String sn, paymentId, featureid;
        User user;
        boolean paid;
    }

    record Req(String method, String host, String path, Map<String, String> q, Map<String, Object> b,
               Map<String, String> headers, String remote) { }

    record Res(int code, String type, byte[] body, Map<String, String> headers) { }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        RND.nextBytes(SECRET);
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--user")) {
                String[] p = args[++i].split(":");
                User u = createUser(p[0], md5(p[1]), "");
                List<String> flags = Arrays.asList(p).subList(2, p.length);
                u.policyAgreedAt = flags.contains("oldpolicy") ? POLICY_TIME - YEAR : now();
                if (flags.contains("forward")) activateForward(u);
                int mappings = flags.stream().filter(f -> f.startsWith("mappings=")).mapToInt(f -> Integer.parseInt(f.substring(9))).sum();
                for (int n = 0; n < mappings; n++) { // as the app adds them
                    addMapping(u, obj("type", 1, "fwtype", 1, "domain", u.domains.get(0).get("domainname"), "port", -1,
                            "servicehost", "127.0.0.1", "serviceport", 80 + 8000 * n, "memo", "安卓设备映射" + (n + 1)));
                }
                System.out.println("seeded account " + u.account + " (userid " + u.id + (u.forward ? ", forward" : "") + ")");
            }
            if (args[i].equals("--domain")) { // name:none (its free domain was deleted) | name:locked (its free domain is locked)
                String[] p = args[++i].split(":");
                List<Map<String, Object>> domains = users.get(p[0]).domains;
                if (p[1].equals("none")) domains.clear();
                else domains.get(0).put("statuscode", 0x19 | STATUS_LOCK);
            }
        }
        adPng = makePng();
        apk = makeApk();
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/server.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ServerSocket https = ssl.getServerSocketFactory().createServerSocket(443, 64, InetAddress.getLoopbackAddress());
        for (ServerSocket ss : List.of(https, new ServerSocket(80, 64, InetAddress.getLoopbackAddress()))) {
            POOL.execute(() -> {
                while (true) {
                    try {
                        Socket s = ss.accept();
                        POOL.execute(() -> connection(s));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        System.out.println("stand-in server listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
    }

    // ---------------------------------------------------------------- plumbing
    // A small HTTP/1.1 loop rather than com.sun.net.httpserver, which rejects request targets
    // starting with "//".

    static void connection(Socket s) {
        try (s) {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] rl = line.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
                }
                byte[] body;
                if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                        b.write(in.readNBytes(n));
                    }
                    while (!readLine(in).isEmpty()) ; // trailers
                    body = b.toByteArray();
                } else {
                    body = in.readNBytes((int) num(headers, "Content-Length", 0));
                }
                String host = headers.getOrDefault("Host", "").replaceAll(":\\d+$", "");
                String target = rl[1], path = target.replaceAll("\\?.*", "");
                Res res = handle(rl[0], host, path, target.contains("?") ? target.substring(target.indexOf('?') + 1) : null,
                        headers, new String(body, StandardCharsets.UTF_8), s.getInetAddress().getHostAddress());
                StringBuilder head = new StringBuilder("HTTP/1.1 " + res.code() + " " + (res.code() < 300 ? "OK" : res.code() < 400 ? "Found" : "Error") + "\r\n");
                Map<String, String> h = new LinkedHashMap<>(Map.of("Access-Control-Allow-Origin", "*",
                        "Access-Control-Allow-Headers", "Authorization, Content-Type",
                        "Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS"));
                h.putAll(res.headers());
                if (res.type() != null) h.put("Content-Type", res.type());
                if (res.code() != 204) h.put("Content-Length", String.valueOf(res.body().length));
                h.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                out.write(res.body());
                out.flush();
                System.out.println(rl[0] + " " + host + path + " " + res.code());
                if ("close".equalsIgnoreCase(headers.get("Connection")) || "HTTP/1.0".equals(rl[2])) return;
            }
        } catch (Exception e) {
            // connection closed or broken
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; b.append((char) c)) {
            if (c < 0) return null;
        }
        return b.toString().replaceAll("\r$", "");
    }

    static Res handle(String method, String host, String path, String query, Map<String, String> headers, String raw,
                      String remote) {
        try {
            Map<String, String> q = form(query);
            Object json = raw.trim().startsWith("{") ? J.parse(raw) : null;
            if (json == null && raw.contains("=")) q.putAll(form(raw));
            @SuppressWarnings("unchecked") Map<String, Object> b = json instanceof Map ? (Map<String, Object>) json : new HashMap<>();
            synchronized (LOCK) {
                return route(new Req(method, host, path, q, b, headers, remote));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return err(500, "server/error");
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }
        return m;
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Res res(int code, String type, String body) {
        return new Res(code, type, body.getBytes(StandardCharsets.UTF_8), Map.of());
    }

    static Res ok(Object json) {
        return res(200, "application/json; charset=utf-8", J.json(json));
    }

    static Res err(int code, String error) {
        return res(code, "application/json; charset=utf-8", J.json(obj("error", error)));
    }

    static Res text(int code, String s) {
        return res(code, "text/plain; charset=utf-8", s);
    }

    static Res empty(int code) {
        return new Res(code, null, new byte[0], Map.of());
    }

    static Res redirect(String url) {
        return new Res(302, null, new byte[0], Map.of("Location", url));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static long num(Map<String, ?> m, String k, long def) {
        try {
            return Long.parseLong(str(m, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> sub(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Map ? (Map<String, Object>) v : new HashMap<>();
    }

    static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
        return g;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long secs, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(secs * 1000));
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- routing

    static Res route(Req r) throws Exception {
        String p = r.path(), m = r.method();
        boolean get = m.equals("GET"), post = m.equals("POST");
        String[] g;
        if (m.equals("OPTIONS")) return empty(204);
        User u = null;
        if (PROTECTED.matcher(p).lookingAt() && (u = auth(r)) == null) return err(401, "authorization/failed");
        // account (user-api-v2.example, login.example)
        if (post && p.matches("/+authorization")) return login(r);
        if (post && p.equals("/authorize/refreshing")) return refresh(r);
        if (post && p.equals("/users/register/code")) return sendRegisterCode(r);
        if (post && p.equals("/api/register/send-mobile-code")) return ok(obj("code", sendSms(str(r.b(), "mobile")) ? 0 : 1));
        if (post && p.equals("/users/register")) return register(r);
        if ((g = match("/privacy/(.+)", p)) != null) return policy(u, dec(g[1]), post || m.equals("PUT"));
        if (p.equals("/login/token-login")) return webTokenLogin(r);
        if (p.equals("/login/client-login")) return webClientLogin(r);
        // client (client-api.example)
        if (get && p.equals("/advertisements/HSK_FORWARD_ANDROID_ADV")) return advert();
        if (p.matches("/softwares/\\w+/prohibition")) return prohibition(m, r.q().getOrDefault("version", ""), r.b());
        if (get && (g = match("/softwares/(\\w+)/publish", p)) != null) return publish(g[1], r.q().get("version"));
        if (get && p.equals("/media/ad.png")) return new Res(200, "image/png", adPng, Map.of());
        if (get && p.equals(APK)) return new Res(200, "application/vnd.android.package-archive", apk, Map.of());
        // tunnel (tunnel-api.example, tunnel-api-v2.example) and the daemon's binding
        if (post && p.equals("/devices/binding")) return bindDevice(u, r);
        if ((g = match("/(mappings|domains|peanuthull|forward|diagnosis)/(\\d+)(/service|/basic)?", p)) != null && get) {
            if (Integer.parseInt(g[2]) != u.id) return err(403, "operation/forbidden");
            switch (g[1] + (g[3] == null ? "" : g[3])) {
                case "mappings": return ok(u.mappings);
                case "domains": return ok(u.domains);
                case "peanuthull": return ok(peanuthullInfo(u));
                case "forward/service": return u.forward ? ok(forwardInfo(u)) : err(404, "service/forward_not_exists");
                case "diagnosis/basic": return diagnoseUser(u);
            }
        }
        if (post && p.equals("/mappings")) return addMapping(u, r.b());
        if (post && p.equals("/forward/active")) {
            if (!u.forward) activateForward(u);
            return ok(obj("code", 200, "message", "ok"));
        }
        if (get && (g = match("/diagnosis/domain/([^/]+)", p)) != null) return diagnoseMapping(u, dec(g[1]), num(r.q(), "port", -1));
        // shop, store and payment (tunnel-api-v2.example, store-api.example, payment.example)
        if (get && p.equals("/products")) return ok(List.of(PRODUCT));
        if (post && p.equals("/orders")) return createOrder(u, r.b());
        if (post && p.equals("/payments/app")) return createPayment(u, r.b());
        if (get && p.equals("/api/alipay")) return payInfo(r.q());
        if (post && p.equals("/api/alipay/notify")) return payNotify(r.q());
        if (get && !API_HOSTS.contains(r.host())) return res(200, "text/html; charset=utf-8", page(r.host(), p));
        return err(404, "record/not_exists");
    }

    // ---------------------------------------------------------------- accounts and tokens

    static User createUser(String account, String md5Password, String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.account = account;
        u.md5 = md5Password;
        u.mobile = mobile;
        String name = account.toLowerCase().replaceAll("[^a-z0-9-]", ""), free = name + ".tunnel.example";
        boolean taken = name.isEmpty() || usersById.values().stream().anyMatch(o -> o.domains.stream().anyMatch(d -> free.equals(d.get("domainname"))));
        String domain = taken ? (name.isEmpty() ? "u" : name) + u.id + ".tunnel.example" : free;
        u.domains.add(obj("domainid", u.id * 10 + 1, "domainname", domain, "punycode", domain, "statuscode", 0x19,
                "account", account, "userid", u.id, "rootid", 1, "rootname", "tunnel.example", "rootpunycode", "tunnel.example",
                "rootstatuscode", 1, "rootusetype", 1, "ownerid", u.id, "isvalid", true, "islock", false, "isgrant", false,
                "isph", true, "isfree", true, "isspec", false, "isssl", false, "certstatus", 0, "certexpiretime", "", "isca", false));
        users.put(account, u);
        usersById.put(u.id, u);
        return u;
    }

    static void activateForward(User u) {
        u.forward = true;
        u.forwardSince = now();
    }

    static Res login(Req r) {
        Map<String, Object> b = r.b();
        if (b.containsKey("authorize")) return err(400, "authorize/external_authorize_failed"); // no WeChat here
        User u = users.get(str(b, "account"));
        if (u == null) return err(400, "user/not_exists");
        if (u.lockedUntil > now()) return err(429, "api/request_frequent");
        if (u.tries == 0) u.tries = MAX_TRIES;
        String pw = Boolean.FALSE.equals(b.get("ismd5")) ? md5(str(b, "password")) : str(b, "password").toLowerCase();
        if (!pw.equals(u.md5)) {
            if (--u.tries == 0) u.lockedUntil = now() + 300;
            return res(400, "application/json; charset=utf-8",
                    J.json(obj("error", "authorization/password_wrong", "data", obj("times", u.tries))));
        }
        u.tries = MAX_TRIES;
        return ok(issue(u));
    }

    static Res refresh(Req r) {
        Session s = refreshTokens.get(str(r.b(), "refresh_token"));
        if (s == null || s.exp() < now()) return err(401, "authorization/failed");
        return ok(issue(s.user()));
    }

    /**
     * Access and refresh tokens are JWTs (header.payload.signature, base64url without padding). The
     * app decodes the payload with android.util.Base64 DEFAULT, which skips '-' and '_': a JSON of
     * ASCII text without '>', '?' and '~' never encodes to those two characters, so no padding claim
     * is needed. isa/exp are epoch seconds (issued at / expires at).
     */
    static Map<String, Object> issue(User u) {
        long t = now();
        String at = jwt(obj("ser", SER, "uid", u.id, "isa", t, "exp", t + TOKEN_LIFE, "jti", hex(8)));
        String rt = jwt(obj("ser", SER, "uid", u.id, "isa", t, "exp", t + REFRESH_LIFE, "typ", "refresh", "jti", hex(8)));
        accessTokens.put(at, new Session(u, t + TOKEN_LIFE));
        refreshTokens.put(rt, new Session(u, t + REFRESH_LIFE));
        return obj("access_token", at, "refresh_token", rt, "token_type", "Bearer", "expires_in", TOKEN_LIFE);
    }

    static String jwt(Map<String, Object> claims) {
        Base64.Encoder e = Base64.getUrlEncoder().withoutPadding();
        String s = e.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + e.encodeToString(J.json(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return s + "." + e.encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The user of the request's Bearer token (or access_token parameter), or null when missing, unknown or expired. */
    static User auth(Req r) {
        String h = r.headers().getOrDefault("Authorization", "");
        String token = h.startsWith("Bearer ") ? h.substring(7).trim() : r.q().getOrDefault("access_token", str(r.b(), "access_token"));
        Session s = accessTokens.get(token);
        if (s != null && s.exp() < now()) accessTokens.remove(token);
        return s == null || s.exp() < now() ? null : s.user();
    }

    static boolean sendSms(String mobile) {
        String[] last = smsCodes.get(mobile);
        if (mobile.isEmpty() || last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60000) return false;
        String code = String.format("%06d", RND.nextInt(1000000));
        smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[sms] verification code for " + mobile + ": " + code);
        return true;
    }

    static Res sendRegisterCode(Req r) {
        if (users.containsKey(str(r.b(), "account"))) return err(400, "user/duplicate_account");
        return sendSms(str(r.b(), "mobile")) ? ok(obj("mobile", str(r.b(), "mobile"))) : err(429, "sms/send_limit");
    }

    static Res register(Req r) {
        Map<String, Object> b = r.b();
        if (b.containsKey("authorize")) return err(400, "authorize/external_authorize_failed"); // no WeChat here
        String account = str(b, "account"), mobile = str(b, "mobile"), password = str(b, "password"), code = str(b, "code");
        if (account.isEmpty() || mobile.isEmpty() || password.isEmpty()) return err(400, "parameter/missing_required");
        if (!mobile.matches("1\\d{10}")) return err(400, "parameter/invalid_mobile");
        if (code.isEmpty()) return err(400, "verify/empty_code");
        String[] sent = smsCodes.get(mobile);
        if (sent == null || !sent[0].equals(code)) return err(400, "verify/code_error");
        if (users.containsKey(account)) return err(400, "user/duplicate_account");
        smsCodes.remove(mobile);
        User u = createUser(account, md5(password), mobile);
        if (Boolean.TRUE.equals(sub(b, "privacy").get("agreement"))) u.policyAgreedAt = now();
        System.out.println("registered account " + account + " (userid " + u.id + ")");
        return res(201, "application/json; charset=utf-8", J.json(obj("userid", u.id, "account", account)));
    }

    static Res policy(User u, String account, boolean agree) {
        if (!u.account.equals(account)) return err(403, "operation/forbidden");
        if (agree) u.policyAgreedAt = now();
        boolean agreed = u.policyAgreedAt >= POLICY_TIME;
        return ok(obj("agreement", agreed, "privacy", obj("time", POLICY_TIME, "agreement", agreed),
                "license", obj("time", POLICY_TIME, "agreement", agreed)));
    }

    // ---------------------------------------------------------------- web login (pages opened logged in)

    /** The app's token pair (Bearer header / JSON body): 200 when the access token is valid (the web session is the token itself). */
    static Res webTokenLogin(Req r) {
        User u = auth(r);
        return u == null ? err(401, "authorization/failed") : ok(obj("userid", u.id, "account", u.account));
    }

    /** account + MD5 password (+ redirect): 302 to redirect#access_token=<new token>, or 200 with the token. */
    static Res webClientLogin(Req r) {
        Map<String, String> q = new HashMap<>(r.q());
        r.b().forEach((k, v) -> q.put(k, String.valueOf(v)));
        User u = users.get(q.getOrDefault("account", ""));
        if (u == null || !q.getOrDefault("password", "").equalsIgnoreCase(u.md5)) return err(401, "authorization/password_wrong");
        String token = (String) issue(u).get("access_token");
        String to = q.getOrDefault("redirect", "");
        return to.isEmpty() ? ok(obj("access_token", token)) : redirect(to.replaceAll("#.*", "") + "#access_token=" + token);
    }

    // ---------------------------------------------------------------- client API

    static Res advert() {
        return ok(List.of(obj("url", "https://tunnel.example/price/", "expiretime", date(AD_EXPIRE, "yyyy-MM-dd HH:mm:ss"),
                "medias", List.of(obj("url", "https://client-api.example/media/ad.png", "width", 720, "height", 1280,
                        "content-type", "image/png")))));
    }

    /** GET: the notice published for the client's version ({"notices":[...]}), or 204; PUT publishes one, DELETE lifts it. */
    static Res prohibition(String method, String version, Map<String, Object> notice) {
        if (method.equals("PUT")) notices.put(version, notice);
        if (method.equals("DELETE")) notices.remove(version);
        return notices.containsKey(version) && method.equals("GET") ? ok(obj("notices", List.of(notices.get(version)))) : empty(204);
    }

    static Res publish(String software, String version) {
        if (!software.equals("HSK_FORWARD_ANDROID")) return err(404, "record/not_exists");
        boolean newer = compareVersions(LATEST, version == null ? "" : version) > 0;
        return ok(obj("isforce", false, "version", obj("downloadurl", newer ? "https://client-api.example" + APK : "",
                "memo", "1. 优化映射连接稳定性\n2. 修复已知问题", "versionno", LATEST)));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static byte[] makePng() throws IOException {
        BufferedImage img = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x1E88E5), 0, 1280, new Color(0x26C6DA)));
        g.fillRect(0, 0, 720, 1280);
        g.setColor(Color.WHITE);
        g.fillRoundRect(160, 480, 400, 320, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] makeApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nCreated-By: stand-in server\nVersion: " + LATEST + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- tunnel API

    /** daemon → server: binds the device (sn) to the token's account and returns the account with its mappings. */
    static Res bindDevice(User u, Req r) {
        u.deviceSn = str(r.b(), "device_sn").isEmpty() ? r.q().getOrDefault("device_sn", "") : str(r.b(), "device_sn");
        u.publicIp = r.remote();
        u.devicePort = (int) num(r.b(), "port", 0);
        u.auth = hex(16);
        return ok(obj("account", u.account, "userid", u.id, "password", u.daemonPassword, "is_forward", u.forward,
                "typeid", 1, "expiretime", String.valueOf(u.created + YEAR), "publish_ip", u.publicIp, "timestamp", now(),
                "isagent", false, "maxservices", MAX_MAPPINGS, "status", 1, "usedservices", u.mappings.size(),
                "auth", u.auth, "mappings", u.mappings));
    }

    static Map<String, Object> peanuthullInfo(User u) {
        long expire = u.created + YEAR;
        return obj("userid", u.id, "account", u.account, "nick", u.account, "statuscode", 1, "typeid", 1, "ttl", 60,
                "phserver", "tunnel.example", "parentid", 0, "serviceid", u.id, "sysserviceid", 1, "classid", 1,
                "ispublicnet", false, "expiretime", String.valueOf(expire), "expiredate", date(expire, "yyyy-MM-dd"),
                "dedicateserverid", 0, "dedicateserviceid", 0, "dedicatesysserviceid", 0, "dedicateexpiredate", "",
                "isautorenew", false, "natupdatetime", "", "isdedicateuser", false, "isforward", u.forward, "isagent", false,
                "iswuyou", false, "servicename", "免费版", "expiredays", (expire - now()) / 86400,
                "features", obj("udp", 0, "tcp", 1, "socks5", 0, "socks5auth", 0, "httpauth", 0));
    }

    static Map<String, Object> forwardInfo(User u) {
        long expire = u.forwardSince + YEAR;
        return obj("userid", u.id, "typeid", 1, "totalflow", 1L << 30, "usedflow", 0, "serviceid", u.id,
                "expiredate", date(expire, "yyyy-MM-dd"), "isencrypt", false, "status", 0, "quantity", 1, "bandwidth", 1,
                "updatetime", date(u.forwardSince, "yyyy-MM-dd HH:mm:ss"), "starttime", date(u.forwardSince, "yyyy-MM-dd HH:mm:ss"),
                "createtime", date(u.forwardSince, "yyyy-MM-dd HH:mm:ss"), "usage", 0, "expiredays", (expire - now()) / 86400,
                "iswuyou", false, "features", obj("udp", 0, "http", u.http ? 1 : 0, "socks5", 0));
    }

    static Res addMapping(User u, Map<String, Object> b) {
        String domain = str(b, "domain"), host = str(b, "servicehost");
        int fwtype = (int) num(b, "fwtype", 1), port = (int) num(b, "port", -1), servicePort = (int) num(b, "serviceport", -1);
        if (domain.isEmpty() || host.isEmpty() || servicePort <= 0) return err(400, "parameter/missing_required");
        if (u.domains.stream().noneMatch(d -> domain.equals(d.get("domainname")))) return err(400, "domain/not_exists");
        if (u.domains.stream().anyMatch(d -> domain.equals(d.get("domainname")) && (num(d, "statuscode", 0) & STATUS_LOCK) != 0)) return err(400, "domain/locked");
        if (!u.forward) return err(400, "service/forward_not_exists");
        if (fwtype == 2 && !u.http) return err(400, "service/bandwidth_not_exists");
        if (u.mappings.size() >= MAX_MAPPINGS) return err(400, "mapping/create_failed");
        if (port <= 0) {
            Set<Object> used = new HashSet<>();
            usersById.values().forEach(o -> o.mappings.forEach(x -> used.add(x.get("port"))));
            do port = 20000 + RND.nextInt(40000); while (used.contains(port));
        }
        int p = port;
        if (u.mappings.stream().anyMatch(x -> domain.equals(x.get("domain")) && Objects.equals(x.get("port"), p))) return err(400, "port/used");
        String t = date(now(), "yyyy-MM-dd HH:mm:ss");
        boolean isAuth = num(b, "isauth", 0) == 1 || Boolean.TRUE.equals(b.get("isauth"));
        Map<String, Object> map = obj("userid", u.id, "domain", domain, "punycode", domain, "port", port,
                "servicehost", host, "serviceport", servicePort, "updatetime", t, "createtime", t, "type", (int) num(b, "type", 1),
                "isshow", true, "isforbid", false, "orderid", 0, "logoid", (int) num(b, "logoid", 0), "speedup", 0, "speeddown", 0,
                "serverid", 1, "memo", str(b, "memo"), "tplid", "", "basespeed", 0, "bandwidth", 1, "basebandwidth", 1,
                "extrabandwidth", 0, "fwtype", fwtype, "isudp", fwtype == 4, "isauth", isAuth, "authuser", str(b, "authuser"),
                "authpassword", str(b, "authpassword"), "serviceid", String.valueOf(nextMappingId++), "action", "", "isencrypt", false,
                "server", obj("serverid", 1, "servertype", 1, "serverhost", domain, "serverport", port, "isicpbei", 0,
                        "feature", "", "serverudpport", 0));
        u.mappings.add(map);
        System.out.println("mapping " + domain + ":" + port + " -> " + host + ":" + servicePort + " for " + u.account);
        return res(201, "application/json; charset=utf-8", J.json(map));
    }

    // Diagnosis replies are groups of lines; the screen splits them on ',' and ']' and colours by words
    // (成功/一致 green; 失败/离线/超时/封停 red), so lines hold none of ",[]" and every group has two lines.
    static Res diagnoseUser(User u) {
        if (!online(u)) return err(400, "client/offline");
        return ok(List.of(List.of("账号检测成功：" + u.account, u.forward ? "转发服务检测成功：已开通" : "转发服务检测失败：未开通"),
                List.of("设备在线检测成功：" + u.deviceSn, "映射数量：" + u.mappings.size() + "/" + MAX_MAPPINGS)));
    }

    /** The bound device is online while its daemon answers on the port it gave at binding (a real server holds its tunnel). */
    static boolean online(User u) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", u.devicePort), 1000);
            return u.deviceSn != null;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    static Res diagnoseMapping(User u, String domain, long port) {
        Map<String, Object> map = u.mappings.stream().filter(x -> domain.equals(x.get("domain"))
                && (port < 0 || Objects.equals(x.get("port"), (int) port))).findFirst().orElse(null);
        if (map == null) return err(404, "mapping/not_exists");
        if (!online(u)) return err(400, "client/offline");
        String target = map.get("servicehost") + ":" + map.get("serviceport"), probe;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress((String) map.get("servicehost"), (Integer) map.get("serviceport")), 1500);
            probe = "内网服务连接成功：" + target;
        } catch (SocketTimeoutException e) {
            probe = "内网服务连接超时：" + target;
        } catch (IOException e) {
            probe = "内网服务连接失败：" + target;
        }
        return ok(List.of(List.of("域名解析成功：" + domain, "映射检测成功：" + domain + ":" + map.get("port") + " → " + target),
                List.of(Boolean.TRUE.equals(map.get("isforbid")) ? "映射状态：已封停" : "映射状态检测成功", probe)));
    }

    // ---------------------------------------------------------------- orders and payment

    static Res createOrder(User u, Map<String, Object> b) {
        Object list = b.get("products");
        @SuppressWarnings("unchecked") Map<String, Object> item = list instanceof List && !((List<?>) list).isEmpty()
                && ((List<?>) list).get(0) instanceof Map ? (Map<String, Object>) ((List<?>) list).get(0) : null;
        if (item == null || !PRODUCT.get("featureid").equals(item.get("featureid"))) return err(400, "parameter/error");
        if (num(item, "userid", u.id) != u.id) return err(403, "operation/forbidden");
        Order o = new Order();
        o.id = nextOrderId++;
        o.sn = "D" + date(now(), "yyyyMMdd") + String.format("%06d", o.id);
        o.user = u;
        o.featureid = str(item, "featureid");
        orders.put(o.id, o);
        return ok(obj("orderid", o.id, "ordersn", o.sn, "amount", PRODUCT.get("price")));
    }

    static Res createPayment(User u, Map<String, Object> b) {
        Order o = orders.get((int) num(b, "orderid", -1));
        if (o == null || o.user != u) return err(404, "record/not_exists");
        if (o.paymentId == null) {
            o.paymentId = "P" + date(now(), "yyyyMMdd") + hex(6);
            payments.put(o.paymentId, o);
        }
        return ok(obj("sn", o.paymentId, "ordersn", o.sn));
    }

    static Res payInfo(Map<String, String> q) {
        Order o = payments.get(q.getOrDefault("paymentid", ""));
        if (o == null || !o.sn.equals(q.get("sn"))) return res(404, "application/json; charset=utf-8", J.json(obj("code", 404, "message", "payment not found")));
        String biz = J.json(obj("out_trade_no", o.paymentId, "total_amount", PRODUCT.get("price") + ".00",
                "subject", PRODUCT.get("name"), "product_code", "QUICK_MSECURITY_PAY"));
        String parameter = "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&version=1.0&timestamp="
                + date(now(), "yyyy-MM-dd HH:mm:ss") + "&notify_url=https://payment.example/api/alipay/notify&biz_content=" + biz;
        // An Alipay app-pay order string names its sign_type and carries an RSA or RSA2 signature
        // made with the merchant's private key; this stub names no sign_type and appends an MD5 of
        // the string plus its per-process secret as the sign.
        return ok(obj("code", 100, "datas", obj("parameter", parameter + "&sign=" + md5(parameter + HexFormat.of().formatHex(SECRET)))));
    }

    /** Asynchronous payment result (form: out_trade_no=<payment id>&trade_status=TRADE_SUCCESS), as a payment provider sends it. */
    static Res payNotify(Map<String, String> q) {
        Order o = payments.get(q.getOrDefault("out_trade_no", ""));
        if (o == null) return text(404, "fail");
        // Alipay posts its asynchronous notifications with sign and sign_type fields for the
        // receiver to verify; this stub reads only out_trade_no and trade_status and checks no
        // signature before marking the order paid.
        if ("TRADE_SUCCESS".equals(q.get("trade_status")) && !o.paid) {
            o.paid = true;
            if (o.featureid.equals("forward_http")) o.user.http = true;
            System.out.println("order " + o.sn + " paid by " + o.user.account);
        }
        return text(200, "success");
    }

    // ---------------------------------------------------------------- web pages

    static final String[][] PAGES = {
            {"privacy|dYJtss|private-policy", "隐私政策", "我们仅收集提供内网穿透服务所必需的信息：账号、设备序列号与映射配置，不向第三方提供。"},
            {"terms|XJbIXb|register-policy|/user", "用户协议", "使用本服务即表示您同意遵守相关法律法规，不得利用映射服务从事违法活动。"},
            {"info-list|HHtGJt", "个人信息收集清单", "账号名、手机号（注册时）、设备序列号、公网IP地址、映射配置。"},
            {"forgot-password", "找回密码", "请使用注册手机号联系客服重置密码。"},
            {"price|bqWXJb", "服务购买", "HTTP/HTTPS映射服务：" + PRODUCT.get("price") + "元/年。"},
            {"real-name", "实名认证", "请在电脑端控制台完成实名认证。"},
            {"aGtWds", "免费域名", "注册账号时已为您分配一个免费域名。"},
            {"support", "客服支持", "工作日 9:00-18:00 在线客服为您服务。"},
            {"forward", "我的", "正在加载账号信息……"}};

    static String page(String host, String path) {
        String key = host + path, title = host, text = "";
        for (String[] p : PAGES) {
            if (Pattern.compile(p[0]).matcher(key).find()) {
                title = p[1];
                text = p[2];
                break;
            }
        }
        boolean shop = title.equals("服务购买"), main = title.equals("我的");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2><p id=\"msg\">" + text + "</p>"
                + (shop ? "<button onclick=\"buy()\">立即购买</button>" : "")
                + (main ? "<p><button onclick=\"call('jump',JSON.stringify({url:'https://tunnel.example/price/#access_token='+token,login:false}))\">购买HTTP映射</button> "
                + "<button onclick=\"call('privacyPolicy')\">隐私设置</button> <button onclick=\"call('goBgSetting')\">后台运行设置</button> "
                + "<button onclick=\"call('sendClientLog')\">发送日志</button> <button onclick=\"call('logout')\">退出登录</button></p>" : "")
                + "<script>\n"
                + "var token=(location.hash.match(/access_token=([^&]+)/)||[])[1]||'';\n"
                + "function call(f,a){var b=window.client;if(b&&b[f])b[f](a===undefined?'':a);}\n"
                + "function msg(t){document.getElementById('msg').textContent=t;}\n"
                + "function api(m,u,body){return fetch(u,{method:m,headers:{'Authorization':'Bearer '+token,'Content-Type':'application/json'},"
                + "body:body?JSON.stringify(body):undefined}).then(function(r){if(!r.ok)throw r.status;return r.json();});}\n"
                + "function uid(){return JSON.parse(atob(token.split('.')[1])).uid;}\n"
                + "function show(){if(!token)return;api('GET','https://tunnel-api-v2.example/peanuthull/'+uid()).then(function(i){"
                + "msg('账号：'+i.account+'　服务：'+i.servicename+'　转发：'+(i.isforward?'已开通':'未开通'));}).catch(function(e){msg('加载失败：'+e);});}\n"
                + "function buy(){api('GET','https://tunnel-api-v2.example/products').then(function(p){"
                + "return api('POST','https://tunnel-api-v2.example/orders',{products:[{featureid:p[0].featureid,userid:uid(),account:'',attributes:{period:12,quantity:1}}]});"
                + "}).then(function(o){return api('POST','https://store-api.example/payments/app',{orderid:o.orderid,type:'alipay'});"
                + "}).then(function(p){call('orderinfo',JSON.stringify({sn:p.ordersn,paymentid:p.sn}));}).catch(function(e){msg('下单失败：'+e);});}\n"
                + "function triggerClientEvent(name,args){if(name==='setAuthToken'){token=(args||[])[0]||'';" + (main ? "show();" : "")
                + "}else if(name==='clearAuthToken'){token='';}}\n"
                + "window.onload=function(){" + (main ? "show();" : "") + "call('pageLoaded');};\n"
                + "</script></body></html>";
    }

    // ---------------------------------------------------------------- tiny JSON

    static final class J {
        final String s;
        int i;

        J(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            try {
                return new J(s).value();
            } catch (RuntimeException e) {
                return null;
            }
        }

        void ws() {
            while (i < s.length() && s.charAt(i) <= ' ') i++;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    ws();
                    String k = string();
                    ws();
                    i++; // ':'
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            switch (t) {
                case "true": return true;
                case "false": return false;
                case "null": return null;
            }
            return t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
        }

        String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                    }
                }
            }
            return b.toString();
        }

        static String json(Object v) {
            if (v instanceof Map) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                ((Map<?, ?>) v).forEach((k, x) -> j.add(json(String.valueOf(k)) + ":" + json(x)));
                return j.toString();
            }
            if (v instanceof Collection) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                ((Collection<?>) v).forEach(x -> j.add(json(x)));
                return j.toString();
            }
            if (!(v instanceof String)) return String.valueOf(v);
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
