/*
 * Declares the operations a client of the service offers around fenrevio listings, icons,
 * decorations, notifications, push registration, counts and file transfer, and it also exposes the
 * Spring RestTemplate. Every method that returns a PageResponse takes a PageRequest to choose the
 * page. Every method that returns a File takes a destination directory and a ProgressListener.
 * Many queries narrow their results by a board name, a country code or a package name. The
 * signatures declare no order of calls and no shared state.
 */
package com.quabevik.aqua.homepackbuzz.client.api;

import android.graphics.Bitmap;
import android.net.Uri;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.homepackbuzz.client.api.response.ActivityResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.ApplicationInfoResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.BaiduPushExtraData;
import com.quabevik.aqua.homepackbuzz.client.api.response.CountryDefaultFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.GcmExtraData;
import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioDownloadData;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioDownloadabilityResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioInfoListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPageResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioPanelsResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioWithOneMyIconResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo;
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleListWithUpdateResult;
import com.quabevik.aqua.homepackbuzz.client.api.response.IdAndLabelResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.IdLabelAndStatusResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyFenrevioStatsResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyIconStatsResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyPrivateFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.NotificationData;
import com.quabevik.aqua.homepackbuzz.client.api.response.NotificationDataWithFilter;
import com.quabevik.aqua.homepackbuzz.client.api.response.PingResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.ProhibitedMyicon;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessResult;
import com.quabevik.aqua.homepackbuzz.client.api.response.ServiceUrlPattern;
import com.quabevik.aqua.homepackbuzz.client.api.response.TimeDeterminatedServiceData;
import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateCardData;
import com.quabevik.aqua.homepackbuzz.client.api.response.UpdateResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.UserNotificationData;
import com.quabevik.aqua.homepackbuzz.client.api.response.UserResponse;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Fenrevio ids are not typed consistently across this interface. Some methods take a long, others
 * a String, and id collections are Collection<Long> in getDetailedFenrevio but Collection<String>
 * elsewhere, so check each signature before passing ids along.
 */
public interface HomepackbuzzClientApi {
    String[] getServiceFamilyHosts();
    String[] getBgRecommendKeyworkds();
    String getServiceRegion();
    /**
     * ping is the only method here that is handed a device auth token; the rest take no credential
     * parameter.
     */
    PingResponse ping(String deviceAuthToken);

    ApplicationInfoResponse getApplicationInfo(String packageName, String version);
    PageResponse<FenrevioResponse> getSearchHomepacks(String keyword, String boardName, PageRequest pageParam);
    /**
     * The search type comes back as a raw byte array, not as a typed response object.
     */
    byte[] getSearchType(String keyword);
    /**
     * Takes a PageRequest but returns a FenrevioInfoListResponse rather than a PageResponse,
     * unlike most paged queries here.
     */
    FenrevioInfoListResponse getDownloadedHomepacks(PageRequest pageParam);
	PageResponse<FenrevioResponse> getCategoryHomepacks(long categoryId, String userCountry, PageRequest pageParam);
    long getDownloadedFenrevioCountByUser();
    /**
     * myIconType is a boxed Integer and so can receive null, while getRecommandedMyIcons takes its
     * icon type as a String.
     */
    PageResponse<MyIconResponse> getFenrevioMyIcons(long fenrevioId, Integer myIconType, PageRequest pageParam);
    NotificationData getNotificationData(String userGuid);
    /**
     * getPulling returns NotificationDataWithFilter and getPullingNotificationData returns plain
     * NotificationData; unlike getNotificationData, neither takes a user guid.
     */
    NotificationDataWithFilter getPulling();
    NotificationData getPullingNotificationData();
    /**
     * Ids go in as a List<Long>, and the boolean is the only result the call returns.
     */
    boolean deleteDownloadedHomepacks(List<Long> fenrevioIds);
    long getFenrevioCountByUser();
	/**
	 * Deprecated; downloadFenrevioThumbnailByUrl takes the same parameters.
	 */
	@Deprecated
	File downloadFenrevioThumbnail(String fenrevioThumbnailPath, String imageSize, File destFileDir, ProgressListener progressListener);
	/**
	 * Returns the image as a decoded Bitmap in memory instead of writing it to a File as the
	 * download methods do.
	 */
	Bitmap getFenrevioScreenshotBitmap(String screenshotUrl);
	/**
	 * The destination directory comes before the URL here, the reverse of
	 * downloadFenrevioFilesZipFile, downloadFenrevioXmlFile and downloadPhoto, so check the
	 * argument order.
	 */
	File downloadResource(File destFileDir, String fileUrl, ProgressListener progressListener);
	/**
	 * Deprecated; addDownloadedFenrevioIdsAndDatetimes takes FenrevioDownloadData entries instead
	 * of bare ids.
	 */
	@Deprecated
	boolean addDownloadedFenrevioIds(List<Long> fenrevioIds);
    QuickAccessDecoData getUpdatedDecoration(String boardName, long timestamp, long fenrevioId);
    QuickAccessDecoData.QuickAccessDecoDataResponse getUserDecorations(String boardName, long timestamp, PageRequest pageRequest);
    /**
     * Hands out the RestTemplate itself, so a caller can make requests or change its message
     * converters outside the methods declared here.
     */
    RestTemplate getRestTemplate();
    long getUserNotificationCount();
    PageResponse<UserNotificationData> getUserNotification(PageRequest pageRequest);
    long getServiceNoticeCount();
    MyFenrevioStatsResponse getMyFenrevioStats();
    PageResponse<ActivityResponse> getUserActivities(String userId, PageRequest pageRequest);
    void postReferrerInfo(String boardName, String referralUrl);
    MyIconStatsResponse getMyIconStats(String userId);
    /**
     * Both MyIcon downloads take a file name rather than the fileUrl that the other downloads
     * take.
     */
    File downloadMyIconFile(String fileName, File destFileDir, ProgressListener progressListener);
    File downloadMyIconThumbnailFile(String fileName, File destFileDir, ProgressListener progressListener);
    
