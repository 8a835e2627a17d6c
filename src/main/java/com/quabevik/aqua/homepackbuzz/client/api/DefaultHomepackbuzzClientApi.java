/*
 * Wraps a Spring RestTemplate, taken from the HomepackbuzzClient at construction, as the client's
 * implementation of HomepackbuzzClientApi, and turns each call into one HTTP request. File
 * downloads stream the response body into a File the caller supplies, through
 * ProgressiveFileDownloadResponseExtractor, and return that same File. Uploads wrap the form in
 * ProgressUtils.makeProgressive so a ProgressListener follows the outgoing bytes. JSON calls fill
 * URL templates from maps or positional varargs, and paged calls build their map from a
 * PageRequest and append PAGE_REQUEST_URI_TEMPLATE. Some methods first set
 * HomepackbuzzClient.TimeoutHolder.readTimeout, and nothing in this class resets it afterwards.
 */
package com.quabevik.aqua.homepackbuzz.client.api;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.quabevik.aqua.homepackbuzz.client.HomepackbuzzClient;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressContext;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressUtils;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressiveFileDownloadResponseExtractor;
import com.quabevik.aqua.homepackbuzz.client.api.response.ActivityResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.ApplicationInfoResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.BaiduPushExtraData;
import com.quabevik.aqua.homepackbuzz.client.api.response.CountryDefaultFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.GcmExtraData;
import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioDownloadData;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioDownloadabilityResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioInfoListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPageResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPanelsListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPanelsPageResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPanelsResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioWithOneMyIconPageResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioWithOneMyIconResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo;
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleListWithUpdateResult;
import com.quabevik.aqua.homepackbuzz.client.api.response.IdAndLabelListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.IdLabelAndStatusListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyFenrevioStatsResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconPageResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconStatsResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyPrivateFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.NotificationData;
import com.quabevik.aqua.homepackbuzz.client.api.response.NotificationDataWithFilter;
import com.quabevik.aqua.homepackbuzz.client.api.response.PageableMultiValueMap;
import com.quabevik.aqua.homepackbuzz.client.api.response.PageableUriVariables;
import com.quabevik.aqua.homepackbuzz.client.api.response.PingResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.ProhibitedMyicon;
import com.quabevik.aqua.homepackbuzz.client.api.response.ProhibitedMyiconListReponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessResult;
import com.quabevik.aqua.homepackbuzz.client.api.response.ServiceUrlPattern;
import com.quabevik.aqua.homepackbuzz.client.api.response.TimeDeterminatedServiceData;
import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateCardData;
import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.UserNotificationDataPageResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.UserResponse;
import com.quabevik.aqua.homepackbuzz.client.error.HttpStatusNotFoundException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

public class DefaultHomepackbuzzClientApi implements HomepackbuzzClientApi {
	/**
	 * Query fragment with four placeholders that RestTemplate fills by name from a map, so every
	 * map used with it must hold page.page, page.size, page.sort and page.sort.dir. Paged methods
	 * get those keys by building the map as PageableUriVariables(pageable) and then adding their
	 * own entries. Callers join the fragment with '&' after their own parameters, or with '?' when
	 * it is the only query part.
	 */
	private static final String PAGE_REQUEST_URI_TEMPLATE = "page.page={page.page}&page.size={page.size}&page.sort={page.sort}&page.sort.dir={page.sort.dir}";

	/**
	 * 1000 * 10 = 10,000. This is passed to TimeoutConfig.setReadTimeout by
	 * getCountryDefaultHomepacks and getFenrevioScreenshotBitmap.
	 */
	private static final int FENREVIO_SCREENSHOT_FILE_READ_TIMEOUT = 1000 * 10;
	/**
	 * 1000 * 30 = 30,000. This is passed to TimeoutConfig.setReadTimeout before fenrevio, myicon
	 * and generic file downloads. Methods that do not call setReadTimeout, such as downloadPhoto,
	 * leave the value untouched here.
	 */
	private static final int FENREVIO_FILE_READ_TIMEOUT = 1000 * 30;
	
	/**
	 * Every request in this class goes through this one instance, so its message converters and
	 * error handling govern all of them, and getRestTemplate hands out the same object.
	 */
	private final RestTemplate restTemplate;

	/**
	 * Used only by createJsonEntity, to write request bodies to bytes; response bodies are decoded
	 * by the RestTemplate's own converters, not by this mapper.
	 */
	private ObjectMapper objectMapper = new ObjectMapper();
	
	/**
	 * Reads client.getRestTemplate() once; the field is final, so this object keeps using that
	 * instance even if the client later returns a different one.
	 */
	public DefaultHomepackbuzzClientApi(HomepackbuzzClient client) {
		restTemplate = client.getRestTemplate();
	}
	
	/**
	 * Uses the full URI string as given, with no URI variables, and lets
	 * ProgressiveFileDownloadResponseExtractor write the body into outFile while reporting to the
	 * listener. It returns outFile itself, not a new File, and any exception from execute
	 * propagates; downloadResource is the caller here that catches it.
	 */
	@Override
	public File downloadFile(Uri fileUri, File outFile, ProgressListener downloadProgressListener) {
		// Set before execute so the 30,000 value is in place for this request; the method does not
		// restore the previous value after the download.
		HomepackbuzzClient.TimeoutHolder.readTimeout.set(FENREVIO_FILE_READ_TIMEOUT);
		
		this.restTemplate.execute(
				fileUri.toString(),
				HttpMethod.GET,
				null,
				new ProgressiveFileDownloadResponseExtractor(outFile, downloadProgressListener)
		);

		return outFile;
	}

