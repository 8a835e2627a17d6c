package com.quabevik.aqua.launcher.app.myicon;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.room.c0_2;

import com.quabevik.appwidget.view.ViewClickDispatcher;
import com.quabevik.aqua.launcher.app.iconedit.util.IconEditClickListener;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.util.ExceptionHandler;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.common.ui.view.ProgressButton;

import logging.ErrorLogger;

import app.fenrevio.icons.CopyrightLoader;
import app.fenrevio.icons.ThrowableCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;

import java.util.Collection;
import java.util.Collections;

import app.dialog.SmoothProgressDrawable;

public class MyIconCopyrightListPopupView extends RelativeLayout {
    /**
     * Zero stands for no resource id: any resource variable still equal to it after the error
     * lookup leaves its view hidden.
     */
    public static final int DEFAULT_VALUE = 0;
    
    /**
     * Observer of the load in progress, or null when none is running.
     */
    public Disposable loadDisposable ;
    
    public MyIconCopyrightListView copyrightListView;
    public ViewGroup informationContainer;
    public View editLinkButton;
    public ProgressBar loadingProgressBar;
    
    public PopupLayerView.Popup popup;
    
    public AbsItem targetItem;
    public Collection<Uri> iconUris;
    public Collection<Uri> panelBgUris;
    public Collection<String> widgetUris;
    
    /**
     * iconUris, panelBgUris and widgetUris must be set first, because the null checks below throw
     * if any of them is null; setTargetItem sets them.
     */
    public final void loadCopyrights() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        copyrightListView.setVisibility(View.INVISIBLE);
        informationContainer.setVisibility(View.INVISIBLE);
        // Removes the empty or error layout of an earlier result, so the next result starts from
        // an empty container.
        informationContainer.removeAllViews();
        // Disposing the earlier load first keeps its result from arriving after this load starts
        // and overwriting the new state.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        
        final Context context = getContext();
        // Without a context the load is skipped, and the progress bar stays visible.
        if (context == null) {
            return;
        }
        
