package customtabs;

/**
 * Told once whether ChromeCustomTabsManager.warmUp reached the browser's Custom Tabs service.
 */
public interface WarmUpCallback {
    void onWarmUpSucceeded();

    void onWarmUpFailed();
}