	@Override
	public File downloadPhoto(String photoFileUrl, File outFile, ProgressListener downloadProgressListener) {
		this.restTemplate.execute(
				photoFileUrl,
				HttpMethod.GET,
				null,
				new ProgressiveFileDownloadResponseExtractor(outFile, downloadProgressListener)
		);

		return outFile;
	}

	/**
	 * downloadId fills the {id} placeholder positionally and is encoded by template expansion, so
	 * callers pass the raw id.
	 */
	@Override
	public File downloadFenrevioXmlFile(String downloadId, File outFile, ProgressListener downloadProgressListener) {
		HomepackbuzzClient.TimeoutHolder.readTimeout.set(FENREVIO_FILE_READ_TIMEOUT);

		// Version 13 here matches the xml_version sent by checkFenrevioDownloadablility, so change
		// the two together.
		this.restTemplate.execute(
				"/fenrevio/{id}/xml?version=13",
				HttpMethod.GET,
				null,
				new ProgressiveFileDownloadResponseExtractor(outFile, downloadProgressListener),
				downloadId
		);

		return outFile;
	}
	
	/**
	 * Same flow as downloadFenrevioXmlFile, but the id goes into the query string as id={id}, and
	 * the response is written to outFile as received; nothing here unpacks the zip.
	 */
	@Override
	public File downloadFenrevioFilesZipFile(String downloadId, File outFile, ProgressListener downloadProgressListener) {
		HomepackbuzzClient.TimeoutHolder.readTimeout.set(FENREVIO_FILE_READ_TIMEOUT);

		this.restTemplate.execute(
				"/fenrevio/download/files?id={id}",
				HttpMethod.GET,
				null,
				new ProgressiveFileDownloadResponseExtractor(outFile, downloadProgressListener),
				downloadId
		);

		return outFile;
	}
	
	/**
	 * Returns the URI from the response's Location header; RestTemplate.postForLocation gives null
	 * when that header is absent.
	 */
	@Override
	public URI uploadFenrevio(MultiValueMap<String, Object> parameters, ProgressListener progressListener) {
		// A new ProgressContext is made for each upload, wrapping the caller's listener, and
		// makeProgressive combines it with the form parameters before they are posted.
		ProgressContext progressContext = new ProgressContext(progressListener);
		return this.restTemplate.postForLocation("/fenrevio/new", ProgressUtils.makeProgressive(parameters, progressContext));
	}
	
	/**
	 * Like the other fenrevio file downloads, it raises the read timeout to 30,000 first; the id
	 * fills {id}, and version=2 is fixed in the template.
	 */
	@Override
	public File downloadMyIconFile(String myiconId, File outFile, ProgressListener downloadProgressListener) {
		HomepackbuzzClient.TimeoutHolder.readTimeout.set(FENREVIO_FILE_READ_TIMEOUT);

		this.restTemplate.execute(
				"/myicon/{id}/file?version=2",
				HttpMethod.GET,
				null,
				new ProgressiveFileDownloadResponseExtractor(outFile, downloadProgressListener),
				myiconId
		);

		return outFile;
	}

	/**
	 * No timeout is set here, unlike downloadMyIconFile, so this request runs with whatever value
	 * the timeout holder already has.
	 */
	@Override
	public File downloadMyIconThumbnailFile(String myiconId, File outFile, ProgressListener downloadProgressListener) {
		this.restTemplate.execute(
				"/myicon/{id}/thumbnail/file?version=2",
				HttpMethod.GET,
				null,
				new ProgressiveFileDownloadResponseExtractor(outFile, downloadProgressListener),
				myiconId
		);

		return outFile;
	}

	/**
	 * sizeOption is appended verbatim after '&' as template text, not as a URI variable. Null adds
	 * nothing, while an empty string leaves "...?id={id}&" with a trailing '&'. Only screenshotId
	 * is expanded.
	 */
	@Override
	public File downloadScreenshotFile(String screenshotId, String sizeOption, File outFile, ProgressListener downloadProgressListener) {
		this.restTemplate.execute(
				"/fenrevio/download/screenshot?id={id}" + ((sizeOption != null) ? "&" + sizeOption : ""),
				HttpMethod.GET,
				null,
				new ProgressiveFileDownloadResponseExtractor(outFile, downloadProgressListener),
				screenshotId
		);

		return outFile;
	}
	
	/**
	 * Same query building as downloadScreenshotFile, with fenrevioId filling {id} and no change to
	 * the timeout.
	 */
	@Override
	public File downloadFenrevioThumbnail(String fenrevioId, String sizeOption, File outFile, ProgressListener downloadProgressListener) {
		this.restTemplate.execute(
				"/fenrevio/download/thumbnail?id={id}" + ((sizeOption != null) ? "&" + sizeOption : ""),
				HttpMethod.GET,
				null,
				new ProgressiveFileDownloadResponseExtractor(outFile, downloadProgressListener),
				fenrevioId
		);

		return outFile;
	}
	
	/**
	 * The caller supplies the whole URL, which is passed without URI variables; a null sizeOption
	 * leaves it unchanged.
	 */
	@Override
	public File downloadFenrevioThumbnailByUrl(String fenrevioThumbnailUrl, String sizeOption, File outFile, ProgressListener downloadProgressListener) {
		// The size option is joined with '?', which assumes fenrevioThumbnailUrl has no query
		// string of its own.
		this.restTemplate.execute(
				fenrevioThumbnailUrl + ((sizeOption != null) ? "?" + sizeOption : ""),
				HttpMethod.GET,
				null,
				new ProgressiveFileDownloadResponseExtractor(outFile, downloadProgressListener)
		);

		return outFile;
	}
	
