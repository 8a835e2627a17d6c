/*
 * A linked stack of classes in which each node points to its parent and may hold a list of Jackson
 * ResolvedRecursiveType entries, which starts null. toString prints the number of entries in that
 * list, with null counted as 0, then the class names from this node up to the root.
 */
package json.typing;

import app.text.TextBuilders;

import com.fasterxml.jackson.databind.type.ResolvedRecursiveType;

import java.util.ArrayList;

public final class ClassStack {
    public final ClassStack parent;
    public final Class<?> type;
    
    public ArrayList<ResolvedRecursiveType> selfReferences;
    
    public ClassStack(Class<?> curr) {
        parent = null;
        type = curr;
    }
    
    public ClassStack(ClassStack prev, Class<?> curr) {
        parent = prev;
        type = curr;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = TextBuilders.startBuilder("[ClassStack (self-refs: ");
        ArrayList<ResolvedRecursiveType> selfReferences = this.selfReferences;
        if (selfReferences == null) {
            sb.append('0');
        } else {
            sb.append(String.valueOf(selfReferences.size()));
        }
        sb.append(')');
        // Walks from this node to the root, so the innermost class prints first; an Integer node
        // under a root String appends " java.lang.Integer java.lang.String".
        for (ClassStack curr = this; curr != null; curr = curr.parent) {
            sb.append(' ');
            sb.append(curr.type.getName());
        }
        sb.append(']');
        return sb.toString();
    }
}
