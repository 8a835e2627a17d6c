/*
 * Shows a paged widget list and an error screen when a page fails. Pages come from a subclass
 * callback, or else from WidgetPageSource, which fetches ten PUBLIC entries of widgetType per
 * page. onCreateView must run first: it reads widgetType and builds the thumbnailLoader that every
 * WidgetListItem shares, and onDestroyView disposes that loader's pending requests. Applying an
 * item goes through the ItemCallbacks from createItemContext, which log the tab and show a confirm
 * dialog.
 */
package com.quabevik.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import app.widget.binding.PageableListSource;
import app.quasalio.UltTracker;
import app.quasalio.WidgetPageLinks;
import app.ads.AppUtils2;

import com.quabevik.aqua.homepackbuzz.client.error.ServiceUnavailableException;
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetResponse;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.ui.PageableListAdapter;
import com.quabevik.common.ui.PageableListFragment;
import com.quabevik.common.ui.PageableListItem;
import com.quabevik.common.ui.PageableListLoadingCallback;
import com.quabevik.common.ui.view.ProgressButton;
import com.quabevik.common.util.AppUtils;

import io.reactivex.disposables.Disposable;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ult.UltConst;

import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

public class ServiceListFragment extends PageableListFragment {
	public static final int INITIAL_PAGE = 0;

	/**
	 * Read from the key_widget_type argument in onCreateView; it stays null without arguments.
	 */
	public String widgetType;
	public RecyclerView recyclerView;
	public View loadingView;
	public ViewGroup emptyContainer;
	/**
	 * Created in onCreateView; onDestroyView disposes and clears its pendingRequests.
	 */
	public ThumbnailLoader thumbnailLoader;

	@Override
	public PageableListSource getPageLoader() {
		// A non-null subclass callback replaces WidgetPageSource entirely.
		PageableListLoadingCallback callback = createListLoadingCallback();
		return callback != null ? callback : new WidgetPageSource();
	}

	/**
	 * A subclass that lists the widgets of another status (PRIVATE, READY) loads its pages
	 * through its own callback; null keeps the PUBLIC list of widgetType.
	 */
	protected PageableListLoadingCallback createListLoadingCallback() {
		return null;
	}

	public class WidgetPageSource extends PageableListSource {

		/**
		 * Requests page pageIndex, size 10, in desc order, and drops restricted entries, so 10
		 * entries with 3 restricted give 7 items. A null response returns an empty list and leaves
		 * pageCount unchanged.
		 */
		@Override
		public List<PageableListItem> getItems() {
			List<PageableListItem> result = new ArrayList<PageableListItem>();

			WidgetResponse.WidgetPageResponse widgetList = fetchWidgetPage(widgetType, "PUBLIC", new PageRequest(pageIndex, 10));
			if (widgetList != null) {
				int totalPageCount = widgetList.getTotalPages();
				for (WidgetResponse response : widgetList.getContent()) {
					if (response.isNotRestricted()) {
						result.add(new WidgetListItem(itemContext, thumbnailLoader, response));
					}
				}
				// The server's total counts pages before filtering.
				pageCount = totalPageCount;
			}

			return result;
		}

	}

	private ImageDownloadTaskSet imageLoadTaskSet;

	/** The older list items' image loads, decoded as the thumbnails are. */
	public ImageDownloadTaskSet getImageLoadTaskSet() {
		// Built on the first call and reused; its decoder comes from a separate c_2 made with the
		// same arguments as the thumbnailLoader's provider.
		if (imageLoadTaskSet == null) {
			final ThumbnailLoader.BitmapProvider bitmaps = new androidx.room.c_2(this, 4);
			imageLoadTaskSet = new ImageDownloadTaskSet(getActivity(), bitmaps::decodeBitmap);
		}
		return imageLoadTaskSet;
	}

	public WidgetResponse.WidgetPageResponse fetchWidgetPage(String widgetType, String platform, PageRequest pageRequest) {
		AppWidgetHelper appWidget = AppWidgetHelper.getInstance(getActivity());
		return appWidget.getDataStore().widgetApi.getWidgetList(widgetType, platform, "desc", pageRequest);
	}

