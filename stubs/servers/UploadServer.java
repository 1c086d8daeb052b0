// Stands in for the picture upload service whose URL a page hands the app (uploadImgUrl): takes a
// multipart picture from a user with a live token of the auth stand-in, stores it and serves it
// back at the ossUrl it answers with.
package servers;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

final class UploadServer {
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    /** ossKey -> picture bytes */
    private static final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private UploadServer() {
    }

    static void reset() {
        pictures.clear();
    }

    static MockResponse handle(RecordedRequest request, String host) {
        String path = request.getRequestUrl().encodedPath();
        if ("GET".equals(request.getMethod()) && path.startsWith("/files/")) {
            byte[] picture = pictures.get(path.substring("/files/".length()));
            return picture == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(picture));
        }
        String authorization = String.valueOf(request.getHeader("Authorization"));
        if (!authorization.startsWith("Bearer ") || AuthServer.claims(authorization.substring(7).trim()) == null) {
            return result(401, "invalid or expired token", null);
        }
        String type = String.valueOf(request.getHeader("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!"POST".equals(request.getMethod()) || !type.startsWith("multipart/") || at < 0) {
            return result(400, "a multipart picture is expected", null);
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher filename = FILENAME.matcher(end < 0 ? "" : part.substring(0, end));
            // A part ends with CRLF before the next boundary.
            if (!filename.find() || part.length() <= end + 6) {
                continue;
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            String ossKey = "pictures/" + id + "/" + filename.group(1);
            pictures.put(ossKey, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            Map<String, String> datas = new LinkedHashMap<>();
            datas.put("id", id);
            datas.put("ossKey", ossKey);
            datas.put("ossUrl", "https://" + host + "/files/" + ossKey);
            return result(200, "ok", datas);
        }
        return result(400, "no picture in the request", null);
    }

    private static MockResponse result(int code, String message, Map<String, String> datas) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("datas", datas);
        return StandInServers.json(200, body);
    }
}
