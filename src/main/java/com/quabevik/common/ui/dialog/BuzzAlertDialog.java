/*
 * Builds and shows an alert dialog whose title, message, optional icon, tappable check option,
 * custom views and up to three buttons are stored by setters or the nested Builder and only turned
 * into views in onCreate. onCreate inflates the alert_dialog layout, hides every panel that has
 * nothing to show, styles the rest from the BuzzDialog theme attributes, and sizes the spacers
 * between buttons by how many are visible. Button clicks go through one View listener that copies
 * the stored Message for that button and sends it to a ButtonHandler, then queues a dismiss
 * message on the same handler. Setters must therefore run before the first show, except
 * setButtonEnabled, which also updates a built button.
 */
package com.quabevik.common.ui.dialog;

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

import com.quabevik.common.R;

import java.lang.ref.WeakReference;

public class BuzzAlertDialog extends BuzzDialog implements DialogInterface {

    /**
     * The context the caller passed in, kept because Dialog.getContext may return a theme wrapper
     * around it; returned by getBaseContext.
     */
    private Context baseContext;
    /**
     * ButtonHandler created in the constructor, so it runs on the looper of the thread that
     * constructs the dialog; button and dismiss messages are queued on it in order.
     */
    private Handler handler;
    
    /**
     * Root of the inflated layout; null until inflateAndSetupViews runs in onCreate, and the view
     * fields below are likewise only set from then on.
     */
    private View dialogRootView;
    private View topPanelView;
    private TextView titleTextView;
    private ViewGroup topCustomPanel;
    private View contentPanel;
    private TextView contentMessageTextView;
    private View checkableOptionPanelView;
    private View customPanel;
    private ViewGroup customContainer;
    private View buttonPanel;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private ImageView checkableOptionCheckView;
    private TextView checkableOptionMessageView;

    /**
     * Content state read once by inflateAndSetupViews; changing it after the dialog is created has
     * no effect on the shown views.
     */
    private CharSequence titleText;
    private CharSequence messageText;
    private CharSequence checkableOptionText;
    private boolean checkableOptionChecked;
    private View customTitleView;
    private View customView;
    private int messageTextGravity = Gravity.CENTER;
    /**
     * Enabled flags are remembered so setButtonEnabled calls made before onCreate are applied when
     * the buttons are built.
     */
    private boolean postivieButtonEnabled = true;
    private boolean negativeButtonEnabled = true;
    private boolean neutralButtonEnabled = true;
    /**
     * When true, every click on a shown button also queues a dismiss, whether or not that button
     * has a listener.
     */
    private boolean dismissWhenButtonClicked = true;
    
    private CharSequence buttonPositiveText;
    /**
     * Prepared message whose what is the button constant and whose obj is the listener; null when
     * no listener was given. It is never sent itself, only copied on each click.
     */
    private Message buttonPositiveMessage;
    private CharSequence buttonNegativeText;
    private Message buttonNegativeMessage;
    private CharSequence buttonNeutralText;
    private Message buttonNeutralMessage;
    
    private static final int DEFAULT_MESSAGE_TEXT_GRAVITY = Gravity.CENTER;
    private static final boolean DEBUG_AREA = false;
    
    /**
     * Null means the message icon view is hidden.
     */
    private Drawable messageIconDrawble;
    
    /**
     * Runs button listeners and deferred dismisses on the handler's thread, holding the dialog
     * only weakly so a queued message does not keep it alive.
     */
    private static final class ButtonHandler extends Handler {

        /**
         * The value 1 cannot collide with the button constants, which are -1, -2 and -3.
         */
        private static final int MSG_DISMISS_DIALOG = 1;
        private WeakReference<DialogInterface> dialog;

