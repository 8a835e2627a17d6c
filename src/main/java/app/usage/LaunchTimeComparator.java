/*
 * Orders applications newest first, using for each the later of its last launch time and its first
 * install time.
 */
package app.usage;

import com.quabevik.aqua.launcher.model.ApplicationItem;

import java.util.Comparator;

public class LaunchTimeComparator implements Comparator<ApplicationItem> {
	@Override
	public int compare(ApplicationItem item1, ApplicationItem item2) {
		// Example: last launch 500 and install 900 give 900, so a recently installed app that was
		// never launched ranks by its install time.
		long item1Time = Math.max(item1.getLastLaunchTime(), item1.getFirstInstallTime());
		long item2Time = Math.max(item2.getLastLaunchTime(), item2.getFirstInstallTime());

		return item1Time > item2Time ? -1 : (item1Time == item2Time ? 0 : 1);
	}
}
