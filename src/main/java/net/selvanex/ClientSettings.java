/*
 * Holds a context, four-slot sent and received byte counters, an enabled flag that starts true,
 * and a label.
 */
package net.selvanex;

import android.content.Context;

public class ClientSettings {
	public Context context;
	public long[] sentBytes = { 0, 0, 0, 0 };
	public long[] recvBytes = { 0, 0, 0, 0 };
	public boolean enabled = true;
	public String label;

	public ClientSettings(Context context) {
		this.context = context;
	}

	public Boolean isEnabled() {
		return this.enabled;
	}
}
