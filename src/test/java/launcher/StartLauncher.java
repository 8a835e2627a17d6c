package launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servers.Servers;

/**
 * The program's start, as the Android host would do it: Robolectric creates the application that
 * the manifest names, then starts the home activity. What the screen shows is written to
 * target/screen.txt (the view tree) and target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        // The services the program calls: their stand-ins on this machine (stubs/servers).
        Servers.start();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Past the first start: the install wizard (BrineLorActivity) was skipped, so home builds its default desktop.
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The workspace (desktop panels and dock) loads on a worker thread and binds on the main thread.
        for (long end = System.currentTimeMillis() + 30_000; !activity.isDesktopLoaded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the workspace was not loaded", activity.isDesktopLoaded());
        View root = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(new File("target/screen.txt"), "UTF-8")) {
            dump(root, "", out);
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap)); // icons start loading (on worker threads) when first drawn
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        System.out.println("home activity started; screen written to target/screen.txt and target/screen.png");
    }

    private static void dump(View view, String indent, PrintWriter out) {
        String id = view.getId() == View.NO_ID ? "" : " id=" + idName(view);
        out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }
}
