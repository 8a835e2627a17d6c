package servers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the theme service (the homepackbuzz client's host, R.string.homepackbuzz_service_host),
 * with the kisekae API and the board API on the same host (their host settings point here). Themes
 * are folders under themes/&lt;id&gt;/: theme.json (what the service knows of the theme), fenrevio.xml
 * and files.zip as the program's upload posts them, screenshot-&lt;n&gt;.png. A posted theme is stored the
 * same way, so it is then listed, shown and downloaded by its id. layout.json (the starting-theme
 * groups) and categories.json ship as seed data.
 */
final class ThemeService extends Service {
    private static final Pattern PANEL_SCREENSHOT = Pattern.compile("<screenshot>[a-z]+:/+([^<]+)</screenshot>");

    ThemeService(File dataDir) {
        super(dataDir, "theme");
    }

    @Override
    void handle(Request r) throws Exception {
        String p = r.path;
        Matcher m;
        if (p.equals("/api/v2/getLayout")) {
            r.json(read(new File(dir, "layout.json"), Map.class, map("groups", List.of())));
        } else if (p.equals("/api/v0/getDefaultHomepackByCategoryId")) {
            long category = Long.parseLong(r.param("category"));
            List<Object> content = new ArrayList<>();
            for (Map<String, Object> theme : themes()) {
                if (((List<?>) theme.getOrDefault("categories", List.of())).contains((int) category)) {
                    content.add(map("fenrevioId", id(theme), "screenshotUrls", screenshotUrls(r, theme), "screenshotIds", screenshotIds(theme)));
                }
            }
            r.json(page(content, oneBased(r), size(r)));
        } else if ((m = Pattern.compile("/api/v0/board/([^/]+)/screenshots").matcher(p)).matches()) {
            List<Object> content = new ArrayList<>();
            for (Map<String, Object> theme : themes()) {
                if (m.group(1).equals(theme.get("board"))) {
                    List<Object> items = new ArrayList<>();
                    List<String> urls = screenshotUrls(r, theme);
                    List<Long> ids = screenshotIds(theme);
                    for (int i = 0; i < ids.size(); i++) items.add(map("screenshotId", ids.get(i), "screenshotUrl", urls.get(i)));
                    content.add(map("fenrevioId", id(theme), "screenshotItemList", items));
                }
            }
            r.json(page(content, oneBased(r), size(r)));
        } else if (p.equals("/homepacks/hot/all")) {
            List<Map<String, Object>> hot = themes();
            hot.removeIf(t -> !Boolean.TRUE.equals(t.get("share")));
            hot.sort(Comparator.comparing(t -> -((Number) t.getOrDefault("downloads", 0)).longValue()));
            List<Object> content = new ArrayList<>();
            for (Map<String, Object> theme : hot) content.add(map("fenrevioId", String.valueOf(id(theme))));
            r.json(page(content, Integer.parseInt(r.param("page", "0")), Integer.parseInt(r.param("size", "12"))));
        } else if (p.equals("/api/v0/getDetailedFenrevio")) {
            List<Object> list = new ArrayList<>();
            for (String id : r.param("id", "").split(",")) {
                Map<String, Object> theme = theme(id);
                if (theme == null) continue;
                List<Object> screenshots = new ArrayList<>();
                List<String> urls = screenshotUrls(r, theme);
                List<Long> ids = screenshotIds(theme);
                for (int i = 0; i < ids.size(); i++) screenshots.add(map("id", ids.get(i), "url", urls.get(i)));
                list.add(map("id", id(theme), "creator", theme.get("creator"), "screenshots", screenshots,
                        "myicons", List.of(), "animatedMyicons", List.of()));
            }
            r.json(list);
        } else if ((m = Pattern.compile("/fenrevio/(\\d+)/xml").matcher(p)).matches()) {
            File xml = new File(themeDir(m.group(1)), "fenrevio.xml");
            if (xml.isFile()) countDownload(m.group(1));
            r.file(xml, "application/xml");
        } else if (p.equals("/fenrevio/download/files")) {
            r.file(new File(themeDir(r.param("id")), "files.zip"), "application/zip");
        } else if (p.equals("/fenrevio/download/screenshot") || p.startsWith("/fenrevio/screenshot/")) {
            // the listed screenshot urls end in the id, so a client can add its size query to them
            long id = Long.parseLong(p.startsWith("/fenrevio/screenshot/") ? p.substring(21) : r.param("id"));
            r.file(new File(themeDir(String.valueOf(id / 100)), "screenshot-" + id % 100 + ".png"), "image/png");
        } else if (p.equals("/fenrevio/download/thumbnail")) {
            r.file(new File(themeDir(r.param("id")), "screenshot-0.png"), "image/png");
        } else if (p.equals("/api/checkFenrevioDownloadability")) {
            r.json(map("backwardCompatible", theme(r.param("homepack_id")) != null ? "true" : "false"));
        } else if (p.equals("/api/v0/getCategoriesByType")) {
            List<Object> list = new ArrayList<>();
            for (Object c : read(new File(dir, "categories.json"), List.class, List.of())) {
                Map<?, ?> category = (Map<?, ?>) c;
                if (String.valueOf(category.get("type")).equals(r.param("type"))) {
                    list.add(map("id", category.get("id"), "label", category.get("label"), "status", category.get("status")));
                }
            }
            r.json(list);
        } else if (p.startsWith("/api/v0/auth/") && user(r) == null) {
            r.send(401, "application/json", "{\"error\":\"unauthorized\"}".getBytes());
        } else if (p.equals("/fenrevio/new") && r.method.equals("POST")) {
            upload(r);
        }
    }

    /** POST /fenrevio/new: the multipart upload of FenrevioUploader; stored as a new theme. */
    private void upload(Request r) throws IOException {
        byte[] xml = first(r.files.get("fenrevio.xml"));
        byte[] zip = first(r.files.get("files.zip"));
        if (xml == null || zip == null) {
            r.send(400, "text/plain", "fenrevio.xml and files.zip are needed".getBytes());
            return;
        }
        long id;
        synchronized (this) {
            id = 1 + themes().stream().mapToLong(ThemeService::id).max().orElse(1000);
            File themeDir = themeDir(String.valueOf(id));
            themeDir.mkdirs();
            Files.write(new File(themeDir, "fenrevio.xml").toPath(), xml);
            Files.write(new File(themeDir, "files.zip").toPath(), zip);
            // the panels' screenshots come as parts named like the panels' screenshot uris
            int screenshots = 0;
            Matcher panel = PANEL_SCREENSHOT.matcher(new String(xml, java.nio.charset.StandardCharsets.UTF_8));
            while (panel.find()) {
                byte[] png = first(r.files.get(panel.group(1)));
                if (png != null) Files.write(new File(themeDir, "screenshot-" + screenshots++ + ".png").toPath(), png);
            }
            List<Integer> categories = new ArrayList<>();
            for (String c : r.params("category")) categories.add(Integer.valueOf(c));
            write(new File(themeDir, "theme.json"), map("id", id, "categories", categories,
                    "board", r.param("board"), "status", Integer.valueOf(r.param("status", "0")),
                    "share", Boolean.valueOf(r.param("is_share", "false")), "screenshots", screenshots,
                    "downloads", 0, "creator", null));
        }
        r.created(Map.of("X-FENREVIO-ID", String.valueOf(id), "Location", r.base() + "/fenrevio/" + id));
    }

    /** The signed-in user of a request (its bearer token, as /oauth/token issued it), or null. */
    @SuppressWarnings("unchecked")
    Map<String, Object> user(Request r) throws IOException {
        String authorization = r.header("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Map<String, Object> tokens = read(new File(dir, "tokens.json"), Map.class, Map.of());
        return (Map<String, Object>) tokens.get(authorization.substring(7));
    }

    private static byte[] first(List<byte[]> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Spring's one-based page.page: page 1 is number 0. */
    private static int oneBased(Request r) {
        return Math.max(0, Integer.parseInt(r.param("page.page", "1")) - 1);
    }

    private static int size(Request r) {
        return Integer.parseInt(r.param("page.size", "20"));
    }

    private File themeDir(String id) {
        return new File(new File(dir, "themes"), id == null ? "-" : id.replaceAll("[^0-9]", ""));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> theme(String id) throws IOException {
        return read(new File(themeDir(id), "theme.json"), Map.class, null);
    }

    /** All stored themes, by id. */
    List<Map<String, Object>> themes() throws IOException {
        List<Map<String, Object>> themes = new ArrayList<>();
        String[] ids = new File(dir, "themes").list();
        if (ids == null) return themes;
        Arrays.sort(ids);
        for (String id : ids) {
            Map<String, Object> theme = theme(id);
            if (theme != null) themes.add(theme);
        }
        return themes;
    }

    static long id(Map<String, Object> theme) {
        return ((Number) theme.get("id")).longValue();
    }

    private static List<Long> screenshotIds(Map<String, Object> theme) {
        List<Long> ids = new ArrayList<>();
        int count = ((Number) theme.getOrDefault("screenshots", 0)).intValue();
        for (int i = 0; i < count; i++) ids.add(id(theme) * 100 + i);
        return ids;
    }

    private static List<String> screenshotUrls(Request r, Map<String, Object> theme) {
        List<String> urls = new ArrayList<>();
        for (long id : screenshotIds(theme)) urls.add(r.base() + "/fenrevio/screenshot/" + id);
        return urls;
    }

    private synchronized void countDownload(String id) throws IOException {
        Map<String, Object> theme = theme(id);
        if (theme == null) return;
        theme.put("downloads", ((Number) theme.getOrDefault("downloads", 0)).longValue() + 1);
        write(new File(themeDir(id), "theme.json"), theme);
    }
}
