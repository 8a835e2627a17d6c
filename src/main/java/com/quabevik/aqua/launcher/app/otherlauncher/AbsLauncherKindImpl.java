/*
 * Holds one other launcher's favorites schema (its item type codes and container ids) plus its
 * package name and settings authority, and exposes them through two LauncherKind interfaces. The
 * getters of both interfaces read the same public fields, so a subclass that changes a field in
 * its constructor changes what both interfaces report. The desktop and dock checks compare an
 * item's container id with the container fields. Parcel support writes the six ints and then the
 * two strings, and the Parcel constructor reads them back in that order.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabevik.aqua.launcher.app.AvailableLauncherWorkspaceImporter;
import com.quabevik.aqua.launcher.app.ItemExtractorFromOtherLauncherInfo.ExtractedItem;
import com.quabevik.aqua.launcher.app.ItemExtractorFromOtherLauncherInfo.LauncherKind;

/**
 * Defaults shared by every launcher kind; subclasses set packageName and settingsAuthority, and
 * LauncherKindNemus also changes widgetFlag and dockContainerValue.
 */
public class AbsLauncherKindImpl implements LauncherKind, AvailableLauncherWorkspaceImporter.LauncherKind {

    /**
     * Item type codes: with the defaults, a row of type 0 is an application, 1 a shortcut, 2 a
     * widget and 4 a folder.
     */
    public int defaultFlag = 0;
    public int shortcutFlag = 1;
    public int widgetFlag = 2;
    public int folderFlag = 4;

    /**
     * Container ids that mark an item as placed on the desktop or in the dock.
     */
    public int desktopContainerValue = -100;
    public int dockContainerValue = -101;

    /**
     * Empty until a subclass constructor sets them.
     */
    public String packageName = "";
    public String settingsAuthority = "";

    public String getSettingsAuthority() {
        return settingsAuthority;
    }

    /** The favorites provider is read under the launcher's settings authority. */
    @Override
    public String getAuthority() {
        return getSettingsAuthority();
    }

    @Override
    public int getFolderItemType() {
        return folderFlag;
    }

    public int getWidgetItemType() {
        return widgetFlag;
    }

    public int getShortcutItemType() {
        return shortcutFlag;
    }

    /** Items whose container is the desktop go to the desktop. */
    @Override
    public boolean acceptsItem(ExtractedItem extractedItem) {
        return extractedItem.getContainer() == desktopContainerValue;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    // The same values for AvailableLauncherWorkspaceImporter (the kinds of LauncherKindManager).
    @Override
    public int getItemTypeApplication() {
        return defaultFlag;
    }

    @Override
    public int getItemTypeShortcut() {
        return shortcutFlag;
    }

    @Override
    public int getItemTypeAppWidget() {
        return widgetFlag;
    }

    @Override
    public int getItemTypeFolder() {
        return folderFlag;
    }

    @Override
    public int getContainerDesktop() {
        return desktopContainerValue;
    }

    @Override
    public int getContinerDock() {
        return dockContainerValue;
    }

    @Override
    public boolean isDesktopItem(AvailableLauncherWorkspaceImporter.AbsItemInfo absItemInfo) {
        return absItemInfo.containerId == desktopContainerValue;
    }

    @Override
    public boolean isDockItem(AvailableLauncherWorkspaceImporter.AbsItemInfo absItemInfo) {
        return absItemInfo.containerId == dockContainerValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay identical to the reads in the Parcel constructor; a new field
        // has to be added at the same position in both.
        dest.writeInt(defaultFlag);
        dest.writeInt(shortcutFlag);
        dest.writeInt(widgetFlag);
        dest.writeInt(folderFlag);
        dest.writeInt(desktopContainerValue);
        dest.writeInt(dockContainerValue);
        // The getters, since a kind such as LauncherKindPixelLuancher returns its values from them.
        dest.writeString(getPackageName());
        dest.writeString(getSettingsAuthority());
    }

    public AbsLauncherKindImpl() {
    }

    public AbsLauncherKindImpl(Parcel in) {
        this.defaultFlag = in.readInt();
        this.shortcutFlag = in.readInt();
        this.widgetFlag = in.readInt();
        this.folderFlag = in.readInt();
        this.desktopContainerValue = in.readInt();
        this.dockContainerValue = in.readInt();
        this.packageName = in.readString();
        this.settingsAuthority = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public AbsLauncherKindImpl createFromParcel(Parcel parcel) {
            // Always rebuilds a plain AbsLauncherKindImpl, so a parceled subclass comes back as
            // the base type, keeping its values because every field was written.
            return new AbsLauncherKindImpl(parcel);
        }

        @Override
        public AbsLauncherKindImpl[] newArray(int i) {
            return new AbsLauncherKindImpl[i];
        }
    };

}
