package servers;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the config feeds and the remote configuration (http, the port of
 * R.string.force_update_json_url, R.string.power_connect_feed_url, RemoteConfigFetcher.URL and
 * R.string.area_check_url): each feed is a JSON file of this folder, served under its name
 * (force_update.json, power_connect_feed.json, remote_configuration.json). The region check
 * /areacheck answers with the X-Z-Chihaya header (r=&lt;area&gt;) that areas.json names for the
 * caller's address; an address it doesn't name gets no header, which the client takes as an
 * available area.
 */
final class ConfigService extends Service {
    ConfigService(File dataDir) {
        super(dataDir, "config");
    }

    @Override
    void handle(Request r) throws Exception {
        if (r.path.equals("/areacheck")) {
            Object area = read(new File(dir, "areas.json"), Map.class, Map.of())
                    .get(r.exchange.getRemoteAddress().getAddress().getHostAddress());
            if (area != null) r.exchange.getResponseHeaders().set("X-Z-Chihaya", "r=" + area);
            r.send(200, "text/plain", new byte[0]);
        } else if (r.path.matches("/[a-z_]+\\.json") && !r.path.equals("/areas.json")) {
            r.file(new File(dir, r.path.substring(1)), "application/json");
        }
    }
}
