/* Stand-in server endpoints for the shared library (log upload, HttpUtils) (see StubServer). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CommonApi {

    /** One received log upload: its id and the files (name to content) of its zip. */
    public static final class LogUpload {
        public final String id;
        public final String fileName;
        public final Map<String, byte[]> entries;

        LogUpload(String id, String fileName, Map<String, byte[]> entries) {
            this.id = id;
            this.fileName = fileName;
            this.entries = entries;
        }
    }

    /** One request to the param endpoint: method, User-Agent and the decrypted param. */
    public static final class ParamRequest {
        public final String method;
        public final String userAgent;
        public final String param;

        ParamRequest(String method, String userAgent, String param) {
            this.method = method;
            this.userAgent = userAgent;
            this.param = param;
        }
    }

    private static final List<LogUpload> LOG_UPLOADS = Collections.synchronizedList(new ArrayList<>());
    private static final List<ParamRequest> PARAM_REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private CommonApi() {
    }

    static void register() {
        // NetworkUtil.buildUrl: the map API host (UrlConstants.appendToMapApi), any of its four names.
        StubServer.route("*", "/app_apis/feedback/feedback_upload.php", CommonApi::feedbackUpload);
        // HttpUtils GET/POST with an encrypted "param" (query, form or JSON body).
        StubServer.route("*", "/app_apis/common/param", CommonApi::param);
    }

    public static List<LogUpload> logUploads() {
        synchronized (LOG_UPLOADS) {
            return new ArrayList<>(LOG_UPLOADS);
        }
    }

    public static List<ParamRequest> paramRequests() {
        synchronized (PARAM_REQUESTS) {
            return new ArrayList<>(PARAM_REQUESTS);
        }
    }

    /** Multipart "id" (optional) and "file" (a zip): unzipped and kept; {"status":200} when it is a zip. */
    private static void feedbackUpload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.reply(ex, 405, "text/plain", "POST only");
            return;
        }
        Map<String, StubServer.Part> parts = StubServer.multipart(ex);
        StubServer.Part file = parts.get("file");
        if (file == null || file.filename == null) {
            StubServer.json(ex, "{\"status\":400,\"msg\":\"no file\"}");
            return;
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file.data))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                entries.put(e.getName(), zip.readAllBytes());
            }
        }
        if (entries.isEmpty()) {
            StubServer.json(ex, "{\"status\":400,\"msg\":\"not a zip\"}");
            return;
        }
        StubServer.Part id = parts.get("id");
        LOG_UPLOADS.add(new LogUpload(id == null ? null : new String(id.data, StandardCharsets.UTF_8),
                file.filename, entries));
        StubServer.json(ex, "{\"status\":200,\"msg\":\"ok\"}");
    }

    /**
     * Decrypts "param" with the key of the setting crypt.aes.key. Answers the envelope
     * {"status":200,"code":200,"msg":"ok","data":<the decrypted JSON>}, or status 400 when the
     * param is missing or does not decrypt.
     */
    private static void param(HttpExchange ex) throws IOException {
        String cipher = StubServer.query(ex).get("param");
        if (cipher == null && "POST".equals(ex.getRequestMethod())) {
            String body = StubServer.body(ex);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json")) {
                Matcher m = Pattern.compile("\"param\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
                cipher = m.find() ? m.group(1).replace("\\/", "/").replace("\\u003d", "=") : null;
            } else {
                cipher = StubServer.form(body).get("param");
            }
        }
        String plain = cipher == null ? null : decrypt(cipher);
        if (plain == null) {
            StubServer.json(ex, "{\"status\":400,\"code\":40001,\"msg\":\"param missing or not decryptable\"}");
            return;
        }
        PARAM_REQUESTS.add(new ParamRequest(ex.getRequestMethod(),
                ex.getRequestHeaders().getFirst("User-Agent"), plain));
        StubServer.json(ex, "{\"status\":200,\"code\":200,\"msg\":\"ok\",\"data\":" + plain + "}");
    }

    /** AES/CBC/PKCS5Padding, IV "supermap0request", Base64: the scheme of the app's CryptAES. */
    static String decrypt(String base64) {
        try {
            String key = System.getProperty("crypt.aes.key", "");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("supermap0request".getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