	/**
	 * Builds the variable map from the PageRequest, then adds id and type, so one template fills
	 * both the endpoint's own parameters and the four paging placeholders.
	 */
	@Override
	public MyIconPageResponse getFenrevioMyIcons(long packageId, Integer myiconType, PageRequest pageable) {
		final Map<String, Object> uriVar = new PageableUriVariables(pageable);
		uriVar.put("id", packageId);
		uriVar.put("type", myiconType);
		return this.restTemplate.getForObject("https:/api/v0/getFenrevioMyIcons?id={id}&type={type}&" + PAGE_REQUEST_URI_TEMPLATE, MyIconPageResponse.class, uriVar);
	}

	/**
	 * PageResponse is generic and its type argument is erased at run time, so the concrete
	 * FenrevioWithOneMyIconPageResponse class is passed as the response type and returned through
	 * the generic interface type. The later paged methods follow the same pattern.
	 */
	@Override
	@Deprecated
	public PageResponse<FenrevioWithOneMyIconResponse> getDownloadedFenrevioAndMyiconByMyiconType(int type, PageRequest pageable) {
		final Map<String, Object> uriVar = new PageableUriVariables(pageable);
		uriVar.put("type", type);
		return this.restTemplate.getForObject("https:/api/v0/auth/getDownloadedFenrevioAndMyiconByMyiconType?type={type}&" + PAGE_REQUEST_URI_TEMPLATE, FenrevioWithOneMyIconPageResponse.class, uriVar);
	}

	/**
	 * Same endpoint and parameter as getHBCategoriesByType; only the class the response is decoded
	 * into differs.
	 */
	@Override
	public IdLabelAndStatusListResponse getCategoriesByType(int type) {
		final Map<String, Object> params = new HashMap<>();
		params.put("type", type);
		return this.restTemplate.getForObject("https:/api/v0/getCategoriesByType?type={type}", IdLabelAndStatusListResponse.class, params);
	}

	@Override
	public IdAndLabelListResponse getAuthenticatedUserBoards() {
		return this.restTemplate.getForObject("https:/api/v0/auth/getBoards", IdAndLabelListResponse.class);
	}
	
	@Override
	public UserResponse getAuthenticatedUserInfo() {
		return this.restTemplate.getForObject("https:/api/v0/auth/getUser", UserResponse.class);
	}
	
	/**
	 * Delegates with a null regionCode, which the three-argument overload treats like an empty
	 * one, so no language parameter is sent.
	 */
	@Override
	public UpdateResponse checkAppUpdate(String clientId, String currentVersion) {
		return checkAppUpdate(clientId, currentVersion, null);
	}

	@Override
	public UpdateResponse checkAppUpdate(String clientId, String currentVersion, String regionCode) {
		String apiUrl = "https:/api/checkAppUpdate" + "?versionCode={versionCode}&packageName={packageName}";
		final Map<String, Object> params = new HashMap<>();
		params.put("versionCode", currentVersion);
		params.put("packageName", clientId);
		// TextUtils.isEmpty is true for both null and "", so in either case the URL keeps only
		// versionCode and packageName. Otherwise the placeholder and its map entry are added
		// together, so the template never has an unfilled variable.
		if (!TextUtils.isEmpty(regionCode)) {
			params.put("language", regionCode);
			apiUrl += "&language={language}";
		}
		
		return this.restTemplate.getForObject(apiUrl, UpdateResponse.class, params);
	}
	
	/**
	 * Passing null as the response type means no body is read into the entity. The returned
	 * ResponseEntity is dropped, so only an exception from the RestTemplate signals failure.
	 */
	@Override
	public void removeGcmRegistrationId(String registrationId) {
		this.restTemplate.getForEntity("https:/gcm/removeRegistrationId?id={id}", null, registrationId);
	}
	
	/**
	 * Serializes the object with this class's ObjectMapper and sends the bytes with an explicit
	 * JSON content type, so the body is JSON whichever converter the RestTemplate would otherwise
	 * pick for the object.
	 */
	private HttpEntity<byte[]> createJsonEntity(Object requestEntity) {
		byte[] content;
		try {
			content = this.objectMapper.writeValueAsBytes(requestEntity);
		} catch (Exception e1) {
			// Any serialization failure is rethrown unchecked as IllegalArgumentException, with
			// the original exception as its cause.
			throw new IllegalArgumentException(e1);
		}
		
		HttpHeaders headers = new HttpHeaders();
	    headers.setContentType(MediaType.APPLICATION_JSON);
	    // The length comes from the serialized byte array, so it matches the body exactly.
	    headers.setContentLength(content.length);

	    return new HttpEntity<byte[]>(content, headers);
	}
	
	/**
	 * Sends extraData.newCopy() rather than extraData itself, serialized by createJsonEntity; the
	 * URI that postForLocation returns is ignored.
	 */
	@Override
	public void updateGcmExtraData(GcmExtraData extraData) {
		this.restTemplate.postForLocation("https:/api/v0/updateGcmeExtraData", createJsonEntity(extraData.newCopy()));
	}
	
	/**
	 * Same pattern as removeGcmRegistrationId: pushId fills {id}, no response type is given, and
	 * the result is dropped.
	 */
	@Override
	public void removeBaiduPushId(String pushId) {
		this.restTemplate.getForEntity("https:/api/v0/removeBaiduPushId?id={id}", null, pushId);
	}
	
	/**
	 * Mirrors updateGcmExtraData: a copy from newCopy() goes out as JSON, and the result is
	 * dropped.
	 */
	@Override
	public void updateBaiduPushExtraData(BaiduPushExtraData extraData) {
		this.restTemplate.postForLocation("https:/api/v0/updateBaiduPushExtraData", createJsonEntity(extraData.newCopy()));
	}

	/**
	 * The caller supplies the complete URI, which is used as a template with no variables.
	 */
	@Override
	public NotificationData getNotificationData(String uri) {
		return this.restTemplate.getForObject(uri, NotificationData.class);
	}
	
