package loader;

import android.os.Handler;

import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the recommend tab of the floating launcher's add-app popup off the main thread: the
 * installed apps, most launched first (ties: most recently launched first), are added after the
 * items already in the list; the grid adapter is then set on the handler's thread. Kind 0 is the
 * only kind.
 */
public final class AppListLoader implements Runnable {
    public final AddFloatingAppPopupView view;
    public final Handler handler;
    public final List<ApplicationItem> apps;
    public final List<AbsItem> items;
    public final int kind;

    public AppListLoader(AddFloatingAppPopupView view, Handler handler, List<ApplicationItem> apps, List<AbsItem> items, int kind) {
        this.view = view;
        this.handler = handler;
        this.apps = apps;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public void run() {
        List<ApplicationItem> sorted = new ArrayList<ApplicationItem>(apps);
        Collections.sort(sorted, (a, b) -> a.getLaunchCount() != b.getLaunchCount()
                ? Integer.compare(b.getLaunchCount(), a.getLaunchCount())
                : Long.compare(b.getLastLaunchTime(), a.getLastLaunchTime()));
        items.addAll(sorted);
        handler.post(() -> {
            // false makes the items non-checkable, as on the apps tab.
            view.adapter = view.new FloatingAppAdapter(view.getContext(), items, false);
            view.applyAdapter();
        });
    }
}