	@Override
	public PageableListAdapter createAdapter(List<PageableListItem> items, PageableListSource pageSource) {
		PageableListAdapter adapter = new PageableListAdapter(getActivity(), items, pageSource.pageCount, new PageableListAdapter
				.ItemViewFactory() {

			@Override
			public int getItemViewType(PageableListItem item) {
				return 1;
			}

			@Override
			public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_list_item, parent, false);
				return new WidgetListItem.WidgetViewHolder(itemView);
			}
		});
		adapter.loaderProvider = new ActionDispatcher(this, 2);
		return adapter;
	}

	@Override
	public PageableListItem.ItemContext createItemContext(androidx.fragment.app.FragmentActivity context) {
		return new WidgetItemContext(context, new ItemContext.ItemCallbacks() {
			/**
			 * 위젯 적용 이벤트를 받아서 로그를 남기고, 적용 확인 다이얼로그를 띄운다.
			 *
			 */
			@Override
			public void onApply(final String serviceUri) {
				// The host must be an AppWidgetConfigureActivity, or this cast throws
				// ClassCastException.
				final AppWidgetConfigureActivity activity = (AppWidgetConfigureActivity) getActivity();

				final ViewPager pager = activity.listPager;
				PagerAdapter adapter = pager.getAdapter();
				// widgetAdapter is null when the pager holds another adapter or none; then nothing
				// is logged and ConfirmClickListener gets null.
				WidgetTabAdapter widgetAdapter = adapter instanceof WidgetTabAdapter ? (WidgetTabAdapter) adapter : null;
				if (widgetAdapter != null) {
					// Only tabs 0, 1 and 3 log a click, each with its own section; tab 2 logs
					// nothing.
					switch (widgetAdapter.currentPage) {
						case 0:
							UltTracker.logClickWithDefaults(widgetAdapter.tracker.context, WidgetPageLinks.pageType,
									  UltConst.Sec.CLOCK_WIDGET, UltConst.Slk.SELECT, null, 16);
							break;
						case 1:
							UltTracker.logClickWithDefaults(widgetAdapter.tracker.context, WidgetPageLinks.pageType,
									  UltConst.Sec.BATTERY_WIDGET, UltConst.Slk.SELECT, null, 16);
							break;
						case 3:
							UltTracker.logClickWithDefaults(widgetAdapter.tracker.context, WidgetPageLinks.pageType,
									  UltConst.Sec.ORIGINAL_WIDGET, UltConst.Slk.SELECT, null, 16);
							break;
					}
				}

				// Without a valid appWidgetId no dialog appears, so applying does only the
				// logging.
				if (activity.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					AlertController2.Builder builder = new ButtonDialogBuilder(activity);
					builder.setTitle3(R.string.widget_apply_confirm_dialog_title);
					builder.params.gravity = Gravity.CENTER;
					builder.setPositiveButton(R
							.string.widget_apply_ok_button_text, new ConfirmClickListener(activity, serviceUri, widgetAdapter, 0)).setNegativeButton(R
							.string.cancel, null).createAndShow();
				}
			}

			@Override
			public ServiceListFragment getFragment() {
				return ServiceListFragment.this;
			}
		});
	}

	@Override
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	@Override
	public ViewGroup getErrorView() {
		return emptyContainer;
	}

	@Override
	public View getLoadingView() {
		return loadingView;
	}

	@Override
	public void onPageLoaded(RecyclerView recyclerView, PageableListSource pageSource) {
		recyclerView.addOnScrollListener(((PageableListAdapter)recyclerView.getAdapter()).scrollListener);
	}

	@Override
	public void onPageLoadFailed(Throwable e, ViewGroup container, PageableListSource pageSource) {
		final Context context = container.getContext();
		if (e == null) {
			return;
		}

		ErrorType errorType;
		// Being offline wins over the exception type.
		if (!AppUtils.isNetworkAvailable(context)) {
			errorType = ErrorType.NetworkDisconnect;
		} else {
			if (e instanceof ServiceUnavailableException) {
				errorType = ErrorType.ServerChecking;
			} else if (e instanceof RestClientException && !(e instanceof ResourceAccessException)) {
				errorType = ErrorType.ServerNotResponse;
			} else if (e instanceof ResourceAccessException) {
				Throwable cause = e.getCause();
				// SocketTimeoutException is not a SocketException, so each cause is tested; all
				// three map to ServerNotResponse, any other cause to ServerUnknownError.
				if (cause instanceof SocketException) {
					errorType = ErrorType.ServerNotResponse;
				} else if (cause instanceof SocketTimeoutException) {
					errorType = ErrorType.ServerNotResponse;
				} else if (cause instanceof UnknownHostException) {
					errorType = ErrorType.ServerNotResponse;
				} else {
					errorType = ErrorType.ServerUnknownError;
				}
			} else {
				errorType = ErrorType.ServerUnknownError;
			}
		}

		final View loadingView = this.loadingView;
		final ViewGroup recyclerView = this.recyclerView;
		final ViewGroup emptyContainer = this.emptyContainer;

		if (emptyContainer != null) {
			// Removes an earlier error layout so a repeated failure does not leave it in
			// emptyContainer.
			emptyContainer.removeAllViews();
		}

		if (recyclerView != null) {
			recyclerView.setVisibility(View.INVISIBLE);
		}
		if (emptyContainer != null) {
			emptyContainer.setVisibility(View.VISIBLE);
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}

		// A non-null root attaches the layout to container, so the lookups below search container.
		LayoutInflater.from(context).inflate(R.layout.list_error_view, container);

		final int imageResId = errorType.imageResId;
		final int errorMessageResId = errorType.errorMessageResId;
		final int buttonTextResId = errorType.buttonTextResId;

		ImageView iconView = (ImageView) container.findViewById(R.id.error_image);
		// A zero id means the enum omits that part. Image and message become GONE, but the button
		// becomes INVISIBLE and keeps its space; ServerChecking alone has no button, so it offers
		// no retry.
		if (imageResId != 0) {
			iconView.setImageResource(imageResId);
		} else {
			iconView.setVisibility(View.GONE);
		}

		TextView errorMessageTextView = (TextView) container.findViewById(R.id.error_message);
		if (errorMessageResId != 0) {
			errorMessageTextView.setText(errorMessageResId);
		} else {
			errorMessageTextView.setVisibility(View.GONE);
		}

		ProgressButton errorButton = (ProgressButton) container.findViewById(R.id.retry_button);
		if (buttonTextResId != 0) {
			errorButton.setText(buttonTextResId);
			errorButton.setOnClickListener(new TaggedClickListener(this, errorButton, 0));
		} else {
			errorButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each constant holds the drawable, message and button text, with 0 meaning none;
	 * ServerNotResponse and ServerUnknownError differ only in the message.
	 */
	public enum ErrorType {
		NetworkDisconnect(R.drawable.list_error_icon_1, R.string.list_network_connection_error_msg, R.string

				.list_network_error_retry_button_title),

		ServerChecking(R.drawable.list_error_icon_2, R.string.list_error_msg_service_unavailable, 0),
		ServerNotResponse(R.drawable.list_error_icon_3, R.string.list_error_msg_server_not_response, R.string

				.list_error_retry_button_title),
		ServerUnknownError(R.drawable.list_error_icon_3, R.string.list_error_msg_unknown, R.string

				.list_error_retry_button_title);

		public final int imageResId;
		public final int errorMessageResId;
		public final int buttonTextResId;

		ErrorType(int imageResId, int errorMessageResId, int buttonTextResId) {
			this.imageResId = imageResId;
			this.errorMessageResId = errorMessageResId;
			this.buttonTextResId = buttonTextResId;
		}
	}

	public static class WidgetListItem extends PageableListItem {
		public final WidgetResponse response;
		public final ThumbnailLoader thumbnailLoader;

		public WidgetListItem(PageableListItem.ItemContext context, ThumbnailLoader thumbnailLoader, WidgetResponse response) {
			super(context);
			this.response = response;
			this.thumbnailLoader = thumbnailLoader;
		}

		@Override
		public void markSuperCalled(RecyclerView.ViewHolder holder) {
			// Also cancels this item's thumbnail load by its URL.
			superCalled = true;
			thumbnailLoader.cancel(response.getThumbnailUrl());
		}

		@Override
		public void bindViewHolder(final RecyclerView.ViewHolder holder) {
			// The casts rely on createAdapter's view factory and createItemContext. Holders are
			// recycled, so the preview drawable, animation and alpha are reset before the new
			// thumbnail arrives.
			final WidgetViewHolder viewHolder = (WidgetViewHolder) holder;
			final ServiceListFragment.ItemContext context = (ServiceListFragment.ItemContext)this.context;

			// This URI, built from the widget id, goes to the tap, apply and edit listeners and is
			// compared with currentServiceUri below.
			String serviceUri = AppUtils2.buildWidgetServiceUri(String.valueOf(response.getId()));
			viewHolder.preview.setOnClickListener(new ServiceListItemTapListener(context, serviceUri, 1));
			viewHolder.applyButton.setOnClickListener(new ServiceListItemClickListener(context, serviceUri, 1));
			// The edit button shows only when the host's featureEnabled is set.
			if (((AppWidgetConfigureActivity)context.callbacks.getFragment().getActivity()).featureEnabled) {
				viewHolder.editButton.setVisibility(View.VISIBLE);
				viewHolder.editButton.setOnClickListener(new WidgetConfigureServiceClickListener(context, serviceUri, 1));
			} else {
				viewHolder.editButton.setVisibility(View.GONE);
			}

			viewHolder.nameView.setText(response.getName());
			viewHolder.preview.setImageDrawable(null);
			viewHolder.preview.animate().cancel(); // cancel any running animation
			viewHolder.preview.setAlpha(1f);

			String thumbnailUrl = response.getThumbnailUrl();


			this.thumbnailLoader.load(thumbnailUrl, new ThumbnailLoader.LoadCallback() {
				@Override
				public void onSuccess(Bitmap bitmap) {
					viewHolder.preview.setVisibility(View.VISIBLE);
					viewHolder.preview.setImageBitmap(bitmap);
					viewHolder.progressView.setVisibility(View.GONE);
				}

				@Override
				public void onError(Throwable t) {
				}
			});

			String pinned = response.getPinned();
			// NEW is checked first, and hotMark is set only when pinned lacks NEW; a null pinned
			// hides both marks.
			if ((pinned != null) && (pinned.contains("NEW")))
				viewHolder.newMark.setVisibility(View.VISIBLE);
			else {
				viewHolder.newMark.setVisibility(View.GONE);

				if ((pinned != null) && (pinned.contains("HOT")))
					viewHolder.hotMark.setVisibility(View.VISIBLE);
				else
					viewHolder.hotMark.setVisibility(View.GONE);
			}

			// Only a restricted value of exactly 0 shows the upload restriction text.
			if (response.getRestricted() == 0) {
				viewHolder.uploadRestrictText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.uploadRestrictText.setVisibility(View.GONE);
			}

			// TextUtils.equals allows null, so a null currentServiceUri hides the current mark.
			if (TextUtils.equals(serviceUri, ((AppWidgetConfigureActivity)context.callbacks.getFragment().getActivity())
					  .currentServiceUri)) {
				viewHolder.currentMark.setVisibility(View.VISIBLE);
			} else {
				viewHolder.currentMark.setVisibility(View.GONE);
			}
		}

		public static class WidgetViewHolder extends RecyclerView.ViewHolder {

			public final ImageView preview;
			public final TextView nameView;
			public final View progressView;
			public final View newMark;
			public final View hotMark;
			public final View uploadRestrictText;
			public final View currentMark;
			public final View editButton;
			public final View applyButton;

			public WidgetViewHolder(View itemView) {
				super(itemView);

				this.preview = (ImageView) itemView.findViewById(R.id.preview);
				this.nameView = (TextView) itemView.findViewById(R.id.textName);
				// progressView's id comes from the jp.co.weltalin.android.customlog R class, not
				// the app's R.
				this.progressView = itemView.findViewById(jp.co.weltalin.android.customlog.R.id.progress);
				this.editButton = itemView.findViewById(R.id.edit_button);
				this.applyButton = itemView.findViewById(R.id.apply_button);
				this.newMark = itemView.findViewById(R.id.new_mark);
				this.hotMark = itemView.findViewById(R.id.hot_mark);
				this.uploadRestrictText = itemView.findViewById(R.id.upload_restrict_text);
				this.currentMark = itemView.findViewById(R.id.current_mark);
			}
		}
	}

	/**
	 * ItemCallbacks are the only route from a list item back to the fragment and the apply flow.
	 */
	public static class ItemContext extends PageableListItem.ItemContext {

		public final ItemCallbacks callbacks;

		public interface ItemCallbacks {
			void onApply(String serviceId);

			// Gives list items access to the fragment that created the callbacks.
			ServiceListFragment getFragment();
		}

		public ItemContext(Context context, ItemCallbacks callbacks) {
			super(context);
			this.callbacks = callbacks;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Sets widgetType, the list views and thumbnailLoader, which paging and binding read
		// later.
		View v = layoutInflater.inflate(R.layout.widget_list_fragment, container, false);

		Bundle args = getArguments();
		if (args != null) {
			this.widgetType = args.getString("key_widget_type");
		}

		this.recyclerView = (RecyclerView) v.findViewById(R.id.wallpaper_grid);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		this.recyclerView.setLayoutManager(layoutManager);
		this.loadingView = v.findViewById(R.id.wallpaper_page_loading);
		this.emptyContainer = (ViewGroup) v.findViewById(R.id.wallpaper_page_empty_container);
		this.thumbnailLoader = new ThumbnailLoader(new androidx.room.c_2(this, 4));
		return v;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the load task and allows interruption, then disposes each non-null pending
		// request before the map is cleared.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// Dispose pending thumbnail requests.
		for (Disposable request : thumbnailLoader.pendingRequests.values()) {
			if (request != null) {
				request.dispose();
			}
		}
		thumbnailLoader.pendingRequests.clear();
	}
}
