/*
 * Holder for a collection of ComponentEntry items, null until set.
 */
package app.obvator;

import app.matching.ComponentEntry;

import java.util.Collection;

public class MatchGroup {
	public Collection<ComponentEntry> items;
}