	@Override
	public NotificationData getPullingNotificationData() {
		return this.restTemplate.getForObject("https:/api/v0/getPullingNotification", NotificationData.class);
	}

	@Override
	public NotificationDataWithFilter getPulling() {
		return this.restTemplate.getForObject("https:/api/v0/getPulling", NotificationDataWithFilter.class);
	}

	/**
	 * getForObject returns a Long that is unboxed to the primitive return, so the response must
	 * decode to a non-null number. The same holds for the other count methods below.
	 */
	@Override
	public long getUserNotificationCount() {
		return this.restTemplate.getForObject("https:/api/v0/auth/getUserNotificationCount", Long.class);
	}
	
	/**
	 * Only the paging variables are needed, so the PageableUriVariables map is passed unchanged
	 * and the template follows a bare '?'.
	 */
	@Override
	public UserNotificationDataPageResponse getUserNotification(PageRequest page) {
		final Map<String, Object> params = new PageableUriVariables(page);
		return this.restTemplate.getForObject("https:/api/v0/auth/getUserNotification?" + PAGE_REQUEST_URI_TEMPLATE, UserNotificationDataPageResponse.class, params);
	}
	
	@Override
	public long getServiceNoticeCount() {
		return this.restTemplate.getForObject("https:/api/v0/auth/getServiceNoticeCount", Long.class);
	}
	
	@Override
	public long getFenrevioCountByUser() {
		return this.restTemplate.getForObject("https:/api/v0/auth/getFenrevioCountByUser", Long.class);
	}

	@Override
	public long getDownloadedFenrevioCountByUser() {
		return this.restTemplate.getForObject("https:/api/v0/auth/getDownloadedFenrevioCountByUser", Long.class);
	}

	/**
	 * endpoint is used as the whole URL, so the caller chooses the host being pinged.
	 */
	@Override
	public PingResponse ping(String endpoint) {
		return this.restTemplate.getForObject(endpoint, PingResponse.class);
	}

	/**
	 * This is a JSON call, yet it sets the timeout holder as the file downloads do, and the value
	 * stays set after it returns.
	 */
	@Override
	public CountryDefaultFenrevioListResponse getCountryDefaultHomepacks() {
		HomepackbuzzClient.TimeoutHolder.readTimeout.set(FENREVIO_SCREENSHOT_FILE_READ_TIMEOUT);
		return this.restTemplate.getForObject("https:/api/v0/getCountryDefaultHomepacks", CountryDefaultFenrevioListResponse.class);
	}
	
	/**
	 * Each id becomes its own "id" form entry, so [5, 8] is sent as id=5 and id=8. A null element
	 * fails at toString, and an empty list posts a body with no ids.
	 */
	@Override
	public boolean addDownloadedFenrevioIds(List<Long> fenrevioIds) {
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		for (Long id : fenrevioIds)
			parameters.add("id", id.toString());
		// The decoded Boolean is unboxed for the return, so the response must carry a true or
		// false value.
		return this.restTemplate.postForObject("https:/api/v0/addDownloadedFenrevioIds", parameters, Boolean.class);
	}
	
	/**
	 * Unlike addDownloadedFenrevioIds, the list of FenrevioDownloadData goes out as one JSON array
	 * body built by createJsonEntity.
	 */
	@Override
	public boolean addDownloadedFenrevioIdsAndDatetimes(List<FenrevioDownloadData> fenrevioIds) {
		return this.restTemplate.postForObject("https:/api/v0/addDownloadedFenrevioIdsAndDatetimes", createJsonEntity(fenrevioIds), Boolean.class);
	}
	
	@Override
	public MyFenrevioStatsResponse getMyFenrevioStats() {
		return this.restTemplate.getForObject("https:/api/v0/auth/getMyFenrevioStats", MyFenrevioStatsResponse.class);
	}

	/**
	 * type and projection are added beside the paging keys and expanded by name into the single
	 * template.
	 */
	@Override
	public FenrevioPageResponse getMyIconsContainingDownloadedHomepacksByType(String myiconType, String projection, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("projection", projection);
		params.put("type", myiconType);
		return this.restTemplate.getForObject("https:/api/v0/auth/getMyIconsContainingDownloadedHomepacksByType?projection={projection}&type={type}&" + PAGE_REQUEST_URI_TEMPLATE, FenrevioPageResponse.class, params);
	}

	/**
	 * Positional variables fill placeholders left to right: clientId goes into {packageName} and
	 * projection into {projection}.
	 */
	@Override
	public ApplicationInfoResponse getApplicationInfo(String clientId, String projection) {
		return this.restTemplate.getForObject("https:/api/v0/getApplicationInfo?packageName={packageName}&projection={projection}", ApplicationInfoResponse.class, clientId, projection);
	}

	/**
	 * Posts a form body with device_id and referrer; the URI that postForLocation returns is
	 * discarded.
	 */
	@Override
	public void postReferrerInfo(String deviceId, String referrer) {
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        parameters.add("device_id", deviceId);
        parameters.add("referrer", referrer);
        this.restTemplate.postForLocation("https:/api/v0/analytics/ReferrerInfo", parameters);
	}

	/**
	 * PageableMultiValueMap carries the paging values in the POST body instead of the URL. Each id
	 * is added as a repeated "id" entry, followed by one projection entry.
	 */
	@Override
	public FenrevioPageResponse getMyIconsContainingDownloadedHomepacksByIds(Collection<String> myiconIds, String projection, PageRequest pageable) {
		final MultiValueMap<String, String> parameters = new PageableMultiValueMap(pageable);
		for (String id : myiconIds)
			parameters.add("id", id);
		parameters.add("projection", projection);
		return this.restTemplate.postForObject("https:/api/v0/auth/getMyIconsContainingDownloadedHomepacksByIds", parameters, FenrevioPageResponse.class);
	}

