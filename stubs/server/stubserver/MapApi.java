/* Stand-in server endpoints for trace upload and POI pictures (see StubServer). */
package stubserver;

import com.google.protobuf.CodedInputStream;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Keeps trace uploads in memory and serves generated POI pictures. An upload is checked only for
 * its text parts, its file and its MD5 sign; its protobuf file is then decoded into fixes and
 * added to a list that uploads() copies out.
 */
public final class MapApi {

    /** One fix of a trace upload, as decoded from its LocationListData protobuf. */
    public static final class Fix {
        public double lat, lng, sp, accuracy;
        public int tz, ts;
        public String bss, cid, lac;
    }

    /** One trace upload: its text parts, its file name and the fixes decoded from its file. */
    public static final class Upload {
        public String userid, muid, appType, fileName;
        public String dataMuid, dataUserid, dataAppType;
        public final List<Fix> fixes = new ArrayList<>();
    }

    private static final List<Upload> UPLOADS = Collections.synchronizedList(new ArrayList<>());

    private MapApi() {
    }

    /** The trace uploads accepted so far, oldest first. */
    public static List<Upload> uploads() {
        synchronized (UPLOADS) {
            return new ArrayList<>(UPLOADS);
        }
    }

    static void register() {
        StubServer.route("trace-data.example", "/upload_points", MapApi::uploadPoints);
        StubServer.route("poi-img.example", "/", MapApi::picture);
    }

    /** Multipart userid, muid, appType, sign = md5(muid + userid + appType + "upload_points"), file = protobuf. */
    private static void uploadPoints(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.reply(ex, 405, "text/plain", "POST only");
            return;
        }
        Map<String, StubServer.Part> parts = StubServer.multipart(ex);
        Upload upload = new Upload();
        upload.userid = text(parts, "userid");
        upload.muid = text(parts, "muid");
        upload.appType = text(parts, "appType");
        String sign = text(parts, "sign");
        StubServer.Part file = parts.get("file");
        if (upload.userid == null || upload.muid == null || upload.appType == null || file == null) {
            StubServer.json(ex, "{\"status\":400,\"msg\":\"missing part\",\"code\":1}");
            return;
        }
        if (!md5(upload.muid + upload.userid + upload.appType + "upload_points").equals(sign)) {
            StubServer.json(ex, "{\"status\":403,\"msg\":\"bad sign\",\"code\":2}");
            return;
        }
        upload.fileName = file.filename;
        try {
            decode(CodedInputStream.newInstance(file.data), upload);
        } catch (IOException e) {
            StubServer.json(ex, "{\"status\":400,\"msg\":\"bad file\",\"code\":3}");
            return;
        }
        // The muid, userid and appType decoded from the protobuf are stored beside the text parts,
        // but this stub never compares the two sets.
        UPLOADS.add(upload);
        StubServer.json(ex, "{\"status\":200,\"msg\":\"ok\",\"code\":0}");
    }

    /** LocationListData: 1 repeated Location, 2 muid, 3 userid, 4 appType. */
    private static void decode(CodedInputStream in, Upload upload) throws IOException {
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            switch (tag >>> 3) {
                case 1:
                    int limit = in.pushLimit(in.readRawVarint32());
                    upload.fixes.add(decodeFix(in));
                    in.popLimit(limit);
                    break;
                case 2: upload.dataMuid = in.readString(); break;
                case 3: upload.dataUserid = in.readString(); break;
                case 4: upload.dataAppType = in.readString(); break;
                default: in.skipField(tag);
            }
        }
    }

    /** Location: 1 lat, 2 lng, 3 sp, 4 accuracy (double), 5 tz, 6 ts (int32), 7 bss, 8 cid, 9 lac (string). */
    private static Fix decodeFix(CodedInputStream in) throws IOException {
        Fix f = new Fix();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            switch (tag >>> 3) {
                case 1: f.lat = in.readDouble(); break;
                case 2: f.lng = in.readDouble(); break;
                case 3: f.sp = in.readDouble(); break;
                case 4: f.accuracy = in.readDouble(); break;
                case 5: f.tz = in.readInt32(); break;
                case 6: f.ts = in.readInt32(); break;
                case 7: f.bss = in.readString(); break;
                case 8: f.cid = in.readString(); break;
                case 9: f.lac = in.readString(); break;
                default: in.skipField(tag);
            }
        }
        return f;
    }

    /** A picture for any path: a 64x48 JPEG (PNG for .png) whose colour follows the path. */
    private static void picture(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // Any path gets a picture, never a 404: one solid colour taken from the low 24 bits of the
        // path's hash, so the same path always gives the same colour.
        int rgb = path.hashCode() & 0xffffff;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        boolean png = path.endsWith(".png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, png ? "png" : "jpg", out);
        StubServer.reply(ex, 200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    private static String text(Map<String, StubServer.Part> parts, String name) {
        StubServer.Part p = parts.get(name);
        return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
