package servers;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Stand-in servers for the services the launcher calls, on this machine at the ports its host
 * settings name (res/values strings.xml, core.xml, servers.xml): theme service with the kisekae and
 * board APIs (https 8080), stats (http 8081), widget service (https 8082), quick-access service
 * (https 8083), config feeds and remote configuration (http 8084), apps service (https 8085), short
 * URLs (https 8088), search beacons (http 8089). Each keeps what is posted as files under the data folder
 * (target/servers/data; the seed data in stubs/servers/data is copied there on the first start).
 * TLS uses the key that the build makes with keytool (target/servers/server.p12); the JVM that runs
 * the program trusts it through javax.net.ssl.trustStore (target/servers/trust.p12).
 *
 * Run standalone: mvn -B compile exec:java@servers. Tests and the start command call start().
 */
public final class Servers {
    public static final char[] KEY_PASSWORD = "servers".toCharArray();
    private static boolean started;

    private Servers() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers running; data in " + dataDir().getAbsolutePath());
        Thread.currentThread().join();
    }

    /** Starts every stand-in once; a port already served (by a standalone run) is left to it. */
    public static synchronized void start() throws Exception {
        if (started) return;
        File data = dataDir();
        seed(new File(System.getProperty("servers.seed", "stubs/servers/data")), data);
        File keyStore = new File(System.getProperty("servers.keystore", "target/servers/server.p12"));
        start(new ThemeService(data), 8080, true, keyStore);
        start(new StatsService(data), 8081, false, keyStore);
        start(new WidgetService(data), 8082, true, keyStore);
        start(new QuickAccessService(data), 8083, true, keyStore);
        start(new ConfigService(data), 8084, false, keyStore);
        start(new AppsService(data), 8085, true, keyStore);
        start(new SearchService(data), 8086, false, keyStore);
        start(new SearchService(data), 8087, true, keyStore);
        start(new ShortUrlService(data), 8088, true, keyStore);
        start(new BeaconService(data), 8089, false, keyStore);
        started = true;
    }

    private static void start(Service service, int port, boolean tls, File keyStore) throws Exception {
        try {
            service.start(port, tls, keyStore, KEY_PASSWORD);
        } catch (BindException alreadyServed) {
            // a standalone run (or an earlier test sandbox) serves this port from the same data folder
        }
    }

    static File dataDir() {
        return new File(System.getProperty("servers.data", "target/servers/data"));
    }

    /** Copies the seed files that the data folder doesn't hold yet. */
    private static void seed(File from, File to) throws IOException {
        if (!from.isDirectory()) return;
        Path source = from.toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else if (!Files.exists(target)) Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }
}