        AbsItem targetItem = this.targetItem;
        Collection<Uri> iconUris = this.iconUris;
        Collection<Uri> panelBgUris = this.panelBgUris;
        Collection<String> widgetUris = this.widgetUris;
        ThrowableCallback callback = new CopyrightListCallback(this) {
            // Both outcomes end with the progress bar and list hidden and the information
            // container visible; a null throwable shows the empty layout, and any other throwable
            // gets the error layout filled from its error type.
            @Override
            public void onResult(final Throwable throwable) {
                final Context context = getContext();
                informationContainer.removeAllViews();
                informationContainer.setVisibility(View.VISIBLE);
                copyrightListView.setVisibility(View.INVISIBLE);
                loadingProgressBar.setVisibility(View.INVISIBLE);
             
                LayoutInflater inflater = LayoutInflater.from(context);
                if (throwable == null) { // empty data.
                    inflater.inflate(R.layout.myicon_copyright_list_popup_empty_view, informationContainer);
                } else {
                    inflater.inflate(R.layout.itemicon_list_error_view, informationContainer);
                    int imageRes = DEFAULT_VALUE;
                    int errorMessageRes = DEFAULT_VALUE;
                    int buttonTextRes = DEFAULT_VALUE;
                    try {
                        // getErrorType maps the throwable to image, message and button resource
                        // ids. For example, a type with a message id but an image id of zero shows
                        // only the message and the button.
                        ExceptionHandler.ErrorType errorType = ExceptionHandler.getErrorType(context, throwable);
                        imageRes = errorType.imageResId;
                        errorMessageRes = errorType.errorMessageResId;
                        buttonTextRes = errorType.buttonTextResId;
                    } catch (ExceptionHandler.LoginRequireException | ExceptionHandler.ClientUpgradeRequireException e) {
                        // Only these two are caught; anything else goes on.
                        ErrorLogger.log(e);
                        // Returning here skips the filling below, so the inflated error layout
                        // keeps its default content.
                        return;
                    }
                    ImageView imageView = (ImageView) informationContainer.findViewById(R.id.itemicon_error_image);
                    if (imageRes != DEFAULT_VALUE) {
                        imageView.setImageResource(imageRes);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    
                    ((TextView) informationContainer.findViewById(R.id.itemicon_error_title)).setVisibility(View.GONE);
                    
                    TextView messageText = (TextView) informationContainer.findViewById(R.id.itemicon_error_message);
                    if (errorMessageRes != DEFAULT_VALUE) {
                        messageText.setText(errorMessageRes);
                    } else {
                        messageText.setVisibility(View.GONE);
                    }
                    
                    ProgressButton progressButton = (ProgressButton) informationContainer.findViewById(R.id.itemicon_retry_button);
                    // The button gets a listener bound to this popup and to the button itself. In
                    // the other branch INVISIBLE hides the button but keeps its space, unlike the
                    // GONE used for the image and the message.
                    if (buttonTextRes != DEFAULT_VALUE) {
                        progressButton.setText(buttonTextRes);
                        progressButton.setOnClickListener(new IconEditClickListener(MyIconCopyrightListPopupView.this, progressButton, 1));
                    } else {
                        progressButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iconUris, "iconUris");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(panelBgUris, "panelBgUris");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(widgetUris, "widgetUris");
        CopyrightLoader loader = new CopyrightLoader(context, targetItem, iconUris, panelBgUris, widgetUris);
        // The load runs on io.reactivex.schedulers.Schedulers.io() and delivers on io.reactivex.android.schedulers.AndroidSchedulers.mainThread(). Success and error both reach the
        // same callback.
        io.reactivex.Maybe maybe = new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(loader).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        // If the Maybe completes without a value, only the empty action runs, so the callback is
        // not called and the progress bar stays visible.
        androidx.room.c_2 successConsumer = new androidx.room.c_2(callback, 29);
        c0_2 errorConsumer = new c0_2(callback, 20);
        io.reactivex.functions.Action completeAction = Functions.EMPTY_ACTION;
        MaybeCallbackObserver observer = new MaybeCallbackObserver<>(successConsumer, errorConsumer, completeAction);
        maybe.subscribe(observer);
        loadDisposable = observer;
    }
    
    public MyIconCopyrightListPopupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // Cancels a pending load so that its callback does not touch the views after the popup
        // leaves the window.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        SmoothProgressDrawable.Builder builder = new SmoothProgressDrawable.Builder(getContext());
        // The indeterminate progress animation uses a single colour, taken from
        // R.color.orange_ff5112.
        builder.colors = new int[] {getContext().getResources().getColor(R.color.orange_ff5112)};
        loadingProgressBar.setIndeterminateDrawable(builder.build());
        
        copyrightListView = (MyIconCopyrightListView) findViewById(R.id.copyright_listview);
        // The list and the information container start hidden, so only the progress bar shows
        // until a result arrives.
        copyrightListView.setVisibility(View.INVISIBLE);
        
        informationContainer = (ViewGroup) findViewById(R.id.information_container);
        informationContainer.setVisibility(View.INVISIBLE);
        
        editLinkButton = findViewById(R.id.edit_link_button);
        
        findViewById(R.id.ok_button).setOnClickListener(new ViewClickDispatcher(this, 18));
    }
     
    public void setEditButtonClickListener(OnClickListener clickListener) {
        // A null listener hides the edit link with GONE and drops any earlier listener; a non-null
        // listener shows the link.
        if (clickListener != null) {
            editLinkButton.setVisibility(View.VISIBLE);
            editLinkButton.setOnClickListener(clickListener);
        } else {
            editLinkButton.setVisibility(View.GONE);
            editLinkButton.setOnClickListener(null);
        }
    }

    /**
     * Stores the popup and gives its frame slide animations based on the screen height. With
     * heightPixels of 1920, the frame enters by translating from -1920 to 0 while slowing down,
     * and leaves by translating from 0 to 1920 while speeding up. The popup must be a
     * PopupLayerView.PopupFrame, because it is cast to one.
     */
    public void setPopup(final PopupLayerView.Popup popup) {
        this.popup = popup;
        
        final int screenHeightValue = getContext().getResources().getDisplayMetrics().heightPixels;
        
        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(null, View.TRANSLATION_Y, new float[]{-screenHeightValue, 0});
        inAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        PopupLayerView.PopupFrame inContainer = (PopupLayerView.PopupFrame) popup;
        inContainer.setInAnimator(inAnimator);
        
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(null, View.TRANSLATION_Y, new float[]{0, screenHeightValue});
        outAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        PopupLayerView.PopupFrame outContainer = (PopupLayerView.PopupFrame) popup;
        outContainer.setOutAnimator(outAnimator);
        
        // Gives the frame the dim window background colour.
        outContainer.setBackgroundColor(getContext().getResources().getColor(R.color.bg_simple_dim_window_background));
    }
    
    public void setTargetItem(AbsItem targetItem) {
        this.targetItem = targetItem;
        // Replacing the URI collections with empty lists drops any URIs set before this call, so
        // the load started here covers only the item.
        this.iconUris = Collections.emptyList();
        this.panelBgUris = Collections.emptyList();
        this.widgetUris = Collections.emptyList();
        loadCopyrights();
    }


    /**
     * The load's result callback; owner is the popup it reports to, and an error reaches onResult
     * the same way as an empty result (null).
     */
    public abstract static class CopyrightListCallback implements ThrowableCallback {
        public final MyIconCopyrightListPopupView owner;

        public CopyrightListCallback(MyIconCopyrightListPopupView owner) {
            this.owner = owner;
        }

        /**
         * Final, so subclasses handle errors only through onResult, which then receives the
         * throwable itself.
         */
        public final void onError(Throwable throwable) {
            onResult(throwable);
        }
    }
}
