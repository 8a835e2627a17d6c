/*
 * Callback interface with one method that receives a d_2 widget.
 */
package app.layout.widget;

import androidx.constraintlayout.core.widgets.d_2;

public interface WidgetVisitor {
    void visit(d_2 widget);
}