	@Override
	public MyIconStatsResponse getMyIconStats(String myiconType) {
		return this.restTemplate.getForObject("https:/api/v0/auth/getMyIconStats?type={type}", MyIconStatsResponse.class, myiconType);
	}

	/**
	 * Existence is taken from a HEAD request: the result stays true unless headForHeaders throws
	 * HttpStatusNotFoundException. Any other exception, such as one for a server error, propagates
	 * instead of returning false.
	 */
	@Override
	public boolean checkFenrevioExists(String id) {
		boolean exists = true;
		try {
			this.restTemplate.headForHeaders("/fenrevio/{id}", id);
		} catch (HttpStatusNotFoundException e) {
			exists = false;
		}
		return exists;
	}

	@Override
	public FenrevioPageResponse getStaffpickHomepacks(String projection, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("projection", projection);
		return this.restTemplate.getForObject("https:/api/v0/getStaffpickHomepacks?projection={projection}&" + PAGE_REQUEST_URI_TEMPLATE, FenrevioPageResponse.class, params);
	}

	/**
	 * Same form shape as addDownloadedFenrevioIds, with one "id" entry per element, posted to the
	 * delete endpoint, and the result is unboxed the same way.
	 */
	@Override
	public boolean deleteDownloadedHomepacks(List<Long> fenrevioIds) {
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		for (Long id : fenrevioIds)
			parameters.add("id", id.toString());
		return this.restTemplate.postForObject("https:/api/v0/deleteDownloadedHomepacks", parameters, Boolean.class);
	}

	/**
	 * Array classes are passed directly as the response type, so the body must decode to a JSON
	 * array; getServiceFamilyHosts works the same way with String[].
	 */
	@Override
	public ServiceUrlPattern[] getServiceUrlPatterns() {
		return this.restTemplate.getForObject("https:/api/v0/getServiceUrlPatterns", ServiceUrlPattern[].class);
	}
	
	@Override
	public String[] getServiceFamilyHosts() {
		return this.restTemplate.getForObject("https:/api/v0/getServiceFamilyHosts", String[].class);
	}

	@Override
	public MyPrivateFenrevioResponse getMyPrivateFenrevioCount() {
		return this.restTemplate.getForObject("https:/api/v0/auth/getMyPrivateFenrevioCount", MyPrivateFenrevioResponse.class);
	}

	/**
	 * Uses POST rather than GET, with one "id" entry per element and a single projection entry
	 * after them.
	 */
	@Override
	public FenrevioListResponse getFenrevioAndMyIcons(Collection<String> fenrevioIds, String projection) {
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		for (String id : fenrevioIds)
			parameters.add("id", id);
		parameters.add("projection", projection);
		return this.restTemplate.postForObject("https:/api/v0/getFenrevioAndMyIcons", parameters, FenrevioListResponse.class);
	}

	@Override
	public FenrevioPanelsPageResponse getPanelsContainingDownloadedHomepacks(String projection, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("projection", projection);
		return this.restTemplate.getForObject("https:/api/v0/auth/getPanelsContainingDownloadedHomepacks?projection={projection}&" + PAGE_REQUEST_URI_TEMPLATE, FenrevioPanelsPageResponse.class, params);
	}

	/**
	 * The ids go into the template text itself rather than into variables: ids a and b give
	 * ?projection={projection}&id=a&id=b, and an empty collection leaves only the projection.
	 */
	@Override
	public FenrevioPanelsListResponse getPanelsFromHomepacks(Collection<String> fenrevioIds, String projection) {
		final Map<String, Object> params = new HashMap<>();
		params.put("projection", projection);
		
		final StringBuilder query = new StringBuilder();
		for(String id : fenrevioIds){
			query.append("&id=").append(id);
		}
		
		final String fenrevioIdsQuery = query.toString();
		return this.restTemplate.getForObject("https:/api/v0/getPanelsFromHomepacks" + "?projection={projection}" + fenrevioIdsQuery, FenrevioPanelsListResponse.class, params);
	}

	/**
	 * Each myicon URI is sent under the form key "myicon", not "id".
	 */
	@Override
	public FenrevioPanelsListResponse getPanelsContainingDownloadedHomepacksByIds(Collection<String> myiconUris, String projection) {
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		for (String uri : myiconUris)
			parameters.add("myicon", uri);
		parameters.add("projection", projection);
		return this.restTemplate.postForObject("https:/api/v0/auth/getPanelsContainingDownloadedHomepacksByIds", parameters, FenrevioPanelsListResponse.class);
	}

	@Override
	public String getServiceRegion() {
		return this.restTemplate.getForObject("https:/api/v0/getRegion", String.class);
	}

	/**
	 * The long id is concatenated into the URL directly, so no URI variables are passed; id 42
	 * gives ...?id=42.
	 */
	@Override
	public String getShareFenrevioShortUrl(long fenrevioId) {
		final String apiUrl = "https:/api/v0/getShareFenrevioShortUrl" + "?id=" + fenrevioId;
		return this.restTemplate.getForObject(apiUrl, String.class);
	}
	
	/**
	 * With no request callback and no response extractor, execute sends the GET and discards the
	 * response; only an exception reports failure.
	 */
	@Override
	public void logout() {
		this.restTemplate.execute("/logout", HttpMethod.GET, null, null);
	}

	/**
	 * parameter is joined onto the path as its last segment rather than passed as a URI variable.
	 */
	@Override
	public TimeDeterminatedServiceData getTimeDeterminatedServiceData(String parameter) {
		final String apiUrl = "https:/api/v0/parameter/" + parameter;
		return this.restTemplate.getForObject(apiUrl, TimeDeterminatedServiceData.class);
	}

	@Override
	public IconStyleInfo getIconStyleById(String styleId) {
		return this.restTemplate.getForObject("https:/api/v0/icon/style/{id}", IconStyleInfo.class, styleId);
	}

