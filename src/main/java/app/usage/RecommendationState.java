/*
 * Holds a shared loaded flag and the helpers used for recommendations, along with a static
 * component list that isExcluded checks against.
 */
package app.usage;

import android.content.ComponentName;

public class RecommendationState {
	
	public static ComponentName[] excludedComponents = new ComponentName[] {
		new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity")
	};

	public boolean loaded = false;
	public ContainerUsageHelper containerHelper;
	public ScoreDecayer decayer;

	/**
	 * A null name returns false; otherwise each listed component is compared with equals, so both
	 * package and class must match.
	 */
	public static boolean isExcluded(ComponentName componentName) {
		if (componentName == null)
			return false;
		
		for (ComponentName excludedComponent : excludedComponents) {
			if (excludedComponent.equals(componentName))
				return true;
		}

		return false;
	}
}