    /**
     * GCM and Baidu push are handled as parallel pairs: an update that carries the extra data, and
     * a removal by registration or push id.
     */
    void updateGcmExtraData(GcmExtraData gcmExtraData);
    void updateBaiduPushExtraData(BaiduPushExtraData baiduPushExtraData);
    void removeGcmRegistrationId(String gcmRegistrationId);
    void removeBaiduPushId(String baiduPushId);

    /**
     * Scoped by a header locale rather than the userCountry or countryCode that other listing
     * methods use.
     */
    PageResponse<FenrevioResponse> getStaffpickHomepacks(String headerLocale, PageRequest pageParam);
    List<CountryDefaultFenrevioResponse> getCountryDefaultHomepacks();
    /**
     * The Downloaded methods mirror the Buzzed ones below. In both groups the ByIds methods take
     * ids as Collection<String>, and the panel ByIds variants return a plain List rather than a
     * page.
     */
    PageResponse<FenrevioResponse> getMyIconsContainingDownloadedHomepacksByIds(Collection<String> fenrevioIds, String boardName, PageRequest pageParam);
    PageResponse<FenrevioResponse> getMyIconsContainingDownloadedHomepacksByType(String fenrevioType, String boardName, PageRequest pageParam);
    List<FenrevioPanelsResponse> getPanelsContainingDownloadedHomepacksByIds(Collection<String> fenrevioIds, String boardName);
    PageResponse<FenrevioPanelsResponse> getPanelsContainingDownloadedHomepacks(String packageName, PageRequest pageParam);

