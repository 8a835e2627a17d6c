/*
 * Holds a component's class name, package name and title as public mutable fields.
 */
package app.matching;

public class ComponentEntry
{
    public String className;
    public String packageName;
    public String title;
}
