package tracking;

import android.content.Context;

import com.quabevik.aqua.launcher.app.AppDrawerPresenter;

import app.quasalio.UltTracker;
import jp.co.weltalin.android.ult.UltConst;

/**
 * Logs an item added to the home screen from a drop request: the request's options (package,
 * type and title, set by the screens that place widgets and shortcuts) go out as one
 * add-item event. A request without options logs nothing.
 */
public final class ItemAddTracker {

    public void track(Context context, AppDrawerPresenter.DropRequest request) {
        if (request == null || request.options == null || request.options.isEmpty())
            return;
        UltTracker.logEvent(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.ADD_ITEM_TO_HOMESCREEN, request.options);
    }
}
