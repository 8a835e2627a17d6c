/*
 * Loads the first page of a wallpaper list off the main thread and then either gives the items to
 * an adapter that the subclass makes, or shows the subclass's error, empty or login view in the
 * empty container. onCreate builds the ItemContext first, and onActivityCreated then starts the
 * load. startLoading and the load task's listener share loadingTask. It is cleared when a load
 * reports back, cancelled before a new load replaces it, and cancelled when the view is destroyed.
 * The view helpers inflate into the container without clearing it, so a retry must clear it first.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.showcase.EmptyTab;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.List;

import app.fenrevio.icons.IconManager;

/**
 * Base of the list tabs of WallpaperBrowseActivity (the in-home lists use the Kotlin
 * WallpaperListFragment instead). Subclasses supply the views, the first page's loading callback
 * and the adapter; this class loads the first page off the main thread and switches between the
 * loading, list and empty or error views. Later pages are loaded by WallpaperItemAdatper.
 */
public abstract class WallpaperBrowseListFragment extends Fragment {

    /**
     * Taken from the application in onCreate, and also handed to every item through itemContext.
     */
    private IconManager iconManager;
    /**
     * Carries the activity, the icon manager and the click listener that passes a picked image to
     * the browse activity.
     */
    private WallpaperItem.ItemContext itemContext;
    /**
     * The first-page load that is still running, or null when none is running.
     */
    private WallpaperItemAdatper.WallpaperItemListLoadingTask loadingTask;

    public abstract RecyclerView getRecyclerView();

    public abstract View getLoadingView();

    public abstract ViewGroup getEmptyView();

    /**
     * Called only after a first page with at least one item, with the same callback that loaded
     * it.
     */
    protected abstract WallpaperItemAdatper createItemAdatper(List<WallpaperItem> items, PageLoadingCallback loadingCallback);

    /**
     * Called once for each load; a null result makes startLoading throw.
     */
    protected abstract PageLoadingCallback createListLoadingCallback();

    /**
     * Called after the list is visible and its adapter is set.
     */
    protected abstract void onLoadingComplete(RecyclerView recyclerView, PageLoadingCallback loadingCallback);

    /**
     * A null Throwable means the load succeeded with nothing to show.
     */
    protected abstract void onLoadingFailed(Throwable e, ViewGroup emptyView, PageLoadingCallback loadingCallback);

    public IconManager getIconManager() {
        return iconManager;
    }

