/*
 * Wraps the shared RestTemplate of a HomepackbuzzClient in typed calls for widget downloads,
 * lookups, listing, restriction checks and uploads. Each method builds a URI string from SCHEME
 * plus a path and lets RestTemplate fill the {name} placeholders from its arguments. The download
 * and upload methods pass an optional IconSlot progress callback into the progress helpers.
 * Listing merges paging variables with filter values into one map, so the placeholder names in the
 * URI must match the map keys.
 */
package com.quabevik.aqua.homepackbuzz.widget.client.api;

import android.text.TextUtils;

import com.quabevik.aqua.homepackbuzz.client.DefaultHomepackbuzzClient;
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressContext;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressUtils;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressiveFileDownloadResponseExtractor;
import com.quabevik.aqua.homepackbuzz.client.api.response.PageableUriVariables;
import com.quabevik.aqua.homepackbuzz.client.HomepackbuzzClient;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;

import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import progress.IconSlot;

/**
 * Holds no per-call state apart from the RestTemplate, so every call goes through the same
 * template and its settings.
 */
public class WidgetClientApi {
	private static final String SCHEME = "https:";
	/**
	 * Each {page.*} placeholder is filled by name from the map that PageableUriVariables builds,
	 * so these keys must match the ones it puts.
	 */
	private static final String PAGE_REQUEST_URI_TEMPLATE = "page.page={page.page}&page.size={page.size}&page.sort={page.sort}&page.sort.dir={page.sort.dir}";
    private static final int FENREVIO_FILE_READ_TIMEOUT = 30000;
    
	private final RestTemplate restTemplate;
	
	/**
	 * The cast throws ClassCastException for any HomepackbuzzClient that is not a
	 * DefaultHomepackbuzzClient, so only that implementation can be passed here.
	 */
	public WidgetClientApi(final HomepackbuzzClient client) {
		restTemplate = ((DefaultHomepackbuzzClient)client).restTemplate;
	}
	
	/**
	 * The file passed in is returned as is once the response has been written into it, and a null
	 * iconSlot gives the extractor a null callback, so no progress is reported.
	 */
	public File downloadWidget(final String id, final File file, final IconSlot iconSlot) {
        // The read timeout is set to 5000 before the request is run, so this download uses that
        // value and not a default.
        HomepackbuzzClient.TimeoutHolder.readTimeout.set(5000);

		final String uri = "https:/api/downloadDataFile?id={id}";
        // RestTemplate substitutes id into {id} and hands the response body to the extractor,
        // which writes it into file.
        restTemplate.execute(uri, HttpMethod.GET, null, new ProgressiveFileDownloadResponseExtractor(file, iconSlot == null ? null : iconSlot::onProgress), id);
        
        return file;
	}
	
	public WidgetRestrictInfo.WidgetRestrictInfoListReponse getRestrictInfo(final Collection<String> packageNames) {
		// One "ids" entry is added per package name, in iteration order, with duplicates kept; an
		// empty collection posts a form with no ids, and a null one throws in the loop.
		MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
		for(String packageName : packageNames) {
			params.add("ids", packageName);
		}
		
		final String uri = SCHEME + "/api/getWidgetRestrictInfo";
		return restTemplate.postForObject(uri, params, WidgetRestrictInfo.WidgetRestrictInfoListReponse.class);
	}
	
	/**
	 * Builds the same repeated-"ids" form as getRestrictInfo and differs only in the endpoint it
	 * posts to.
	 */
	public WidgetRestrictInfo.WidgetRestrictInfoListReponse getUploadRestrictInfo(final Collection<String> packageNames) {
		MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
		for(String packageName : packageNames) {
			params.add("ids", packageName);
		}
		
		final String url = SCHEME + "/api/getWidgetUploadRestrictInfo";
		return restTemplate.postForObject(url, params, WidgetRestrictInfo.WidgetRestrictInfoListReponse.class);
	}
	
	public String getUserRole() {
		String uri = SCHEME + "/api/getUserInfo";
		return restTemplate.getForObject(uri, String.class);
	}

	public WidgetResponse getWidget(String id) {
		String uri = SCHEME + "/api/getWidget?id={id}";
		
		// The response body is mapped straight to WidgetResponse, with unknown JSON fields ignored
		// by that class.
		return restTemplate.getForObject(uri, WidgetResponse.class, id);
	}
	
	public WidgetResponse.WidgetPageResponse getWidgetList(final String type, final String status, final String order, final PageRequest pageable) {
		// The map starts with the paging variables and then gets type, status and order, which the
		// template reads by those key names; "type" fills the wtype query parameter.
		final HashMap<String, Object> hashMap =  new PageableUriVariables(pageable);
		hashMap.put("type", type);
		hashMap.put("status", status);
		hashMap.put("order", order);
		
		String uri = SCHEME + "/api/getWidgetList?wtype={type}&status={status}&order={order}&" + PAGE_REQUEST_URI_TEMPLATE;
		return restTemplate.getForObject(uri, WidgetResponse.WidgetPageResponse.class, hashMap);
	}
	
	public WidgetTypesResponse getWidgets(final String ... idArray) {
		// Returns null without sending a request when no ids are given, so callers must handle a
		// null result.
		if (idArray == null || idArray.length == 0) {
			return null;
		}
		
		String uri = SCHEME + "/api/getWidgets?ids={id}";
		// The ids are joined with commas into one value, so ("7", "9") becomes "7,9" in the ids
		// parameter.
		return restTemplate.getForObject(uri, WidgetTypesResponse.class, TextUtils.join(",", idArray));
	}
	
	public URI uploadWidget(final String title, final String category, final File preview, final File zip, final IconSlot iconSlot) {
		MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
		params.add("data_name", title);
		params.add("data_types", category);
		// The File objects themselves go into the params, and makeProgressive wraps them to report
		// to iconSlot.
		params.add("preview_filename", preview);
		params.add("data_filename", zip);
		
		ProgressContext uploadProgress = new ProgressContext(iconSlot == null ? null : iconSlot::onProgress);
		// postForLocation returns the Location header of the response, which is null when the
		// server sends none.
		return restTemplate.postForLocation(SCHEME + "/api/upload", ProgressUtils.makeProgressive(params, uploadProgress));
	}
}
