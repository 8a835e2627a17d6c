/*
 * Resolves a permission key from the launching intent to a PermissionSpec, checks whether every
 * permission the spec lists is granted, and then reports success at once, asks the system for the
 * permissions, or shows its own explanatory dialog. The system's answer arrives in
 * onRequestPermissionsResult and any activity result in onActivityResult. Those two callbacks and
 * onCreate's non-dialog paths end in sendPermissionResult, which broadcasts the outcome and
 * finishes once the broadcast is delivered. The permissionChecker field is set in onCreate and
 * read again by sendPermissionResult.
 */
package com.quabevik.aqua.launcher.permission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.quabevik.aqua.launcher.app.DialogCancelHandler;
import com.quabevik.aqua.launcher.app.DialogConfirmListener;
import com.quabevik.aqua.launcher.buzzhome.R;

import androidx.core.content.ContextCompat;
import app.dialog.AlertController2;
import com.quabevik.aqua.launcher.app.shrunk.e_2;
import app.permission.DialPermission;
import app.permission.GmailContactsPermission;
import app.permission.IndexedPermission;
import app.permission.MediaImagesPermission;
import app.permission.PermissionSpec;
import androidx.core.app.ActivityCompat;

public class PermissionActivity extends Activity {
    public static final int NONE = 0;
    public PermissionSpec permissionChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String permissionName = getIntent().getStringExtra("com.quabevik.aqua.launcher.home.intent.extra.PERMISSION_NAME");
        permissionChecker = null;

        if ("permission_of_badge".equals(permissionName)) {
            permissionChecker = new GmailContactsPermission();
        } else if ("permission_of_media_images".equals(permissionName)) {
            permissionChecker = new MediaImagesPermission();
        } else if ("permission_of_call_phone".equals(permissionName)) {
            permissionChecker = new IndexedPermission(0);
        } else if ("permission_of_one_touch_dial_widget".equals(permissionName)) {
            permissionChecker = new DialPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                "permission_of_push_notification".equals(permissionName)) {
            permissionChecker = new IndexedPermission(1);
        }

        // An unknown or missing name is reported as not granted, and the activity finishes.
        if (permissionChecker == null) {
            sendPermissionResult(false);
            return;
        }

        // Both flags start true and are ANDed over the listed permissions: one denied permission
        // makes the whole spec not granted, and rationale counts only if the system would show it
        // for every one. An empty list counts as granted at once.
        boolean isPermissionGranted = true;
        boolean shouldShowRequestRationale = true;
        for (String name : permissionChecker.getPermissions(this)) {
            isPermissionGranted &= (ContextCompat.checkSelfPermission(this, name) == PackageManager.PERMISSION_GRANTED);
            shouldShowRequestRationale &= shouldShowRequestPermissionRationale(name);
        }

        if (isPermissionGranted) {
            sendPermissionResult(true);
        } else {
            // Specs that are not required always go straight to the system request; required ones
            // do so only while every permission still has a rationale.
            if (permissionChecker.isRequired(this)) {
                if (shouldShowRequestRationale) {
                    // onRequestPermissionsResult does not check the request code, so any value
                    // gets the same handling.
                    ActivityCompat.requestPermissions(this, permissionChecker.getPermissions(this), 1);
                } else {
                    // Requested before and the system shows no rationale any more: explain it ourselves
                    showRequestRationale(permissionName);
                }
            } else {
                ActivityCompat.requestPermissions(this, permissionChecker.getPermissions(this), 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing 0 for both animations suppresses the window transition, here and in onPause, so
        // the activity opens and closes without visible animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * Sends the result as an ordered broadcast and finishes once it has been delivered.
     *
     * @param isGranted - permission is granted
     */
    public final void sendPermissionResult(boolean isGranted) {
        // prepare runs before every result broadcast, granted or not, and is skipped only when
        // onCreate found no spec for the name.
        if (permissionChecker != null) {
            permissionChecker.prepare(this);
        }

        Intent intent = new Intent("com.quabevik.aqua.launcher.home.intent.action.GET_PERMISSION");
        intent.putExtra("com.quabevik.aqua.launcher.home.intent.extra.PERMISSION_RESULT", isGranted);
        // The anonymous receiver is the ordered broadcast's final receiver, so finish() runs only
        // after the other receivers have seen the result. The null scheduler puts it on the main
        // thread, and NONE is the initial result code.
        sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, null, NONE, null, null);
    }

    private void showRequestRationale(String permissionName) {
        AlertController2.Builder builder = new AlertController2.Builder(this);
        DialogConfirmListener confirmListener = new DialogConfirmListener(this, 7);

        builder.setPositiveButton(R.string.next, confirmListener);
        builder.setNegativeButton(R.string.cancel, confirmListener);
        builder.setTitle3(R.string.permission_dialog_msg);

        // The one-touch dial widget gets its own title and message and a single OK button, with
        // the negative text and listener set above cleared.
        if ("permission_of_one_touch_dial_widget".equals(permissionName)) {
            builder.setPositiveButton(R.string.ok, confirmListener);
            builder.params.negativeText = "";
            builder.params.negativeListener = null;
            builder.setTitle3(R.string.one_touch_dial_widget_permission_dialog_msg);
            builder.setTitle2(R.string.one_touch_dial_widget_permission_dialog_title);
        }

        builder.params.cancelListener = new DialogCancelHandler(this, 3);
        e_2.safeShow(builder.create());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starting from length > 0 makes an empty result array count as not granted; otherwise
        // every entry must be granted, so [GRANTED, DENIED] sends false.
        boolean isConfirm = grantResults.length > 0;
        for (int grantResult : grantResults) {
            isConfirm &= (grantResult == PackageManager.PERMISSION_GRANTED);
        }

        sendPermissionResult(isConfirm);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any activity result, whatever its codes, ends the flow as not granted.
        sendPermissionResult(false);
    }
}
