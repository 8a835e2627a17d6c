/*
 * Contract for items found by component name whose title can be reassigned.
 */
package app.matching;

public interface ComponentMatchable
{
    String getComponentName();
    
    String getTitle();
    
    void setTitle(final String p0);
}
