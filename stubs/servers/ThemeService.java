package servers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the theme service (the homepackbuzz client's host, R.string.homepackbuzz_service_host),
 * with the kisekae API and the board API on the same host (their host settings point here). Themes
 * are folders under themes/&lt;id&gt;/: theme.json (what the service knows of the theme), fenrevio.xml
 * and files.zip as the program's upload posts them, screenshot-&lt;n&gt;.png. A posted theme is stored the
 * same way, so it is then listed, shown and downloaded by its id. layout.json (the starting-theme
 * groups), categories.json, clients.json (the registered app: client id and secret), versions.json (each app's
 * latest release, for the update check), parameters.json (client parameters: the push API key), pages.json
 * (the gallery's page patterns) and the icon
 * styles (iconstyles/&lt;id&gt;/) ship as seed data. A theme's my-icons are its files myicon-&lt;n&gt;.png
 * (an upload's are the files.zip entries its shortcuts' custom icons name); a user's are those of the
 * themes uploaded or downloaded under the account (users.json "themes"; those bookmarked, "bookmarks"). Sign-in is OAuth as the app's web view and client speak it (/oauth/authorize, /oauth/token):
 * users.json, codes.json, tokens.json and refresh.json keep its accounts and grants; /api/v0/auth/*
 * and the upload need a bearer token issued here. push.json keeps the devices' push registrations,
 * downloads.json the theme downloads devices report. notifications.json (the pull notifications),
 * notices.json (the service notices, each with its page /notice/&lt;id&gt;) and help.html (the help page)
 * ship as seed data.
 */
final class ThemeService extends Service {
    /** How long an access token lives, and how many private themes a user may keep. */
    private static final long TOKEN_SECONDS = 3600;
    private static final int PRIVATE_MAX = 10;
    private static final Pattern DENSITY = Pattern.compile("<density-dpi>(\\d+)</density-dpi>");
    private static final Pattern CUSTOM_ICON = Pattern.compile("<custom-icon>file:/+([^<]+)</custom-icon>");
    /** The package of a flattened component name, or of an intent uri's component. */
    private static final Pattern APP = Pattern.compile("(?:^|;component=)([\\w.]+)/");
    private static final Pattern SHORTCUT_APP = Pattern.compile("<component>([\\w.]+)/");
    private static final Pattern IMAGE = Pattern.compile(">image:/+([^<]+)<");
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
            List<Object> content = new ArrayList<>();
            for (Map<String, Object> theme : hot()) content.add(map("fenrevioId", String.valueOf(id(theme))));
            r.json(page(content, Integer.parseInt(r.param("page", "0")), Integer.parseInt(r.param("size", "12"))));
        } else if ((m = Pattern.compile("/homepacks/(-?\\d+)/recommendHomepacks").matcher(p)).matches()) {
            // The home menu's recommendations after a theme: the other shared themes, most downloaded first, by first screenshot.
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> theme : hot()) {
                List<String> urls = screenshotUrls(r, theme);
                if (!m.group(1).equals(String.valueOf(id(theme))) && !urls.isEmpty() && list.size() < Integer.parseInt(r.param("size", "8"))) {
                    list.add(map("fenrevioId", id(theme), "imageUrl", urls.get(0)));
                }
            }
            r.json(list);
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
            if (xml.isFile()) countDownload(m.group(1), user(r));
            Map<String, Object> theme = theme(m.group(1));
            if (!xml.isFile() || theme == null) r.file(xml, "application/xml");
            else {
                // the panels' screenshot uris (as uploaded) become the urls of the screenshots stored with them
                java.util.Iterator<String> urls = screenshotUrls(r, theme).iterator();
                String text = PANEL_SCREENSHOT.matcher(Files.readString(xml.toPath()))
                        .replaceAll(s -> Matcher.quoteReplacement(urls.hasNext() ? "<screenshot>" + urls.next() + "</screenshot>" : s.group()));
                r.send(200, "application/xml", text.getBytes(StandardCharsets.UTF_8));
            }
        } else if ((m = Pattern.compile("/fenrevio/(\\d+)").matcher(p)).matches() && r.method.equals("HEAD")) {
            // the client's existence check (checkFenrevioExists) reads only the status: a stored theme or 404
            if (theme(m.group(1)) != null) r.send(200, "application/json;charset=UTF-8", new byte[0]);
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
        } else if (p.equals("/api/checkAppUpdate")) {
            // the app's latest release (versions.json) against the version the caller runs; an app it doesn't know: n/a
            Map<?, ?> latest = (Map<?, ?>) read(new File(dir, "versions.json"), Map.class, Map.of()).get(r.param("packageName", ""));
            if (latest == null) r.json(map("status", "n/a"));
            else if (((Number) latest.get("versionCode")).longValue() <= Long.parseLong(r.param("versionCode", "0"))) r.json(map("status", "same"));
            else r.json(map("status", "new", "versionCode", latest.get("versionCode"), "versionName", latest.get("versionName"), "url", latest.get("url")));
        } else if (p.equals("/api/v0/getCategoriesByType")) {
            List<Object> list = new ArrayList<>();
            for (Object c : read(new File(dir, "categories.json"), List.class, List.of())) {
                Map<?, ?> category = (Map<?, ?>) c;
                if (String.valueOf(category.get("type")).equals(r.param("type"))) {
                    list.add(map("id", category.get("id"), "label", category.get("label"), "status", category.get("status")));
                }
            }
            r.json(list);
        } else if (p.equals("/api/v0/icon/styles")) {
            // every style, with whether any changed after the client's newest (the client drops what is gone)
            long since = Long.parseLong(r.param("dateUpdated", "0"));
            List<Map<String, Object>> styles = new ArrayList<>();
            String[] ids = new File(dir, "iconstyles").list();
            for (String id : ids == null ? new String[0] : ids) styles.add(iconStyle(r, id));
            styles.removeIf(java.util.Objects::isNull);
            styles.sort(Comparator.comparing(st -> ((Number) st.get("position")).intValue()));
            boolean updated = styles.stream().anyMatch(st -> ((Number) st.get("dateUpdated")).longValue() > since);
            r.json(map("updated", updated, "content", styles));
        } else if ((m = Pattern.compile("/api/v0/icon/style/([\\w-]+)").matcher(p)).matches()) {
            Map<String, Object> style = iconStyle(r, m.group(1));
            if (style != null) r.json(style);
        } else if ((m = Pattern.compile("/iconstyle/([\\w-]+)/([\\w-]+\\.png)").matcher(p)).matches()) {
            r.file(new File(new File(new File(dir, "iconstyles"), m.group(1)), m.group(2)), "image/png");
        } else if ((m = Pattern.compile("/myicon/(\\d+)(/thumbnail)?/file").matcher(p)).matches()) {
            myIconFile(r, Long.parseLong(m.group(1)));
        } else if (p.equals("/api/v0/icon/recommend") && r.method.equals("POST")) {
            // the my-icons of the stored themes with a shortcut that launches the item's app (its component or intent)
            List<String> apps = new ArrayList<>();
            for (String named : Arrays.asList(r.param("componentName"), r.param("intent"))) {
                Matcher app = APP.matcher(named == null ? "" : named);
                if (app.find()) apps.add(app.group(1));
            }
            List<Object> icons = new ArrayList<>();
            for (Map<String, Object> theme : themes()) {
                Matcher app = SHORTCUT_APP.matcher(Files.readString(new File(themeDir(String.valueOf(id(theme))), "fenrevio.xml").toPath()));
                if (app.results().anyMatch(a -> apps.contains(a.group(1)))) {
                    for (long icon : myIconIds(theme)) icons.add(myIconResponse(icon));
                }
            }
            r.json(page(icons, oneBased(r), size(r)));
        } else if ((m = Pattern.compile("/api/v0/parameter/([\\w.-]+)").matcher(p)).matches()) {
            // a client parameter of parameters.json (its ttl in seconds, type and value); one it doesn't keep: 404
            Object parameter = read(new File(dir, "parameters.json"), Map.class, Map.of()).get(m.group(1));
            if (parameter != null) r.json(parameter);
        } else if (p.equals("/api/v0/getServiceUrlPatterns")) {
            r.json(read(new File(dir, "pages.json"), List.class, List.of()));
        } else if (p.equals("/api/v0/getServiceFamilyHosts")) {
            // the hosts the gallery may browse: this service's own, as the client reached it
            r.json(List.of(java.net.URI.create(r.base()).getHost()));
        } else if (p.equals("/api/v0/updateGcmeExtraData") && r.method.equals("POST")) {
            // the device's push registration (gcmId) and its details, kept by registration id
            Map<String, Object> device = JSON.readValue(r.body, Map.class);
            synchronized (this) {
                Map<String, Object> devices = read(new File(dir, "push.json"), Map.class, new LinkedHashMap<>());
                devices.put(String.valueOf(device.get("gcmId")), device);
                write(new File(dir, "push.json"), devices);
            }
            r.send(200, "application/json", new byte[0]);
        } else if (p.equals("/gcm/removeRegistrationId")) {
            // the device drops its push registration: the service forgets it
            synchronized (this) {
                Map<String, Object> devices = read(new File(dir, "push.json"), Map.class, new LinkedHashMap<>());
                devices.remove(r.param("id", ""));
                write(new File(dir, "push.json"), devices);
            }
            r.send(200, "application/json", new byte[0]);
        } else if (p.equals("/api/v0/addDownloadedFenrevioIdsAndDatetimes") && r.method.equals("POST")) {
            // the themes the device downloaded (id, downloadTime), kept in downloads.json; a signed-in user's join the user's themes
            List<Map<String, Object>> sent = JSON.readValue(r.body, List.class);
            sent.sort(Comparator.comparing(d -> ((Number) d.get("downloadTime")).longValue()));
            Map<String, Object> user = user(r);
            synchronized (this) {
                List<Object> downloads = new ArrayList<>(read(new File(dir, "downloads.json"), List.class, List.of()));
                for (Map<String, Object> d : sent) {
                    downloads.add(map("id", d.get("id"), "downloadTime", d.get("downloadTime"), "device", r.header("X-BUZZ-DEVICE-ID"),
                            "user", user == null ? null : user.get("id")));
                    if (user != null && theme(String.valueOf(d.get("id"))) != null) addUserTheme(user.get("id"), ((Number) d.get("id")).longValue());
                }
                write(new File(dir, "downloads.json"), downloads);
            }
            r.json(true);
        } else if (p.equals("/api/v0/getPullingNotification")) {
            // the newest notification of notifications.json (its link and icon as this service's urls); none: no content
            List<Map<String, Object>> all = read(new File(dir, "notifications.json"), List.class, new ArrayList<>());
            Map<String, Object> newest = all.stream().max(Comparator.comparing(n -> ((Number) n.get("when")).longValue())).orElse(null);
            if (newest == null) r.send(204, null, new byte[0]);
            else {
                for (String uri : List.of("link", "icon")) if (newest.get(uri) != null) newest.put(uri, r.base() + newest.get(uri));
                r.json(newest);
            }
        } else if (p.equals("/api/v0/getServiceNoticeList")) {
            // the notices of notices.json (of the asked type), newest first
            List<Map<String, Object>> notices = read(new File(dir, "notices.json"), List.class, new ArrayList<>());
            notices.removeIf(n -> r.param("type") != null && !r.param("type").equals(n.get("type")));
            notices.sort(Comparator.comparing(n -> -Long.parseLong(String.valueOf(n.get("updateTime")))));
            r.json(page(notices, oneBased(r), size(r)));
        } else if ((m = Pattern.compile("/notice/([\\w-]+)").matcher(p)).matches()) {
            // a notice's page (its detailUrl): its title and description
            for (Object n : read(new File(dir, "notices.json"), List.class, List.of())) {
                Map<?, ?> notice = (Map<?, ?>) n;
                if (m.group(1).equals(String.valueOf(notice.get("id")))) {
                    r.send(200, "text/html;charset=UTF-8", ("<html><head><title>" + notice.get("title") + "</title></head><body><h1>"
                            + notice.get("title") + "</h1><p>" + notice.get("description") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            }
        } else if (p.equals("/help")) {
            r.file(new File(dir, "help.html"), "text/html;charset=UTF-8");
        } else if (p.equals("/oauth/authorize")) {
            authorize(r);
        } else if (p.equals("/oauth/token")) {
            token(r);
        } else if (p.equals("/logout")) {
            // sign-out (the gallery's /logout): the access token it names is refused from then on
            synchronized (this) {
                Map<String, Object> tokens = read(new File(dir, "tokens.json"), Map.class, new LinkedHashMap<>());
                tokens.remove(r.param("access_token", ""));
                write(new File(dir, "tokens.json"), tokens);
            }
            r.send(200, "text/plain", new byte[0]);
        } else if ((p.startsWith("/api/v0/auth/") || p.equals("/fenrevio/new")) && user(r) == null) {
            r.send(401, "application/json", "{\"error\":\"unauthorized\"}".getBytes());
        } else if (p.equals("/api/v0/auth/getUser")) {
            Map<String, Object> user = user(r);
            r.json(map("id", user.get("id"), "userName", user.get("userName"), "fullName", user.get("fullName"),
                    "homepage", user.get("homepage"), "loginPhotoUrl", user.get("loginPhotoUrl")));
        } else if (p.equals("/api/v0/auth/getUserNotificationCount")) {
            r.json(((List<?>) user(r).getOrDefault("notifications", List.of())).size());
        } else if (p.equals("/api/v0/auth/getServiceNoticeCount")) {
            r.json(read(new File(dir, "notices.json"), List.class, List.of()).size());
        } else if (p.equals("/api/v0/auth/getBoards")) {
            r.json(user(r).get("boards"));
        } else if (p.equals("/api/v0/auth/getMyPrivateFenrevioCount")) {
            Object userId = user(r).get("id");
            long count = themes().stream().filter(t -> userId.equals(t.get("user")) && Integer.valueOf(6).equals(t.get("status"))).count();
            r.json(map("count", count, "maxCount", PRIVATE_MAX));
        } else if ((m = Pattern.compile("/api/v0/auth/getMyIconsContaining(Downloaded|Buzzed)HomepacksByType").matcher(p)).matches()) {
            // the user's themes (downloaded or uploaded; bookmarked), newest first, with their my-icons (all of type 0, icons)
            List<Object> content = new ArrayList<>();
            for (Object id : (List<?>) user(r).getOrDefault(m.group(1).equals("Buzzed") ? "bookmarks" : "themes", List.of())) {
                Map<String, Object> theme = theme(String.valueOf(id));
                List<Object> icons = new ArrayList<>();
                if (theme != null && "0".equals(r.param("type"))) {
                    for (long icon : myIconIds(theme)) icons.add(myIconResponse(icon));
                }
                if (!icons.isEmpty()) {
                    content.add(map("id", id(theme), "description", theme.get("description"), "thumbnail",
                            r.base() + "/fenrevio/download/thumbnail?id=" + id(theme), "myicons", icons, "animatedMyicons", List.of()));
                }
            }
            r.json(page(content, oneBased(r), size(r)));
        } else if (p.equals("/fenrevio/new") && r.method.equals("POST")) {
            upload(r);
        }
    }

    /**
     * GET /oauth/authorize: the service's sign-in page, loaded in the app's web view. The sign-in
     * service behind it is not rebuilt: the page signs in a new account (with its first board), or
     * the one its login_hint names, and sends the browser back to the client's redirect_uri with a
     * one-time code.
     */
    @SuppressWarnings("unchecked")
    private synchronized void authorize(Request r) throws IOException {
        Map<String, Object> clients = read(new File(dir, "clients.json"), Map.class, Map.of());
        if (!"code".equals(r.param("response_type")) || !clients.containsKey(r.param("client_id", "")) || r.param("redirect_uri") == null) {
            r.send(400, "text/plain", "unknown client or response type".getBytes());
            return;
        }
        Map<String, Object> users = read(new File(dir, "users.json"), Map.class, new LinkedHashMap<>());
        // login_hint names the account to sign in (opened on its first sign-in); without it, a new account
        String name = r.param("login_hint");
        int id = users.values().stream().map(u -> (Map<?, ?>) u).filter(u -> name != null && name.equals(u.get("userName")))
                .mapToInt(u -> ((Number) u.get("id")).intValue()).findFirst().orElse(users.size() + 1);
        String userName = name != null ? name : "user" + id;
        users.putIfAbsent(String.valueOf(id), map("id", id, "userName", userName, "fullName", "User " + id,
                "boards", List.of(map("id", 100L + id, "label", "Board of " + userName))));
        write(new File(dir, "users.json"), users);
        String code = UUID.randomUUID().toString();
        Map<String, Object> codes = read(new File(dir, "codes.json"), Map.class, new LinkedHashMap<>());
        codes.put(code, map("client", r.param("client_id"), "redirectUri", r.param("redirect_uri"), "user", id));
        write(new File(dir, "codes.json"), codes);
        String redirect = r.param("redirect_uri") + (r.param("redirect_uri").contains("?") ? "&" : "?") + "code=" + code;
        r.exchange.getResponseHeaders().set("Location", redirect);
        r.send(302, null, new byte[0]);
    }

    /**
     * /oauth/token: the client (HTTP Basic, as clients.json registers it) trades a one-time code
     * for the redirect_uri it was issued to, or a refresh token, for an access token.
     */
    @SuppressWarnings("unchecked")
    private synchronized void token(Request r) throws IOException {
        Map<String, Object> clients = read(new File(dir, "clients.json"), Map.class, Map.of());
        String basic = r.header("Authorization");
        String[] client = basic == null || !basic.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (client.length != 2 || !client[1].equals(clients.get(client[0]))) {
            r.send(401, "application/json", "{\"error\":\"invalid_client\"}".getBytes());
            return;
        }
        Object user = null;
        if ("authorization_code".equals(r.param("grant_type"))) {
            Map<String, Object> codes = read(new File(dir, "codes.json"), Map.class, new LinkedHashMap<>());
            Map<String, Object> code = (Map<String, Object>) codes.remove(r.param("code", ""));
            write(new File(dir, "codes.json"), codes);
            if (code != null && client[0].equals(code.get("client")) && code.get("redirectUri").equals(r.param("redirect_uri"))) user = code.get("user");
        } else if ("refresh_token".equals(r.param("grant_type"))) {
            Map<String, Object> refresh = read(new File(dir, "refresh.json"), Map.class, new LinkedHashMap<>());
            user = refresh.remove(r.param("refresh_token", ""));
            write(new File(dir, "refresh.json"), refresh);
        }
        if (user == null) {
            r.send(400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes());
            return;
        }
        String access = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        Map<String, Object> tokens = read(new File(dir, "tokens.json"), Map.class, new LinkedHashMap<>());
        tokens.put(access, map("user", user, "expiresAt", System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        write(new File(dir, "tokens.json"), tokens);
        Map<String, Object> refresh = read(new File(dir, "refresh.json"), Map.class, new LinkedHashMap<>());
        refresh.put(refreshToken, user);
        write(new File(dir, "refresh.json"), refresh);
        r.json(map("access_token", access, "refresh_token", refreshToken, "expires_in", TOKEN_SECONDS, "token_type", "bearer"));
    }

    /** POST /fenrevio/new: the multipart upload of FenrevioUploader; stored as a new theme. */
    private void upload(Request r) throws IOException {
        byte[] xml = first(r.files.get("fenrevio.xml"));
        byte[] zip = first(r.files.get("files.zip"));
        if (xml == null || zip == null) {
            r.send(400, "text/plain", "fenrevio.xml and files.zip are needed".getBytes());
            return;
        }
        byte[][] withImages = withImages(r, xml, zip);
        xml = withImages[0];
        zip = withImages[1];
        long id;
        synchronized (this) {
            id = 1 + themes().stream().mapToLong(ThemeService::id).max().orElse(1000);
            File themeDir = themeDir(String.valueOf(id));
            themeDir.mkdirs();
            Files.write(new File(themeDir, "fenrevio.xml").toPath(), xml);
            Files.write(new File(themeDir, "files.zip").toPath(), zip);
            // the shortcuts' own icons (files.zip entries) become the theme's my-icons
            Map<String, byte[]> entries = new LinkedHashMap<>();
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), in.readAllBytes());
            }
            int myicons = 0;
            Matcher icon = CUSTOM_ICON.matcher(new String(xml, StandardCharsets.UTF_8));
            while (icon.find()) {
                byte[] image = entries.get(icon.group(1));
                if (image != null) Files.write(new File(themeDir, "myicon-" + myicons++ + ".png").toPath(), image);
            }
            // the panels' screenshots come as parts named like the panels' screenshot uris
            int screenshots = 0;
            Matcher panel = PANEL_SCREENSHOT.matcher(new String(xml, java.nio.charset.StandardCharsets.UTF_8));
            while (panel.find()) {
                byte[] png = first(r.files.get(panel.group(1)));
                if (png != null) Files.write(new File(themeDir, "screenshot-" + screenshots++ + ".png").toPath(), png);
            }
            List<Integer> categories = new ArrayList<>();
            for (String c : r.params("category")) categories.add(Integer.valueOf(c));
            Map<String, Object> user = user(r);
            write(new File(themeDir, "theme.json"), map("id", id, "categories", categories,
                    "board", r.param("board"), "status", Integer.valueOf(r.param("status", "0")),
                    "share", Boolean.valueOf(r.param("is_share", "false")), "screenshots", screenshots,
                    "downloads", 0, "user", user.get("id"), "creator", map("id", user.get("id"),
                    "userName", user.get("userName"), "fullName", user.get("fullName"), "homepage", null, "loginPhotoUrl", null)));
        }
        addUserTheme(user(r).get("id"), id);
        r.created(Map.of("X-FENREVIO-ID", String.valueOf(id), "Location", r.base() + "/fenrevio/" + id));
    }

    /**
     * The device's images the theme's items name (image:/&lt;name&gt;: a panel's picture, a preset
     * icon), each posted as the part of that name, join files.zip and are named file:/&lt;name&gt;,
     * as the theme's other files are: the fenrevio.xml and files.zip then stored.
     */
    private static byte[][] withImages(Request r, byte[] xml, byte[] zip) throws IOException {
        java.util.Set<String> names = new java.util.HashSet<>();
        java.io.ByteArrayOutputStream merged = new java.io.ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)); ZipOutputStream out = new ZipOutputStream(merged)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; names.add(e.getName())) {
                out.putNextEntry(new ZipEntry(e.getName()));
                in.transferTo(out);
            }
            for (Matcher image = IMAGE.matcher(new String(xml, StandardCharsets.UTF_8)); image.find(); ) {
                byte[] part = first(r.files.get(image.group(1)));
                if (part != null && names.add(image.group(1))) {
                    out.putNextEntry(new ZipEntry(image.group(1)));
                    out.write(part);
                }
            }
        }
        String text = IMAGE.matcher(new String(xml, StandardCharsets.UTF_8))
                .replaceAll(m -> r.files.containsKey(m.group(1)) ? ">file:/" + m.group(1) + "<" : m.group());
        return new byte[][] {text.getBytes(StandardCharsets.UTF_8), merged.toByteArray()};
    }

    /** The signed-in user of a request (its bearer token, as /oauth/token issued it and not yet expired), or null. */
    @SuppressWarnings("unchecked")
    Map<String, Object> user(Request r) throws IOException {
        String authorization = r.header("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Map<String, Object> tokens = read(new File(dir, "tokens.json"), Map.class, Map.of());
        Map<String, Object> token = (Map<String, Object>) tokens.get(authorization.substring(7));
        if (token == null || ((Number) token.get("expiresAt")).longValue() < System.currentTimeMillis()) return null;
        Map<String, Object> users = read(new File(dir, "users.json"), Map.class, Map.of());
        return (Map<String, Object>) users.get(String.valueOf(token.get("user")));
    }

    /**
     * An icon style as the service describes it: iconstyles/&lt;id&gt;/style.json (written by the
     * program's IconStyleInfo), its images named there and served from the same folder.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> iconStyle(Request r, String id) throws IOException {
        File styleDir = new File(new File(dir, "iconstyles"), id);
        Map<String, Object> style = read(new File(styleDir, "style.json"), Map.class, null);
        if (style == null) return null;
        for (String image : List.of("titleImage", "baseImage", "maskImage", "overlayImage")) {
            if (style.get(image) != null) style.put(image, r.base() + "/iconstyle/" + id + "/" + style.get(image));
        }
        return style;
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

    /** The shared themes, most downloaded first. */
    private List<Map<String, Object>> hot() throws IOException {
        List<Map<String, Object>> hot = themes();
        hot.removeIf(t -> !Boolean.TRUE.equals(t.get("share")));
        hot.sort(Comparator.comparing(t -> -((Number) t.getOrDefault("downloads", 0)).longValue()));
        return hot;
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

    /** Counts a download; one under a signed-in account joins the user's themes. */
    private synchronized void countDownload(String id, Map<String, Object> user) throws IOException {
        Map<String, Object> theme = theme(id);
        if (theme == null) return;
        theme.put("downloads", ((Number) theme.getOrDefault("downloads", 0)).longValue() + 1);
        write(new File(themeDir(id), "theme.json"), theme);
        if (user != null) addUserTheme(user.get("id"), id(theme));
    }

    /** The user's themes (uploaded or downloaded under the account), newest first, each once. */
    @SuppressWarnings("unchecked")
    private synchronized void addUserTheme(Object userId, long themeId) throws IOException {
        Map<String, Object> users = read(new File(dir, "users.json"), Map.class, new LinkedHashMap<>());
        Map<String, Object> user = (Map<String, Object>) users.get(String.valueOf(userId));
        List<Object> themes = new ArrayList<>((List<Object>) user.getOrDefault("themes", List.of()));
        themes.removeIf(t -> ((Number) t).longValue() == themeId);
        themes.add(0, themeId);
        user.put("themes", themes);
        write(new File(dir, "users.json"), users);
    }

    /** A theme's my-icons: its files myicon-&lt;n&gt;.png, with the ids theme * 100 + n (as its screenshots). */
    private List<Long> myIconIds(Map<String, Object> theme) {
        List<Long> ids = new ArrayList<>();
        while (new File(themeDir(String.valueOf(id(theme))), "myicon-" + ids.size() + ".png").isFile()) ids.add(id(theme) * 100 + ids.size());
        return ids;
    }

    private File myIcon(long id) {
        return new File(themeDir(String.valueOf(id / 100)), "myicon-" + id % 100 + ".png");
    }

    /**
     * The header of a my-icon file as the client reads it (iconfile.IconHeader, version 2, whose
     * payload is the image as it is): version, type (0, an icon), the density the theme's XML
     * names, width, height, name length.
     */
    private int[] myIconHeader(long id) throws IOException {
        File png = myIcon(id);
        Matcher dpi = DENSITY.matcher(Files.readString(new File(png.getParentFile(), "fenrevio.xml").toPath()));
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(png);
        return new int[] {2, 0, dpi.find() ? Integer.parseInt(dpi.group(1)) : 480, image.getWidth(), image.getHeight(), 0};
    }

    /** A my-icon as the client reads it from a list (MyIconResponse). */
    private Map<String, Object> myIconResponse(long icon) throws IOException {
        int[] header = myIconHeader(icon);
        return map("id", icon, "type", header[1], "dpi", header[2], "width", header[3], "height", header[4], "prohibited", false);
    }

    /** /myicon/{id}/file (and its thumbnail, the same file): the header, then the stored image. */
    private void myIconFile(Request r, long id) throws IOException {
        File png = myIcon(id);
        if (!png.isFile()) {
            r.send(404, "text/plain", new byte[0]);
            return;
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        for (int value : myIconHeader(id)) out.writeInt(value);
        out.write(Files.readAllBytes(png.toPath()));
        r.send(200, "application/octet-stream", bytes.toByteArray());
    }
}
