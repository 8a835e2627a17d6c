package com.quabevik.aqua.launcher.app.service.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.homepackbuzz.client.DefaultHomepackbuzzClient;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.SimpleThemeCreatorTest;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.dao.DownloadFenrevioIdDao;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import account.store.AccountStore;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.time.Duration;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.sdk.SharedDataService;
import jp.co.weltalin.cybevio.sso.GetTokenAsyncTaskActivity;
import jp.co.weltalin.cybevio.sso.logout.LogoutInvisibleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import servers.Servers;

/**
 * The theme gallery opens the SHOW intent's https URL in its WebView, keeps the service's hosts it
 * fetches, registers for push (the earlier registration is removed), refuses a link to a host outside the
 * service (hands it to the browser and closes), and its login event reaches HomepackbuzzReceiver, whose upload of
 * downloaded theme ids the service (stand-in) records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ThemeGalleryWebTest {

    @Test
    public void galleryLoadsServiceUrlRefusesOtherHostsAndReportsLogin() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        // A push registration an earlier run left, known to the device and the service
        String earlier = "earlier-" + java.util.UUID.randomUUID();
        app.getSharedPreferences("push_service_prefs", Context.MODE_PRIVATE).edit().putString("push_service_id", earlier).commit();
        HttpURLConnection post = (HttpURLConnection) new URL("https://localhost:8080/api/v0/updateGcmeExtraData").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("{\"gcmId\":\"" + earlier + "\"}").getBytes());
        assertEquals(200, post.getResponseCode());
        // The home screen was shown (the launcher's last use, which the push registration sends).
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        long homeShown = System.currentTimeMillis();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        String url = "https://localhost:8080/fenrevio/12345";
        Intent show = new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW", Uri.parse(url))
                .setPackage(app.getPackageName());
        HomepackbuzzActivity activity = Robolectric.buildActivity(HomepackbuzzActivity.class,
                new Intent(show).setClassName(app, app.getPackageManager().resolveActivity(show, 0).activityInfo.name))
                .setup().get();
        HomepackbuzzActivity.WebWindow window = activity.windowManager.getTopWindow();
        assertEquals(url, shadowOf(window.webView).getLastLoadedUrl());
        // the service's own hosts, fetched once it opens (with its page patterns), are kept for the host check
        File hosts = new File(activity.getCacheDir(), "service_family_hosts.json");
        waitFor(() -> text(hosts).equals("[\"localhost\"]"));
        assertEquals("[\"localhost\"]", text(hosts));
        // Opening it registers for push with the key the service gives; the registration id reaches the service
        SharedPreferences push = app.getSharedPreferences("push_service_prefs", Context.MODE_PRIVATE);
        File devices = new File("target/servers/data/theme/push.json");
        waitFor(() -> !earlier.equals(push.getString("push_service_id", earlier)) && text(devices).contains(push.getString("push_service_id", "-")));
        assertTrue(text(devices).contains("\"gcmId\" : \"" + push.getString("push_service_id", null) + "\""));
        Map<?, ?> device = (Map<?, ?>) new ObjectMapper().readValue(devices, Map.class).get(push.getString("push_service_id", null));
        Object launcherUsed = device.get("dateLauncherAccessed");
        assertTrue(String.valueOf(device), launcherUsed instanceof Number && ((Number) launcherUsed).longValue() >= homeShown);
        // the process's first registration drops the earlier one (GET /gcm/removeRegistrationId), which the service forgets
        waitFor(() -> !text(devices).contains(earlier));
        assertFalse(text(devices).contains(earlier));

        // A link the page opens to a host outside the service goes to the browser; the gallery closes.
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(window.webView, "https://elsewhere.example/x"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        while (external != null && !Intent.ACTION_VIEW.equals(external.getAction())) {
            external = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("https://elsewhere.example/x", external.getDataString());
        assertTrue(activity.isFinishing());

        // Sign-up completed: the receiver sends the downloaded theme ids with their times, which the service records; they are marked sent.
        DownloadFenrevioIdDao dao = LauncherApplication.getInstance().getDownloadFenrevioIdDao();
        dao.add(777L, true);
        long downloaded = dao.findCanSendFenrevioData().stream().filter(data -> data.getId() == 777L).findFirst().get().getDownloadTime();
        try {
            activity.sendLoginEvent();
            waitFor(() -> dao.findCanSendFenrevioData().stream().noneMatch(data -> data.getId() == 777L));
            assertTrue(dao.findCanSendFenrevioData().stream().noneMatch(data -> data.getId() == 777L));
            assertTrue(text(new File("target/servers/data/theme/downloads.json")).replaceAll("\\s", "")
                    .contains("\"id\":777,\"downloadTime\":" + downloaded + ","));
        } finally {
            dao.delete(777L);
        }
    }

    /**
     * Signed in (to the login SDK and, through the service's login page, to the theme
     * service), the user signs out on the gallery's /logout page: the service token is dropped and
     * refused by the service from then on, the gallery reports the sign-out (EVENT 2) and stays open,
     * and the login SDK's sign-out clears the stored account.
     */
    @Test
    public void signOutInTheGalleryEndsBothSignIns() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        AccountStore.getInstance().saveLoginYid(app, "yid-1");
        AccountStore.getInstance().saveIdTokenString(app, "yid-1", "h.p.s");
        SimpleThemeCreatorTest.signIn(null, new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW", Uri.parse("/login"))
                .setClass(app, HomepackbuzzLoginActivity.class));
        DefaultHomepackbuzzClient client = (DefaultHomepackbuzzClient) LauncherApplication.getInstance2().getHomepackbuzzClient();
        String token = client.tokenStore.get().getAccessToken();
        assertEquals(200, boardsStatus(token));

        HomepackbuzzActivity gallery = Robolectric.buildActivity(HomepackbuzzActivity.class,
                new Intent(app, HomepackbuzzActivity.class).setData(Uri.parse("https://localhost:8080/"))).setup().get();
        HomepackbuzzActivity.WebWindow window = gallery.windowManager.getTopWindow();
        gallery.webViewClient.shouldOverrideUrlLoading(window.webView, "https://localhost:8080/logout");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(client.isLoggedIn());
        assertFalse(gallery.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("com.quabevik.aqua.launcher.web.intent.action.EVENT")
                && i.getIntExtra("type", 0) == 2));
        Intent logout = shadowOf(gallery).getNextStartedActivityForResult().intent;
        while (!LogoutInvisibleActivity.class.getName().equals(logout.getComponent().getClassName())) {
            logout = shadowOf(gallery).getNextStartedActivityForResult().intent;
        }
        Robolectric.buildActivity(LogoutInvisibleActivity.class, logout).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(AccountStore.getInstance().getLoginYid(app));
        waitFor(() -> boardsStatus(token) == 401);
        assertEquals(401, boardsStatus(token));
    }

    /** A theme gallery promotion link without a query opens the theme's page on the service as it is. */
    @Test
    public void promotionLinkOpensTheThemePage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent show = new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW",
                Uri.parse("https://www.themegallery.example/promotion/jp/12345")).setClass(app, HomepackbuzzActivity.class);
        HomepackbuzzActivity gallery = Robolectric.buildActivity(HomepackbuzzActivity.class, show).setup().get();
        assertEquals("https://" + app.getString(R.string.homepackbuzz_service_host) + "/fenrevio/12345",
                shadowOf(gallery.windowManager.getTopWindow().webView).getLastLoadedUrl());
    }

    /** The theme service's answer to the user's boards with this token. */
    private static int boardsStatus(String token) {
        try {
            HttpURLConnection boards = (HttpURLConnection) new URL("https://localhost:8080/api/v0/auth/getBoards").openConnection();
            boards.setRequestProperty("Authorization", "Bearer " + token);
            return boards.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    private static String text(File file) {
        try {
            return file.isFile() ? Files.readString(file.toPath()) : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * An expired stored login reads as signed out, so the gallery requests a token; with the
     * login cookie that request sends the authorization URL with the client id and redirect URL set at start.
     */
    @Test
    public void expiredLoginMakesTheGalleryRequestATokenWithTheConfiguredClient() {
        Application app = RuntimeEnvironment.getApplication();
        String claims = "{\"yid\":\"yid-1\",\"exp\":" + (System.currentTimeMillis() / 1000 - 60) + "}";
        AccountStore.getInstance().saveLoginYid(app, "yid-1");
        AccountStore.getInstance().saveIdTokenString(app, "yid-1",
                "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".s");
        HomepackbuzzActivity gallery = Robolectric.buildActivity(HomepackbuzzActivity.class,
                new Intent(app, HomepackbuzzActivity.class).setData(Uri.parse("https://localhost:8080/"))).setup().get();

        Intent tokenRequest = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(GetTokenAsyncTaskActivity.class.getName(), tokenRequest.getComponent().getClassName());
        CookieManager.getInstance().setCookie("https://weltalin.co.jp", "_n=signed-in");
        // the host's part: the app is signed, and binding its own shared-data service reaches it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SharedDataService.class),
                Robolectric.buildService(SharedDataService.class).create().get().onBind(null));
        GetTokenAsyncTaskActivity login = Robolectric.buildActivity(GetTokenAsyncTaskActivity.class, tokenRequest).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = login.findViewById(jp.co.weltalin.android.customlog.R.id.appsso_webview_authorization);
        Uri authorization = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals(app.getString(R.string.login_client_id), authorization.getQueryParameter("client_id"));
        assertEquals(app.getString(R.string.login_redirect_url), authorization.getQueryParameter("redirect_uri"));
    }
}
