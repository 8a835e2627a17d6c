/*
 * Holds only a static instance field, which this class never assigns.
 */
package app.animation;

public class InstanceHolder {

    public static InstanceHolder sInstance;
}
