/*
 * Callback handed a matching flag and the list of resolved items.
 */
package app.quatalio

public interface ResolveCallback {
    public fun onResolved(matching: Boolean, resolvedItems: List<AppMatchItem>)
}
