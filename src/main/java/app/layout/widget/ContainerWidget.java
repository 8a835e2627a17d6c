/*
 * A constraint widget holding child widgets, forwarding resets and a ColorFilterBinder to them and
 * walking nested containers.
 */
package app.layout.widget;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

import binding.ColorFilterBinder;

public class ContainerWidget extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    /**
     * Removes all children and resets this widget.
     */
    @Override
    public void G() {
        // The list is cleared first, so the base reset runs with no children attached.
        children.clear();
        super.G();
    }

    /**
     * Passes the given object to this widget and to every child.
     */
    @Override
    public void I(ColorFilterBinder bindingManager) {
        super.I(bindingManager);
        // The size is read once, so children added during the loop are not visited.
        int count = children.size();
        for (int i = 0; i < count; i++) {
            children.get(i).I(bindingManager);
        }
    }

    public void resolveNested() {
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = children.get(i);
            // Recurses depth first into child containers only; other child widgets are skipped.
            if (widget instanceof ContainerWidget) {
                ((ContainerWidget) widget).resolveNested();
            }
        }
    }

}
