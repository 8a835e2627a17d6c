/*
 * Dialog that asks whether the target shortcut's app should become the default for an app kind. OK
 * writes it through the preference DAO. Either button resets the switch counter for the from/to
 * pair and dismisses the dialog. A link in the message opens AppPreferenceListActivity. All views
 * are built in the constructor once the kind is checked.
 */
package com.quabevik.aqua.launcher.app.obvator.apppreference;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

public class AppPreferenceSettingDialog extends BuzzAlertDialog {
    private final ComponentName fromComponentName;
    private final ComponentName toComponentName;
    private final String appKind;
    private final String appTitle;

    /**
     * Both buttons share this listener, and only the positive button stores the choice. Resetting
     * the counter on either button makes the count-based prompt start from zero again.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                setComponentIntoPreference();
            }
            LauncherApplication.getInstance().getAppChangeCountDao().resetCount(fromComponentName, toComponentName);
            DialogUtils.safeDismiss(AppPreferenceSettingDialog.this);
        }
    };

    public AppPreferenceSettingDialog(Context context, ShortcutItem fromShortcutItem, ShortcutItem toShortcutItem, String appKind) {
        super(context);
        fromComponentName = fromShortcutItem.getComponentName();
        toComponentName = toShortcutItem.getComponentName();
        this.appKind = appKind;
        this.appTitle  = toShortcutItem.getOriginalTitle();
        // A null kind throws before any view is built, because the message and the stored value
        // both need it.
        if (appKind == null)
            throw new RuntimeException("Appkind has not null");
        setupViews();
    }

    private void setupViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.apppreference_setting_dialog, null, false);

        setTitle(R.string.apppreference_setting_dlg_title);
        setCustomView(contentView);

        setButton(BUTTON_POSITIVE, R.string.ok, dialogClickListener);
        setButton(BUTTON_NEGATIVE, R.string.next_time, dialogClickListener);

        TextView recommendMsg = (TextView) contentView.findViewById(R.id.apppreference_recommend_msg);
        // The message combines the target app's title with the kind's display title looked up in
        // the DAO.
        String appKindTitle = LauncherApplication.getInstance().getObvaTorPrefDao().getAppKindTitle(appKind);
        recommendMsg.setText(getContext().getResources().getString(R.string.apppreference_setting_dlg_recommend_msg, appTitle, appKindTitle));

        TextView goToPrefActivity = (TextView) contentView.findViewById(R.id.go_to_preference_activity);
        // The resource string is rendered as HTML, so the link text can carry markup.
        goToPrefActivity.setText(Html.fromHtml(getContext().getResources().getString(R.string.apppreference_setting_dlg_move_to_preference_activity)));
        goToPrefActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppPreferenceActivity();
            }
        });
    }

    private void setComponentIntoPreference() {
        LauncherApplication.getInstance().getObvaTorPrefDao().updatePrefsValue(appKind, toComponentName);
    }

    private void showAppPreferenceActivity() {
        Context context = getContext();
        Intent intent = new Intent(getContext(), AppPreferenceListActivity.class);
        try {
            // A failure to start the activity is printed and the dialog stays open.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
