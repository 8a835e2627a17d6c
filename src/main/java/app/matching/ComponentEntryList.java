/*
 * Wraps a mutable collection of ComponentEntry objects that starts as an empty ArrayList.
 */
package app.matching;

import java.util.ArrayList;
import java.util.Collection;

public class ComponentEntryList
{
    public Collection<ComponentEntry> entries;
    
    public ComponentEntryList() {
        this.entries = new ArrayList<ComponentEntry>();
    }
}
