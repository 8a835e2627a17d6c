/*
 * A launcher type whose only member is a no-argument constructor that does nothing.
 */
package jp.co.weltalin.approach;

public class AppLauncher {
    
    public AppLauncher() {

    }

}
