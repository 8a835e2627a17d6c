/*
 * Holds one mutable enabled flag, false until a caller sets it.
 */
package app.data;

public final class Toggle {

    public boolean enabled;
}