    /**
     * Set in onCreate, so items can only be built after it has run.
     */
    public WallpaperItem.ItemContext getItemContext() {
        return itemContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconManager = LauncherApplication.getInstance().getIconManager();
        // A picked image is handed to the browse activity, which opens the matching next screen.
        itemContext = new WallpaperItem.ItemContext(getActivity(), iconManager, new WallpaperItem.OnItemImageClickListener() {
            @Override
            public void onItemClicked(View v, WallpaperItem wallpaperItem, ImageData selectedImageData) {
                // Clicks are ignored when the fragment sits in any other activity.
                if (getActivity() instanceof WallpaperBrowseActivity) {
                    ((WallpaperBrowseActivity) getActivity()).onSelectIconItem(WallpaperBrowseListFragment.this,
                            wallpaperItem, selectedImageData, wallpaperItem.getFenrevioId(), wallpaperItem.isRemovable());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has built itemContext, so the loaded items can use it.
        startLoading();
    }

    @Override
    public void onDestroyView() {
        // A load that is still running is cancelled and forgotten before the views go away.
        if (loadingTask != null) {
            loadingTask.cancel(true);
            loadingTask = null;
        }
        RecyclerView recyclerView = getRecyclerView();
        // The adapter runs its own task for later pages, so that task is cancelled too before the
        // adapter is detached.
        if (recyclerView != null && recyclerView.getAdapter() instanceof WallpaperItemAdatper) {
            ((WallpaperItemAdatper) recyclerView.getAdapter()).cancelLoadTask();
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * Clears what onLoadingFailed added and loads the list again from its first page.
     */
    public void refreshListWithLoadingProgress() {
        // The error helpers inflate into the empty view without removing anything. Without this
        // step, a retry would add a second layout on top of the first.
        getEmptyView().removeAllViews();
        startLoading();
    }

    private void startLoading() {
        final View loadingView = getLoadingView();
        final RecyclerView recyclerView = getRecyclerView();
        final ViewGroup emptyView = getEmptyView();
        // While a load runs, only the loading view shows.
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

        // A new callback is made for each load and passed on to the adapter, which loads the later
        // pages.
        final PageLoadingCallback loadingCallback = createListLoadingCallback();
        if (loadingCallback == null)
            throw new IllegalArgumentException("PageLoadingCallback can't not be null!!");

        // A load that was started earlier is cancelled before the field points at the new one.
        if (loadingTask != null)
            loadingTask.cancel(true);
        loadingTask = new WallpaperItemAdatper.WallpaperItemListLoadingTask(loadingCallback,
                new WallpaperItemAdatper.WallpaperItemListLoadingTask.OnCompleteListener() {
            @Override
            public void onLoadingComplete(List<WallpaperItem> itemList, PageLoadingCallback callback) {
                // Clearing the field marks that no load is running, so onDestroyView and the next
                // startLoading leave this finished task alone.
                loadingTask = null;
                // An empty first page is reported like a failure without a cause.
                if (itemList == null || itemList.isEmpty()) {
                    showError(null, loadingView, recyclerView, emptyView, callback);
                    return;
                }
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                // The adapter starts from the first page's items and the callback that loaded
                // them.
                recyclerView.setAdapter(createItemAdatper(itemList, callback));
                WallpaperBrowseListFragment.this.onLoadingComplete(recyclerView, callback);
            }

            @Override
            public void onLoadingFailed(Throwable t, PageLoadingCallback callback) {
                loadingTask = null;
                showError(t, loadingView, recyclerView, emptyView, callback);
            }
        });
        // Runs on the general pool of ThreadPoolManager, off the main thread.
        loadingTask.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
    }

    private void showError(Throwable t, View loadingView, RecyclerView recyclerView, ViewGroup emptyView, PageLoadingCallback callback) {
        // Detaching the adapter stops items from an earlier load showing behind the error. The
        // subclass then fills the now-visible empty view.
        recyclerView.setAdapter(null);
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        onLoadingFailed(t, emptyView, callback);
    }

    /**
     * Shows the error image, tab title, message and a retry button in container. No title is shown
     * while the server is being checked, and the local tab has no retry button.
     */
    protected void showErrorView(Context context, ViewGroup container, ErrorTap errorTap, ErrorType errorType) {
        // For example, History with ServerChecking gives a title id of 0 and a button id of 0, so
        // neither the title nor the retry button shows. LocalIcon with NetworkDisconnect also
        // hides both, because LocalIcon's title id is 0 and the local tab never gets a button.
        int titleResId = errorType == ErrorType.ServerChecking ? 0 : errorTap.titleResId;
        int buttonTitleResId = errorTap == ErrorTap.LocalIcon ? 0 : errorType.buttonTextResId;

        // Passing the container as root attaches the layout to it, and the findViewById calls
        // below search the whole container.
        LayoutInflater.from(context).inflate(R.layout.itemicon_list_error_view, container);

        ImageView imageView = (ImageView) container.findViewById(R.id.itemicon_error_image);
        imageView.setImageResource(errorType.imageResId);

        TextView titleTextView = (TextView) container.findViewById(R.id.itemicon_error_title);
        if (titleResId != 0)
            titleTextView.setText(titleResId);
        else
            titleTextView.setVisibility(View.GONE);

        TextView messageTextView = (TextView) container.findViewById(R.id.itemicon_error_message);
        messageTextView.setText(errorType.errorMessageResId);

        TextView retryButton = (TextView) container.findViewById(R.id.itemicon_retry_button);
        // Retry clears the container and loads again from the first page.
        if (buttonTitleResId != 0) {
            retryButton.setText(buttonTitleResId);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshListWithLoadingProgress();
                }
            });
        } else {
            // INVISIBLE keeps the button's space, so the rest of the layout does not move.
            retryButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the tab's empty layout; its button opens the theme service at its start page.
     */
    protected void showEmptyIconView(final Context context, ViewGroup container, final EmptyTab emptyTab) {
        // Each tab brings its own layout, and not every layout has the button, so a missing button
        // is skipped.
        LayoutInflater.from(context).inflate(emptyTab.getLayoutResId(), container);
        View buttonView = container.findViewById(R.id.itemicon_homepackbuzz_button);
        if (buttonView != null) {
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is first reported through the tab, then the service opens.
                    emptyTab.sendUltClickedFenrevioBuzz(context);
                    ((WallpaperBrowseActivity) getActivity()).showHomepackbuzz(null);
                }
            });
        }
    }

    /**
     * Shown instead of an error when the service answers that the user is not signed in.
     */
    protected void showLoginPromotion(Context context, ViewGroup container) {
        LayoutInflater.from(context).inflate(R.layout.itemicon_list_login_view, container);
        // These four text buttons are drawn underlined like links, and all of them share one
        // listener.
        int[] underlinedIds = {R.id.itemicon_list_benefit1_btn, R.id.itemicon_list_benefit2_btn,
                R.id.itemicon_list_introduction_buzz, R.id.itemicon_list_login};
        for (int id : underlinedIds) {
            TextView tv = (TextView) container.findViewById(id);
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tv.setOnClickListener(loginPageButtonClickListener);
        }
        container.findViewById(R.id.itemicon_list_register_facebook_btn).setOnClickListener(loginPageButtonClickListener);
        container.findViewById(R.id.itemicon_list_register_gmail_btn).setOnClickListener(loginPageButtonClickListener);
        container.findViewById(R.id.itemicon_list_register_othersocial_btn).setOnClickListener(loginPageButtonClickListener);
    }

    /**
     * One listener serves every button of the login view and chooses the action by the clicked
     * view's id.
     */
    private final View.OnClickListener loginPageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WallpaperBrowseActivity activity = (WallpaperBrowseActivity) getActivity();
            int id = v.getId();
            if (id == R.id.itemicon_list_login) {
                activity.showHomepackbuzzLogin();
            } else if (id == R.id.itemicon_list_benefit1_btn || id == R.id.itemicon_list_benefit2_btn) {
                // The two benefit buttons open a link taken from string resources. The new-task
                // flag lets the viewing app start in its own task.
                String url = activity.getString(id == R.id.itemicon_list_benefit1_btn
                        ? R.string.itemicon_login_benefit_1_detail_link : R.string.itemicon_login_benefit_2_detail_link);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LauncherUtils.showToastShort(activity, R.string.activity_not_found);
                }
            } else if (id == R.id.itemicon_list_introduction_buzz) {
                // The paths name pages of the service that the activity opens.
                activity.showHomepackbuzz("/about");
            } else if (id == R.id.itemicon_list_register_facebook_btn) {
                activity.showHomepackbuzzSingupViewWithUrl("/facebook/signup");
            } else if (id == R.id.itemicon_list_register_gmail_btn) {
                activity.showHomepackbuzzSingupViewWithUrl("/google/signup");
            } else if (id == R.id.itemicon_list_register_othersocial_btn) {
                activity.showHomepackbuzzSignupView();
            }
        }
    };

    /**
     * A titleResId of 0 means no title is shown.
     */
    public enum ErrorTap {
        /**
         * Recommended and History share the same title.
         */
        Recommended(R.string.wallpaper_browse_network_connection_error_msg_title),
        History(R.string.wallpaper_browse_network_connection_error_msg_title),
        LocalIcon(0);

        public final int titleResId;

        ErrorTap(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    /**
     * A button text id of 0 means no retry button for this type.
     */
    public enum ErrorType {
        /**
         * ServerChecking has a button id of 0 and so never offers a retry. The server errors share
         * an image and a button title.
         */
        NetworkDisconnect(R.drawable.noti_icon_1, R.string.itemicon_network_connection_error_msg, R.string.itemicon_network_error_retry_button_title),
        ServerChecking(R.drawable.noti_icon_2, R.string.error_msg_service_unavailable, 0),
        ServerNotResponse(R.drawable.noti_icon_3, R.string.error_msg_server_not_response, R.string.itemicon_error_retry_button_title),
        ServerUnknownError(R.drawable.noti_icon_3, R.string.error_msg_unknown, R.string.itemicon_error_retry_button_title);

        public final int imageResId;
        public final int errorMessageResId;
        public final int buttonTextResId;

        ErrorType(int imageResId, int errorMessageResId, int buttonTextResId) {
            this.imageResId = imageResId;
            this.errorMessageResId = errorMessageResId;
            this.buttonTextResId = buttonTextResId;
        }
    }
}
