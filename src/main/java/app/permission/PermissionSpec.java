/*
 * Contract giving a permission group's strings, required state and preparation.
 */
package app.permission;

import android.content.Context;

public interface PermissionSpec {
	String[] getPermissions(Context context);

	boolean isRequired(Context context);

	void prepare(Context context);
}
