/*
 * Serves the quick-access endpoints from the decoration files under decorations/ and the downloads
 * list in downloads.json, both read again on each request. Every decoration sent gets an
 * image_base_url pointing at this server's /static.
 */
package servers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the quick-access service (R.string.quick_access_service_host), which serves the
 * floating launcher's decorations: decorations/&lt;id&gt;.json (a decoration as the floating
 * launcher stores it, QuickAccessDecoData, without its image_base_url) and its images under
 * static/. The downloads the launcher reports are kept in downloads.json; a user's decorations are
 * the ones downloaded under that user's id.
 */
final class QuickAccessService extends Service {
    QuickAccessService(File dataDir) {
        super(dataDir, "quickaccess");
    }

    @Override
    @SuppressWarnings("unchecked")
    void handle(Request r) throws Exception {
        String p = r.path;
        if (p.equals("/api/getLiveDecorations")) {
            List<Map<String, Object>> live = decorations();
            live.sort(Comparator.comparing(d -> ((Number) d.getOrDefault("position", 0)).intValue()));
            r.json(page(withBase(r, live), pageNumber(r), Integer.parseInt(r.param("page.size", "20"))));
        } else if (p.equals("/api/getUserDecorations")) {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> d : decorations()) {
                for (Map<String, Object> download : downloads()) {
                    if (String.valueOf(download.get("userId")).equals(r.param("id")) && String.valueOf(download.get("id")).equals(String.valueOf(d.get("id")))) {
                        mine.add(d);
                        break;
                    }
                }
            }
            r.json(page(withBase(r, mine), pageNumber(r), Integer.parseInt(r.param("page.size", "20"))));
        } else if (p.equals("/api/getUpdatedDecoration")) {
            Map<String, Object> d = decoration(r.param("id"));
            // no content while the client holds the current version
            if (d == null || String.valueOf(d.get("version")).equals(r.param("version"))) r.send(204, null, new byte[0]);
            else r.json(withBase(r, List.of(d)).get(0));
        } else if (p.equals("/api/getDecorationsByFenrevio")) {
            List<Map<String, Object>> linked = decorations();
            linked.removeIf(d -> !String.valueOf(d.get("fenrevio_id")).equals(r.param("id")));
            r.json(page(withBase(r, linked), 0, linked.size()));
        } else if ((p.equals("/api/addDownloadDecoration") || p.equals("/api/addDownloadDecorationIds")) && r.method.equals("POST")) {
            List<String> ids = p.endsWith("Ids") ? Arrays.asList(r.param("ids", "").split(",")) : List.of(r.param("id", ""));
            // The lock stops two concurrent download posts from both reading the old list, which
            // would let one overwrite the other's entry.
            synchronized (this) {
                List<Object> downloads = new ArrayList<>(downloads());
                for (String id : ids) {
                    if (decoration(id) != null) downloads.add(map("id", Long.valueOf(id), "userId", r.param("userId"), "deviceId", r.param("deviceId")));
                }
                write(new File(dir, "downloads.json"), downloads);
            }
            r.json(map());
        } else if (p.startsWith("/static/")) {
            r.file(new File(new File(dir, "static"), new File(p.substring(8)).getName()), "image/png");
        }
    }

    /** The decorations with the address of their images on this server. */
    private static List<Object> withBase(Request r, List<Map<String, Object>> decorations) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : decorations) {
            d.put("image_base_url", r.base() + "/static");
            list.add(d);
        }
        return list;
    }

    private static int pageNumber(Request r) {
        // page.page counts from 1 (default 1), while page() counts from 0, so 1 gives 0, and 0 or
        // less also gives 0.
        return Math.max(0, Integer.parseInt(r.param("page.page", "1")) - 1);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> decoration(String id) throws IOException {
        return read(new File(new File(dir, "decorations"), id.replaceAll("[^0-9]", "") + ".json"), Map.class, null);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> decorations() throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] files = new File(dir, "decorations").list();
        if (files == null) return list;
        Arrays.sort(files);
        for (String file : files) list.add(read(new File(new File(dir, "decorations"), file), Map.class, null));
        return list;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> downloads() throws IOException {
        return read(new File(dir, "downloads.json"), List.class, List.of());
    }
}
