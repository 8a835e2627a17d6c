package servers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the widget service (R.string.widget_service_host, its ssl port
 * R.string.widget_service_sslPort; the client is WidgetClientApi): the widgets the widget list and
 * the editor show and load, and the widgets the editor uploads. Each widget is a folder
 * widgets/&lt;id&gt;/: widget.json (name, types, status, the uploading device, the content
 * restriction, date, downloads), config.zip (the widget's config file as the editor saves and
 * uploads it) and preview.png. An upload is stored the same way with status READY, so it is then
 * listed (in its uploader's READY list) and loaded by its id. roles.json names the users (of the
 * theme service's accounts, by user name) with a role other than USER, such as DESIGNER.
 */
final class WidgetService extends Service {
    WidgetService(File dataDir) {
        super(dataDir, "widget");
    }

    @Override
    void handle(Request r) throws Exception {
        String p = r.path;
        Matcher m;
        if (p.equals("/api/getWidgetList")) {
            String type = r.param("wtype", null);
            String status = r.param("status", "PUBLIC");
            List<Object> content = new ArrayList<>();
            for (Map<String, Object> widget : widgets()) {
                if (!status.equals(widget.get("status"))) continue;
                if (type != null && !Arrays.asList(String.valueOf(widget.get("type")).split("\\|")).contains(type)) continue;
                // a widget waiting for review is listed to the device that uploaded it
                if (status.equals("READY") && !String.valueOf(widget.get("device")).equals(r.header("X-BUZZ-DEVICE-ID"))) continue;
                content.add(response(r, widget));
            }
            if ("desc".equals(r.param("order"))) Collections.reverse(content);
            int pageNumber = Math.max(0, Integer.parseInt(r.param("page.page", "1")) - 1);
            r.json(page(content, pageNumber, Integer.parseInt(r.param("page.size", "20"))));
        } else if (p.equals("/api/getWidget")) {
            Map<String, Object> widget = widget(r.param("id"));
            if (widget != null) r.json(response(r, widget));
        } else if (p.equals("/api/getWidgets")) {
            List<Object> content = new ArrayList<>();
            for (String id : r.param("ids", "").split(",")) {
                Map<String, Object> widget = widget(id);
                if (widget != null) content.add(response(r, widget));
            }
            r.json(page(content, 0, content.size()));
        } else if (p.equals("/api/downloadDataFile")) {
            File zip = new File(widgetDir(r.param("id")), "config.zip");
            if (zip.isFile()) countDownload(r.param("id"));
            r.file(zip, "application/zip");
        } else if ((m = Pattern.compile("/files/(\\d+)/(?:\\d+-)?(preview\\.png|config\\.zip)").matcher(p)).matches()) {
            r.file(new File(widgetDir(m.group(1)), m.group(2)), m.group(2).endsWith(".png") ? "image/png" : "application/zip");
        } else if ((p.equals("/api/getWidgetRestrictInfo") || p.equals("/api/getWidgetUploadRestrictInfo")) && r.method.equals("POST")) {
            List<Object> list = new ArrayList<>();
            for (String id : r.params("ids")) {
                Map<String, Object> widget = widget(id);
                if (widget != null) list.add(map("id", widget.get("id"), "restrict", Boolean.TRUE.equals(widget.get("restrict"))));
            }
            r.json(list);
        } else if (p.equals("/api/getUserInfo")) {
            // the signed-in user's role (roles.json by user name; USER when it names none), the account as the theme service signed it in
            Map<String, Object> user = new ThemeService(dir.getParentFile()).user(r);
            if (user == null) r.send(401, "text/plain", new byte[0]);
            else r.send(200, "text/plain", String.valueOf(read(new File(dir, "roles.json"), Map.class, Map.of())
                    .getOrDefault(user.get("userName"), "USER")).getBytes());
        } else if (p.equals("/api/upload") && r.method.equals("POST")) {
            upload(r);
        }
    }

    /** POST /api/upload: the multipart upload of WidgetClientApi.uploadWidget, stored as a new widget. */
    private void upload(Request r) throws IOException {
        List<byte[]> zip = r.files.get("data_filename");
        List<byte[]> preview = r.files.get("preview_filename");
        if (zip == null || preview == null) {
            r.send(400, "text/plain", "data_filename and preview_filename are needed".getBytes());
            return;
        }
        long id;
        synchronized (this) {
            id = 1 + widgets().stream().mapToLong(w -> ((Number) w.get("id")).longValue()).max().orElse(0);
            File widgetDir = widgetDir(String.valueOf(id));
            widgetDir.mkdirs();
            Files.write(new File(widgetDir, "config.zip").toPath(), zip.get(0));
            Files.write(new File(widgetDir, "preview.png").toPath(), preview.get(0));
            long now = System.currentTimeMillis();
            write(new File(widgetDir, "widget.json"), map("id", id, "name", r.param("data_name"), "type", r.param("data_types"),
                    "status", "READY", "device", r.header("X-BUZZ-DEVICE-ID"), "restrict", false,
                    "date_created", now, "download_count", 0));
        }
        // the client keeps the Location as the widget's service uri (the config data of a widget on the desktop)
        r.created(Map.of("Location", "widget-service:/" + id));
    }

    /** A widget as WidgetResponse reads it; its files are under base_url, its preview named by its id (the client caches thumbnails by file name). */
    private static Map<String, Object> response(Request r, Map<String, Object> widget) {
        List<Object> types = new ArrayList<>();
        for (String type : String.valueOf(widget.get("type")).split("\\|")) types.add(map("wtype", type));
        return map("id", widget.get("id"), "name", widget.get("name"), "user_id", 0,
                "base_url", r.base() + "/files/" + widget.get("id"), "image_filename", widget.get("id") + "-preview.png", "zip_filename", "config.zip",
                "date_created", widget.get("date_created"), "date_updated", widget.get("date_created"),
                "download_count", widget.get("download_count"), "status", 0, "widget_type", types,
                // the client shows a widget whose "restricted" is non-zero (WidgetResponse.isNotRestricted)
                "restricted", Boolean.TRUE.equals(widget.get("restrict")) ? 0 : 1);
    }

    private File widgetDir(String id) {
        return new File(new File(dir, "widgets"), id == null ? "-" : id.replaceAll("[^0-9]", ""));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> widget(String id) throws IOException {
        return read(new File(widgetDir(id), "widget.json"), Map.class, null);
    }

    /** All stored widgets, oldest first. */
    private List<Map<String, Object>> widgets() throws IOException {
        List<Map<String, Object>> widgets = new ArrayList<>();
        String[] ids = new File(dir, "widgets").list();
        if (ids == null) return widgets;
        Arrays.sort(ids, (a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
        for (String id : ids) {
            Map<String, Object> widget = widget(id);
            if (widget != null) widgets.add(widget);
        }
        return widgets;
    }

    private synchronized void countDownload(String id) throws IOException {
        Map<String, Object> widget = widget(id);
        widget.put("download_count", ((Number) widget.getOrDefault("download_count", 0)).longValue() + 1);
        write(new File(widgetDir(id), "widget.json"), widget);
    }
}
