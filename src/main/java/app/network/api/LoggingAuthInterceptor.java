/*
 * Rewrites each outgoing request's headers and logs the response body. intercept keeps only the
 * first value of each header, adds a Basic Authorization header when the caller sent none, and
 * forces a form-urlencoded content type. It then proceeds and passes the response to
 * logResponseBody. That method buffers the whole body and logs it as text unless isPlaintext
 * judges it binary. Logging reads a clone of the buffer, so the body returned downstream can still
 * be read.
 */
package app.network.api;

import android.util.Base64;
import android.util.Log;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoggingAuthInterceptor implements Interceptor {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The method returns true when a binary body was omitted and false otherwise; intercept
     * ignores the result.
     */
    public boolean logResponseBody(Response response) throws IOException {
        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        BufferedSource source = responseBody.source();
        // This loads the full body into memory, however large, and the buffered bytes stay
        // available to whoever consumes the response.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        if (!isPlaintext(buffer)) {
            Log.e("https", "<-- END HTTP (binary "
                    + buffer.size() + "-byte body omitted)");
            return true;
        }
        // contentLength is -1 when the length is unknown, so such bodies are still logged; only a
        // declared length of zero is skipped.
        if (contentLength != 0) {
            String body = buffer.clone().readString(charset);
            Log.e("https", body);
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Map<String, List<String>> headerMap = request.headers().toMultimap();
        Map<String, String> headerStringMap = new HashMap<>();
        // Only the first value of each header is kept.
        for (String key : headerMap.keySet()) {
            headerStringMap.put(key, headerMap.get(key).get(0));
        }
        // Both spellings are checked so that a header the caller already set is never replaced.
        if (!headerStringMap.containsKey("Authorization") && !headerStringMap.containsKey("authorization")) {
            headerStringMap.put("Authorization", basicAuthHeader());
        }
        // Always overrides any Content-Type the caller set (toMultimap lower-cases the names).
        headerStringMap.put("content-type", "application/x-www-form-urlencoded");
        Headers headers = Headers.of(headerStringMap);

        //build header
        Request.Builder builder = request.newBuilder();
        // This replaces every header, so any extra values of a repeated header are dropped; two
        // Accept values, for example, become one.
        builder.headers(headers);
        Request finalRequest = builder.build();

        Response response = chain.proceed(finalRequest);
        logResponseBody(response);
        return response;
    }

    public static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Only the first 64 bytes are sampled, and at most 16 code points of them are checked.
            // A tab or newline passes, while a NUL byte marks the body as binary.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    public String basicAuthHeader() {
        // The Base64 text is built from a fixed id:secret pair, and getBytes uses the platform
        // default charset.
        return "Basic " + new String(Base64.encode("your_client_id:your_client_secret".getBytes(), Base64.DEFAULT));
    }
}
