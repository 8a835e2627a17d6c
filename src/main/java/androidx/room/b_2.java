package androidx.room;

import android.view.View;

import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.fenrevio.FenreVioHolder;
import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.ViewUtils;
import app.function.ValueConsumer;
import logging.ErrorLogger;
import app.servicenotice.BadgeUtils;

/**
 * One class serves many callbacks. Each method switches on the selector fixed at construction, and
 * any selector a method does not list takes that method's default branch.
 * The tree uses selectors 2, 3, 4, 5, 6, 9, 10, 13 and 15 (Rx error consumers and view visitors).
 * Left out, as they are merged library steps whose classes exist nowhere in this tree: the mapper
 * cases (selectors 0, 1, 16 and 21 to 26: an attached-database/integrity query, a list flatMap, and
 * the event-store cursor readers for event keys, ids and payload blobs), the JSON readers of a
 * crash report and its binary images and the target-SDK version extractor (27 to 29), with their
 * shared instances; none of those selectors is used here.
 */
public final class b_2 implements ViewUtils.ViewVisitor, ValueConsumer {

    /**
     * Shared instances, one per selector; the selector, not the field name, decides behaviour.
     */
    public static final b_2 d = new b_2(2);
    public static final b_2 e = new b_2(3);
    public static final b_2 u = new b_2(4);
    public static final b_2 C = new b_2(5);
    public static final b_2 D = new b_2(6);
    public static final b_2 E = new b_2(7);
    public static final b_2 F = new b_2(8);
    public static final b_2 G = new b_2(9);
    public static final b_2 H = new b_2(10);
    public static final b_2 I = new b_2(11);
    public static final b_2 J = new b_2(12);
    public static final b_2 K = new b_2(13);
    public static final b_2 L = new b_2(14);
    public static final b_2 M = new b_2(15);
    public static final b_2 O = new b_2(17);
    public static final b_2 P = new b_2(18);
    public static final b_2 Q = new b_2(19);

    public final int selector;


    public b_2(int selector) {
        this.selector = selector;
    }

    @Override
    public void accept(Object object ) {
        // Every branch expects a Throwable; any other argument fails the cast.
        switch(selector) {
            case 17:
            case 18:
            // Selectors 17, 18 and 7 behave the same as any unlisted selector.
            case 7:
            default:
                ErrorLogger.logError((Throwable) object);
                break;
            case 3:
                ErrorLogger.logError((Throwable) object);
                break;
            case 12:
                BadgeUtils instance = BadgeUtils.INSTANCE;
                ErrorLogger.logError((Throwable) object);
                // The flag is set after logging, so a throw from the logger leaves it unset.
                BadgeUtils.reported = true;
                break;
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                // These selectors log as fatal rather than as plain errors.
                ErrorLogger.logFatal((Throwable) object);
                break;
            case 19:
                ErrorLogger.logNonFatal((Throwable) object);
                break;
        }
    }

    @Override
    public void visit(View view) {
        // Views that are not IconLabelView are left untouched by every selector.
        switch(selector) {
            // Selectors 2 and 4 reset the animated drawable when one is attached.
            case 2:
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    AnimatedIconDrawable drawable = iconLabelView.getAnimatedIconDrawable();
                    if (drawable != null) {
                        drawable.reset();
                    }
                }
                break;
            // Starts the drawable with 5000L; a view without a drawable is skipped.
            case 13:
                int size = PanelSettingView.DEFAULT_VALUE;
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    AnimatedIconDrawable drawable = iconLabelView.getAnimatedIconDrawable();
                    if (drawable != null)
                        drawable.start(5000L);
                }
                break;
            case 14:
                size = WorkspaceView.DEFAULT_FLAG;
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    iconLabelView.startAnimatedIcon();
                }
                break;
            case 4:
                size = FenreVioHolder.DEFAULT_VALUE;
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    AnimatedIconDrawable drawable = iconLabelView.getAnimatedIconDrawable();
                    if (drawable != null)
                        drawable.reset();
                }
                break;
            // Every unlisted selector seeks the animated icon to 5000L.
            default:
                size = WorkspaceView.DEFAULT_FLAG;
                if (view instanceof IconLabelView) {
                    IconLabelView iconLabelView = (IconLabelView) view;
                    iconLabelView.seekAnimatedIcon(5000L);
                }
        }
    }
}
