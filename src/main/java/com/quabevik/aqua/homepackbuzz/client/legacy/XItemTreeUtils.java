/*
 * Visits an item tree depth-first in preorder, calling the listener on each item before its
 * children. The listener can end the walk early through the shared TraverseContext, and traverse
 * returns that context so callers can tell whether the walk was stopped.
 */
package com.quabevik.aqua.homepackbuzz.client.legacy;

import com.quabevik.aqua.homepackxml.XItem;
import com.quabevik.aqua.homepackxml.XItemContainer;

public class XItemTreeUtils {

    public interface OnTraverseListener {
        void onTravel(TraverseContext ctx, XItem item);
    }
    
    public static class TraverseContext {
        private boolean stopped;

        public boolean isStopped() {
            return stopped;
        }
        
        public void stop() {
            stopped = true;
        }
    }
    
    public static TraverseContext traverse(XItem item, OnTraverseListener onTraversalListener) {
        TraverseContext ctx = new TraverseContext();
        preorderTraverse(ctx, item, onTraversalListener);
        return ctx;
    }

    private static void preorderTraverse(TraverseContext ctx, XItem item, OnTraverseListener onTraversalListener) {
        onTraversalListener.onTravel(ctx, item);
        // The stop flag is checked after every visit and after every child, so a stop ends the
        // whole walk and not just the current branch.
        if (ctx.isStopped())
            return;
        
        if (item instanceof XItemContainer) {
            XItemContainer container = (XItemContainer)item;
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                preorderTraverse(ctx, container.getChildAt(i), onTraversalListener);
                if (ctx.isStopped())
                    return;
            }
        }
    }
    
}
