/*
 * Supplies the paged service list with widgets fetched under the "READY" value. Each getItemList
 * call requests the current page from the base fragment's fetchWidgetPage. It wraps every returned
 * WidgetResponse in a WidgetListItem and passes the server's total page count back to the paging
 * callback.
 */
package com.quabevik.appwidget;

import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetResponse;
import com.quabevik.common.ui.PageableListItem;
import com.quabevik.common.ui.PageableListLoadingCallback;

import java.util.ArrayList;
import java.util.List;

public class TemporaryServiceListFragment extends ServiceListFragment {

	@Override
	protected PageableListLoadingCallback createListLoadingCallback() {
		return new LoadingCallbackImpl();
	}
	
	class LoadingCallbackImpl extends PageableListLoadingCallback {
		private static final int PAGE_COUNT = 10;
		
		@Override
		public List<PageableListItem> getItemList() {
			List<PageableListItem> itemList = new ArrayList<PageableListItem>();
			int curPage = getCurPage();

			WidgetResponse.WidgetPageResponse pageResponse = fetchWidgetPage(null, "READY", new PageRequest(curPage, PAGE_COUNT));
			// A null response returns an empty list and skips setTotalPageCount, so the earlier
			// page total stays in place.
			if (pageResponse != null) {
				int totalPageCount = pageResponse.getTotalPages();

				for (WidgetResponse response : pageResponse.getContent()) {
					WidgetListItem item = new WidgetListItem(itemContext, thumbnailLoader, response);
					itemList.add(item);
				}
				
				setTotalPageCount(totalPageCount);
			}
			return itemList;
		}
	}
}
