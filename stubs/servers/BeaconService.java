package servers;

import java.io.File;

/**
 * Stand-in for the search screen's beacon host (R.string.analytics_host; the client is
 * jp.co.weltalin.android.saloon.service.AnalyticsService): each beacon (a GET) is kept as it
 * arrived, its path and user agent, one JSON file a beacon under beacons/.
 */
final class BeaconService extends Service {
    BeaconService(File dataDir) {
        super(dataDir, "beacons");
    }

    @Override
    void handle(Request r) throws Exception {
        if (r.method.equals("GET") && r.path.startsWith("/smartphone/")) {
            write(new File(dir, System.currentTimeMillis() + "-" + System.nanoTime() + ".json"),
                    map("path", r.path, "userAgent", r.header("User-Agent"), "time", System.currentTimeMillis()));
            r.send(204, null, new byte[0]);
        }
    }
}