	/**
	 * The placeholder is named recentUpdatedTime, but with a positional vararg the name does not
	 * matter: recentUpdateTime fills the only placeholder.
	 */
	@Override
	public IconStyleListWithUpdateResult getIconStyleWithUpdateResult(long recentUpdateTime) {
		return this.restTemplate.getForObject("https:/api/v0/icon/styles?dateUpdated={recentUpdatedTime}", IconStyleListWithUpdateResult.class, recentUpdateTime);
	}
	
	/**
	 * Sends paging and filters as a POST form built by hand here, rather than with
	 * PageableMultiValueMap.
	 */
	@Override
	public MyIconPageResponse getRecommandedMyIcons(String componentName, String intentUri, long backgroundMyiconId, long[] myiconIds, PageRequest pageable) {
		final MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<>();
		// The page index is sent one higher than PageRequest.getPage(), so a request for page 0
		// sends page.page=1.
		parameters.add("page.page", String.valueOf(pageable.getPage() + 1));
		parameters.add("page.size", String.valueOf(pageable.getSize()));
		parameters.add("page.sort", pageable.getSort());
		parameters.add("page.sort.dir", pageable.getSortDir());
		
		// componentName and intentUri are optional; a null value leaves the key out entirely
		// instead of sending it empty.
		if (componentName != null)
			parameters.add("componentName", componentName);
		
		if (intentUri != null)
			parameters.add("intent", intentUri);
		
		// -1 means no background myicon
		if (backgroundMyiconId != -1)
			parameters.add("backgroundMyiconid", String.valueOf(backgroundMyiconId));
		
		// A null array adds nothing; otherwise each id becomes its own "myiconIds" entry, so {3,
		// 7} yields two entries.
		if (myiconIds != null) {
			for (long myiconId : myiconIds) {
				parameters.add("myiconIds", Long.valueOf(myiconId).toString());
			}
		}
		
		return this.restTemplate.postForObject("https:/api/v0/icon/recommend", parameters, MyIconPageResponse.class);
	}
	
	/**
	 * Same shape as getMyIconsContainingDownloadedHomepacksByType but against the buzzed endpoint,
	 * returned through the generic PageResponse type.
	 */
	@Override
	public PageResponse<FenrevioResponse> getMyIconsContainingBuzzedHomepacksByType(String myiconType, String projection, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("projection", projection);
		params.put("type", myiconType);
		return this.restTemplate.getForObject("https:/api/v0/auth/getMyIconsContainingBuzzedHomepacksByType?projection={projection}&type={type}&" + PAGE_REQUEST_URI_TEMPLATE, FenrevioPageResponse.class, params);
	}
	
	/**
	 * Mirrors getMyIconsContainingDownloadedHomepacksByIds: paging goes in the body, then the
	 * repeated id entries, then projection.
	 */
	@Override
	public PageResponse<FenrevioResponse> getMyIconsContainingBuzzedHomepacksByIds(Collection<String> myiconIds, String projection, PageRequest pageable) {
		final MultiValueMap<String, String> parameters = new PageableMultiValueMap(pageable);
		for (String id : myiconIds)
			parameters.add("id", id);
		parameters.add("projection", projection);
		return this.restTemplate.postForObject("https:/api/v0/auth/getMyIconsContainingBuzzedHomepacksByIds", parameters, FenrevioPageResponse.class);
	}
	
	@Override
	public PageResponse<FenrevioPanelsResponse> getPanelsContainingBuzzedHomepacks(String projection, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("projection", projection);
		return this.restTemplate.getForObject("https:/api/v0/auth/getPanelsContainingBuzzedHomepacks?projection={projection}&" + PAGE_REQUEST_URI_TEMPLATE, FenrevioPanelsPageResponse.class, params);
	}
	
	/**
	 * Returning FenrevioPanelsListResponse as List<FenrevioPanelsResponse> compiles only because
	 * that class is such a list, so the decoded object is returned directly.
	 */
	@Override
	public List<FenrevioPanelsResponse> getPanelsContainingBuzzedHomepacksByIds(Collection<String> myiconUris, String projection) {
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		for (String uri : myiconUris)
			parameters.add("myicon", uri);
		parameters.add("projection", projection);
		return this.restTemplate.postForObject("https:/api/v0/auth/getPanelsContainingBuzzedHomepacksByIds", parameters, FenrevioPanelsListResponse.class);
	}

	/**
	 * id and version are filled by name from the map, while the language is appended to the
	 * template text only when it is non-empty.
	 */
	@Override
	public FenrevioDownloadabilityResponse checkFenrevioDownloadablility(String fenrevioId) {
		String language = null;
		Locale locale = Locale.getDefault();
		// The language value is the full Locale.toString(), so Locale.US gives "en_US", with the
		// country part included, and a locale whose toString is empty adds no language parameter.
		if (locale != null && locale.getLanguage() != null)
			language = locale.toString();
		
		
		final String apiUrl = "https:/api/checkFenrevioDownloadability" +
				"?homepack_id={id}&xml_version={version}" +
				(TextUtils.isEmpty(language) ? "" : "&language=" + language);
		
		final Map<String, Object> params = new HashMap<>();
		params.put("id", fenrevioId);
		// XML version 13 matches the version=13 that downloadFenrevioXmlFile requests, so change
		// the two together.
		params.put("version", 13);
		return this.restTemplate.getForObject(apiUrl, FenrevioDownloadabilityResponse.class, params);
	}

	/**
	 * The response must be turned into a Bitmap by a converter registered on the RestTemplate;
	 * without one, getForObject fails.
	 */
	@Override
	public Bitmap getFenrevioScreenshotBitmap(String screenshotUrl) {
		HomepackbuzzClient.TimeoutHolder.readTimeout.set(FENREVIO_SCREENSHOT_FILE_READ_TIMEOUT);
		return this.restTemplate.getForObject(screenshotUrl, Bitmap.class);
	}
	