        public ButtonHandler(DialogInterface dialog) {
            this.dialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((OnClickListener) msg.obj).onClick(dialog.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }
    
    public BuzzAlertDialog(Context context) {
        // Uses the library's own alert theme; the Builder falls back to this constructor when its
        // theme is 0.
        this(context, R.style.Theme_BuzzAlertDialog);
    }

    public BuzzAlertDialog(Context context, int theme) {
        super(context, theme);
        this.baseContext = context;
        
        // The handler is given this dialog so listeners are called with it as their
        // DialogInterface argument.
        handler = new ButtonHandler(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built only here, after every setter has had its chance; inflating before
        // installing lets installContent inspect the finished tree for text fields.
        setupViews();
        installContent();
    }
    
    private void setupViews() {
        onPreSetupViews();
        inflateAndSetupViews();
    }
    
    /**
     * Hook for subclasses, called just before the layout is inflated, so it can still change
     * titles, messages or buttons.
     */
    protected void onPreSetupViews() {
    }
    
    /**
     * Depth-first search from the last child to the first; true as soon as any view in the tree
     * reports itself as a text editor, false for a leaf that is not one.
     */
    static boolean canTextInput(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }

        if (!(v instanceof ViewGroup)) {
            return false;
        }

        ViewGroup vg = (ViewGroup)v;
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
        
        // Without an editable field, the window is flagged FLAG_ALT_FOCUSABLE_IM so it does not
        // interact with the input method; a custom view holding an EditText leaves the flag off so
        // the soft keyboard can appear.
        if (dialogRootView == null || !canTextInput(dialogRootView)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } 
        setContentView(dialogRootView);
    }
    
    @Override
    public void setTitle(CharSequence title) {
        // Passes the title to Dialog too, but only titleText decides whether the title panel is
        // shown.
        super.setTitle(title);
        this.titleText = title;
    }
    
    /**
     * Added to the top custom panel in onCreate; null hides that panel.
     */
    public void setCustomTitleView(View view) {
        this.customTitleView = view;
    }
    
    /**
     * Inflated against the custom container (taken from a fresh copy of the dialog layout before
     * the first show) only for its layout params, not attached here; inflateAndSetupViews adds it.
     */
    public void setCustomView(int layoutResId) {
        ViewGroup container = customContainer != null ? customContainer
                : (ViewGroup) getLayoutInflater().inflate(R.layout.alert_dialog, null).findViewById(android.R.id.custom);
        View view = getLayoutInflater().inflate(layoutResId, container, false);
        setCustomView(view);
    }
    
    /**
     * Added to the custom container when the dialog is built; null hides the custom panel, and a
     * view that already has a parent cannot be added there.
     */
    public void setCustomView(View view) {
        this.customView = view;
    }

    public View getCustomView() {
        return customView;
    }
    
    public void setMessage(CharSequence text) {
        this.messageText = text;
    }
    
    /**
     * Resolved to a String at once, so styled spans in the resource are dropped; the Builder's int
     * variant uses getText and keeps them.
     */
    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }
    
    /**
     * Applied to the message TextView only when a message is shown; defaults to Gravity.CENTER.
     */
    public void setMesssageTextGravity(int gravity) {
        this.messageTextGravity = gravity;
    }
    
    public void setMessageIcon(int resId) {
        setMessageIcon(getContext().getResources().getDrawable(resId));
    }
    
    public void setMessageIcon(Drawable drawable) {
        this.messageIconDrawble = drawable;
    }
    
    public void setCheckableOptionText(CharSequence text) {
        this.checkableOptionText = text;
    }
    
    /**
     * Reflects taps on the option panel, so reading it after the dialog closes gives the user's
     * final choice.
     */
    public boolean isCheckableOptionChecked() {
        return checkableOptionChecked;
    }
    
    /**
     * Sets the starting state; once the dialog is built, a later call changes the value but not
     * the check view's selected state.
     */
    public void setCheckableOptionChecked(boolean checked) {
        this.checkableOptionChecked = checked;
    }
    
    /**
     * Uses getText, so styled text from the resource is kept.
     */
    public void setButton(int whichButton, int textId, OnClickListener listener) {
        setButton(whichButton, getContext().getText(textId), listener);
    }
    
    /**
     * Read at click time, so unlike the content setters it can still be changed while the dialog
     * is showing.
     */
    public void setDismissWhenButtonClicked(boolean dismissWhenButtonClicked) {
        this.dismissWhenButtonClicked = dismissWhenButtonClicked;
    }
    
    public boolean isDismissWhenButtonClicked() {
        return this.dismissWhenButtonClicked;
    }
    
    /**
     * Text decides visibility (null or empty hides the button); the listener is optional, and
     * calling again for the same button replaces both.
     */
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        Message msg = null;
        if (listener != null) {
            // The message is bound to handler now and copied per click, so one setup serves any
            // number of clicks.
            msg = handler.obtainMessage(whichButton, listener);
        }
        
