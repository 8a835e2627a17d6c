/*
 * Builds a themed alert dialog from plain fields (title, message, icon, checkable option, custom
 * views and up to three buttons), which are set directly or through the nested Builder. No views
 * exist until onCreate inflates the alert_dialog layout. onCreate then shows or hides each panel
 * depending on which fields are set, and takes paddings, text appearances and button gap widths
 * from the style named by the buzzDialogStyle theme attribute. Every button click goes through one
 * shared listener, which sends a copy of that button's prepared Message to a ButtonHandler that
 * calls the caller's listener and, by default, queues a dismiss. Most setters only store fields
 * that are read during onCreate, so they must be called before the dialog is first shown.
 */
package jp.co.weltalin.android.saloon.defrag.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import jp.co.weltalin.android.saloon.defrag.R;

public class BuzzAlertDialog extends BuzzDialog implements DialogInterface {

    private static final boolean DEBUG_AREA = false;

    /**
     * Shared by the dialog field and Builder.AlertParams, so a dialog built without
     * setMessageGraivty still centers its message.
     */
    private static final int DEFAULT_MESSAGE_TEXT_GRAVITY = Gravity.CENTER;

    /**
     * The exact context given to the constructor, returned by getBaseContext; it may differ from
     * getContext(), which comes from Dialog.
     */
    private Context baseContext;
    private View dialogRootView;
    /**
     * A ButtonHandler created in the constructor on the constructing thread, so setButton can
     * obtain Messages targeting it before onCreate runs.
     */
    private Handler handler;

    private View topPanelView;
    private TextView titleTextView;
    /**
     * Kept because the in-layout title view does not exist until onCreate; super.setTitle alone
     * does not fill it.
     */
    private CharSequence titleText;

    private ViewGroup topCustomPanel;
    private View customTitleView;

    private View contentPanel;
    private TextView contentMessageTextView;
    private View customPanel;
    private ViewGroup customContainer;

    private CharSequence messageText;
    private int messageTextGravity = DEFAULT_MESSAGE_TEXT_GRAVITY;
    private Drawable messageIconDrawble;

    private View checkableOptionPanelView;
    private ImageView checkableOptionCheckView;
    private TextView checkableOptionMessageView;
    private CharSequence checkableOptionText;
    /**
     * Initial state before onCreate; afterwards it is flipped by taps on the option panel, so
     * isCheckableOptionChecked reports the user's last choice even after dismissal.
     */
    private boolean checkableOptionChecked = false;

    private View buttonPanel;
    private Button positiveButton;
    private CharSequence buttonPositiveText;
    /**
     * A template with what set to the button constant and obj set to the listener, targeted at
     * handler; it is null when the button has no listener, and it is copied on each click rather
     * than sent.
     */
    private Message buttonPositiveMessage;

    private Button negativeButton;
    private CharSequence buttonNegativeText;
    private Message buttonNegativeMessage;

    private Button neutralButton;
    private CharSequence buttonNeutralText;
    private Message buttonNeutralMessage;

    private View customView;

    /**
     * Remembered so that setButtonEnabled called before onCreate still takes effect when the
     * buttons are created.
     */
    private boolean postivieButtonEnabled = true;
    private boolean negativeButtonEnabled = true;
    private boolean neutralButtonEnabled = true;

    /**
     * Defaults to true; when false, a click only delivers the button's listener and the dialog
     * stays open.
     */
    private boolean dismissWhenButtonClicked = true;

    public BuzzAlertDialog(Context context, int theme) {
        super(context, theme);
        baseContext = context;
        // Created here rather than in onCreate because setButton, which may run before onCreate,
        // needs it to obtain messages.
        handler = new ButtonHandler(this);
    }