    PageResponse<FenrevioResponse> getMyIconsContainingBuzzedHomepacksByIds(Collection<String> fenrevioIds, String boardName, PageRequest pageParam);;
    /**
     * getMyIconsContainingDownloadedHomepacksByType narrows by boardName, but this Buzzed variant
     * narrows by countryCode.
     */
    PageResponse<FenrevioResponse> getMyIconsContainingBuzzedHomepacksByType(String fenrevioType, String countryCode, PageRequest pageParam);
    List<FenrevioPanelsResponse> getPanelsContainingBuzzedHomepacksByIds(Collection<String> fenrevioIds, String boardName);
    PageResponse<FenrevioPanelsResponse> getPanelsContainingBuzzedHomepacks(String packageName, PageRequest pageParam);
    List<FenrevioPanelsResponse> getPanelsFromHomepacks(Collection<String> fenrevioIds, String boardName);
    DetailedFenrevioListResponse getDetailedFenrevio(Collection<Long> fenrevioIds, String countryCode);
    UserResponse getAuthenticatedUserInfo();
    List<IdLabelAndStatusResponse> getCategoriesByType(int fenrevioTypeCode);
	File downloadFenrevioFilesZipFile(String fileUrl, File destFileDir, ProgressListener progressListener);
	List<FenrevioColorResponse> getFenrevioColorPalette();
	PageResponse<FenrevioResponse> getColorCategoryHomepacks(String colorCode, String boardName, String userCountry, PageRequest pageParam);
	List<IdAndLabelResponse> getAuthenticatedUserBoards();
	FenrevioPageResponse getBgRecHomepacksAndPanels(String userCountry, PageRequest pageParam);
	Map<String, String> getMySearchWord(String boardName);
	/**
	 * Ids are Strings here, and the result is a plain List with no paging.
	 */
	List<FenrevioResponse> getFenrevioAndMyIcons(Collection<String> fenrevioIds, String userCountry);
	MyPrivateFenrevioResponse getMyPrivateFenrevioCount();
	String getShareFenrevioShortUrl(long fenrevioId);
    List<ProhibitedMyicon> getProhibitedMyIcons(Collection<String> fileNames);
	void logout();
	QuickAccessDecoData.QuickAccessDecoDataResponse getLiveDecorations(String boardName, PageRequest pageRequest);
	IconStyleInfo getIconStyleById(String id);
	/**
	 * The single and list forms order their arguments differently: the timestamp comes before the
	 * id here but after the id list in addDownloadDecorationsIds.
	 */
	QuickAccessResult addDownloadDecoration(String boardName, long timestamp, long fenrevioId, String decoType);
	QuickAccessResult addDownloadDecorationsIds(String boardName, List<Long> fenrevioIds, long timestamp, String decoType);
	QuickAccessDecoData.QuickAccessDecoDataResponse getDecorationsByFenrevio(String boardName, long timestamp);
	/**
	 * The icon type is a String here, and category ids are a primitive long array.
	 */
	PageResponse<MyIconResponse> getRecommandedMyIcons(String packageName, String myIconType, long fenrevioId, long[] categoryIds, PageRequest pageParam);
	File downloadFenrevioThumbnailByUrl(String fenrevioThumbnailPath, String imageSize, File destFileDir, ProgressListener progressListener);
	/**
	 * This takes the fenrevio id as a String, while getShareFenrevioShortUrl takes a long.
	 */
	boolean checkFenrevioExists(String fenrevioId);
	TimeDeterminatedServiceData getTimeDeterminatedServiceData(String imageSize);
	IconStyleListWithUpdateResult getIconStyleWithUpdateResult(long updateCount);
	/**
	 * Takes the id as a String, as checkFenrevioExists does, but returns a response object instead
	 * of a boolean.
	 */
	FenrevioDownloadabilityResponse checkFenrevioDownloadablility(String fenrevioId);
	boolean addDownloadedFenrevioIdsAndDatetimes(List<FenrevioDownloadData> downloadDatas);
	ServiceUrlPattern[] getServiceUrlPatterns();
	List<HBCategoryResponse> getHBCategoriesByType(int type);
	/**
	 * This overload has a counterpart further down that also takes a boardName; both return an
	 * UpdateResponse.
	 */
	UpdateResponse checkAppUpdate(String packageName, String myAppVersion);
	/**
	 * Unlike getShareFenrevioShortUrl, this short URL request also carries a country code.
	 */
	String getPromotionFenrevioShortUrl(long promotionFenrevioId, String countryCode);
	File downloadFenrevioXmlFile(String fileUrl, File destFileDir, ProgressListener progressListener);
	/**
	 * The only download that takes an android.net.Uri instead of a String URL.
	 */
	File downloadFile(Uri fileUri, File destFileDir, ProgressListener progressListener);
	/**
	 * Deprecated, and no other method here returns FenrevioWithOneMyIconResponse.
	 */
	@Deprecated
	PageResponse<FenrevioWithOneMyIconResponse> getDownloadedFenrevioAndMyiconByMyiconType(int fenrevioTypeCode, PageRequest pageParam);
	/**
	 * The upload parts go in a MultiValueMap, progress is reported to the listener, and the result
	 * is a java.net.URI rather than a response object.
	 */
	URI uploadFenrevio(MultiValueMap<String, Object> multiValueMap, ProgressListener progressListener);
	UpdateCardData.UpdateCardDataResponse getUpdateCardResponse(String userNumber, String countryCode, PageRequest pageRequest);
	/**
	 * The screenshot is located by a String fenrevio id plus a file name rather than by a full
	 * URL.
	 */
	File downloadScreenshotFile(String fenrevioId, String screenshotFileName, File destFileDir, ProgressListener progressListener);
	UpdateResponse checkAppUpdate(String packageName, String myAppVersion, String boardName);
	File downloadPhoto(String fileUrl, File destFileDir, ProgressListener progressListener);
}
