/*
 * Runnable whose kind code picks one of two jobs over four untyped arguments. Kind 0 opens the web
 * activity with a context, view, string and bundle. Any other kind commits a hide-apps choice: it
 * moves each changed app between the adapter's restored and selected lists. It then applies the
 * result with the two given functions and runs the dismiss callback.
 */
package app.dorriza;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.view.appdrawer.HideAppVerticalAdapter;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.HiddenAllApps;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object first, second, third, fourth;

    public ActionRunnable(Object one, Object two, Object three, Object four, int kind) {
        this.kind = kind;
        first = one;
        second = two;
        third = three;
        fourth = four;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                HomepackbuzzActivity.Launcher.openActivity((Context)first, (View)second, (String)third, (Bundle)fourth);
                break;
            default: {
                HideAppVerticalAdapter adapter = (HideAppVerticalAdapter)first;
                Function1 hideAppAction = (Function1)second;
                Function1 restoreVisibility = (Function1)third;
                Runnable onDismiss = (Runnable)fourth;
                // swap each changed app between the restored and selected lists
                Iterator<ApplicationItem> appIterator = adapter.getChangedApps().iterator();
                // An app in the restored list moves to the selected list. An app in the selected
                // list goes back to restored only if its parent is a HiddenAllApps. An app in
                // neither list is left alone.
                while (appIterator.hasNext()) {
                    ApplicationItem app = appIterator.next();
                    if (adapter.getRestoredApps().contains(app)) {
                        adapter.getRestoredApps().remove(app);
                        ((ArrayList)adapter.getSelectedApps()).add(app);
                    }
                    else if (adapter.getSelectedApps().contains(app)) {
                        adapter.getSelectedApps().remove(app);
                        if (app.getParent() instanceof HiddenAllApps) {
                            ((ArrayList)adapter.getRestoredApps()).add(app);
                        }
                    }
                }
                // The dismiss callback runs only after applyChanges returns, so the lists are
                // final by then.
                adapter.applyChanges(hideAppAction, restoreVisibility);
                onDismiss.run();
                break;
            }
        }
    }
}
