/*
 * Shows an alert asking whether the target shortcut's app should become the preferred app for one
 * app kind. The constructor captures both component names, the kind and the target's original
 * title. It then inflates a custom body whose message combines that title with the kind's display
 * title, and wires both buttons to one listener. On OK the target is stored as the kind's
 * preference. On either button the change count between source and target is reset and the dialog
 * is dismissed.
 */
package app.quatalio;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.cache.DialogUtils;
import app.dialog.AlertController2;

import com.quabevik.appwidget.view.ViewClickDispatcher;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ShortcutItem;

public class AppPreferenceSettingDialog extends AlertController2 {
    public static final int UNUSED_FLAG;
    /**
     * One listener serves both buttons and tells them apart by the which argument.
     */
    public DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                LauncherApplication.getInstance2().getObvaTorPrefsDao().updatePrefsValue(matchingKind, targetComponent);
            }
            // This runs for OK and for next-time alike, so declining still clears the counted
            // changes for this source and target pair.
            LauncherApplication.getInstance2().getAppChangeCountDao().resetCount(sourceComponent, targetComponent);
            DialogUtils.dismissDialog(AppPreferenceSettingDialog.this);
        }
    };
    /**
     * These are captured in the constructor, so the listener acts on the component names as they
     * were when the dialog was built.
     */
    public final ComponentName sourceComponent;
    public final ComponentName targetComponent;
    public final String matchingKind;
    public final String originalTitle;

    static {
        UNUSED_FLAG = 0;
    }

    public AppPreferenceSettingDialog(Context context, ShortcutItem source, ShortcutItem target, String matchingKind) {
        super(context, R.style.Theme_BuzzAlertDialog);

        this.sourceComponent = source.getComponentName();
        this.targetComponent = target.getComponentName();
        this.matchingKind = matchingKind;
        this.originalTitle = target.getOriginalTitle();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.apppreference_setting_dialog, null, false);

        setTitle(R.string.apppreference_setting_dlg_title);
        customView = content;

        setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, dialogListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, R.string.next_time, dialogListener);

        TextView recommendMsgTextView = (TextView) content.findViewById(R.id.apppreference_recommend_msg);
        String title = LauncherApplication.getInstance2().getObvaTorPrefsDao().getAppKindTitle(matchingKind);
        // The format string takes the target's original title first and the kind's display title
        // second.
        String text = getContext().getResources().getString(R.string.apppreference_setting_dlg_recommend_msg, originalTitle, title);
        recommendMsgTextView.setText(text);

        TextView moveToPreferenceActivity = ((TextView) content.findViewById(R.id.go_to_preference_activity));
        String linkText = getContext().getResources().getString(R.string.apppreference_setting_dlg_move_to_preference_activity);
        // The link text resource holds HTML markup, which is rendered as styled text rather than
        // shown literally.
        moveToPreferenceActivity.setText(Html.fromHtml(linkText));
        // Taps on the link are routed through a ViewClickDispatcher built with this dialog and the
        // selector 11.
        moveToPreferenceActivity.setOnClickListener(new ViewClickDispatcher(this, 11));
    }
}
