package floatingicon;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewConfiguration;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.settings.FloatingIconType;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.PrefsHelper;

import app.cache.SystemUtil;
import kotlin.jvm.functions.Function0;

/**
 * Size, bounds and saved position of the floating icon, and the drag state FloatingIconTouchListener
 * keeps between touch events. The icon snaps to either side, edgeOffset beyond the screen edge.
 */
public final class DragCondition {
    public final Function0<Context> contextProvider;
    public final int width;
    public final int height;
    public final int screenWidth;
    public final int areaHeight;
    public final int deleteZoneHeight;
    public final int edgeOffset;
    public final int rightEdgeX;
    public final int defaultX;
    public final int maxTop;
    public final int touchSlop;
    public final PrefsHelper.IntKey savedX = LauncherPrefsKeys.floatingHelpViewX;
    public final PrefsHelper.IntKey savedY = LauncherPrefsKeys.floatingHelpViewY;

    public float downX;
    public float downY;
    public boolean dragging;
    public boolean onDeleteZone;

    public DragCondition(Function0<Context> contextProvider) {
        this.contextProvider = contextProvider;
        Context context = contextProvider.invoke();
        Resources res = context.getResources();
        width = res.getDimensionPixelSize(R.dimen.floating_icon_size);
        height = res.getDimensionPixelSize(R.dimen.floating_icon_size);
        screenWidth = res.getDisplayMetrics().widthPixels;
        areaHeight = res.getDisplayMetrics().heightPixels;
        deleteZoneHeight = res.getDimensionPixelSize(R.dimen.delete_zone_height);
        edgeOffset = res.getDimensionPixelOffset(R.dimen.floating_help_x_display_space);
        rightEdgeX = screenWidth - width + edgeOffset;
        defaultX = rightEdgeX;
        maxTop = areaHeight - height + edgeOffset;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The icon shows only for a type with a drawable and while a desktop exists. */
    public boolean isAvailable() {
        return FloatingIconType.Companion.load(contextProvider.invoke()).hasIconDrawable() && SystemUtil.hasDesktop();
    }

    /** Forgets the saved position; the next icon starts at the default place again. */
    public void clear() {
        Context context = contextProvider.invoke();
        savedX.setValue(context, -1);
        savedY.setValue(context, -1);
    }
}
