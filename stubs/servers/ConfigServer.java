// Stands in for the app's remote configuration server (https://appconfig.example/api/...), which
// says whether the service is down for maintenance and which notice to show. The run switches
// maintenance with StandInServers.setMaintenance.
package servers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class ConfigServer {
    private static volatile Map<String, String> page = notice(false, "", "", "", "");

    private ConfigServer() {
    }

    static void set(boolean on, String times, String date, String entimes, String endate) {
        page = notice(on, times, date, entimes, endate);
    }

    private static Map<String, String> notice(boolean on, String times, String date, String entimes, String endate) {
        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("isupdate", on ? "yes" : "no");
        notice.put("times", times);
        notice.put("date", date);
        notice.put("entimes", entimes);
        notice.put("endate", endate);
        return notice;
    }

    static MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String app = String.valueOf(url.queryParameter("appName"));
        if (url.encodedPath().equals("/api/fetch_all_configs") && app.equals("maintain_status")) {
            // "1000" means the service is running.
            return StandInServers.json(200, Collections.singletonMap("code", "yes".equals(page.get("isupdate")) ? "1001" : "1000"));
        }
        if (url.encodedPath().equals("/api/fetch_all_app_address") && app.equals("maintain_page")) {
            return StandInServers.json(200, page);
        }
        return StandInServers.json(404, Collections.singletonMap("message", "No config " + url.encodedPath() + " for " + app));
    }
}