	@Override
	public String getPromotionFenrevioShortUrl(long fenrevioId, String referrerParam) {
		final String url = "https:/api/v0/promotionFenrevioShortUrl" + "?id={id}&params={params}";
		// Positional: fenrevioId fills {id} and referrerParam fills {params}.
		return this.restTemplate.getForObject(url, String.class, fenrevioId, referrerParam);
	}

	@Override
	public FenrevioInfoListResponse getDownloadedHomepacks(PageRequest page) {
		final Map<String, Object> params = new PageableUriVariables(page);
		return this.restTemplate.getForObject("https:/api/v0/auth/getDownloadedHomepacks" + "?" + PAGE_REQUEST_URI_TEMPLATE, FenrevioInfoListResponse.class, params);
	}
	
	/**
	 * Joins the ids into one comma-separated value that fills {id}: [3, 7] first becomes "3,7,"
	 * and the trailing comma is then trimmed to "3,7".
	 */
	@Override
	public DetailedFenrevioListResponse getDetailedFenrevio(Collection<Long> fenrevioId, String projection) {
		String ids = new String();
		for(Long id : fenrevioId) {
			ids += id + ",";
		}
		// An empty collection leaves ids as "", so nothing is trimmed and {id} expands to an empty
		// value.
		if(ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
		}			
		final String url = "https:/api/v0/getDetailedFenrevio" + "?id={id}&projection={projection}";
		return this.restTemplate.getForObject(url, DetailedFenrevioListResponse.class, ids, projection);
	}

	/**
	 * Each myicon URI goes under "id", and the decoded ProhibitedMyiconListReponse is returned as
	 * the List type, which compiles only if it is a List<ProhibitedMyicon>.
	 */
	@Override
	public List<ProhibitedMyicon> getProhibitedMyIcons(Collection<String> myiconUris) {
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
		for (String uri : myiconUris)
			parameters.add("id", uri);
		return this.restTemplate.postForObject("https:/api/v0/getProhibitedMyicons", parameters, ProhibitedMyiconListReponse.class);
	}

	/**
	 * Downloads resourcePath under launcher_res through downloadFile, which also raises the read
	 * timeout to 30,000.
	 */
	@Override
	public File downloadResource(File writeFile, String resourcePath, ProgressListener downloadProgressListener) {
		final String resourceUrl = "https:/api/v0/launcher_res/" + resourcePath;
		// Any exception from the download is caught and turned into a null return, so callers test
		// the result for null instead of catching.
		try {
			writeFile = downloadFile(Uri.parse(resourceUrl), writeFile, downloadProgressListener);
		} catch(Exception e) {
			writeFile = null;
		}
		return writeFile;
	}
	
	/**
	 * The keyword goes into {query} and is sent as the query parameter q, so it is encoded by
	 * expansion rather than placed raw.
	 */
	@Override
	public PageResponse<FenrevioResponse> getSearchHomepacks(String keyword, String projection, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("projection", projection);
		params.put("query", keyword);
		
		return this.restTemplate.getForObject("https:/api/v0/searchHomepacks?q={query}&projection={projection}&" + PAGE_REQUEST_URI_TEMPLATE, FenrevioPageResponse.class, params);
	}

	/**
	 * Decoded as FenrevioColorListResponse and returned directly as the list type, the same
	 * pattern getHBCategoriesByType follows.
	 */
	@Override
	public List<FenrevioColorResponse> getFenrevioColorPalette() {
		return this.restTemplate.getForObject("https:/api/v0/getFenrevioColorPalette", FenrevioColorResponse.FenrevioColorListResponse.class);
	}

	/**
	 * country is always put into the map, but its placeholder is added only for a non-empty
	 * countryOption; expansion ignores unused map entries, so null or "" sends no country
	 * parameter.
	 */
	@Override
	public PageResponse<FenrevioResponse> getColorCategoryHomepacks(String colorInfo, String countryOption, String projection, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("projection", projection);
		params.put("color", colorInfo);
		params.put("country", countryOption);
		
		String url = "https:/api/v0/getColorCategoryHomepacks" + "?color={color}&projection={projection}";
		if (!TextUtils.isEmpty(countryOption)) {
			url += "&country={country}";
		}
		url += "&" + PAGE_REQUEST_URI_TEMPLATE;
		
		return this.restTemplate.getForObject(url, FenrevioPageResponse.class, params);
	}
	
	@Override
	public FenrevioPageResponse getBgRecHomepacksAndPanels(String projection, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("projection", projection);
		return this.restTemplate.getForObject("https:/api/v0/getBgRecHomepacksAndPanels?projection={projection}&" + PAGE_REQUEST_URI_TEMPLATE, FenrevioPageResponse.class, params);
	}

	@Override
	public String[] getBgRecommendKeyworkds() {
		return this.restTemplate.getForObject("https:/api/v0/getBgRecKeywords", String[].class);
	}

	@Override
	public List<HBCategoryResponse> getHBCategoriesByType(int type) {
		final Map<String, Object> params = new HashMap<>();
		params.put("type", type);
		return this.restTemplate.getForObject("https:/api/v0/getCategoriesByType?type={type}", HBCategoryResponse.HBCategoryListResponse.class, params);
	}

	/**
	 * type is added beside the paging keys, and the response is decoded into the concrete
	 * ActivityPageResponse class.
	 */
	@Override
	public PageResponse<ActivityResponse> getUserActivities(String type, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("type", type);
		return this.restTemplate.getForObject("https:/api/v0/auth/getActivities?type={type}&" + PAGE_REQUEST_URI_TEMPLATE, ActivityResponse.ActivityPageResponse.class, params);
	}

