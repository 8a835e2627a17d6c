/*
 * Supplies the component names of the items available for matching.
 */
package app.matching;

import java.util.Collection;

public interface MatchableItemsProvider
{
    Collection<String> getAllMatchableItemsComponentNames();
}
