// Stands in for the network between the app and its servers: one local MockWebServer that acts as
// the HTTPS proxy for every https URL of the app (auth*.campus-app.example, the upload host a page
// gives, appconfig.example) and hands each tunnelled request, by its Host header, to the auth,
// upload or config stand-in. The app's URLs stay as written; the JVM's proxy and trust store
// settings point them here.
package servers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Map;

import com.google.gson.Gson;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInServers {

    private static MockWebServer proxy;

    private StandInServers() {
    }

    /**
     * Starts the proxy once and points this JVM at it (https.proxyHost/-Port, javax.net.ssl.trustStore
     * with the stand-ins' certificate). Call it before the app builds its first OkHttp client.
     */
    public static synchronized void start() {
        if (proxy != null) {
            return;
        }
        try {
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .commonName("campus-app stand-in")
                    .addSubjectAlternativeName("*.campus-app.example")
                    .addSubjectAlternativeName("appconfig.example")
                    .build();
            MockWebServer server = new MockWebServer();
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
            server.setProtocolNegotiationEnabled(false);
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return route(request);
                }

                // The server reads this before each connection's CONNECT to know the tunnel turns into TLS.
                @Override
                public MockResponse peek() {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
            });
            server.start();

            char[] password = "standin".toCharArray();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, password);
            trustStore.setCertificateEntry("standin", certificate.certificate());
            File file = File.createTempFile("standin-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, password);
            }
            System.setProperty("https.proxyHost", server.getHostName());
            System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            proxy = server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
    }

    /** Adds a user the auth stand-in accepts: "local:<name>" or "enterprise:<company>:<name>". */
    public static void addUser(String username, String password) {
        AuthServer.addUser(username, password);
    }

    /** Lifetime of the access tokens issued from now on, in seconds (3600 by default). */
    public static void setTokenLifetime(long seconds) {
        AuthServer.tokenLifetime = seconds;
    }

    /** Switches maintenance on or off, with the notice texts the config server hands out. */
    public static void setMaintenance(boolean on, String times, String date, String entimes, String endate) {
        ConfigServer.set(on, times, date, entimes, endate);
    }

    /** Switches maintenance on (notice: two hours from today) or off. */
    public static void setMaintenance(boolean on) {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        ConfigServer.set(on, "2小时", today, "2 hours", today);
    }

    /** Forgets users, tokens and pictures, ends maintenance and restores the token lifetime. */
    public static void reset() {
        AuthServer.reset();
        UploadServer.reset();
        ConfigServer.set(false, "", "", "", "");
    }

    private static MockResponse route(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
        if (host.startsWith("auth")) {
            return AuthServer.handle(request);
        }
        if (host.equals("appconfig.example")) {
            return ConfigServer.handle(request);
        }
        return UploadServer.handle(request, host);
    }

    static MockResponse json(int status, Map<String, ?> body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(new Gson().toJson(body));
    }
}