    public BuzzAlertDialog(Context context) {
        // The default theme, which Builder.create also uses when its theme is 0.
        this(context, R.style.Theme_BuzzAlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before installContent, which hands dialogRootView, built here, to
        // setContentView.
        setupViews();
        installContent();
    }

    private void setupViews() {
        onPreSetupViews();
        inflateAndSetupViews();
    }

    /**
     * Runs before any panel is built, so setter calls a subclass makes here still shape the
     * layout.
     */
    protected void onPreSetupViews() {
        // hook for subclasses; does nothing by default
    }

    // returns whether the view or any of its descendants accepts text input
    static boolean canTextInput(View v) {
        // The view itself is tested first, so an editable leaf answers without any recursion.
        if (v.onCheckIsTextEditor()) {
            return true;
        }

        if (!(v instanceof ViewGroup)) {
            return false;
        }

        ViewGroup vg = (ViewGroup)v;
        // Children are searched from the last index down, depth first, and the search stops at the
        // first editor found; the order changes only which branch is visited first, not the
        // result.
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            v = vg.getChildAt(i);
            if (canTextInput(v)) {
                return true;
            }
        }

        return false;
    }

    private void installContent() {

        final Window window = getWindow();

        // When nothing in the layout can take text, the alternate IME-focus flag is set so the
        // window acts as if it needs no input method and may sit above the keyboard; a layout
        // containing an edit field keeps the default so the keyboard can target it.
        if (dialogRootView == null || !canTextInput(dialogRootView)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        setContentView(dialogRootView);
    }

    @Override
    public void setTitle(CharSequence title) {
        // super updates the window title, while the stored copy feeds the layout's own title view
        // when onCreate builds it.
        super.setTitle(title);
        titleText = title;
    }

    public void setCustomTitleView(View view) {
        customTitleView = view;
    }

    public void setCustomView(int layoutResId) {
        // Before onCreate customContainer is still null, so the container of a fresh copy of the
        // dialog layout gives the layout root's layout_ attributes their params.
        ViewGroup container = customContainer != null ? customContainer
                : (ViewGroup) getLayoutInflater().inflate(R.layout.alert_dialog, null).findViewById(android.R.id.custom);
        // attachToRoot is false, so the view only gets params from the container and is added
        // later by inflateAndSetupViews, just like a view passed to setCustomView(View).
        View view = getLayoutInflater().inflate(layoutResId, container, false);
        setCustomView(view);
    }

    public void setCustomView(View view) {
        customView = view;
    }

    public View getCustomView() {
        return customView;
    }

    public void setMessage(CharSequence message) {
        messageText = message;
    }

    public void setMesssageTextGravity(int gravity) {
        messageTextGravity = gravity;
    }

    public void setMessageIcon(int resId) {
        setMessageIcon(getContext().getResources().getDrawable(resId));
    }

    public void setMessageIcon(Drawable drawable) {
        messageIconDrawble = drawable;
    }

    public void setCheckableOptionText(CharSequence checkableOptionText) {
        this.checkableOptionText = checkableOptionText;
    }

    public boolean isCheckableOptionChecked() {
        return checkableOptionChecked;
    }

    public void setCheckableOptionChecked(boolean checked) {
        checkableOptionChecked = checked;
    }

    public void setButton(int whichButton, int textId, OnClickListener listener) {
        setButton(whichButton, getContext().getText(textId), listener);
    }

    public void setDismissWhenButtonClicked(boolean dismissWhenButtonClicked) {
        this.dismissWhenButtonClicked = dismissWhenButtonClicked;
    }

    public boolean isDismissWhenButtonClicked() {
        return dismissWhenButtonClicked;
    }

    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {

        // With a null listener the button still appears if it has text, but a click only dismisses
        // (subject to dismissWhenButtonClicked); e.g. setButton(BUTTON_NEGATIVE, "Cancel", null).
        Message msg = null;
        if (listener != null) {
            // ButtonHandler.handleMessage switches on what, so what must be one of the three
            // BUTTON_ constants.
            msg = handler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
        case BUTTON_POSITIVE:
            buttonPositiveMessage = msg;
            // Empty or null text makes setupButton hide this button when the layout is built.
            buttonPositiveText = text;
            break;

        case BUTTON_NEGATIVE:
            buttonNegativeMessage = msg;
            buttonNegativeText = text;
            break;

        case BUTTON_NEUTRAL:
            buttonNeutralMessage = msg;
            buttonNeutralText = text;
            break;

        default:
            // Any value other than the three DialogInterface button constants is rejected.
            throw new IllegalArgumentException("Button does not exist");
        }
    }

    public Context getBaseContext() {
        return baseContext;
    }

    private void inflateAndSetupViews() {

        // TextUtils.isEmpty treats null and "" alike, so either one hides the title panel or the
        // message panel.
        final boolean hasTitle = !TextUtils.isEmpty(titleText);
        final boolean hasMessage = !TextUtils.isEmpty(messageText);

        final Context context = getContext();
        // A null attribute set with buzzDialogStyle as the default style means every value comes
        // from the style that the theme points to; any attribute it lacks falls back to the
        // default passed to each getter.
        final TypedArray a = context.obtainStyledAttributes(null,
                R.styleable.BuzzDialog, R.attr.buzzDialogStyle, 0);

        // A value of 0 means no background; the check before setBackgroundResource keeps the
        // layout's own background in that case.
        int titleBackgroundDrawableId = a.getResourceId(R.styleable.BuzzDialog_titleBackground, 0);

        int titleTextAppearenceId = a.getResourceId(R.styleable.BuzzDialog_titleTextAppearance, 0);
        int messageTextAppearenceId = a.getResourceId(R.styleable.BuzzDialog_messageTextAppearance, 0);
        int checkableOptionTextAppearenceId = a.getResourceId(
                R.styleable.BuzzDialog_checkableOptionTextAppearance, 0);

        // Pixel widths for the gaps between buttons; each is 0 when the style does not define it.
        int buttonMarginWhen2Button = a.getDimensionPixelSize(R.styleable.BuzzDialog_buttonBarButtonMarginWhenTwoButton, 0);
        int buttonMarginWhen3Button = a.getDimensionPixelSize(R.styleable.BuzzDialog_buttonBarButtonMarginWhenThreeButton, 0);

        int messagePanelPaddingLeft = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingLeft, 0);
        int messagePanelPaddingTop = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingTop, 0);
        int messagePanelPaddingRight = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingRight, 0);
        int messagePanelPaddingBottom = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingBottom, 0);

        // Each no-title attribute replaces the with-title value only when present; e.g. top
        // padding 16px with no dialogContentPaddingTopNoTitle stays 16px.
        if (!hasTitle) {
            messagePanelPaddingLeft = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingLeftNoTitle, messagePanelPaddingLeft);
            messagePanelPaddingTop = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingTopNoTitle, messagePanelPaddingTop);
            messagePanelPaddingRight = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingRightNoTitle, messagePanelPaddingRight);
            messagePanelPaddingBottom = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingBottomNoTitle, messagePanelPaddingBottom);
        }

        int checkableOptionPanelPaddingtop = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogCheckableOptionPanelPaddingTop, 0);

        // Every attribute is read above this line, because the array must not be used once
        // recycled.
        a.recycle();

        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog, null);

        topPanelView = dialogView.findViewById(R.id.topPanel);
        titleTextView = (TextView) dialogView.findViewById(R.id.titleText);
        topCustomPanel = (ViewGroup) dialogView.findViewById(R.id.topCustomPanel);

        // The standard title and the custom title panel are decided independently, so both can
        // show at once.
        if (hasTitle) {
            if (titleBackgroundDrawableId != 0) {
                topPanelView.setBackgroundResource(titleBackgroundDrawableId);
            }
            titleTextView.setTextAppearance(context, titleTextAppearenceId);
            titleTextView.setText(titleText);

        } else {
            topPanelView.setVisibility(View.GONE);
        }

        if (customTitleView != null) {
            // addView throws if customTitleView already has a parent, so the same view cannot be
            // shared between dialogs.
            topCustomPanel.addView(customTitleView);

        } else {
            topCustomPanel.setVisibility(View.GONE);
        }

        contentPanel = dialogView.findViewById(R.id.contentPanel);
        contentMessageTextView = (TextView) dialogView.findViewById(R.id.message);
        customPanel = dialogView.findViewById(R.id.customPanel);
        customContainer = (ViewGroup) dialogView.findViewById(android.R.id.custom);

        // The content padding, icon and checkable option are set up only when there is a message;
        // checkable option text given without a message is ignored.
        if (hasMessage) {

            contentPanel.setPadding(messagePanelPaddingLeft, messagePanelPaddingTop, messagePanelPaddingRight, messagePanelPaddingBottom);

            ImageView icon = (ImageView) contentPanel.findViewById(R.id.message_icon);

            if (messageIconDrawble != null) {
                icon.setImageDrawable(messageIconDrawble);
            } else {
                icon.setVisibility(View.GONE);
            }

            contentMessageTextView.setTextAppearance(context, messageTextAppearenceId);
            contentMessageTextView.setText(messageText);
            contentMessageTextView.setGravity(messageTextGravity);

            boolean hasCheckableOption = !TextUtils.isEmpty(checkableOptionText);

            checkableOptionPanelView = dialogView.findViewById(R.id.checkableOptionPanel);

            if (hasCheckableOption) {
                checkableOptionCheckView = (ImageView) dialogView.findViewById(R.id.checkableOptionPanelCheck);
                checkableOptionMessageView = (TextView) dialogView.findViewById(R.id.checkableOptionPanelMessage);

                // Only the top padding comes from the style; the other three sides keep the
                // layout's values.
                checkableOptionPanelView.setPadding(
                        checkableOptionPanelView.getPaddingLeft(),
                        checkableOptionPanelPaddingtop,
                        checkableOptionPanelView.getPaddingRight(),
                        checkableOptionPanelView.getPaddingBottom());

                checkableOptionMessageView.setTextAppearance(context, checkableOptionTextAppearenceId);
                checkableOptionMessageView.setText(checkableOptionText);

                // The selected state carries the checked value to the check image.
                checkableOptionCheckView.setSelected(checkableOptionChecked);
                checkableOptionPanelView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        checkableOptionChecked = !checkableOptionChecked;
                        checkableOptionCheckView.setSelected(checkableOptionChecked);
                    }
                });

            } else {
                checkableOptionPanelView.setVisibility(View.GONE);
            }
        } else {
            contentPanel.setVisibility(View.GONE);
        }

        if (customView != null) {
            customContainer.addView(customView);
        } else {
            customPanel.setVisibility(View.GONE);
        }

        // Counts the buttons left visible, which decides how the two spacer views are used.
        int buttonsNum = 0;

        buttonPanel = dialogView.findViewById(R.id.buttonPanel);

        positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
        negativeButton = (Button) dialogView.findViewById(R.id.negativeButton);
        neutralButton = (Button) dialogView.findViewById(R.id.neutralButton);

        // setupButton returns false for empty text, and the stored enabled flag is applied only to
        // the buttons that stay visible.
        if (setupButton(positiveButton, buttonPositiveText)) {
            positiveButton.setEnabled(postivieButtonEnabled);
            buttonsNum++;
        }

        if (setupButton(negativeButton, buttonNegativeText)) {
            negativeButton.setEnabled(negativeButtonEnabled);
            buttonsNum++;
        }

        if (setupButton(neutralButton, buttonNeutralText)) {
            neutralButton.setEnabled(neutralButtonEnabled);
            buttonsNum++;
        }

        if (buttonsNum == 0) {
            buttonPanel.setVisibility(View.GONE);

        } else {
            View buttonSpace1 = dialogView.findViewById(R.id.buttonSpace1);
            View buttonSpace2 = dialogView.findViewById(R.id.buttonSpace2);

            // With two buttons, one spacer is removed and the other is widened. E.g. positive and
            // negative set and neutral empty: the neutral button is hidden, so buttonSpace1 goes
            // and buttonSpace2 gets buttonMarginWhen2Button.
            if (buttonsNum == 2) {
                View hiddenButton = null;

                if (neutralButton.getVisibility() != View.VISIBLE) {
                    buttonSpace1.setVisibility(View.GONE);
                    hiddenButton = buttonSpace2;
                } else if (positiveButton.getVisibility() != View.VISIBLE || negativeButton.getVisibility() != View.VISIBLE){
                    buttonSpace2.setVisibility(View.GONE);
                    hiddenButton = buttonSpace1;
                }

                // The params are edited in place; the view has not been laid out yet, so the new
                // width applies when it first is.
                ViewGroup.LayoutParams lp = hiddenButton.getLayoutParams();
                lp.width = buttonMarginWhen2Button;

            } else if (buttonsNum == 1) {
                // A single button needs no gaps, so both spacers are removed.
                buttonSpace1.setVisibility(View.GONE);
                buttonSpace2.setVisibility(View.GONE);

            } else {

                // With all three buttons, both gaps get the three-button width.
                ViewGroup.LayoutParams lp1 = buttonSpace1.getLayoutParams();
                lp1.width = buttonMarginWhen3Button;

                ViewGroup.LayoutParams lp2 = buttonSpace2.getLayoutParams();
                lp2.width = buttonMarginWhen3Button;
            }
        }

        // Assigned last; installContent reads it right after this method returns.
        dialogRootView = dialogView;
    }

    /**
     * One listener shared by all three buttons, which tells them apart by reference.
     */
    View.OnClickListener buttonHandler = new View.OnClickListener() {

        public void onClick(View v) {

            Message m = null;
            if ((v == positiveButton) && (buttonPositiveMessage != null)) {
                // A Message can be sent only once, so a copy keeps target, what and obj while
                // leaving the template reusable for later clicks.
                m = Message.obtain(buttonPositiveMessage);

            } else if ((v == negativeButton) && (buttonNegativeMessage != null)) {
                m = Message.obtain(buttonNegativeMessage);

            } else if ((v == neutralButton) && (buttonNeutralMessage != null)) {
                m = Message.obtain(buttonNeutralMessage);
            }

            if (m != null) {
                m.sendToTarget();
            }

            // The dismiss is queued on the same handler after the listener's message, so the
            // listener runs first, and both run after this onClick returns.
            if (dismissWhenButtonClicked) {
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
                        BuzzAlertDialog.this).sendToTarget();
            }
        }
    };

    private boolean setupButton(Button button, CharSequence text) {

        boolean buttonIsVisible = true;

        // The click listener is attached even to buttons that end up hidden.
        button.setOnClickListener(buttonHandler);

        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        } else {
            button.setVisibility(View.GONE);
            buttonIsVisible = false;
        }

        return buttonIsVisible;
    }

    public void setButtonEnabled(int which, boolean enabled) {
        // Before onCreate the button fields are still null, so only the flag is stored; after it,
        // the change applies at once. An unknown value of which changes nothing.
        Button button = null;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            postivieButtonEnabled = enabled;
            button = positiveButton;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            negativeButtonEnabled = enabled;
            button = negativeButton;
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            neutralButtonEnabled = enabled;
            button = neutralButton;
        }
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Holds the dialog through a WeakReference rather than an outer-class reference, since it is a
     * static nested class.
     */
    private static final class ButtonHandler extends Handler {

        /**
         * The BUTTON_ constants are negative, so 1 cannot clash with them in the switch below.
         */
        private static final int MSG_DISMISS_DIALOG = 1;

        private WeakReference<DialogInterface> dialog;

        public ButtonHandler(DialogInterface dialog) {
          this.dialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                ((DialogInterface.OnClickListener) msg.obj).onClick(dialog.get(), msg.what);
                break;

            // The dialog to dismiss comes from msg.obj, not from the weak reference.
            case ButtonHandler.MSG_DISMISS_DIALOG:
                ((DialogInterface) msg.obj).dismiss();
            break;
            }
        }
    }


    /**
     * Collects settings in AlertParams; only create builds the dialog and copies them in, so each
     * create call yields a separate dialog.
     */
    static public class Builder {

        private final AlertParams p;

        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * A theme of 0 means the dialog's default theme.
         */
        public Builder(Context context, int theme) {
            p = new AlertParams();
            p.context = context;
            p.theme = theme;
        }

        public Context getContext() {
            return p.context;
        }

        public Builder setTitle(int titleResId) {
            return setTitle(p.context.getText(titleResId));
        }

        public Builder setTitle(CharSequence title) {
            p.titleText = title;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            p.customTitleView = customTitleView;
            return this;
        }

        public Builder setMessage(int messageResId) {
            return setMessage(p.context.getText(messageResId));
        }

        public Builder setMessage(CharSequence message) {
            p.messageText = message;
            return this;
        }

        public Builder setMessageIcon(int iconResId) {
            return setMessageIcon(getContext().getResources().getDrawable(iconResId));
        }

        public Builder setMessageIcon(Drawable iconDrawable) {
            p.messageIcon = iconDrawable;
            return this;
        }

        public Builder setMessageGraivty(int gravity) {
            p.messageGravity = gravity;
            return this;
        }

        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            return setPositiveButton(p.context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            p.positiveButtonText = text;
            p.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, final OnClickListener listener) {
            return setNegativeButton(p.context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            p.negativeButtonText = text;
            p.negativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, final OnClickListener listener) {
            return setNeutralButton(p.context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
            p.neutralButtonText = text;
            p.neutralButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            p.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            p.onCancelLisener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            p.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            p.onKeyListener = onKeyListener;
            return this;
        }

        public Builder setCheckableOptionText(int resId) {
            return setCheckableOptionText(p.context.getText(resId));
        }

        public Builder setCheckableOptionChecked(boolean checked) {
            p.checkableOptionChecked = checked;
            return this;
        }
        public Builder setCheckableOptionText(CharSequence text) {
            p.checkableOptionText = text;
            return this;
        }

        public Builder setView(View contentView) {
            p.contentView = contentView;
            return this;
        }

        public BuzzAlertDialog create() {
            final BuzzAlertDialog dialog;

            // A non-zero theme replaces R.style.Theme_BuzzAlertDialog entirely.
            if (p.theme != 0) {
                dialog = new BuzzAlertDialog(p.context, p.theme);
            } else {
                dialog = new BuzzAlertDialog(p.context);
            }

            dialog.setCancelable(p.cancelable);
            // A cancelable dialog also cancels on an outside touch; a non-cancelable one leaves
            // the outside-touch setting alone.
            if (p.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // These are set even when null, while the key listener below is set only when
            // non-null.
            dialog.setOnCancelListener(p.onCancelLisener);
            dialog.setOnDismissListener(p.onDismissListener);
            if (p.onKeyListener != null) {
                dialog.setOnKeyListener(p.onKeyListener);
            }
            dialog.setTitle(p.titleText);
            dialog.setCustomTitleView(p.customTitleView);
            dialog.setMessage(p.messageText);
            dialog.setMessageIcon(p.messageIcon);
            dialog.setMesssageTextGravity(p.messageGravity);
            dialog.setCustomView(p.contentView);
            dialog.setCheckableOptionText(p.checkableOptionText);
            dialog.setCheckableOptionChecked(p.checkableOptionChecked);
            // All three buttons always go through setButton; one with null or empty text is simply
            // hidden when the layout is built.
            dialog.setButton(BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
            dialog.setButton(BUTTON_NEGATIVE, p.negativeButtonText, p.negativeButtonListener);
            dialog.setButton(BUTTON_NEUTRAL, p.neutralButtonText, p.neutralButtonListener);

            return dialog;
        }

        public BuzzAlertDialog show() {
            // create only stores fields, so the layout is built here when show triggers onCreate.
            BuzzAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        class AlertParams {

            Context context;
            int theme;
            /**
             * Defaults to true, which also enables cancel on outside touch in create.
             */
            boolean cancelable = true;
            OnCancelListener onCancelLisener;
            OnDismissListener onDismissListener;
            OnKeyListener onKeyListener;

            CharSequence titleText;
            View customTitleView;
            CharSequence messageText;
            Drawable messageIcon;
            int messageGravity = DEFAULT_MESSAGE_TEXT_GRAVITY;

            CharSequence positiveButtonText;
            DialogInterface.OnClickListener positiveButtonListener;
            CharSequence negativeButtonText;
            DialogInterface.OnClickListener negativeButtonListener;
            CharSequence neutralButtonText;
            DialogInterface.OnClickListener neutralButtonListener;
            CharSequence checkableOptionText;
            boolean checkableOptionChecked = false;
            View contentView;
        }
    }
}
