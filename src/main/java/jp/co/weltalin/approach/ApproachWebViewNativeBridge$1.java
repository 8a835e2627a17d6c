/*
 * A list of strings that starts with a single host-name entry.
 */
package jp.co.weltalin.approach;

import java.util.ArrayList;

final class ApproachWebViewNativeBridge$1 extends ArrayList<String> {

    {
        add("portal.example");
    }
}
