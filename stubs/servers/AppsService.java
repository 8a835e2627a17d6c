package servers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the apps service (R.string.homepackbuzz_apps_service_host, its ssl port): the kinds of
 * apps (which app serves which purpose) and the apps recommended for a kind, from apps.json (seed
 * data: package, title, kind); posted usage stats are kept in stats/.
 */
final class AppsService extends Service {
    AppsService(File dataDir) {
        super(dataDir, "apps");
    }

    @Override
    @SuppressWarnings("unchecked")
    void handle(Request r) throws Exception {
        List<Map<String, Object>> apps = read(new File(dir, "apps.json"), List.class, List.of());
        Matcher m;
        if (r.path.equals("/api/v1/appkind/of/components")) {
            // the posted JSON list of flattened component names; known packages get their kind
            Map<String, String> kinds = new LinkedHashMap<>();
            for (Object component : JSON.readValue(r.body, List.class)) {
                String kind = kindOf(apps, String.valueOf(component).split("/")[0]);
                if (kind != null) kinds.put(String.valueOf(component), kind);
            }
            r.json(kinds);
        } else if ((m = Pattern.compile("/+api/v1/app/matching_list/([^/]+)/items").matcher(r.path)).matches()) {
            String kind = r.param("kind", kindOf(apps, m.group(1)));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> app : apps) {
                if (app.get("kind").equals(kind) && !app.get("packageName").equals(m.group(1))) {
                    items.add(map("packageName", app.get("packageName"), "title", app.get("title"),
                            "iconUrl", r.base() + "/api/v1/app/icon/" + app.get("packageName"), "kind", kind));
                }
            }
            r.json(map("items", items));
        } else if (r.path.startsWith("/api/v1/app/icon/")) {
            r.file(new File(dir, "icon.png"), "image/png");
        } else if (r.path.equals("/api/v1/app/stats") && r.method.equals("POST")) {
            File stats = new File(dir, "stats");
            stats.mkdirs();
            java.nio.file.Files.write(new File(stats, System.nanoTime() + ".json").toPath(), r.body);
            r.created(Map.of("Location", r.base() + "/api/v1/app/stats"));
        }
    }

    private static String kindOf(List<Map<String, Object>> apps, String packageName) {
        for (Map<String, Object> app : apps) if (app.get("packageName").equals(packageName)) return (String) app.get("kind");
        return null;
    }
}
