/*
 * Declares a source of string values that exposes its current value, reports values to a Listener
 * and fetches asynchronously as a Task.
 */
package app.data2;

import com.google.android.gms.tasks.Task;

public interface DataSource2 {

	String getValue();

	void setListener(Listener listener);

	interface Listener {
		void onValue(String value);
	}

	Task<String> fetch();
}
