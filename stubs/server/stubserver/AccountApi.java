/*
 * Stand-in server endpoints for the login API and user info (see StubServer).
 *
 * Login API (hosts m[-dev].rentco.example, path /account/api/..., form posts, answers {status, msg, data}
 * with status 0 for success): risk switch, Alibaba JAQ rounds, graphic captcha image and check, SMS code
 * sending, logins by SMS code, phone or email and RSA-encrypted password, WeChat, WeChat binding a phone,
 * WeChat mini-program; phone and email rules, IP region, the app login token. A login opens a session: the
 * cookie SESSION_COOKIE for .rentco.example. User info: the CN GET m[-dev].rental.example/trace/?m=api/user/info
 * (by that cookie), the EN POST map-api*.travelmap.example/account/info/ and the Facebook register POST
 * map-api*.mapco.example/account/register/ (both {"param": AES(json)} with the key of -Dcrypt.aes.key).
 *
 * State is in memory: users, sessions, risk tokens, codes sent. A run reads the codes sent (lastSmsCode,
 * graphicCode) and sets what is up to the operator (riskSwitch, the risk levels per phone, clientRegion,
 * users with passwords, mini-program codes).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class AccountApi {

    public static final String SESSION_COOKIE = "zzc_session";
    private static final String EMAIL_RULE = "/^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$/";
    private static final long RESEND_MS = 60_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A user of the account system. */
    public static final class User {
        public final String id;
        public String phone;      // "code-number", e.g. "86-13800138000"
        public String email;
        public String password;   // as the user chose it
        public String wechatOpenId;
        public String facebookId;
        public String nickname = "";
        public String icon = "";
        public int sex;

        User(String id) {
            this.id = id;
        }
    }

    private static final class Risk {
        final String switchType;
        final Set<String> passedSessions = new HashSet<>();
        String wtoken;

        Risk(String switchType) {
            this.switchType = switchType;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Risk> RISKS = new ConcurrentHashMap<>();
    private static final Map<String, String[]> GRAPHIC = new ConcurrentHashMap<>(); // reqSn -> {riskToken, code}
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();      // phone|type -> code
    private static final Map<String, Long> SMS_TIME = new ConcurrentHashMap<>();
    private static final Map<String, String> MINI_CODES = new ConcurrentHashMap<>(); // code -> phone
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();     // session -> app token
    private static final Map<String, Queue<String>> RISK_LEVELS = new ConcurrentHashMap<>(); // phone -> levels
    private static volatile String riskSwitch = "99";
    private static volatile String clientRegion = "cn";
    private static volatile String lastGraphicReqSn;
    private static PrivateKey privateKey;

    private AccountApi() {
    }

    // ---- what a run reads and sets ----

    /** The risk check the server asks for: "99" none, "1" graphic captcha, "3" Alibaba verification. */
    public static void setRiskSwitch(String type) {
        riskSwitch = type;
    }

    /**
     * The levels the Alibaba risk check finds for a phone ("code-number"), one a round in order: "0" no risk
     * (passes), "1" high (first round: the verification UI; second round: refused), "2" middle (the
     * verification UI again). A round with no level left finds no risk.
     */
    public static void setRiskLevels(String phone, String... levels) {
        RISK_LEVELS.put(phone, new ConcurrentLinkedQueue<>(Arrays.asList(levels)));
    }

    /** Where the server places the client's IP: "cn" or "foreign". */
    public static void setClientRegion(String region) {
        clientRegion = region;
    }

    public static String lastSmsCode(String phone, String type) {
        return SMS.get(phone + "|" + type);
    }

    public static String graphicCode(String reqSn) {
        String[] entry = GRAPHIC.get(reqSn);
        return entry == null ? null : entry[1];
    }

    public static String lastGraphicReqSn() {
        return lastGraphicReqSn;
    }

    /** Registers a user with a phone ("code-number") and/or an email and a password. */
    public static synchronized User addUser(String phone, String email, String password) {
        User user = newUser();
        user.phone = phone;
        user.email = email;
        user.password = password;
        return user;
    }

    public static User userById(String id) {
        return id == null ? null : USERS.get(id);
    }

    public static synchronized User userByPhone(String phone) {
        for (User u : USERS.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** A code the WeChat mini-program hands back after it verified this phone. */
    public static String issueMiniProgramCode(String phone) {
        String code = "mp-" + UUID.randomUUID();
        MINI_CODES.put(code, phone);
        return code;
    }

    public static boolean hasSession(String session) {
        return session != null && SESSIONS.containsKey(session);
    }

    /** Forgets everything (between runs). */
    public static synchronized void reset() {
        USERS.clear();
        SESSIONS.clear();
        RISKS.clear();
        GRAPHIC.clear();
        SMS.clear();
        SMS_TIME.clear();
        MINI_CODES.clear();
        TOKENS.clear();
        RISK_LEVELS.clear();
        riskSwitch = "99";
        clientRegion = "cn";
        lastGraphicReqSn = null;
    }

    // ---- routes ----

    static void register() {
        for (String host : new String[]{"m.rentco.example", "m-dev.rentco.example"}) {
            StubServer.route(host, "/account/api/", AccountApi::api);
        }
        for (String host : new String[]{"m.rental.example", "m-dev.rental.example"}) {
            StubServer.route(host, "/trace/", AccountApi::cnUserInfo);
        }
        for (String env : new String[]{"", "-en", "-dev", "-en-dev"}) {
            StubServer.route("map-api" + env + ".mapco.example", "/account/register/", AccountApi::facebookRegister);
            StubServer.route("map-api" + env + ".travelmap.example", "/account/info/", AccountApi::enAccountInfo);
        }
    }

    private static void api(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/account/api/".length());
        Map<String, String> p = new LinkedHashMap<>(StubServer.query(ex));
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            p.putAll(StubServer.form(StubServer.body(ex)));
        }
        switch (action) {
            case "risk/switch":
                riskSwitch(ex);
                break;
            case "risk/jaq":
                jaq(ex, p);
                break;
            case "risk/jaq2":
                jaq2(ex, p);
                break;
            case "captcha/image":
                captchaImage(ex, p);
                break;
            case "captcha/check":
                captchaCheck(ex, p);
                break;
            case "sms/send":
                smsSend(ex, p);
                break;
            case "login/sms":
                loginSms(ex, p);
                break;
            case "login/password":
                loginPassword(ex, p.get("account"), p.get("password"), false, p.get("gourl"));
                break;
            case "login/email":
                loginPassword(ex, p.get("email"), p.get("password"), true, p.get("gourl"));
                break;
            case "login/wechat":
                loginWechat(ex, p);
                break;
            case "login/bind":
                loginBind(ex, p);
                break;
            case "login/miniprogram":
                loginMiniProgram(ex, p);
                break;
            case "rules/phone":
                phoneRules(ex, p.get("unikey"));
                break;
            case "rules/email":
                ok(ex, quote(EMAIL_RULE), null);
                break;
            case "ip/location":
                ok(ex, "{\"region\":" + quote(clientRegion) + "}", null);
                break;
            case "token":
                token(ex);
                break;
            default:
                StubServer.reply(ex, 404, "text/plain", "no login API " + action);
        }
    }

    // ---- risk check ----

    private static void riskSwitch(HttpExchange ex) throws IOException {
        String type = riskSwitch;
        String riskToken = "rt-" + UUID.randomUUID();
        Risk risk = new Risk(type);
        RISKS.put(riskToken, risk);
        String session = "";
        if ("99".equals(type)) {
            session = "cs-" + UUID.randomUUID();
            risk.passedSessions.add(session);
        }
        ok(ex, "{\"switch\":" + quote(type) + ",\"risktoken\":" + quote(riskToken) + ",\"csessionid\":" + quote(session) + "}", null);
    }

    private static void jaq(HttpExchange ex, Map<String, String> p) throws IOException {
        Risk risk = RISKS.get(String.valueOf(p.get("risktoken")));
        if (risk == null || !"3".equals(risk.switchType) || empty(p.get("phone"))) {
            fail(ex, 1, "安全验证已失效，请重试");
            return;
        }
        riskRound(ex, p, risk);
    }

    private static void jaq2(HttpExchange ex, Map<String, String> p) throws IOException {
        Risk risk = RISKS.get(String.valueOf(p.get("risktoken")));
        if (risk == null || risk.wtoken == null || !risk.wtoken.equals(p.get("wtoken"))) {
            fail(ex, 1, "安全验证已失效，请重试");
            return;
        }
        if (empty(p.get("sessionid"))) {
            ok(ex, "{\"risktoken\":" + quote(p.get("risktoken")) + ",\"FnalDecision\":\"1\"}", null);
            return;
        }
        riskRound(ex, p, risk);
    }

    /** A round's answer at the phone's next level: "0" passes with a session, any other asks for a challenge. */
    private static void riskRound(HttpExchange ex, Map<String, String> p, Risk risk) throws IOException {
        Queue<String> levels = RISK_LEVELS.get(String.valueOf(p.get("phone")));
        String level = levels == null || levels.isEmpty() ? "0" : levels.poll();
        if ("0".equals(level)) {
            String session = "cs-" + UUID.randomUUID();
            risk.passedSessions.add(session);
            ok(ex, "{\"csessionid\":" + quote(session) + ",\"risktoken\":" + quote(p.get("risktoken")) + ",\"wtoken\":"
                    + quote(risk.wtoken) + ",\"FnalDecision\":\"0\"}", null);
            return;
        }
        risk.wtoken = "wt-" + UUID.randomUUID();
        String checkData = "{\"captchaClientNeedInfo\":\"" + risk.wtoken + "\",\"captchaType\":1}";
        ok(ex, "{\"csessionid\":\"\",\"risktoken\":" + quote(p.get("risktoken")) + ",\"wtoken\":" + quote(risk.wtoken)
                + ",\"captcha_check_data\":" + quote(checkData) + ",\"FnalDecision\":" + quote(level) + "}", null);
    }

    private static void captchaImage(HttpExchange ex, Map<String, String> p) throws IOException {
        Risk risk = RISKS.get(String.valueOf(p.get("risktoken")));
        String reqSn = p.get("reqsn");
        if (risk == null || !"1".equals(risk.switchType) || empty(reqSn)) {
            fail(ex, 1, "安全验证已失效，请重试");
            return;
        }
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        GRAPHIC.put(reqSn, new String[]{p.get("risktoken"), code.toString()});
        lastGraphicReqSn = reqSn;
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code.toString(), 14, 29);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StubServer.reply(ex, 200, "image/png", png.toByteArray());
    }

    private static void captchaCheck(HttpExchange ex, Map<String, String> p) throws IOException {
        String[] entry = GRAPHIC.get(String.valueOf(p.get("reqsn")));
        if (entry == null || !entry[0].equals(p.get("risktoken"))) {
            fail(ex, 101, "图形验证码已过期，请刷新");
            return;
        }
        if (!entry[1].equalsIgnoreCase(String.valueOf(p.get("code")).trim())) {
            fail(ex, 100, "图形验证码错误");
            return;
        }
        GRAPHIC.remove(p.get("reqsn"));
        String session = "cs-" + UUID.randomUUID();
        RISKS.get(entry[0]).passedSessions.add(session);
        ok(ex, "{\"csessionid\":" + quote(session) + "}", null);
    }

    // ---- SMS code ----

    private static void smsSend(HttpExchange ex, Map<String, String> p) throws IOException {
        Risk risk = RISKS.get(String.valueOf(p.get("risktoken")));
        if (risk == null || !risk.passedSessions.contains(String.valueOf(p.get("csessionid")))) {
            fail(ex, 1, "安全验证未通过");
            return;
        }
        String phone = p.get("phone");
        String type = p.get("type");
        if (!validPhone(phone)) {
            fail(ex, 2, "手机号格式不正确");
            return;
        }
        if (!"40".equals(type) && !"41".equals(type)) {
            fail(ex, 3, "不支持的验证码类型");
            return;
        }
        if ("41".equals(type)) {
            User owner = userByPhone(phone);
            String exclude = p.get("exclude_open_id");
            if (owner != null && owner.wechatOpenId != null && !owner.wechatOpenId.equals(exclude)) {
                fail(ex, 40001, "该手机号已绑定其他微信");
                return;
            }
        }
        String key = phone + "|" + type;
        Long last = SMS_TIME.get(key);
        long now = System.currentTimeMillis();
        if (last != null && now - last < RESEND_MS - 2000) {
            fail(ex, 50001, "验证码发送过于频繁，请稍后再试");
            return;
        }
        SMS.put(key, String.format("%04d", RANDOM.nextInt(10000)));
        SMS_TIME.put(key, now);
        ok(ex, "{\"mintime\":" + RESEND_MS / 1000 + "}", "验证码已发送");
    }

    private static boolean checkSms(String phone, String type, String code) {
        String sent = SMS.get(phone + "|" + type);
        if (sent != null && sent.equals(code)) {
            SMS.remove(phone + "|" + type);
            return true;
        }
        return false;
    }

    // ---- logins ----

    private static void loginSms(HttpExchange ex, Map<String, String> p) throws IOException {
        String phone = p.get("phone");
        if (!checkSms(String.valueOf(phone), "40", p.get("code"))) {
            fail(ex, 100, "验证码错误，请重新输入");
            return;
        }
        User user = userByPhone(phone);
        if (user == null) {
            user = addUser(phone, null, null);
        }
        login(ex, user, p.get("gourl"));
    }

    private static void loginPassword(HttpExchange ex, String account, String rsaPassword, boolean byEmail, String gourl) throws IOException {
        if (byEmail && (account == null || !account.matches(EMAIL_RULE.substring(1, EMAIL_RULE.length() - 1)))) {
            fail(ex, 202, "邮箱格式不正确");
            return;
        }
        String password;
        try {
            password = decryptPassword(rsaPassword);
        } catch (Exception e) {
            fail(ex, 203, "密码无法解密");
            return;
        }
        User found = null;
        synchronized (AccountApi.class) {
            for (User u : USERS.values()) {
                if (account != null && account.equals(byEmail ? u.email : u.phone)) {
                    found = u;
                }
            }
        }
        if (found == null || found.password == null || !found.password.equals(password)) {
            fail(ex, 201, "账号或密码错误");
            return;
        }
        login(ex, found, gourl);
    }

    private static void loginWechat(HttpExchange ex, Map<String, String> p) throws IOException {
        String openId = p.get("access_info_openid");
        if (empty(openId) || empty(p.get("access_info_access_token"))) {
            fail(ex, 1, "微信授权信息无效");
            return;
        }
        User bound = null;
        synchronized (AccountApi.class) {
            for (User u : USERS.values()) {
                if (openId.equals(u.wechatOpenId)) {
                    bound = u;
                }
            }
        }
        if (bound == null) {
            fail(ex, 40000, "请绑定手机号");
            return;
        }
        login(ex, bound, p.get("gourl"));
    }

    private static void loginBind(HttpExchange ex, Map<String, String> p) throws IOException {
        String phone = p.get("phone");
        String openId = p.get("access_info_openid");
        if (empty(openId)) {
            fail(ex, 1, "微信授权信息无效");
            return;
        }
        if (!checkSms(String.valueOf(phone), "41", p.get("code"))) {
            fail(ex, 100, "验证码错误，请重新输入");
            return;
        }
        User user = userByPhone(phone);
        if (user == null) {
            user = addUser(phone, null, null);
        }
        user.wechatOpenId = openId;
        if (!empty(p.get("simple_user_info_nickname"))) {
            user.nickname = p.get("simple_user_info_nickname");
        }
        if (!empty(p.get("simple_user_info_headimgurl"))) {
            user.icon = p.get("simple_user_info_headimgurl");
        }
        login(ex, user, p.get("gourl"));
    }

    private static void loginMiniProgram(HttpExchange ex, Map<String, String> p) throws IOException {
        String phone = MINI_CODES.remove(String.valueOf(p.get("code")));
        if (phone == null) {
            fail(ex, 1, "授权已失效，请重试");
            return;
        }
        User user = userByPhone(phone);
        if (user == null) {
            user = addUser(phone, null, null);
        }
        login(ex, user, p.get("gourl"));
    }

    private static void login(HttpExchange ex, User user, String gourl) throws IOException {
        String session = openSession(ex, user);
        TOKENS.put(session, "tk-" + UUID.randomUUID());
        ok(ex, "{\"userid\":" + quote(user.id) + ",\"is_login\":\"1\",\"app_login_access_token\":" + quote(TOKENS.get(session))
                + ",\"gourl\":" + quote(gourl == null ? "" : gourl) + ",\"cookiehostlist\":[\".mapco.example\"]}", "登录成功");
    }

    private static String openSession(HttpExchange ex, User user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(session, user.id);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Domain=.rentco.example; Path=/");
        return session;
    }

    private static void token(HttpExchange ex) throws IOException {
        String session = sessionOf(ex);
        String userId = session == null ? null : SESSIONS.get(session);
        if (userId == null) {
            fail(ex, 20100, "请重新登录");
            return;
        }
        ok(ex, "{\"token\":" + quote(TOKENS.get(session)) + ",\"unique_id\":" + quote(userId) + "}", null);
    }

    // ---- rules ----

    private static void phoneRules(HttpExchange ex, String clientUnikey) throws IOException {
        Path file = Paths.get(System.getProperty("user.dir"), "src", "main", "assets", "phone_code.json");
        String rules = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"unikey\"\\s*:\\s*\"([^\"]*)\"").matcher(rules);
        String unikey = m.find() ? m.group(1) : "";
        if (unikey.equals(clientUnikey)) {
            ok(ex, "{\"unikey\":" + quote(unikey) + "}", "规则未变化");
        } else {
            ok(ex, rules, null);
        }
    }

    // ---- user info ----

    private static void cnUserInfo(HttpExchange ex) throws IOException {
        if (!"api/user/info".equals(StubServer.query(ex).get("m"))) {
            StubServer.reply(ex, 404, "text/plain", "no such trace API");
            return;
        }
        String session = sessionOf(ex);
        User user = session == null ? null : userById(SESSIONS.get(session));
        if (user == null) {
            StubServer.json(ex, "{\"status\":400,\"code\":20100,\"msg\":\"请重新登录\"}");
            return;
        }
        StubServer.json(ex, "{\"status\":200,\"code\":0,\"msg\":\"ok\",\"data\":{\"nickname\":" + quote(user.nickname)
                + ",\"icon_url\":" + quote(user.icon) + ",\"mobile\":" + quote(user.phone == null ? "" : user.phone)
                + ",\"email\":" + quote(user.email == null ? "" : user.email) + ",\"sex\":" + user.sex + "}}");
    }

    private static void enAccountInfo(HttpExchange ex) throws IOException {
        String json = decryptParam(StubServer.body(ex));
        User user = json == null ? null : userById(field(json, "userid"));
        if (user == null) {
            StubServer.json(ex, "{\"status\":404,\"code\":404,\"msg\":\"no such user\"}");
            return;
        }
        StubServer.json(ex, "{\"status\":200,\"code\":200,\"msg\":\"ok\",\"data\":{\"nickname\":" + quote(user.nickname)
                + ",\"icon\":" + quote(user.icon) + "}}");
    }

    private static void facebookRegister(HttpExchange ex) throws IOException {
        String json = decryptParam(StubServer.body(ex));
        String account = json == null ? null : field(json, "account");
        if (account == null || empty(field(json, "token")) || !"fb".equals(field(json, "type"))) {
            StubServer.json(ex, "{\"status\":400,\"code\":400,\"msg\":\"invalid facebook account\",\"data\":\"\"}");
            return;
        }
        User user;
        synchronized (AccountApi.class) {
            user = null;
            for (User u : USERS.values()) {
                if (account.equals(u.facebookId)) {
                    user = u;
                }
            }
            if (user == null) {
                user = newUser();
                user.facebookId = account;
            }
        }
        String nickname = field(json, "nickname");
        String icon = field(json, "icon");
        if (!empty(nickname)) {
            user.nickname = nickname;
        }
        if (!empty(icon)) {
            user.icon = icon;
        }
        openSession(ex, user);
        StubServer.json(ex, "{\"status\":200,\"code\":200,\"msg\":\"ok\",\"data\":" + quote(user.id) + "}");
    }

    // ---- helpers ----

    private static synchronized User newUser() {
        String id;
        do {
            id = String.valueOf(100000 + RANDOM.nextInt(900000));
        } while (USERS.containsKey(id));
        User user = new User(id);
        USERS.put(id, user);
        return user;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("\\d{1,4}-\\d{5,15}");
    }

    private static String sessionOf(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && SESSION_COOKIE.equals(kv[0]) && SESSIONS.containsKey(kv[1])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static synchronized String decryptPassword(String base64) throws Exception {
        if (privateKey == null) {
            Path file = Paths.get(System.getProperty("user.dir"), "stubs", "server", "login_rsa_private_key.pem");
            String pem = new String(Files.readAllBytes(file), StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** The JSON text inside a body {"param": AES(json)}, or null when it does not decrypt. */
    private static String decryptParam(String body) {
        String param = field(body, "param");
        String key = System.getProperty("crypt.aes.key", "");
        if (param == null || key.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("supermap0request".getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(param)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A top-level string field of a flat JSON object (enough for the bodies these endpoints take). */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"':
                    b.append("\\\"");
                    break;
                case '\\':
                    b.append("\\\\");
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                default:
                    b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static void ok(HttpExchange ex, String dataJson, String msg) throws IOException {
        StubServer.json(ex, "{\"status\":0,\"msg\":" + quote(msg == null ? "ok" : msg) + ",\"data\":" + dataJson + "}");
    }

    private static void fail(HttpExchange ex, int status, String msg) throws IOException {
        StubServer.json(ex, "{\"status\":" + status + ",\"msg\":" + quote(msg) + ",\"data\":null}");
    }
}