	/**
	 * Exposes the same RestTemplate this class uses, so callers can issue requests outside these
	 * methods with identical settings.
	 */
	@Override
	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	/**
	 * The map key is categoryId, but the value is sent as the query parameter category.
	 */
	@Override
	public PageResponse<FenrevioResponse> getCategoryHomepacks(long categoryId, String projection, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("projection", projection);
		params.put("categoryId", categoryId);
		String url = "https:/api/v0/getCategoryHomepacks" + "?category={categoryId}&projection={projection}";
		url += "&" + PAGE_REQUEST_URI_TEMPLATE;
		return this.restTemplate.getForObject(url, FenrevioPageResponse.class, params);
	}
	

	/**
	 * client_id and version_code are filled by name from a map built from the PageRequest.
	 */
	@Override
	public UpdateCardData.UpdateCardDataResponse getUpdateCardResponse(String clientId, String version_code, PageRequest pageable) {
		final Map<String, Object> params = new PageableUriVariables(pageable);
		params.put("client_id", clientId);
		params.put("version_code", version_code);
		String url = "https:/api/v0/getContentCard" + "?client_id={client_id}&version_code={version_code}";
		return this.restTemplate.getForObject(url, UpdateCardData.UpdateCardDataResponse.class, params);
	}
	
	/**
	 * Returns the raw response bytes; nothing here decodes them.
	 */
	@Override
	public byte[] getSearchType(String searchType) {
		final Map<String, Object> params = new HashMap<>();
		params.put("name", searchType);
		return this.restTemplate.getForObject("https:/api/v0/abtest?name={name}", byte[].class, params);
	}
	
	/**
	 * device_id fills a path placeholder, and the body is decoded as a raw Map and returned as
	 * Map<String, String> through an unchecked conversion.
	 */
	@Override
	public Map<String, String> getMySearchWord(String deviceId) {
		final Map<String, Object> params = new HashMap<>();
		params.put("device_id", deviceId);
		return this.restTemplate.getForObject("https:/api/v0/mysearchword/{device_id}", Map.class, params);
	}

	@Override
	public QuickAccessDecoData.QuickAccessDecoDataResponse getLiveDecorations(String server, PageRequest page) {
		final Map<String, Object> params = new PageableUriVariables(page);
		String url = new StringBuilder()
				.append("https://").append(server)
				.append("/api/getLiveDecorations")
				.append("?")
				.append(PAGE_REQUEST_URI_TEMPLATE)
				.toString();
		return this.restTemplate.getForObject(url, QuickAccessDecoData.QuickAccessDecoDataResponse.class, params);
	}
	
	/**
	 * Puts id ahead of the paging fragment, so one map fills both.
	 */
	@Override
	public QuickAccessDecoData.QuickAccessDecoDataResponse getUserDecorations(String server, long userId, PageRequest page) {
		final Map<String, Object> params = new PageableUriVariables(page);
		params.put("id", userId);
		String url = new StringBuilder()
				.append("https://").append(server)
				.append("/api/getUserDecorations")
				.append("?")
				.append("id={id}")
				.append("&")
				.append(PAGE_REQUEST_URI_TEMPLATE)
				.toString();
		return this.restTemplate.getForObject(url, QuickAccessDecoData.QuickAccessDecoDataResponse.class, params);
	}
	
	/**
	 * Not paged; id and version are the only variables.
	 */
	@Override
	public QuickAccessDecoData getUpdatedDecoration(String server, long decorationId, long version) {
		final Map<String, Object> params = new HashMap<>();
		params.put("id", decorationId);
		params.put("version", version);
		String url = new StringBuilder()
				.append("https://").append(server)
				.append("/api/getUpdatedDecoration")
				.append("?")
				.append("id={id}")
				.append("&")
				.append("version={version}")
				.toString();
		return this.restTemplate.getForObject(url, QuickAccessDecoData.class, params);
	}
	
	/**
	 * Posts a form to the host given by server, with both longs turned into text by
	 * String.valueOf.
	 */
	@Override
	public QuickAccessResult addDownloadDecoration(String server, long id, long userId, String deviceId) {
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        parameters.add("id", String.valueOf(id));
        parameters.add("userId", String.valueOf(userId));
        parameters.add("deviceId", deviceId);
        String url = new StringBuilder()
				.append("https://").append(server)
				.append("/api/addDownloadDecoration")
				.toString();
        return this.restTemplate.postForObject(url, parameters, QuickAccessResult.class);
	}

	@Override
	public QuickAccessResult addDownloadDecorationsIds(String server, List<Long> ids, long userId, String deviceId) {
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        // The list is sent as one comma-joined value, not as repeated entries: [4, 9] becomes
        // ids=4,9, and an empty list sends an empty value.
        parameters.add("ids", StringUtils.arrayToCommaDelimitedString(ids.toArray()));
        parameters.add("userId", String.valueOf(userId));
        parameters.add("deviceId", deviceId);
        String url = new StringBuilder()
				.append("https://").append(server)
				.append("/api/addDownloadDecorationIds")
				.toString();
        return this.restTemplate.postForObject(url, parameters, QuickAccessResult.class);
	}
	
	/**
	 * A single variable, id, is filled from a map into the URL on the host given by server.
	 */
	@Override
	public QuickAccessDecoData.QuickAccessDecoDataResponse getDecorationsByFenrevio(String server, long id) {
		final Map<String, Object> uriVars = new HashMap<>();
		uriVars.put("id", id);
		String url = new StringBuilder()
				.append("https://").append(server)
				.append("/api/getDecorationsByFenrevio")
				.append("?")
				.append("id={id}")
				.toString();
		return this.restTemplate.getForObject(url, QuickAccessDecoData.QuickAccessDecoDataResponse.class, uriVars);
	}
}
