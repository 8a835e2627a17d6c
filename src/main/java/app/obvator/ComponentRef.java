/*
 * Mutable holder for a single ComponentName, which is null until set.
 */
package app.obvator;

import android.content.ComponentName;

public class ComponentRef {
	public ComponentName component;
}
