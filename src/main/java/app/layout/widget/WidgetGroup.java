/*
 * A constraint widget holding children in an array and passing each, in two passes, to a layout
 * kind and then to h_2.a.
 */
package app.layout.widget;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.analyzer.h_2;
import androidx.constraintlayout.core.widgets.analyzer.n_2;
import androidx.constraintlayout.core.widgets.d_2;

import java.util.ArrayList;

public class WidgetGroup extends ConstraintWidget implements WidgetVisitor {
    /**
     * Only the first childCount slots hold children; the array starts with room for four.
     */
    public ConstraintWidget[] children = new ConstraintWidget[4];
    public int childCount = 0;

    public void analyzeChildren(ArrayList<n_2> constraintGraph, int orientation, n_2 layoutKind) {
        for (int i = 0; i < childCount; i++) {
            layoutKind.a(children[i]);
        }
        // This pass starts only after every child has gone through layoutKind.a.
        for (int i = 0; i < childCount; i++) {
            h_2.a(children[i], orientation, constraintGraph, layoutKind);
        }
    }

    @Override
    public void visit(d_2 widget) {

    }
}
