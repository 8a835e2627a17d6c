package servers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the theme stats service (R.string.homepackbuzz_stats_service_host and _port; the
 * client is AndroidHomepackbuzzStatsServiceClient): each batch of events posted to /api/events is
 * kept as received, one JSON file a batch under events/.
 */
final class StatsService extends Service {
    StatsService(File dataDir) {
        super(dataDir, "stats");
    }

    @Override
    void handle(Request r) throws Exception {
        if (r.path.equals("/api/events") && r.method.equals("POST")) {
            File events = new File(dir, "events");
            events.mkdirs();
            Files.write(new File(events, System.currentTimeMillis() + "-" + System.nanoTime() + ".json").toPath(), r.body);
            r.created(Map.of("Location", r.base() + "/api/events"));
        }
    }
}
