package jp.co.weltalin.cybevio.sso;

import java.io.Serializable;

/**
 * How the SDK's HTML screens (promotion, account selection) are customized; passed to them as the
 * "customViewInfo" extra. Without one, the default look is used.
 */
public class CustomizeViewInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Whether the status bar is light, so its icons are drawn dark. */
    private boolean lightStatusBar;

    public boolean isLightStatusBar() {
        return lightStatusBar;
    }
}
