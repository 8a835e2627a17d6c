/*
 * Asks for a named permission by opening a permission activity, then waits for its answer on a
 * one-shot broadcast receiver whose single registration is tracked in the receiver field. A new
 * request replaces any pending one. A received result goes to the callback once, and then the
 * receiver unregisters itself. A separate static check reports whether every permission of a spec
 * is already granted.
 */
package app.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.permission.PermissionActivity;

import androidx.core.content.ContextCompat;

public class PermissionHelper {
	public PermissionResultReceiver receiver;

	public class PermissionResultReceiver extends BroadcastReceiver {
		public PermissionResultCallback callback;

		public PermissionResultReceiver(PermissionResultCallback permissionResultCallback) {
			this.callback = permissionResultCallback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			PermissionResultCallback permissionResultCallback = this.callback;
			if (permissionResultCallback != null) {
				// A missing extra counts as denied; the callback is cleared so it fires at most
				// once.
				permissionResultCallback.onResult(intent.getBooleanExtra("com.quabevik.aqua.launcher.home.intent.extra.PERMISSION_RESULT", false));
				this.callback = null;
			}
			PermissionHelper.this.unregister(context);
		}
	}

	public interface PermissionResultCallback {
		void onResult(boolean granted);
	}

	/**
	 * Granted only if every permission compares equal to PERMISSION_GRANTED (0); an empty array
	 * yields true.
	 */
	public static boolean hasPermissions(Context context, PermissionSpec permissionSpec) {
		boolean granted = true;
		for (String permission : permissionSpec.getPermissions(context)) {
			granted &= ContextCompat.checkSelfPermission(context, permission) == 0;
		}
		return granted;
	}

	public void request(Context context, String permissionName, PermissionResultCallback permissionResultCallback) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quabevik.aqua.launcher.home.intent.action.GET_PERMISSION");
		// Drops any earlier receiver first, so its callback is never invoked for this request.
		unregister(context);
		this.receiver = new PermissionResultReceiver(permissionResultCallback);
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// don't reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this.receiver, intentFilter);
		}
		Intent intent = new Intent(context, PermissionActivity.class);
		intent.putExtra("com.quabevik.aqua.launcher.home.intent.extra.PERMISSION_NAME", permissionName);
		context.startActivity(intent);
	}

	public void unregister(Context context) {
		PermissionResultReceiver permissionResultReceiver = this.receiver;
		if (permissionResultReceiver != null) {
			try {
				// Failures such as the receiver not being registered on this context are
				// swallowed, and the field is cleared either way.
				context.unregisterReceiver(permissionResultReceiver);
			} catch (Exception e) {
				LauncherApplication.getInstance2();
			}
			this.receiver = null;
		}
	}
}
