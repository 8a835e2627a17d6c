/*
 * Adapts a ModelTreeUtil tree walk so that it gathers component-name strings. Each visited item
 * goes to AllApps or Workspace, depending on the kind fixed at construction. The caller owns the
 * list, and it fills up as the traversal runs.
 */
package com.quabevik.aqua.launcher.model;

import java.util.List;

public final class ComponentNameCollectorListener implements ModelTreeUtil.OnTraverseListener {

    public static final int APPLICATIONS = 0;
    public static final int WORKSPACE = 1;
    
    public final int kind;
    public final List componentNames;
    
    public ComponentNameCollectorListener(List componentNames, int kind) {
        this.kind = kind;
        this.componentNames = componentNames;
    }
    
    @Override
    public final void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem item) {
        switch(kind) {
            case APPLICATIONS :
                AllApps.collectApplicationItems(componentNames, traverseContext, item);
                break;
            // Every kind other than APPLICATIONS comes here, not just WORKSPACE.
            default :
                Workspace.collectMatchableComponentName(componentNames, traverseContext, item);
                break;
        }
        return;
    }
}
