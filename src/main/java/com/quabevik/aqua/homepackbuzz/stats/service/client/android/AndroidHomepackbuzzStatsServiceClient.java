/*
 * Turns launcher happenings into batched stats posts. EventFactory wraps a new event in an
 * EventBuilder, whose done() passes the event to postEvent. postEvent stamps the locale fields and
 * hands the event to the single executor thread, which runs the listener and appends the event to
 * queue. The same thread runs flush on schedule; flush drains queue and posts it. The intervals
 * are read once, by initialize(); the server configuration and credentials are read at each flush.
 */
package com.quabevik.aqua.homepackbuzz.stats.service.client.android;

import android.content.Context;
import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quabevik.aqua.homepackbuzz.apps.service.client.HomepackbuzzAppsServiceClient.ServerConfiguration;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.Event;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app.FenrevioApkApplyEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.FenrevioDownloadEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppAlreadyInstalledEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppFakeClickEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppFakeInstalledEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppFakedEvent;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.fenrevio.app.FenrevioAppLaunchEvent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Client of the theme stats service (homepackbuzz_stats_service_* settings). Events are queued and,
 * every flush interval (the first check after the flush check delay), posted together as JSON to
 * /api/events on the configured server with the client credentials as Basic auth. A batch that
 * fails to send goes back to the queue for the next flush. Posting hands the event to the client's
 * thread, where the before-post listener completes it (the advertising id it adds is refused on the
 * main thread). Events made before initialize() are dropped, so an unset stats host sends nothing.
 */
public class AndroidHomepackbuzzStatsServiceClient {

    /**
     * Called on the client's thread just before an event is queued, so it may fill in or change
     * the event's fields.
     */
    public interface OnBeforePostEventListener {
        void onBeforePostEvent(Event event);
    }

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Events that wait for the next flush. Every read and write holds the client's monitor,
     * because the client thread and any direct caller of flush touch it.
     */
    private final List<Event> queue = new ArrayList<Event>();
    private final EventFactory eventFactory = new EventFactory();
    private ServerConfiguration serverConfiguration;
    private String clientId;
    private String clientSecret;
    /**
     * In milliseconds, like flushCheckDelay. Only initialize() reads it, so a change made after
     * initialize() has no effect.
     */
    private long flushInterval = 60000L;
    private long flushCheckDelay = 10000L;
    /** Where the original client kept unsent events on disk; here they stay in the queue. */
    private File eventDataDirectory;
    private OnBeforePostEventListener onBeforePostEventListener;
    /**
     * Created once by initialize(). While it is null, postEvent treats the client as not started.
     */
    private ScheduledExecutorService executor;

    public AndroidHomepackbuzzStatsServiceClient(Context context) {
    }

    public void setServerConfiguration(ServerConfiguration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
    }

    public void setClientCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void setFlushInterval(long flushInterval) {
        this.flushInterval = flushInterval;
    }

    public void setFlushCheckDelay(long flushCheckDelay) {
        this.flushCheckDelay = flushCheckDelay;
    }

    public void setEventDataDirectory(File eventDataDirectory) {
        this.eventDataDirectory = eventDataDirectory;
    }

    public void setOnBeforePostEventListener(OnBeforePostEventListener listener) {
        this.onBeforePostEventListener = listener;
    }

