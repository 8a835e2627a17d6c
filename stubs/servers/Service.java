/*
 * Binds one HttpServer, or an HttpsServer keyed from a PKCS12 file, on localhost and sends every
 * path to handle() on daemon threads of a cached pool, so handlers can run at the same time. Each
 * exchange becomes a Request that parses its query, form and multipart fields up front. A handler
 * that sends nothing gives 404, one that throws gives 500, and the exchange is closed either way.
 */
package servers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers: the base of each stand-in for a service the launcher calls (see Servers). It
 * serves one port over http or https (the key made at build time, see pom.xml), hands each request
 * to handle() and keeps its data as files under one folder.
 */
abstract class Service {
    static final ObjectMapper JSON = new ObjectMapper();

    final File dir;
    HttpServer server;

    Service(File dataDir, String name) {
        dir = new File(dataDir, name);
        dir.mkdirs();
    }

    /** Answers one request; a path it doesn't serve gets 404. */
    abstract void handle(Request request) throws Exception;

    void start(int port, boolean tls, File keyStore, char[] password) throws Exception {
        if (tls) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        } else {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        }
        server.createContext("/", exchange -> {
            Request request = new Request(exchange);
            try {
                handle(request);
                if (!request.answered) request.send(404, "text/plain", "not found".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                if (!request.answered) request.send(500, "text/plain", String.valueOf(e).getBytes());
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Reads a stored JSON file, or returns the fallback when there is none. */
    static <T> T read(File file, Class<T> type, T fallback) throws IOException {
        return file.exists() ? JSON.readValue(file, type) : fallback;
    }

    static void write(File file, Object value) throws IOException {
        file.getParentFile().mkdirs();
        JSON.writerWithDefaultPrettyPrinter().writeValue(file, value);
    }

    /** A page of a list, in the shape of the services' paged answers (Spring's Page). */
    static Map<String, Object> page(List<?> all, int number, int size) {
        // For 45 items, number 2 and size 20, from is 40, content holds 5 items, pages is 3 and
        // last is true; a size of 0 or less sends the whole list as one page.
        int from = Math.min(all.size(), number * size);
        List<?> content = size <= 0 ? all : all.subList(from, Math.min(all.size(), from + size));
        int pages = size <= 0 ? 1 : (all.size() + size - 1) / size;
        return map("content", content, "totalElements", all.size(), "totalPages", pages,
                "numberOfElements", content.size(), "size", size, "number", number,
                "first", number == 0, "last", number >= pages - 1, "sort", null);
    }

    /** One request: its path, query and form or multipart fields, and the answer. */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, List<byte[]>> files = new LinkedHashMap<>();
        byte[] body = new byte[0];
        boolean answered;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String param(String name, String fallback) {
            String value = param(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        List<String> params(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The base URL the client used for this server, for links in the answers. */
        String base() {
            return (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + header("Host");
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        private void parseMultipart(String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                // A part starts after the delimiter and its CRLF (the +2), and its content ends
                // before the CRLF that comes ahead of the next delimiter (next - 2).
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = attribute(headers, "name");
                if (attribute(headers, "filename") != null) {
                    files.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
                } else {
                    params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String headers, String name) {
            int at = headers.indexOf("; " + name + "=\"");
            if (at < 0) return null;
            int from = at + name.length() + 4;
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }

        void send(int status, String type, byte[] content) throws IOException {
            answered = true;
            if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
            // HttpServer takes -1 as no body and 0 as a chunked body, so an empty answer uses -1.
            exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }

        void json(Object value) throws IOException {
            send(200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(value));
        }

        void file(File file, String type) throws IOException {
            if (file.isFile()) send(200, type, Files.readAllBytes(file.toPath()));
            else send(404, "text/plain", new byte[0]);
        }

        /** Answers with the given headers and an empty body. */
        void created(Map<String, String> headers) throws IOException {
            headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            send(201, null, new byte[0]);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
