/*
 * Constants for shared preference keys, for the separators used when lists are kept as one joined
 * string, and sentinel values that mark an entry with no stored value.
 */
package com.quabevik.appwidget.model;

public class SharedPreferencesConst {
	
	/**
	 * Sentinels for an unset value; the int and long ones are -1, so -1 cannot also be stored as a
	 * real value under the same key.
	 */
	public static final String STRING_UNDEFINED = "*&!)~";
	public static final int INT_UNDEFINED = -1;
	public static final long LONG_UNDEFINED = -1;
	
	
	public static final String APP_VERSION = "appVersion";
	public static final String CURRENT_DEFAULT_FILE = "defaultFileVer";
	public static final String GCM_ID = "gcmId";
	public static final String STORAGE = "storage";
	public static final String WIDGET_FIRST_CLICK = "widgetFirstClick";
	
	public static final String ACTIVE_WIDGET_USER_TIME = "activeWidgetUserTime";
	
	public static final String WIDGET_UPDATE_NOTI = "widgetUpdateNoti";
    
	
    /**
     * Each list key is paired with a comma separator constant for joining and splitting the stored
     * string.
     */
    public static final String ID_LIST = "Id";
    public static final String ID_LIST_SPLIT = ",";
    public static final String NAME_LIST = "NameList";
    public static final String NAME_LIST_SPLIT = ",";

	// 음악 위젯 관련
    public static final String MUSIC_ARTIST = "musicArtist";
    /**
     * Some key strings differ from their constant names, for example MUSIC_TRACK is stored as
     * "musicSongTitle", so search by the constant rather than the string.
     */
    public static final String MUSIC_TRACK = "musicSongTitle";
    public static final String MUSIC_PLAY_STATUS = "musicPlayPause";
    public static final String MUSIC_FIRST_PLAY_STATUS = "musicFirstPlayPause";
    public static final String MUSIC_ALBUM_TITLE = "musicAlbumTitle";
    public static final String MUSIC_LAST_PLAYER = "musicLastPlayer";
    public static final String MUSIC_ALBUM_COVER_MESSAGE_SHOW = "musicAlbumCoverMessageEdit";

    
    /**
     * Prefix and separator constants for keys built from app widget ids.
     */
    public static final String APPWIDGETID_PREFIX = "&$@$^";
    public static final String APPWIDGETID_PREFIX_SPLIT = ",";

    // Notification Preference
    public static final String LAUNCHER_DOWNLOAD_POPUP_TIME = "launcherDownloadPopupTime";
    /**
     * Key for the time a popup was last shown, like the launcher download popup key above.
     */
    public static final String WIDGET_UPDATE_CHECK_POPUP_TIME = "widgetUpdateCheckPopupTime";
    
    //for launcher
    public static final String DEFAULT_LAUNCHER_PACKAGE = "default_launcher_package"; //기본 런쳐의 패키지명 저장
    public static final String LAUNCHER_INSTALLATION_INFO_SEND_TIME = "launcherInstallationInfoSendTime"; //런쳐 설치 정보 보낸 시간
    public static final String BATTERY_LEVEL = "batteryLevel";
}
