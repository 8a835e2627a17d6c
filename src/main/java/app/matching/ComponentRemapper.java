/*
 * Groups matchable items by a new title, using a map from component name to title. Each item whose
 * component name equals a key is given that key's title in place and collected under it. The
 * itemsByName and timestamp fields are not touched by the remapping.
 */
package app.matching;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ComponentRemapper
{
    public Map<String, Collection<ComponentMatchable>> itemsByName;
    public long timestamp;
    
    public ComponentRemapper() {
        this.itemsByName = new HashMap<String, Collection<ComponentMatchable>>();
    }
    
    /**
     * Returns a fresh map keyed by title. Keys that share a title share one list, because any
     * existing list is fetched before adding. A title with no matching item still gets an empty
     * list. Example: {a→X, b→X} with items named a, b and c yields {X:[a, b]}, and c keeps its old
     * title.
     */
    public final Map<String, Collection<ComponentMatchable>> remapComponents(final Map<String, String> map, final Collection<ComponentMatchable> collection) {
        final HashMap<String, Collection<ComponentMatchable>> hashMap = new HashMap<String, Collection<ComponentMatchable>>();
        for (final String s : map.keySet()) {
            final String s2 = map.get(s);
            Collection<ComponentMatchable> collection2;
            if ((collection2 = hashMap.get(s2)) == null) {
                collection2 = new ArrayList<ComponentMatchable>();
            }
            for (final ComponentMatchable componentMatchable : collection) {
                if (componentMatchable.getComponentName().equals(s)) {
                    componentMatchable.setTitle(s2);
                    collection2.add(componentMatchable);
                }
            }
            hashMap.put(s2, collection2);
        }
        return hashMap;
    }
}
