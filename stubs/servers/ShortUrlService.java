package servers;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the short-URL service (R.string.short_url_host; the client is shorturl.ShortUrlClient):
 * POST /?url=&lt;url&gt; answers with the short URL in its Location header (the same one for a URL
 * it has shortened before); GET of a short URL redirects to its URL. urls.json keeps them by code.
 */
final class ShortUrlService extends Service {
    ShortUrlService(File dataDir) {
        super(dataDir, "shorturl");
    }

    @Override
    @SuppressWarnings("unchecked")
    void handle(Request r) throws Exception {
        File file = new File(dir, "urls.json");
        if (r.path.equals("/") && r.method.equals("POST") && r.param("url") != null) {
            String code;
            synchronized (this) {
                Map<String, Object> urls = read(file, Map.class, new LinkedHashMap<>());
                code = urls.entrySet().stream().filter(e -> e.getValue().equals(r.param("url"))).map(Map.Entry::getKey)
                        .findFirst().orElse(Integer.toString(urls.size() + 1, 36));
                urls.put(code, r.param("url"));
                write(file, urls);
            }
            r.exchange.getResponseHeaders().set("Location", r.base() + "/" + code);
            r.send(200, null, new byte[0]);
        } else if (r.method.equals("GET") && read(file, Map.class, Map.of()).get(r.path.substring(1)) != null) {
            r.exchange.getResponseHeaders().set("Location", (String) read(file, Map.class, Map.of()).get(r.path.substring(1)));
            r.send(301, null, new byte[0]);
        }
    }
}