        switch (whichButton) {
        case BUTTON_POSITIVE:
            this.buttonPositiveText = text;
            this.buttonPositiveMessage = msg;
            break;

        case BUTTON_NEGATIVE:
            this.buttonNegativeText = text;
            this.buttonNegativeMessage = msg;
            break;

        case BUTTON_NEUTRAL:
            this.buttonNeutralText = text;
            this.buttonNeutralMessage = msg;
            break;

        // Only the three DialogInterface button constants are accepted.
        default:
            throw new IllegalArgumentException("Button does not exist");
        }
    }
    
    /**
     * Returns the constructor's context rather than the theme-wrapped one from getContext.
     */
    public Context getBaseContext() {
        return baseContext;
    }
    
    /**
     * Builds the whole view tree from the stored state and stores it in dialogRootView; called
     * once from onCreate, and each panel is hidden when its state is empty.
     */
    private void inflateAndSetupViews() {
        final boolean hasTitle = !TextUtils.isEmpty(titleText);
        final boolean hasMessage = !TextUtils.isEmpty(messageText);
        
        Context context = getContext();

        // Reads the BuzzDialog attributes through the buzzDialogStyle theme attribute; missing
        // resource ids fall back to 0 and missing sizes to 0 px.
        TypedArray styledAttributeValues = context.obtainStyledAttributes(null, R.styleable.BuzzDialog, R.attr.buzzDialogStyle, 0);
        
        int titleBackgroundDrawableId = styledAttributeValues.getResourceId(R.styleable.BuzzDialog_titleBackground, 0);
        int titleTextAppearenceId = styledAttributeValues.getResourceId(R.styleable.BuzzDialog_titleTextAppearance, 0);
        int messageTextAppearenceId = styledAttributeValues.getResourceId(R.styleable.BuzzDialog_messageTextAppearance, 0);
        int checkableOptionTextAppearenceId = styledAttributeValues.getResourceId(R.styleable.BuzzDialog_checkableOptionTextAppearance, 0);
        int buttonMarginWhen2Button = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_buttonBarButtonMarginWhenTwoButton, 0);
        int buttonMarginWhen3Button = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_buttonBarButtonMarginWhenThreeButton, 0);
        int contentPaddingLeft = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingLeft, 0);
        int contentPaddingTop = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingTop, 0);
        int contentPaddingRight = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingRight, 0);
        int contentPaddingBottom = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingBottom, 0);
        // Without a title the NoTitle paddings win, each defaulting to its titled value; for
        // example, a theme with dialogContentPaddingTop of 16px and no
        // dialogContentPaddingTopNoTitle keeps 16px.
        if (!hasTitle) {
            contentPaddingLeft = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingLeftNoTitle, contentPaddingLeft);
            contentPaddingTop = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingTopNoTitle, contentPaddingTop);
            contentPaddingRight = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingRightNoTitle, contentPaddingRight);
            contentPaddingBottom = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_dialogContentPaddingBottomNoTitle, contentPaddingBottom);
        }
        int checkableOptionPanelPaddingtop = styledAttributeValues.getDimensionPixelSize(R.styleable.BuzzDialog_dialogCheckableOptionPanelPaddingTop, 0);

        // Values have all been copied into locals, so the TypedArray can be returned to its pool
        // before inflation.
        styledAttributeValues.recycle();
        
        // Inflated with no parent; it becomes the dialog content in installContent.
        View buzzAlertDialogView = getLayoutInflater().inflate(R.layout.alert_dialog, null);

        // topPanel: title area
        
        topPanelView = buzzAlertDialogView.findViewById(R.id.topPanel);
        titleTextView = (TextView) buzzAlertDialogView.findViewById(R.id.titleText);
        topCustomPanel = (ViewGroup) buzzAlertDialogView.findViewById(R.id.topCustomPanel);

        if (hasTitle) {
            // An id of 0 means the attribute was not set, so the layout's own background stays.
            if (titleBackgroundDrawableId != 0)
                topPanelView.setBackgroundResource(titleBackgroundDrawableId);
            
            titleTextView.setTextAppearance(context, titleTextAppearenceId);
            titleTextView.setText(titleText);
        } else {
            topPanelView.setVisibility(View.GONE); // hide topPanel
        }

        // The custom title is independent of hasTitle, so it can show with or without the text
        // title.
        if (customTitleView != null)
            topCustomPanel.addView(customTitleView);
        else
            topCustomPanel.setVisibility(View.GONE);

        
        // contentPanel: content area
        
        contentPanel = buzzAlertDialogView.findViewById(R.id.contentPanel);
        contentMessageTextView = (TextView) buzzAlertDialogView.findViewById(R.id.message);
        customPanel = buzzAlertDialogView.findViewById(R.id.customPanel);
        customContainer = (ViewGroup) buzzAlertDialogView.findViewById(android.R.id.custom);

        // The message decides the whole content panel: padding, icon and the check option are set
        // up only inside this branch, so a check option without a message is never shown.
        if (hasMessage) {
            contentPanel.setPadding(contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom);
            
            final ImageView messageIconImageVIew = (ImageView) contentPanel.findViewById(R.id.message_icon);
            if (messageIconDrawble != null)
                messageIconImageVIew.setImageDrawable(messageIconDrawble);
            else
                messageIconImageVIew.setVisibility(View.GONE);
                
            contentMessageTextView.setTextAppearance(context, messageTextAppearenceId);
            contentMessageTextView.setText(messageText);
            contentMessageTextView.setGravity(messageTextGravity);
            
            // checkable options section
            
            final boolean hasCheckableOption = !TextUtils.isEmpty(checkableOptionText);

            checkableOptionPanelView = buzzAlertDialogView.findViewById(R.id.checkableOptionPanel);
            
            // The check and text views are looked up only when there is option text; otherwise
            // checkableOptionCheckView stays null and the panel is hidden.
            if (hasCheckableOption) {
                checkableOptionCheckView = (ImageView) buzzAlertDialogView.findViewById(R.id.checkableOptionPanelCheck);
                checkableOptionMessageView = (TextView) buzzAlertDialogView.findViewById(R.id.checkableOptionPanelMessage);
                
                // Only the top padding comes from the theme; the other sides keep the layout's
                // values.
                checkableOptionPanelView.setPadding(checkableOptionPanelView.getPaddingLeft(), checkableOptionPanelPaddingtop, checkableOptionPanelView.getPaddingRight(), checkableOptionPanelView.getPaddingBottom());

                checkableOptionMessageView.setTextAppearance(context, checkableOptionTextAppearenceId);
                checkableOptionMessageView.setText(checkableOptionText);
                
                // The ImageView's selected state stands for checked.
                checkableOptionCheckView.setSelected(checkableOptionChecked);
                
                // Clicks anywhere on the panel flip the field and mirror it onto the check view;
                // nothing else is notified.
                checkableOptionPanelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkableOptionChecked = !checkableOptionChecked;
                        checkableOptionCheckView.setSelected(checkableOptionChecked);
                    }
                });
            } else {
                checkableOptionPanelView.setVisibility(View.GONE);
            }
        } else {
            contentPanel.setVisibility(View.GONE); // hide contentPanel
        }

        // The custom view is independent of the message, so both can appear together.
        if (customView != null) {
            customContainer.addView(customView);
        } else {
            customPanel.setVisibility(View.GONE);
        }
        
        // buttonPanel
        
        int buttonCount = 0;

        buttonPanel = buzzAlertDialogView.findViewById(R.id.buttonPanel);
        positiveButton = (Button) buzzAlertDialogView.findViewById(R.id.positiveButton);
        negativeButton = (Button) buzzAlertDialogView.findViewById(R.id.negativeButton);
        neutralButton = (Button) buzzAlertDialogView.findViewById(R.id.neutralButton);

        // Each shown button gets its stored enabled flag, so setButtonEnabled calls made before
        // onCreate take effect here.
        if (setupButton(positiveButton, buttonPositiveText)) {
            positiveButton.setEnabled(postivieButtonEnabled);
            ++buttonCount;
        }
        if (setupButton(negativeButton, buttonNegativeText)) {
            negativeButton.setEnabled(negativeButtonEnabled);
            ++buttonCount;
        }
        if (setupButton(neutralButton, buttonNeutralText)) {
            neutralButton.setEnabled(neutralButtonEnabled);
            ++buttonCount;
        }
        
        if (buttonCount == 0) {
            buttonPanel.setVisibility(View.GONE);
        } else {
            View buttonSpace1 = buzzAlertDialogView.findViewById(R.id.buttonSpace1);
            View buttonSpace2 = buzzAlertDialogView.findViewById(R.id.buttonSpace2);

            if (buttonCount == 2) {
                // the space next to the hidden button goes away, the remaining one gets the two-button margin
                View space = null;
                
                // Example: positive and negative with no neutral hides buttonSpace1 and sets
                // buttonSpace2 to the two-button width; positive and neutral with no negative
                // hides buttonSpace2 and widens buttonSpace1.
                if (neutralButton.getVisibility() != View.VISIBLE) {
                    buttonSpace1.setVisibility(View.GONE);
                    space = buttonSpace2;
                } else if (positiveButton.getVisibility() != View.VISIBLE || negativeButton.getVisibility() != View.VISIBLE) {
                    buttonSpace2.setVisibility(View.GONE);
                    space = buttonSpace1;
                }

                // Width is set on the params without requesting layout, which is enough because
                // the tree is not attached yet.
                ViewGroup.LayoutParams params;
                params = space.getLayoutParams();
                params.width = buttonMarginWhen2Button;
            } else if (buttonCount == 1) {
                // A lone button needs no spacing.
                buttonSpace1.setVisibility(View.GONE);
                buttonSpace2.setVisibility(View.GONE);
            } else {
                // All three buttons are shown, so both spacers take the three-button margin.
                ViewGroup.LayoutParams params = buttonSpace1.getLayoutParams();
                params.width = buttonMarginWhen3Button;
                
                params = buttonSpace2.getLayoutParams();
                params.width = buttonMarginWhen3Button;
            }
        }
        
        // Assigned last, so installContent gets the fully prepared tree.
        this.dialogRootView = buzzAlertDialogView;
    }
    
    /**
     * Returns true when the button has text and stays visible; the click listener is attached
     * either way.
     */
    private boolean setupButton(Button button, CharSequence text) {
        button.setOnClickListener(buttonHandler);
        
        boolean result = false;
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            result = true;
        }
        
        return result;
    }
    
    /**
     * Shared by all three buttons; it identifies the button by reference, so it only matches the
     * instances built in the latest inflateAndSetupViews.
     */
    View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if (v == positiveButton && buttonPositiveMessage != null) {
                // Message.obtain(Message) makes a fresh copy with the same target, what and obj,
                // since a sent message is recycled after handling and the stored one must stay
                // reusable.
                m = Message.obtain(buttonPositiveMessage);
            } else if (v == negativeButton && buttonNegativeMessage != null) {
                m = Message.obtain(buttonNegativeMessage);
            } else if (v == neutralButton && buttonNeutralMessage != null) {
                m = Message.obtain(buttonNeutralMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }
            // Queued after the listener message on the same handler, so the listener always runs
            // before the dialog is dismissed.
            if (dismissWhenButtonClicked) {
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, BuzzAlertDialog.this).sendToTarget();
            }
        }
    };
    
    /**
     * Stores the flag for the next build and applies it at once if that button already exists;
     * unknown button values are ignored.
     */
    public void setButtonEnabled(int whichButton, boolean enabled) {
        Button button = null;
        if (whichButton == BUTTON_POSITIVE) {
            postivieButtonEnabled = enabled;
            button = positiveButton;
        } else if (whichButton == BUTTON_NEGATIVE) {
            negativeButtonEnabled = enabled;
            button = negativeButton;
        } else if (whichButton == BUTTON_NEUTRAL) {
            neutralButtonEnabled = enabled;
            button = neutralButton;
        }
        
        // Null before onCreate, when only the stored flag changes.
        if (button != null)
            button.setEnabled(enabled);
    }
    
    /**
     * Collects settings in AlertParams and only creates the dialog in create, so the setters can
     * be called in any order.
     */
    public static class Builder {
        
        private final AlertParams p;
        
        public Builder(Context context) {
            this(context, 0);
        }
        
        /**
         * A theme of 0 picks the default alert theme in create.
         */
        public Builder(Context context, int theme) {
            p = new AlertParams();
            p.context = context;
            p.theme = theme;
        }
        
        public Context getContext() {
            return p.context;
        }
        
        public Builder setTitle(int titleId) {
            return setTitle(p.context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            p.titleText = title;
            return this;
        }
        
        public Builder setCustomTitle(View customTitleView) {
            p.customTitleView = customTitleView;
            return this;
        }
        
        public Builder setMessage(int messageId) {
            return setMessage(p.context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            p.messageText = message;
            return this;
        }
        
        public Builder setMessageIcon(int resId) {
            return setMessageIcon(getContext().getResources().getDrawable(resId));
        }

        public Builder setMessageIcon(Drawable drawable) {
            p.messageIcon = drawable;
            return this;
        }

        public Builder setMessageGraivty(int gravity) {
            p.messageGravity = gravity;
            return this;
        }
        
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(p.context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            p.positiveButtonText = text;
            p.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(p.context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            p.negativeButtonText = text;
            p.negativeButtonListener = listener;
            return this;
        }
        
        public Builder setNeutralButton(int textId, OnClickListener listener) {
            return setNeutralButton(p.context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            p.neutralButtonText = text;
            p.neutralButtonListener = listener;
            return this;
        }
        
        public Builder setCancelable(boolean cancelable) {
            p.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelLisener) {
            p.onCancelLisener = onCancelLisener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            p.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            p.onKeyListener = onKeyListener;
            return this;
        }
        
        public Builder setCheckableOptionText(int textId) {
            return setCheckableOptionText(p.context.getText(textId));
        }
        
        public Builder setCheckableOptionChecked(boolean checked) {
            p.checkableOptionChecked = checked;
            return this;
        }
        
        public Builder setCheckableOptionText(CharSequence text) {
            p.checkableOptionText = text;
            return this;
        }
        
        public Builder setView(View customView) {
            p.contentView = customView;
            return this;
        }
        
        /**
         * Copies every stored setting onto a new dialog through its public setters; each call
         * makes a new dialog from the same params.
         */
        public BuzzAlertDialog create() {
            final BuzzAlertDialog dialog;
            if (p.theme != 0) {
                dialog = new BuzzAlertDialog(p.context, p.theme);
            } else {
                dialog = new BuzzAlertDialog(p.context);
            }
            
            // A cancelable dialog is also made cancelable by touching outside it.
            dialog.setCancelable(p.cancelable);
            if (p.cancelable)
                dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(p.onCancelLisener);
            dialog.setOnDismissListener(p.onDismissListener);
            // The key listener is only set when given; cancel and dismiss listeners are set even
            // when null.
            if (p.onKeyListener != null) {
                dialog.setOnKeyListener(p.onKeyListener);
            }
            
            dialog.setTitle(p.titleText);
            dialog.setMessage(p.messageText);
            dialog.setMessageIcon(p.messageIcon);
            dialog.setMesssageTextGravity(p.messageGravity);
            
            dialog.setCustomTitleView(p.customTitleView);
            dialog.setCustomView(p.contentView);
            
            dialog.setCheckableOptionText(p.checkableOptionText);
            dialog.setCheckableOptionChecked(p.checkableOptionChecked);
            
            // All three buttons are set even with no text; empty text simply hides that button
            // when the dialog is built.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeButtonText, p.negativeButtonListener);
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, p.neutralButtonText, p.neutralButtonListener);
            
            return dialog;
        }

        /**
         * Creates and shows in one step; the dialog is returned so the caller can still dismiss it
         * or read the check option.
         */
        public BuzzAlertDialog show() {
            final BuzzAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
        
        /**
         * Plain holder of builder settings; its defaults are cancelable true, a centered message
         * and an unchecked option.
         */
        class AlertParams {
            Context context;
            int theme;
            boolean cancelable = true;
            DialogInterface.OnCancelListener onCancelLisener;
            DialogInterface.OnDismissListener onDismissListener;
            DialogInterface.OnKeyListener onKeyListener;
            CharSequence titleText;
            CharSequence messageText;
            Drawable messageIcon;
            int messageGravity = Gravity.CENTER;
            View customTitleView;
            CharSequence checkableOptionText;
            boolean checkableOptionChecked = false;
            CharSequence positiveButtonText;
            DialogInterface.OnClickListener positiveButtonListener;
            CharSequence negativeButtonText;
            DialogInterface.OnClickListener negativeButtonListener;
            CharSequence neutralButtonText;
            DialogInterface.OnClickListener neutralButtonListener;
            View contentView;
        }
    }
}
