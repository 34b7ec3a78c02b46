/* Stand-in server endpoints for the pages, pay (unpaid) and the answer-image upload (see StubServer). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class WebViewApi {

    /** One pay request as the server received it: which endpoint and its parameters. */
    public static final class PayRequest {
        public final String path;
        public final Map<String, String> params;

        PayRequest(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static final List<PayRequest> PAY_REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, byte[]> ANSWER_IMAGES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_IMAGE_ID = new AtomicInteger(1000);

    private WebViewApi() {
    }

    static void register() {
        for (String host : new String[]{"pay.rentco.example", "pay-dev.rentco.example"}) {
            StubServer.route(host, "/go.php", WebViewApi::alipayOrder);
            StubServer.route(host, "/weixinApp_order.php", WebViewApi::wechatOrder);
            StubServer.route(host, "/alipayMobile_respond.php", WebViewApi::alipayCheck);
        }
        for (String host : new String[]{"m.rentco.example", "m-dev.rentco.example"}) {
            StubServer.route(host, "/group/ask/api/answer_img_upload.php", WebViewApi::answerImageUpload);
        }
    }

    /** The pay requests received so far, in order. */
    public static List<PayRequest> payRequests() {
        synchronized (PAY_REQUESTS) {
            return new ArrayList<>(PAY_REQUESTS);
        }
    }

    /** The answer images kept, by the id the upload answered. */
    public static Map<String, byte[]> answerImages() {
        return ANSWER_IMAGES;
    }

    /** Alipay order signing: the order is not paid and no signed order is handed out. */
    private static void alipayOrder(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        PAY_REQUESTS.add(new PayRequest("/go.php", q));
        if (isBlank(q.get("order_sn")) || isBlank(q.get("channel"))) {
            StubServer.json(ex, "{\"success\":false,\"data\":\"\",\"text\":\"missing order_sn or channel\"}");
            return;
        }
        StubServer.json(ex, "{\"success\":false,\"data\":\"\",\"text\":\"unpaid\"}");
    }

    /** WeChat order signing: the order is not paid, no pay parameters are handed out. */
    private static void wechatOrder(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.form(StubServer.body(ex));
        PAY_REQUESTS.add(new PayRequest("/weixinApp_order.php", form));
        String text = isBlank(form.get("order_sn")) || isBlank(form.get("pay_id")) ? "missing order_sn or pay_id" : "unpaid";
        StubServer.json(ex, "{\"status\":false,\"text\":\"" + text + "\"}");
    }

    /** Alipay result check: no payment is ever confirmed. */
    private static void alipayCheck(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.form(StubServer.body(ex));
        PAY_REQUESTS.add(new PayRequest("/alipayMobile_respond.php", form));
        StubServer.json(ex, "{\"success\":false,\"text\":\"unpaid\"}");
    }

    /** Keeps a JPEG sent as part "image" and answers its id. */
    private static void answerImageUpload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.reply(ex, 405, "text/plain", "POST only");
            return;
        }
        Map<String, StubServer.Part> parts = StubServer.multipart(ex);
        StubServer.Part image = parts.get("image");
        if (image == null || image.data.length < 3 || (image.data[0] & 0xff) != 0xFF || (image.data[1] & 0xff) != 0xD8) {
            StubServer.json(ex, "{\"code\":1,\"msg\":\"image missing or not a JPEG\",\"data\":null}");
            return;
        }
        String id = String.valueOf(NEXT_IMAGE_ID.incrementAndGet());
        ANSWER_IMAGES.put(id, image.data);
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        StubServer.json(ex, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"image_id\":\"" + id
                + "\",\"url\":\"https://" + host + "/group/ask/img/" + id + ".jpg\"}}");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
