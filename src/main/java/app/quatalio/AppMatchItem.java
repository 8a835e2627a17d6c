package app.quatalio;

import android.content.ComponentName;

/**
 * One app-kind entry. componentName may be null, as in the default items ObvaTorHelper builds.
 */
public class AppMatchItem {

    public String title;
    public String packageName;
    public ComponentName componentName;

    public AppMatchItem(String title, String packageName, ComponentName componentName) {
        this.title = title;
        this.packageName = packageName;
        this.componentName = componentName;
    }

    /** The app kind (held in title; see ObvaTorHelper). */
    public String getAppKind() {
        return title;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }
}
