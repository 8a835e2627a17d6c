/*
 * Builds a User-Agent string once, at class load, from the HttpClient version.properties resource
 * on the classpath. Its version sits between a fixed product prefix and a fixed Java suffix. If
 * the resource is missing or unreadable, "UNAVAILABLE" takes the version's place.
 */
package http.auth;

import com.quabevik.aqua.launcher.app.DiagnosticsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import preview.PreviewLoader;

public class HttpClientUserAgent {

    /** The user agent header value. */
    public final static String USER_AGENT;

    public boolean enabled;

    static {
        final PreviewLoader vi;
        // The class's own loader can be null, for example when it was loaded by the bootstrap
        // loader, so the thread context loader is used instead.
        ClassLoader cl = HttpClientUserAgent.class.getClassLoader();
        if (cl == null) {
            cl = Thread.currentThread().getContextClassLoader();
        }
        {
            Properties dependencies = null;
            // ClassLoader.getResourceAsStream() returns null when the resource is missing
            final InputStream is = cl.getResourceAsStream("org.apache.http.client".replace('.', '/') + "/version.properties");
            if (is != null) {
                try {
                    dependencies = new Properties();
                    dependencies.load(is);
                } catch(IOException ignore) {
                    // A read failure is treated like a missing file, so the version falls back to
                    // "UNAVAILABLE".
                    dependencies = null;
                } finally {
                    try {
                        is.close();
                    } catch (IOException foo) {}
                }
            }
            if (dependencies != null) {
                String pck = (String)dependencies.get("info.module");
                if ((pck == null) || (pck.length() < 1)) {
                    pck = null;
                }
                String rel = (String)dependencies.get("info.release");
                // Unsubstituted build placeholders count as absent, the same as empty values.
                if ((rel == null) || (rel.length() < 1) || (rel.equals("${pom.version}"))) {
                    rel = null;
                }
                String tim = (String)dependencies.get("info.timestamp");
                if ((tim == null) || (tim.length() < 1) || (tim.equals("${mvn.timestamp}"))) {
                    tim = null;
                }
                String clr = null;
                if (cl != null) {
                    clr = cl.toString();
                }
                vi = new PreviewLoader("org.apache.http.client", pck, rel, tim, clr);
            } else {
                vi = null;
            }
        }

        USER_AGENT = DiagnosticsHelper.concatStrings("Apache-HttpClient/", ((vi != null)?(String) vi.version:"UNAVAILABLE"), " (java 1.5)");
    }
}
