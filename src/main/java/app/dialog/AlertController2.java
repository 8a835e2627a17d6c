/*
 * Builds and shows a themed alert dialog with a title, an optional icon and message, an optional
 * checkable option row, a custom view and up to three buttons. Settings are kept in fields, filled
 * by setters or by the nested Builder, and are read once in onCreate. onCreate inflates the
 * layout, applies styled attributes and hides each part that was left empty. Every button shares
 * one click listener, which posts copies of stored Messages to a ButtonHandler. The handler calls
 * the DialogInterface.OnClickListener and can then dismiss the dialog. Subclasses override
 * initViews to supply a custom view before the layout is built.
 */
package app.dialog;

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

import com.quabevik.aqua.launcher.buzzhome.R;

import java.lang.ref.WeakReference;

public class AlertController2 extends TrackingDialog{
    /**
     * The check views, icon, panels, text views and buttons are null until onCreate finds them in
     * the inflated layout; before that only the plain value fields hold state.
     */
    public ImageView checkIcon;
    public View checkableOptionPanel;
    public TextView checkMessageView;
    public CharSequence checkMessage;
    /**
     * This is the state of the checkable option row, toggled by DialogClickListener type 0 and
     * shown through checkIcon's selected state; Builder.create resets it to false.
     */
    public boolean checked = false;

    public int gravity = Gravity.LEFT;
    public Drawable icon;
    public View contentPanel;
    public TextView messageView;
    public CharSequence message;

    public ViewGroup topPanel;
    public View customTitle;
    public CharSequence title;
    public TextView titleView;

    public ViewGroup customPanel;
    public View customView;

    public View rootView;
    public View buttonPanel;

    public Button positiveButton;
    public CharSequence positiveText;
    public Message positiveMessage;
    public boolean positiveEnabled = true;

    public Button negativeButton;
    public CharSequence negativeText;
    public Message negativeMessage;
    public boolean negativeEnabled = true;

    public Button neutralButton;
    public CharSequence neutralText;
    public Message neutralMessage;
    public boolean neutralEnabled = true;

    /**
     * When true, every button click also posts a dismiss message after the button's own message,
     * so the listener runs first and the dialog closes afterwards on the same handler queue.
     */
    public boolean dismissOnClick = true;

    /**
     * This one listener is attached to all three buttons by setupButton, and it tells them apart
     * by comparing the clicked view with each button field.
     */
    public final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Message.obtain makes a copy because a sent Message is recycled once it has been
            // handled. Sending the stored template itself would leave it unusable for the next
            // click.
            Message m = null;
            if (view == positiveButton && positiveMessage != null) {
                m = Message.obtain(positiveMessage);
            } else if (view == negativeButton && negativeMessage != null) {
                m = Message.obtain(negativeMessage);
            } else if (view == neutralButton && neutralMessage != null) {
                m = Message.obtain(neutralMessage);
            }

            if (m != null) {
                m.sendToTarget();
            }

