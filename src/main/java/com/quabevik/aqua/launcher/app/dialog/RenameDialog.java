/*
 * Shows an alert dialog for editing a name, with an optional switch that controls whether the
 * label is shown. The setters only store values, and onPreSetupViews reads them when it builds the
 * views, so they must be called before that point; getLabelText also needs those views.
 * updateViewState then enables or disables the positive button and the text field as the text and
 * the switch change.
 */
package com.quabevik.aqua.launcher.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import com.quabevik.common.ui.view.ClearableEditText;

public class RenameDialog extends BuzzAlertDialog {

    private EditText nameEditText;
    private SwitchCompat labelToggle;
    private CharSequence initalLabelText;
    private DialogInterface.OnClickListener dialogButtonClickListener;
    private ClearableEditText clearableEditText;
    private View labelToggleGroup;
    
    private boolean isLabelShownToggleEnabled = false;
    private boolean isLabelShown = false;
    /**
     * When true, the text field is always enabled; when false, it is enabled only while the label
     * switch is shown and on.
     */
    private boolean isForceAvailableEditableText = true; 

    public RenameDialog(Context context) {
        super(context);
    }
    
    public void setLabelText(String labelText) {
        initalLabelText = labelText;
    }
    
    public void setIsForceAvailableEditableText(boolean isAvailable) {
        isForceAvailableEditableText = isAvailable;
    }
    
    public void setIsShowLabelToggle(boolean isShowLabelToggleEnabled) {
        this.isLabelShownToggleEnabled = isShowLabelToggleEnabled;
    }
    
    public void setIsLabelShown(boolean isLabelShown) {
        this.isLabelShown = isLabelShown;
    }
    
    public boolean isLabelShown() {
        return isLabelShown;
    }
    
    /**
     * nameEditText is assigned in onPreSetupViews, so this call works only after the views are
     * built.
     */
    public CharSequence getLabelText() {
        return nameEditText.getText();
    }
    
    public void setOnDialogButtonClickListener(DialogInterface.OnClickListener listener) {
        dialogButtonClickListener = listener;
    }
    
    @Override
    protected void onPreSetupViews() {
        View customView = getLayoutInflater().inflate(R.layout.rename_dialog, null, false);
        
        clearableEditText = (ClearableEditText)customView.findViewById(R.id.clearable_edittext_group);
        labelToggleGroup = customView.findViewById(R.id.label_show_option_group);
        labelToggle = (SwitchCompat)customView.findViewById(R.id.show_text_toggle);
        nameEditText =  clearableEditText.getEditTextView();
        
        labelToggleGroup.setVisibility(isLabelShownToggleEnabled ? View.VISIBLE : View.GONE);
        labelToggle.setChecked(true);
        
        // The listener is attached after the initial setChecked, so the starting state is applied
        // without a callback.
        if(isLabelShownToggleEnabled) {
            labelToggle.setChecked(isLabelShown);
            labelToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    isLabelShown = isChecked;
                    updateViewState();
                }
            });
        }
        
        nameEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateViewState();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        setCustomView(customView);
        
        Context context = getContext();
        // Both buttons share the one listener, read at this point; a listener set later does not
        // reach the buttons.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.itemedit_dlg_ok), dialogButtonClickListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.itemedit_dlg_cancel), dialogButtonClickListener);
        
        // A missing label becomes an empty string, which leaves the positive button disabled.
        if (initalLabelText == null) {
            initalLabelText = "";
        }
        
        nameEditText.setText(initalLabelText);
        // Called directly so that the initial text and switch state set both the button and the
        // field, whether or not setText triggered the watcher.
        updateViewState();
    }
    
    /**
     * An empty name disables the positive button. For example, with the force flag false and the
     * switch enabled but off, the field is disabled; turning the switch on re-enables it through
     * the switch listener.
     */
    private void updateViewState() {
        if(TextUtils.isEmpty(nameEditText.getText())) {
            setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false);
        } else {
            setButtonEnabled(DialogInterface.BUTTON_POSITIVE, true);
        }
        
        boolean editableText = isForceAvailableEditableText;
        editableText = editableText || (isLabelShownToggleEnabled && labelToggle.isChecked());
        
        if(editableText) {
            clearableEditText.setEnabled(true);
        } else {
            clearableEditText.setEnabled(false);
        }
    }
}