    /**
     * The single thread keeps listener calls, queue appends and scheduled flushes from overlapping
     * one another. Fixed delay counts from the end of each flush: with 10000 and 60000, the first
     * flush starts at 10 s and each later one 60 s after the previous one ends. A second call
     * finds executor set and does nothing.
     */
    public synchronized void initialize() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            }, flushCheckDelay, flushInterval, TimeUnit.MILLISECONDS);
        }
    }

    public EventFactory getEventFactory() {
        return eventFactory;
    }

    public synchronized void postEvent(final Event event) {
        if (executor == null) {
            return;
        }
        // Set on the caller's thread from the default locale before the listener runs, so the
        // listener sees these values and may override them.
        event.setCountry(Locale.getDefault().getCountry());
        event.setLanguage(Locale.getDefault());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (onBeforePostEventListener != null) {
                    onBeforePostEventListener.onBeforePostEvent(event);
                }
                // The lock is needed because flush, which may run on another thread, swaps out the
                // queue under the same monitor.
                synchronized (AndroidHomepackbuzzStatsServiceClient.this) {
                    queue.add(event);
                }
            }
        });
    }

    public void flush() {
        List<Map<String, Object>> body = new ArrayList<Map<String, Object>>();
        List<Event> batch;
        // Takes the whole queue under the lock and sends it outside the lock, so network I/O does
        // not block postEvent's appends. Events added during the send wait for the next flush.
        synchronized (this) {
            batch = new ArrayList<Event>(queue);
            queue.clear();
        }
        if (batch.isEmpty()) {
            return;
        }
        for (Event event : batch) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            // Each JSON element is an object with the event's simple class name under "type" and
            // the event, serialized by Jackson, under "event". LinkedHashMap keeps "type" first.
            item.put("type", event.getClass().getSimpleName());
            item.put("event", event);
            body.add(item);
        }
        try {
            // -1 marks a port as unset. A set HTTPS port picks https; otherwise the URL uses http
            // with the HTTP port, and a -1 port adds no ":port" part. Example: HTTPS -1, HTTP 8080
            // and context path svc give http, the host, then :8080/svc/api/events.
            boolean https = serverConfiguration.getHttpsPort() != -1;
            int port = https ? serverConfiguration.getHttpsPort() : serverConfiguration.getHttpPort();
            String contextPath = serverConfiguration.getContextPath();
            URL url = new URL((https ? "https" : "http") + "://" + serverConfiguration.getHost()
                    + (port != -1 ? ":" + port : "") + (contextPath != null ? "/" + contextPath : "") + "/api/events");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            String credentials = clientId + ":" + clientSecret;
            // NO_WRAP keeps the encoded credentials on one line; a line break inside the header
            // value would break the header.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            OutputStream os = connection.getOutputStream();
            try {
                mapper.writeValue(os, body);
            } finally {
                os.close();
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            // Any status outside 200–299 counts as a failure. For example, 204 / 100 gives 2 and
            // passes, while 503 gives 5 and its batch is requeued by the catch.
            if (status / 100 != 2) {
                throw new IOException("stats post failed: " + status);
            }
        } catch (IOException e) {
            synchronized (this) {
                // Index 0 puts the failed batch back ahead of events queued meanwhile, so the
                // original order is kept. Jackson write errors are IOExceptions too, so they also
                // requeue the batch.
                queue.addAll(0, batch);
            }
        }
    }

    /** Makes the events the launcher reports; done() on the builder queues the event. */
    public class EventFactory {
        public EventBuilder newFenrevioDownload(long fenrevioId) {
            return new EventBuilder(new FenrevioDownloadEvent(fenrevioId));
        }

        public EventBuilder newFenrevioApkApply(String apkPackageName, String apkVersionName, long fenrevioId) {
            return new EventBuilder(new FenrevioApkApplyEvent(apkPackageName, apkVersionName, fenrevioId));
        }

        public EventBuilder newFenrevioAppAlreadyInstalled(long fenrevioId, String packageName) {
            return new EventBuilder(new FenrevioAppAlreadyInstalledEvent(fenrevioId, packageName));
        }

        public EventBuilder newFenrevioAppFaked(long fenrevioId, String packageName) {
            return new EventBuilder(new FenrevioAppFakedEvent(fenrevioId, packageName));
        }

        public EventBuilder newFenrevioAppFakeClick(long fenrevioId, String packageName) {
            return new EventBuilder(new FenrevioAppFakeClickEvent(fenrevioId, packageName));
        }

        public EventBuilder newFenrevioAppFakeInstalled(long fenrevioId, String packageName) {
            return new EventBuilder(new FenrevioAppFakeInstalledEvent(fenrevioId, packageName));
        }

        public EventBuilder newFenrevioAppLaunch(long fenrevioId, String packageName) {
            return new EventBuilder(new FenrevioAppLaunchEvent(fenrevioId, packageName));
        }
    }

    public class EventBuilder {
        private final Event event;

        public EventBuilder(Event event) {
            this.event = event;
        }

        /**
         * Sets the user id on the wrapped event and returns the same builder for chaining. Without
         * this call, userId stays as the event's constructor left it.
         */
        public EventBuilder withUserId(long userId) {
            event.setUserId(userId);
            return this;
        }

        /**
         * Hands this same event object to postEvent. The object is queued by reference and
         * serialized only at flush, so later changes to it can still reach the post.
         */
        public void done() {
            postEvent(event);
        }
    }
}