            // The dismiss request carries this dialog in obj, so ButtonHandler can dismiss it
            // without relying on its weak reference.
            if (dismissOnClick) {
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, AlertController2.this)
                        .sendToTarget();
            }
        }
    };

    /**
     * This is created in the constructor, so it exists before any setButton call needs it to
     * obtain a Message.
     */
    public final Handler handler;


    public static boolean hasTextEditor(View v) {
        // Checks whether the view or any of its descendants is a text editor.
        if (v.onCheckIsTextEditor()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // The loop walks the children from last to first and stops at the first editor it
            // finds, so for a view with no editors the whole tree is visited.
            for (int i = vg.getChildCount(); i > 0; ) {
                if (hasTextEditor(vg.getChildAt(--i))) return true;
            }
        }

        return false;
    }

    /**
     * The theme id is passed straight to Dialog; Builder.create chooses a default theme when none
     * is given.
     */
    public AlertController2(Context context, int themeId) {
        super(context, themeId);
        this.handler = new ButtonHandler(this);
    }

    /**
     * This hook runs at the start of onCreate, before any field is read, so an override can still
     * set customView, message or other fields. It does nothing here.
     */
    public void initViews() {
    }

    public void setButton(int whichButton, int textId, DialogInterface.OnClickListener listener) {
        CharSequence text = getContext().getText(textId);
        setButtonInternal(whichButton, text, listener);
    }

    /**
     * Call this before the dialog is shown, because onCreate reads the text and message only once.
     * A null listener gives a null Message, so the button still shows its text and, with
     * dismissOnClick set, still closes the dialog. Any id other than the three DialogInterface
     * button ids throws.
     */
    public void setButtonInternal(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        Message msg = null;
        if (listener != null) {
            // The Message is built with what set to the button id and obj set to the listener,
            // which is the layout ButtonHandler.handleMessage expects.
            msg = handler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveText = text;
                positiveMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                negativeText = text;
                negativeMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                neutralText = text;
                neutralMessage = msg;
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }


    /**
     * Before onCreate the buttons are null, so only the flag is recorded, and onCreate applies it
     * later. After onCreate the button changes at once. Unknown ids are ignored.
     */
    public void setButtonEnabled(int whichButton, boolean enabled) {
        Button target = null;
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveEnabled = enabled;
                target = positiveButton;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeEnabled = enabled;
                target = negativeButton;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralEnabled = enabled;
                target = neutralButton;
                break;
        }

        if (target != null) {
            target.setEnabled(enabled);
        }
    }

    public void setMessage(int messageId) {
        CharSequence message = getContext().getString(messageId);
        setMessage(message);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * A copy of the title is kept because onCreate decides from it whether the title view and the
     * title-specific padding are used.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
    }

    /**
     * The shared listener is attached even to a button that ends up hidden. The method returns
     * true only for non-empty text, and onCreate counts the visible buttons from that result.
     */
    public final boolean setupButton(Button buttonTarget, CharSequence text) {
        buttonTarget.setOnClickListener(buttonListener);

        boolean result = false;
        if (!TextUtils.isEmpty(text)) {
            buttonTarget.setText(text);
            result = true;
        } else {
            buttonTarget.setVisibility(View.GONE);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();


        // Both checks are made once, so title or message changes made after the dialog is created
        // do not change the layout.
        boolean hasTitle = !TextUtils.isEmpty(title);
        boolean hasMessage = !TextUtils.isEmpty(message);

        Context c = getContext();
        int titleBackgroundId = 0;
        int titleTextId = 0;
        int messageTextId = 0;
        int chkMsgTextId = 0;
        int buttonPaddingBetweenButton = 0;
        int defaultButtonWidth = 0;
        int contentPadLeft = 0;
        int contentPadTop = 0;
        int contentPadRight = 0;
        int contentPadBottom = 0;
        int checkOptionPadTop = 0;

        // Attributes come from the theme's dialog style attribute, and each one falls back to 0
        // when it is missing.
        TypedArray a = c.obtainStyledAttributes(
                null,
                R.styleable.BuzzDialog,
                R.attr.buzzDialogStyle, 0);

        titleBackgroundId = a.getResourceId(R.styleable.BuzzDialog_titleBackground, 0);
        titleTextId = a.getResourceId(R.styleable.BuzzDialog_titleTextAppearance, 0);
        messageTextId = a.getResourceId(R.styleable.BuzzDialog_messageTextAppearance, 0);
        chkMsgTextId = a.getResourceId(R.styleable.BuzzDialog_checkableOptionTextAppearance, 0);
        buttonPaddingBetweenButton = a.getDimensionPixelSize(R.styleable.BuzzDialog_buttonBarButtonMarginWhenTwoButton, 0);
        defaultButtonWidth = a.getDimensionPixelSize(R.styleable.BuzzDialog_buttonBarButtonMarginWhenThreeButton, 0);
        contentPadLeft = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingLeft, 0);
        contentPadTop = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingTop, 0);
        contentPadRight = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingRight, 0);
        contentPadBottom = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingBottom, 0);

        // Each padding value for the no-title case falls back to the value for the title case. For
        // example, if the left padding is 24 and no no-title left padding is defined, the left
        // padding stays 24.
        if (!hasTitle) {
            contentPadLeft = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingLeftNoTitle, contentPadLeft);
            contentPadTop = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingTopNoTitle, contentPadTop);
            contentPadRight = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingRightNoTitle, contentPadRight);
            contentPadBottom = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingBottomNoTitle, contentPadBottom);
        }

        checkOptionPadTop = a.getDimensionPixelSize(R.styleable.BuzzDialog_dialogCheckableOptionPanelPaddingTop, 0);

        // The TypedArray must be recycled once all reads are done; it cannot be read after this.
        a.recycle();

        //Inflate layout
        View root = getLayoutInflater().inflate(R.layout.alert_dialog, null);
        //Set title
        titleView = (TextView) root.findViewById(R.id.titleText);
        topPanel = (ViewGroup) root.findViewById(R.id.topCustomPanel);

        if (hasTitle) {
            if (titleBackgroundId != 0) {
                titleView.setBackgroundResource(titleBackgroundId);
            }
            titleView.setTextAppearance(c, titleTextId);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // The custom title is added next to the standard title view rather than replacing it, so
        // both can show together.
        if (customTitle != null) {
            topPanel.addView(customTitle);
        } else {
            topPanel.setVisibility(View.GONE);
        }


        //Set message
        contentPanel = root.findViewById(jp.co.weltalin.android.customlog.R.id.contentPanel);
        messageView = (TextView) root.findViewById(jp.co.weltalin.android.customlog.R.id.message);
        customPanel = (ViewGroup) root.findViewById(android.R.id.custom);

        // The icon and the checkable option row live inside contentPanel, so without a message
        // neither of them is shown, even if checkMessage or icon is set.
        if (hasMessage) {
            contentPanel.setPadding(contentPadLeft, contentPadTop, contentPadRight, contentPadBottom);

            ImageView logoIcon = (ImageView) contentPanel.findViewById(R.id.message_icon);

            if (icon != null) {
                logoIcon.setImageDrawable(icon);
            } else {
                logoIcon.setVisibility(View.GONE);
            }

            messageView.setTextAppearance(c, messageTextId);
            messageView.setText(message);
            messageView.setGravity(gravity);


            boolean hasCheckOption = !TextUtils.isEmpty(checkMessage);
            checkableOptionPanel = root.findViewById(R.id.checkableOptionPanel);

            if (hasCheckOption) {
                checkIcon = (ImageView) root.findViewById(R.id.checkableOptionPanelCheck);
                checkMessageView = (TextView) root.findViewById(R.id.checkableOptionPanelMessage);

                // Only the top padding is replaced with the styled value; the layout's other
                // paddings are kept.
                checkableOptionPanel.setPadding(checkableOptionPanel.getPaddingLeft(),
                        checkOptionPadTop,
                        checkableOptionPanel.getPaddingRight(),
                        checkableOptionPanel.getPaddingBottom());

                checkMessageView.setTextAppearance(c, chkMsgTextId);
                checkMessageView.setText(checkMessage);
                checkIcon.setSelected(checked);
                // Type 0 makes a click on the row toggle checked and the check icon.
                checkableOptionPanel.setOnClickListener(new DialogClickListener(this,0));

            } else {
                checkableOptionPanel.setVisibility(View.GONE);
            }

        } else {
            contentPanel.setVisibility(View.GONE);
        }

        if (customView != null) {
            customPanel.addView(customView);
        } else {
            customPanel.setVisibility(View.GONE);
        }

        //set button
        buttonPanel = root.findViewById(jp.co.weltalin.android.customlog.R.id.buttonPanel);
        positiveButton = (Button) root.findViewById(R.id.positiveButton);
        negativeButton = (Button) root.findViewById(R.id.negativeButton);
        neutralButton = (Button) root.findViewById(R.id.neutralButton);


        // Buttons are set up in positive, negative, neutral order. The enabled flags recorded
        // earlier by setButtonEnabled are applied only to buttons that have text.
        int buttonCount = 0;
        if (setupButton(positiveButton, positiveText)) {
            buttonCount++;
            positiveButton.setEnabled(positiveEnabled);
        }

        if (setupButton(negativeButton, negativeText)) {
            buttonCount++;
            negativeButton.setEnabled(negativeEnabled);
        }

        if (setupButton(neutralButton, neutralText)) {
            buttonCount++;
            neutralButton.setEnabled(neutralEnabled);
        }

        if (buttonCount == 0) {
            buttonPanel.setVisibility(View.GONE);
        } else {
            View space1 = root.findViewById(R.id.buttonSpace1);
            View space2 = root.findViewById(R.id.buttonSpace2);

            // With two buttons, one spacer is kept and set to the two-button gap. For positive and
            // negative buttons the neutral button is GONE, so space1 is hidden and space2 becomes
            // the gap.
            if (buttonCount == 2) {

                View useSpace = space2;

                if (neutralButton.getVisibility() != View.VISIBLE) {
                    space1.setVisibility(View.GONE);
                } else if (positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE) {
                    useSpace = null;
                } else {
                    // Here the neutral button and one other button are visible, so space1 serves
                    // as the gap and space2 is hidden.
                    space2.setVisibility(View.GONE);
                    useSpace = space1;
                }

                useSpace.getLayoutParams().width = buttonPaddingBetweenButton;

            } else if (buttonCount == 1) {
                space1.setVisibility(View.GONE);
                space2.setVisibility(View.GONE);
            } else {
                // With three buttons, both spacers take the width read from the three-button style
                // attribute.
                space1.getLayoutParams().width = defaultButtonWidth;
                space2.getLayoutParams().width = defaultButtonWidth;
            }
        }


        rootView = root;
        Window window = getWindow();
        // When no view can take text input, FLAG_ALT_FOCUSABLE_IM marks the window as not needing
        // the input method.
        if (rootView == null || !hasTextEditor(rootView)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // The content view is set last, after every visibility and padding change has been made on
        // the detached tree.
        setContentView(this.rootView);
    }

    /**
     * The handler is static and keeps only a weak reference to the dialog, so queued messages do
     * not keep the dialog alive.
     */
    public static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the button ID and Message.obj as the listener
        private static final int MSG_DISMISS_DIALOG = 1;

        public final WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message m) {
            switch (m.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener)m.obj).onClick(dialogRef.get(), m.what);
                    break;

                // A dismiss request does not use dialogRef; it casts obj, which buttonListener
                // sets to the dialog itself.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface)m.obj).dismiss();
            }
        }
    }

    /**
     * The Builder collects settings in AlertParams and copies them into a new dialog only in
     * create. Calling create twice gives two independent dialogs.
     */
    public static class Builder {
        public final AlertParams params;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            params = new AlertParams();
            params.context = context;
            params.themeResId = themeResId;
        }

        public Builder setMessage(int messageId) {
            params.messageText = params.context.getText(messageId);
            return this;
        }

        public Builder setTitle3(int titleId) {
            params.message = params.context.getText(titleId);
            return this;
        }

        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            return setPositiveButton(params.context.getText(textId), listener);
        }

        public Builder setTitle2(int titleId) {
            params.title = params.context.getText(titleId);
            return this;
        }

        public AlertController2 createAndShow() {
            AlertController2 dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Each call builds a new dialog from the current params. A themeResId of 0 selects the
         * default alert theme. A cancelable dialog can also be canceled by touching outside it.
         */
        public AlertController2 create() {
            final AlertController2 dialog;

            if (params.themeResId != 0) {
                dialog = new AlertController2(params.context, params.themeResId);
            } else {
                dialog = new AlertController2(params.context, R.style.Theme_BuzzAlertDialog);
            }

            dialog.setCancelable(params.cancelable);
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            // The key listener is set only when present, while the cancel and dismiss listeners
            // are always set, even when they are null.
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }

            // The title goes through the overridden setTitle, so both the window title and the
            // field onCreate reads are set.
            dialog.setTitle(params.title);
            dialog.setMessage(params.message);
            dialog.icon = params.icon;
            dialog.gravity = params.gravity;
            dialog.customView = params.customView;

            dialog.checkMessage = params.messageText;
            dialog.checked = false;

            dialog.setButtonInternal(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
            dialog.setButtonInternal(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
            // The neutral button always gets null text, so setupButton hides it and a Builder
            // dialog never shows more than two buttons.
            dialog.setButtonInternal(DialogInterface.BUTTON_NEUTRAL, null, null);

            return dialog;
        }

        /**
         * AlertParams is an inner, non-static class, so each instance keeps a reference to its
         * Builder. cancelable starts true and gravity starts at LEFT, the same default as the
         * dialog field.
         */
        public class AlertParams {
            public Context context;
            public int themeResId;

            public boolean cancelable = true;
            public DialogInterface.OnCancelListener cancelListener;
            public DialogInterface.OnDismissListener dismissListener;
            public DialogInterface.OnKeyListener keyListener;

            public CharSequence title;
            public CharSequence message;
            public Drawable icon;
            public int gravity = Gravity.LEFT;

            public CharSequence positiveText;
            public DialogInterface.OnClickListener positiveListener;

            public CharSequence negativeText;
            public DialogInterface.OnClickListener negativeListener;

            public View customView;

            public CharSequence messageText;
        }
    }
}
