/*
 * Pairs a value with a display title and per-row state; a new entry starts selected and enabled,
 * with order -1.
 */
package app.addeditview.support;

public class ListEntry<T> {

    public final T value;

    public String title;
    public boolean selected = true;
    public boolean enabled = true;
    public int order = -1;

    public ListEntry(String title, T value) {
        this.title = title;
        this.value = value;
        this.selected = true;
        this.enabled = true;
    }

}
