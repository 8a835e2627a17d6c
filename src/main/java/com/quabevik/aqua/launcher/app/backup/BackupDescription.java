package com.quabevik.aqua.launcher.app.backup;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Simple XML root of a backup's description.xml: format version, creation time, the launcher that
 * wrote it, and the names of the panel screenshots and wallpaper stored in the same zip. The
 * screenshot list and wallpaper name are optional, since a backup may have neither.
 */
@Root
public class BackupDescription {
    @Element
    private int version;
    @Element
    private long timeStamp;
    @Element
    private String appPackageName;
    @Element
    private int launcherVersionCode;
    @Element(required = false)
    private String launcherVersionName;
    @ElementList(required = false)
    private List<String> screenshotFilenames;
    @Element(required = false)
    private String wallpaperFilename;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setLauncherVersionCode(int launcherVersionCode) {
        this.launcherVersionCode = launcherVersionCode;
    }

    public void setLauncherVersionName(String launcherVersionName) {
        this.launcherVersionName = launcherVersionName;
    }

    public List<String> getScreenshotFilenames() {
        return screenshotFilenames;
    }

    public void setScreenshotFilenames(List<String> screenshotFilenames) {
        this.screenshotFilenames = screenshotFilenames;
    }

    public void setWallpaperFilename(String wallpaperFilename) {
        this.wallpaperFilename = wallpaperFilename;
    }
}
