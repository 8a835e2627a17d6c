/*
 * A rename dialog built from an inflated layout: a clearable text field, an optional show-text
 * switch, and OK and Cancel buttons. Callers set initialText, showOption, showTextChecked,
 * nameEditable and okListener before initViews, because initViews reads them. refreshState is the
 * shared update step. It runs after setup, on every text change and when the switch toggles
 * through CheckedChangeListener. It enables OK only for non-empty text and the field only when
 * editing is allowed. Done on the keyboard goes through EditorActionListener, which calls
 * okListener and then dismisses the dialog.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import app.quatalio.DialogClickListener;
import app.dialog.AlertController2;
import app.util.LauncherUtils;

import com.quabevik.appwidget.view.DialogClickHandler;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.view.ClearableEditText;

public class RenameDialog extends AlertController2
{
    public View showOptionGroup;
    public EditText editText;
    public CharSequence initialText;
    /**
     * When false, the switch group is hidden and gets no listener, so showTextChecked is never
     * updated from it.
     */
    public boolean showOption;
    public SwitchCompat showTextToggle;
    /**
     * Mirrors the switch; it seeds the switch in initViews and is rewritten by
     * CheckedChangeListener kind 0.
     */
    public boolean showTextChecked;
    /**
     * When false, the field is enabled only while the switch is shown and checked.
     */
    public boolean nameEditable;
    public DialogInterface.OnClickListener okListener;
    public ClearableEditText inputLayout;
    
    public RenameDialog(final Context context) {
        super(context, R.style.Theme_BuzzAlertDialog);
        this.showOption = false;
        this.showTextChecked = false;
        this.nameEditable = true;
    }
    
    @Override
    public void initViews() {
        final View customView = this.getLayoutInflater().inflate(R.layout.rename_dialog, null, false);
        this.inputLayout = (ClearableEditText)customView.findViewById(R.id.clearable_edittext_group);
        this.showOptionGroup = customView.findViewById(R.id.label_show_option_group);
        this.showTextToggle = (SwitchCompat)customView.findViewById(R.id.show_text_toggle);
        this.editText = this.inputLayout.getEditTextView();
        this.showOptionGroup.setVisibility((this.showOption) ? View.VISIBLE : View.GONE);
        // Checked by default; when showOption is false, refreshState never reads the switch, so
        // this value has no effect.
        this.showTextToggle.setChecked(true);
        if (this.showOption) {
            this.showTextToggle.setChecked(this.showTextChecked);
            this.showTextToggle.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        }
        // EditorActionListener kind 0 handles this Done action.
        this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.editText.setOnEditorActionListener(new EditorActionListener(this, 0));
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            }
            
            @Override
            public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
                RenameDialog.this.refreshState();
            }
            
            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });
        this.customView = customView;
        final Context context = this.getContext();
        // -1 and -2 are the positive and negative button slots (DialogInterface.BUTTON_POSITIVE
        // and BUTTON_NEGATIVE); refreshState toggles slot -1.
        this.setButtonInternal(-1, context.getText(R.string.itemedit_dlg_ok), new DialogClickHandler(this, context, 2));
        this.setButtonInternal(-2, context.getText(R.string.itemedit_dlg_cancel), new DialogClickListener(this, context, 2));
        // A null initial text becomes empty, so OK starts disabled.
        if (this.initialText == null) {
            this.initialText = "";
        }
        this.editText.setText(this.initialText);
        // Sets the OK button and field state for the initial text.
        this.refreshState();
    }
    
    /**
     * Returns the field's live Editable, which reflects later edits.
     */
    public CharSequence getInputText() {
        return this.editText.getText();
    }
    
    public final void refreshState() {
        if (TextUtils.isEmpty(this.editText.getText())) {
            this.setButtonEnabled(-1, false);
        }
        else {
            this.setButtonEnabled(-1, true);
        }
        int n;
        // Example: nameEditable false, showOption true and switch checked gives n = 1, so the
        // field stays enabled; with the switch unchecked, n = 0 and the field is disabled.
        if (!this.nameEditable && (!this.showOption || !this.showTextToggle.isChecked())) {
            n = 0;
        }
        else {
            n = 1;
        }
        if (n != 0) {
            this.inputLayout.setEnabled(true);
        }
        else {
            this.inputLayout.setEnabled(false);
        }
        // Each call installs a new focus listener in place of the old one; it shows the keyboard
        // whenever the field gains focus.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean b) {
                if (!b) {
                    return;
                }
                LauncherUtils.showKeyboard(RenameDialog.this.getContext(), RenameDialog.this.editText);
            }
        });
        final EditText editText = this.editText;
        // This runs on every text change: if the field is not focused yet the caret goes to the end,
        // then focus is requested, which triggers the keyboard listener above.
        if (!editText.hasFocus()) {
            editText.setSelection(editText.length());
        }
        this.editText.requestFocus();
    }
}
