/*
 * An empty class with no fields or methods.
 */
package jp.co.weltalin.approach;

public class ApproachInstallDeeplinkIdManager {
}
