package app.widget.binding;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import androidx.room.c0_2;

import com.quabevik.appwidget.EditFragment;
import com.quabevik.appwidget.MediaPermissionRequester;
import com.quabevik.appwidget.ViewColorListener;
import com.quabevik.appwidget.view.ColorSelectable;
import com.quabevik.appwidget.view.ExternalRequestHost;

public class ViewListenerBinder
{
    static {
        new Matrix();
    }
    
    // Attaches the fragment's listeners to the view and all of its descendants
    public static void bindViewListeners(final View view, final BindingHost bindingHost) {
        // The host is cast to c0_2 and its b to EditFragment; any other host throws
        // ClassCastException.
        final EditFragment fragment = (EditFragment)((c0_2)bindingHost).target;
        if (view instanceof ColorSelectable) {
            final ColorSelectable colorSelectable = (ColorSelectable)view;
            colorSelectable.setOnColorSelectorViewListener(new ViewColorListener(colorSelectable, fragment));
        }
        if (view instanceof ExternalRequestHost.ExternalRequestAware) {
            // When getContext() returns null the view gets no request callback, but color binding and child
            // traversal still happen.
            final Context u = fragment.getContext();
            if (u != null) {
                ((ExternalRequestHost.ExternalRequestAware)view).setExternalRequestCallback(new MediaPermissionRequester(u, fragment));
            }
        }
        // The checks are independent, so a view that is both ColorSelectable and a ViewGroup gets
        // both kinds of binding.
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup)view;
            // Recursion depth equals the depth of the view tree.
            for (int childCount = viewGroup.getChildCount(), i = 0; i < childCount; ++i) {
                bindViewListeners(viewGroup.getChildAt(i), bindingHost);
            }
        }
    }
    
    public interface BindingHost
    {
    }
}
