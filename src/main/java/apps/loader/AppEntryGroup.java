/*
 * Holds a list of app entries and a flag marking whether it is complete.
 */
package apps.loader;

import java.util.List;

public class AppEntryGroup {
    public List<AppEntry> items;
    public boolean complete = false;
}
