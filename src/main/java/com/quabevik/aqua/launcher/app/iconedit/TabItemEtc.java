/*
 * Builds the item editor's miscellaneous tab, which controls an icon's scale mode, whether its
 * label is shown, and its title. init must run before cancel, because setViews creates the dialog
 * manager that cancel dismisses. Every choice updates the tab's views at once and is reported
 * through changeListener. Renaming goes through a confirm dialog. The label toggle and renaming
 * work only when the workspace is fullscreen; otherwise the toggle is hidden and tapping the title
 * shows a guide toast.
 */
package com.quabevik.aqua.launcher.app.iconedit;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevik.aqua.launcher.app.view.ItemEditView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView.IconScaleMode;
import com.quabevik.common.ui.BuzzToast;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import com.quabevik.common.ui.dialog.BuzzDialog;
import com.quabevik.common.ui.dialog.BuzzDialogManager;
import com.quabevik.common.ui.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class TabItemEtc extends AbsEditAppTabItem {
	
	/**
	 * Created in setViews; it shows the rename dialog so that cancel can dismiss it.
	 */
	private BuzzDialogManager dialogManager;
	/**
	 * The five scale-mode buttons, each tagged with its IconScaleMode; they are used to keep at
	 * most one button selected.
	 */
	private List<View> scaleModeView;
	/**
	 * Created on the first title tap outside fullscreen and shown again on later taps.
	 */
	private BuzzToast toast;

	public TabItemEtc(WorkspaceView workspaceView, AbsItem originItem, AbsItem item, ItemEditView.ChangeListener changeListener) {
		super(workspaceView, originItem, item, changeListener);
	}

	@Override
	public void init(final Context context) {
		setViews(context);
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getResources().getString(R.string.item_edit_tab_title_recommend_etc);
	}
	
	@Override
	public int getViewResId() {
		return R.layout.icon_edit_submenu_etc;
	}

	private void setViews(final Context context) {
		dialogManager = new BuzzDialogManager();
		
		View mainView = getView(context);
		final View toggleView = mainView.findViewById(R.id.toggle_labelshown);		
        final TextView titleView = (TextView) mainView.findViewById(R.id.title);

        IconScaleMode iconScaleMode;
        String titleText;
        boolean isLabelShown;
        if (isShortcutItem()) {
        	ShortcutItem item = (ShortcutItem)this.item;
        	
        	// A null or empty stored scale mode falls back to FIXED. A non-empty string must
        	// exactly match an IconScaleMode constant name, or valueOf throws
        	// IllegalArgumentException.
        	if (!TextUtils.isEmpty(item.getScaleMode())) {
        		iconScaleMode = IconScaleMode.valueOf(item.getScaleMode());
        	} else {
        		iconScaleMode = IconScaleMode.FIXED;
        	}
        	
        	titleText = item.getTitle();
        	isLabelShown = item.isLabelShown();
        	
        } else {
        	Folder folder = (Folder)this.item;
        	
        	if (!TextUtils.isEmpty(folder.getScaleMode())) {
        		iconScaleMode = IconScaleMode.valueOf(folder.getScaleMode());
        	} else {
        		iconScaleMode = IconScaleMode.FIXED;
        	}
        	
        	titleText = folder.getTitle();
        	isLabelShown = folder.isLabelShown();
        }
        
		// The title is marked selected only when the label is on and the workspace is fullscreen;
		// for example, a label that is on outside fullscreen leaves the title unselected.
		toggleView.setSelected(isLabelShown);
		titleView.setSelected(isLabelShown && getWorkspaceView().getDisplayOptions().fullscreen);
		titleView.setText(titleText);
		
		// Each scale button carries its mode as a tag, so this one listener serves all five: it
		// moves the selection to the tapped button and reports that mode.
		View.OnClickListener scaleModeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IconScaleMode mode = (IconScaleMode)v.getTag();
				updateIconScaleViews(mode);
				changeListener.onChangeScaleMode(mode);
			}
		};
		
		View scaleModeAuto = mainView.findViewById(R.id.fit_auto);
		// The fit_auto button stands for CENTER_INSIDE.
		scaleModeAuto.setTag(IconScaleMode.CENTER_INSIDE);
		
		View scaleModeWidth = mainView.findViewById(R.id.match_width);
		scaleModeWidth.setTag(IconScaleMode.MATCH_WIDTH);
		
		View scaleModeHeight = mainView.findViewById(R.id.match_height);
		scaleModeHeight.setTag(IconScaleMode.MATCH_HEIGHT);
		
		View scaleModeFixed = mainView.findViewById(R.id.fixed);
		scaleModeFixed.setTag(IconScaleMode.FIXED);
		
		View scaleModeFill = mainView.findViewById(R.id.fill);
		scaleModeFill.setTag(IconScaleMode.FILL);
		
		scaleModeView = new ArrayList<View>();
		scaleModeView.add(scaleModeAuto);
		scaleModeView.add(scaleModeWidth);
		scaleModeView.add(scaleModeHeight);
		scaleModeView.add(scaleModeFixed);
		scaleModeView.add(scaleModeFill);
		
		// Initially only the button whose tag equals the stored mode is selected, and none is
		// selected if that mode has no button.
		for (View v : scaleModeView) {
			if (iconScaleMode.equals(v.getTag())) {
				v.setSelected(true);
			}
			
			v.setOnClickListener(scaleModeClickListener);
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if (viewId == R.id.title) {					
					// Renaming is allowed only in fullscreen while the label is shown. The label
					// state is read from the item itself, not from the toggle view.
					if (getWorkspaceView().getDisplayOptions().fullscreen) {						
						boolean labelShown;				
						
						if (item instanceof ShortcutItem) {							
							ShortcutItem shortcutItem = (ShortcutItem) item;
							labelShown = shortcutItem.isLabelShown();
							
						} else {							
							Folder folder = (Folder) item;
							labelShown = folder.isLabelShown();
						}
						
						if (labelShown) {
							showRenameDialog(v.getContext());
						}
						
					} else {
						if (toast == null)
							toast = BuzzToast.makeText(context, R.string.toast_msg_guide_name_onoff, Toast.LENGTH_SHORT);
						
						toast.show();	
					}					
					
				} else if (viewId == R.id.toggle_labelshown) {					
					// Flips the toggle, copies the new state onto the title view, and reports the
					// current item title with the new label visibility.
					boolean toggledValue = !toggleView.isSelected();
					toggleView.setSelected(toggledValue);
					getView(context).findViewById(R.id.title).setSelected(toggledValue);
					changeListener.onChangeTitle(getItemTitle(context), toggledValue);
				}
			}
		};
		
		// INVISIBLE keeps the toggle's space in the layout while hiding it outside fullscreen.
		if (!getWorkspaceView().getDisplayOptions().fullscreen) {
			toggleView.setVisibility(View.INVISIBLE);
		}
		
		toggleView.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);
	}

	/**
	 * Selects the button tagged with the given mode and deselects the rest.
	 */
	private void updateIconScaleViews(IconScaleMode iconScaleMode) {
		for (View v : scaleModeView) {
			if (iconScaleMode.equals(v.getTag())) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}		
	}
	
	/**
	 * Opens a dialog pre-filled with the title view's current text and reports the edited title
	 * when the user confirms.
	 */
	private void showRenameDialog(final Context context) {		
		final BuzzAlertDialog.Builder builder = new BuzzAlertDialog.Builder(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.item_title_edit_dialog, null ,false);
		ClearableEditText clearableEditText = (ClearableEditText) contentView.findViewById(R.id.clearable_edittext);
		TextView titleView = (TextView) getView(context).findViewById(R.id.title);
		CharSequence title = titleView.getText();
		final EditText editText = clearableEditText.getEditTextView();
		editText.setText(title);
		// The whole old title is selected, so typing replaces it in one step.
		editText.setSelection(0, title.length());
		
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {            	
                // Only the positive button applies the change; the negative button just closes the
                // dialog. The label-shown flag is read again from the item at confirm time and
                // passed along unchanged.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                	boolean labelShown;
            		if (item instanceof ShortcutItem) {
            			ShortcutItem shortcutItem = (ShortcutItem) item;
            			labelShown = shortcutItem.isLabelShown();
            		} else {
            			Folder folder = (Folder) item;
            			labelShown = folder.isLabelShown();
                	}
                	String title = editText.getText().toString();            	
                	TextView titleView = (TextView) getView(context).findViewById(R.id.title);
        			titleView.setText(title);
        			
                	changeListener.onChangeTitle(title, labelShown);            	
                }
            }
        };
        
        builder.setTitle(R.string.item_edit_etc_dlg_item_name_title);
        builder.setPositiveButton(R.string.confirm, clickListener);
        builder.setNegativeButton(R.string.cancel, clickListener);
        // The keyboard is hidden on every dismissal, whatever closed the dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideSoftKeyboard(context, editText);
			}
		});
        builder.setView(contentView);
        
        final BuzzDialog dialog = builder.create();
        // showSoftKeyboard does nothing if the edit text cannot take focus, so the keyboard is
        // requested again once the dialog reports that it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				showSoftKeyboard(context, editText);
			}
        });    
        
        dialogManager.showDialog(dialog);
        
        // The watcher is attached after setText, so it reacts only to the user's edits: OK is
        // disabled whenever the field becomes empty and enabled again when text returns.
        editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					((BuzzAlertDialog)dialog).setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false);
				} else {
					((BuzzAlertDialog)dialog).setButtonEnabled(DialogInterface.BUTTON_POSITIVE, true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
        
        showSoftKeyboard(context, editText);
	}
	
	/**
	 * Asks for the keyboard only if the view actually gains focus; SHOW_IMPLICIT makes this a
	 * request rather than a forced show.
	 */
	public void showSoftKeyboard(Context context, View view) {
		if (view.requestFocus()) {
		    InputMethodManager imm = (InputMethodManager)context.getSystemService(
		        Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		    }
	}
	
	/**
	 * Any Throwable is swallowed, so dismissing the dialog never fails because of the keyboard.
	 */
	private void hideSoftKeyboard(Context context, View view) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		    
		} catch (Throwable e) {
		    // Ignore exceptions if any
		}
	}
	
	@Override
	public void cancel() {
		dialogManager.dismissAll();
	}

	/**
	 * Receives an app's changed title and overwrites the tab's title only if the original item was
	 * never renamed. For a shortcut that means it has no custom title; for a folder, its title
	 * still equals the default folder string. The label state sent with the change comes from the
	 * toggle view, not from the item.
	 */
	public void updateLabelIfNeeded(Context context, String changedItemTitle) {
		TextView titleView = (TextView) getView(context).findViewById(R.id.title);
		boolean willChangeTitle, currentLabelOnOff;
		
		AbsItem origin = getOriginItem();
		if (isShortcutItem()) {
			ShortcutItem shortcutItem = (ShortcutItem)origin;

			willChangeTitle = !shortcutItem.hasCustomTitle();
			currentLabelOnOff = getView(context).findViewById(R.id.toggle_labelshown).isSelected();
			
		} else {
			Folder folder = (Folder)origin;
			String folderDefaultString = context.getResources().getString(R.string.folder);
			// For example, a folder still titled with the folder string resource counts as
			// unrenamed and takes the new title, while any other folder title is kept.
			willChangeTitle = folderDefaultString.equals(folder.getTitle()); 
			currentLabelOnOff = getView(context).findViewById(R.id.toggle_labelshown).isSelected();
		}
		
		if (willChangeTitle) {
			titleView.setText(changedItemTitle);
			changeListener.onChangeTitle(changedItemTitle, currentLabelOnOff);	
		}
	}
}
