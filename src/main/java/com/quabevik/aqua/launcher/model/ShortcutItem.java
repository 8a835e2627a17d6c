/*
 * Models a launcher shortcut stored through the item DAO. It can stand for an installed app
 * (applicationData set), a fake placeholder app (fakeData set) or a plain intent shortcut. Its
 * getters decide what to show and launch by layering user customisations over the original values,
 * with title, icon and intent each falling back in a fixed order. Most setters call updateVersion,
 * and the comparing ones do so only when the value really changes. The resolved intent and
 * component name feed the predicates that isSameContentAs uses to detect duplicates.
 */
package com.quabevik.aqua.launcher.model;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.fenrevio.ContentComparable;
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.model.dao.annotation.Column;
import com.quabevik.aqua.launcher.model.dao.annotation.Entity;
import com.quabevik.aqua.launcher.view.InsetBitmapDrawable;
import com.quabevik.aqua.launcher.view.DefaultIconStyle;

import jp.co.weltalin.android.saloon.ui.SearchActivity;

@Entity
public class ShortcutItem extends CellItem implements FakeableItem, BadgeItem, AnimatableItem, ContentComparable, PreviousItem {

    public static final boolean DEBUG = true;
    public static final String TAG = "ShortcutItem";
    /**
     * When true, getIntent returns getOriginalIntent directly, and getOriginalIntent applies its
     * package-mismatch check. Because the field is static and mutable, it changes the behaviour of
     * every instance at once.
     */
    public static boolean USE_LEGACY_FOR_INTENT = false;

    /**
     * Zero marks "no custom color", so a real color int of 0 (fully transparent black) cannot be
     * kept as a custom color.
     */
    private static final int COLOR_UNDEFINED = 0;

    public static interface ShortcutConvertable {
        public ShortcutItem convertToShortcut();
    }

    @Column
    private ApplicationData applicationData;

    @Column
    private Intent originalIntent;

    @Column
    private String originalTitle;

    @Column
    private Icon originalIcon;

    @Column
    private String customTitle;

    @Column
    private Icon customIcon;
    
    @Column
    private Intent customIntent;

    @Column
    private Icon customAnimatedIcon;

    @Column
    private int customTitleColor = COLOR_UNDEFINED;
    
    @Column
    private FakeItemData fakeData;

    @Column
    private boolean labelShown = true;

    @Column
    private long parentFenrevioId;
    
    @Column
    private String scaleMode = "";

    /**
     * Not persisted. setApplicationData rebuilds it from applicationData, and getOriginalIcon
     * returns it for application shortcuts.
     */
    private Icon appIcon;
    private boolean drawBadgeDot;

    private int badgeCount = 0;

    /**
     * Fields are assigned by reference, except the animated icon, which is rebuilt with
     * Icon.AnimatedIcon.copyFrom. The cast there assumes the stored animated icon is an
     * AnimatedIcon. customIntent and drawBadgeDot are not carried over.
     */
    @Override
    public void copyFrom(AbsItem source) {
        super.copyFrom(source);
        if (source instanceof ShortcutItem) {
            ShortcutItem item = (ShortcutItem) source;
            this.applicationData = item.applicationData;
            this.appIcon = item.appIcon;
            this.originalIntent = item.originalIntent;
            this.originalTitle = item.originalTitle;
            this.customTitle = item.customTitle;
            this.originalIcon = item.originalIcon;
            this.customIcon = item.customIcon;
            this.customAnimatedIcon = item.customAnimatedIcon != null ? Icon.AnimatedIcon.copyFrom((Icon.AnimatedIcon) item.customAnimatedIcon) : null;
            this.customTitleColor = item.customTitleColor;
            this.fakeData = item.fakeData;
            this.labelShown = item.labelShown;
            this.scaleMode = item.scaleMode;
            this.parentFenrevioId = item.parentFenrevioId;
            this.badgeCount = item.badgeCount;
        }
    }

    public ApplicationData getApplicationData() {
        return applicationData;
    }
    
    @Override
    public int getBadgeCount() {
        return badgeCount;
    }
    
    /**
     * The app case takes priority over the fake case, and a plain shortcut yields null. A fake
     * whose data has no component also yields null.
     */
    public ComponentName getComponentName() {
        return isApplication() ? applicationData.getComponentName() : isFake() ? fakeData.getAppComponentName() : null;
    }
    
    /**
     * Falls back to the component in the stored original intent, which getComponentName never
     * looks at.
     */
    public ComponentName getComponentNameWithExtendedCase() {
        ComponentName componentName = getComponentName();
        if (componentName != null) {
            return componentName;
        }

        return originalIntent != null ? originalIntent.getComponent() : null;
    }
    
    public Icon getCustomAnimatedIcon() {
        return customAnimatedIcon;
    }

    public Icon getCustomIcon() {
        return customIcon;
    }
    
    @Deprecated
    public Intent getCustomIntent() {
        return customIntent;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public int getCustomTitleColor() {
        return customTitleColor;
    }

    @Override
    public FakeItemData getFakeData() {
        return fakeData;
    }

    /**
     * A custom MyIcon, TransparentIcon or BitmapIcon wins. Other custom icon types fall through to
     * the fake's preview bitmap, inset by its preview size and offsets, and last to a
     * DefaultIconStyle keyed by the fake app's package. getFakeData() is dereferenced without a
     * null check, so this is only usable when isFake() is true.
     */
    @Override
    public Drawable getFakeIcon() {
        FakeItemData fakeItemData = getFakeData();

        if (hasCustomIcon() && getCustomIcon() instanceof Icon.MyIcon)
            return getCustomIcon().getDrawable();

        if (hasCustomIcon() && getCustomIcon() instanceof Icon.TransparentIcon)
            return getCustomIcon().getDrawable();

        if (hasCustomIcon() && getCustomIcon() instanceof Icon.BitmapIcon)
            return getCustomIcon().getDrawable();

        if (getFakeData().getIcon() != null) {
            return new InsetBitmapDrawable(fakeItemData.getIcon(), fakeItemData.getPreviewWidth(), fakeItemData.getPreviewHeight(
                    ), fakeItemData.getPreviewOffsetX(), fakeItemData.getPreviewOffsetY());
        }

        return new DefaultIconStyle(fakeItemData.getAppComponentName().getPackageName());
    }

    /**
     * Precedence is fake icon, then custom animated icon, then custom icon, then original icon.
     * The result is null when no original icon exists.
     */
    public Drawable getIcon() {
        Drawable icon = null;

        if (isFake())
            icon = getFakeIcon();
        else if (hasCustomAnimatedIcon())
            icon = getCustomAnimatedIcon().getDrawable();
        else if (hasCustomIcon())
            icon = getCustomIcon().getDrawable();
        else {
            Icon originalIcon = getOriginalIcon();
            icon = originalIcon != null ? originalIcon.getDrawable() : null;
        }

        return icon;
    }

    public Intent getIntent() {
        return getIntent(false);
    }
    
    /**
     * Reconciles the stored intent with the app data. With forAppIconName false, suppose the
     * original intent targets package a.b while the app data points at a.c: the method returns
     * applicationData.getIntent(). If the package is a.b, or the intent has no component, the
     * original intent is kept. With forAppIconName true, the whole component name must match
     * instead.
     */
    public Intent getIntent(boolean forAppIconName) {
        if (isFake()) {
            return null;
        }

        if (USE_LEGACY_FOR_INTENT) {
            return getOriginalIntent();
        }

        boolean isApplication = isApplication();
        Intent originalIntent = getOriginalIntent();
        if (originalIntent != null && isApplication) {
            ComponentName componentNameFromOriginalIntent = originalIntent.getComponent();
            boolean componentMatched = false;
            if (forAppIconName) {
                componentMatched = applicationData.getComponentName().equals(componentNameFromOriginalIntent);
            } else {
                String pkgNameFromOriginalIntent = componentNameFromOriginalIntent != null ? componentNameFromOriginalIntent.getPackageName() : null;
                // an intent without a package counts as a match
                componentMatched = pkgNameFromOriginalIntent == null || applicationData.getComponentName().getPackageName().equals(pkgNameFromOriginalIntent);
            }

            if (!componentMatched) {
                return applicationData.getIntent();
            }
        }

        // A shortcut that is not an app and has no stored intent yields null.
        return (originalIntent != null) ? originalIntent : (isApplication ? applicationData.getIntent() : null);
    }

    /**
     * For a Panel parent, returns that panel's index within its own parent. For a Folder, returns
     * the index of the container holding the folder, which is cast to Panel. Returns -1 for the
     * dock, and Integer.MIN_VALUE for anything else, including no parent.
     */
    @Override
    public int getItemPage() {
        ItemContainer parent = getParent();
        if (parent instanceof Panel) {
            Panel panel = (Panel) parent;
            return panel.getParent().indexOfChild(panel);
        }
        if (parent instanceof Folder) {
            ItemContainer folderParent = parent.getParent();
            return folderParent.getParent().indexOfChild((Panel) folderParent);
        }
        if (parent instanceof Dock) {
            return -1;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * App shortcuts ignore the stored originalIcon and use the icon derived from the app data.
     */
    public Icon getOriginalIcon() {
        return isApplication() ? appIcon : originalIcon;
    }

    /**
     * The legacy path applies the same package check as getIntent(false). Without the legacy flag,
     * the raw stored field is returned unchanged.
     */
    public Intent getOriginalIntent() {
        if (USE_LEGACY_FOR_INTENT) {
            boolean isApplication = isApplication();
            Intent originalIntent = this.originalIntent;
            if (originalIntent != null && isApplication) {

                String pkgNameFromOriginalIntent = originalIntent.getComponent() != null ? originalIntent.getComponent().getPackageName() : null;
                if (pkgNameFromOriginalIntent != null) {
                    // if package name is modified, then use applicationData.getIntent()
                    String applicationDataPackage = applicationData.getComponentName().getPackageName();
                    if (!applicationDataPackage.equals(pkgNameFromOriginalIntent)) {
                        return applicationData.getIntent();
                    }
                }
            }

            if (originalIntent != null) {
                return originalIntent;
            }

            return isApplication ? applicationData.getIntent() : null;
        } else {
            return this.originalIntent;
        }
    }

    public String getOriginalTitle() {
        // A non-null app title overrides the stored original title.
        if (isApplication() && applicationData.getTitle() != null)
            return applicationData.getTitle();

        return originalTitle;
    }
    
    @Override
    public long getParentFenrevioId() {
        return parentFenrevioId;
    }
    
    @Override
    public String getRelatedMyiconUri() {
        if (getCustomIcon() instanceof Icon.MyIcon && ((Icon.MyIcon) getCustomIcon()).getUri() != null) {
            return ((Icon.MyIcon) getCustomIcon()).getUri().toString();
        }
        return null;
    }
    
    public String getScaleMode() {
        return scaleMode;
    }
    
    public String getTitle() {
        // Any non-null custom title overrides the original one, even an empty string.
        return hasCustomTitle() ? getCustomTitle() : getOriginalTitle();
    }

    public boolean hasCustomAnimatedIcon() {
        return customAnimatedIcon != null;
    }

    public boolean hasCustomIcon() {
        return customIcon != null;
    }

    public boolean hasCustomTitle() {
        return customTitle != null;
    }

    public boolean hasCustomTitleColor() {
        return customTitleColor != COLOR_UNDEFINED;
    }

    public boolean isApplication() {
        return applicationData != null;
    }

    /**
     * Only hierarchical URIs are inspected, because Uri.getQueryParameter throws on opaque ones
     * such as mailto:. Returns true when the referrer_buzz parameter contains buzz_cp_url anywhere
     * in its value.
     */
    public boolean isCpShortcut() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		Uri uri = intent.getData();
		if (uri == null || !uri.isHierarchical()) {
			return false;
		}

		String referrerRaw = uri.getQueryParameter("referrer_buzz");

		boolean referrerValid = referrerRaw != null && referrerRaw.contains("buzz_cp_url");

		return referrerValid;
	}
    
    @Override
    public boolean isDrawBadgeDot() {
        return drawBadgeDot;
    }

    @Override
    public boolean isFake() {
        return fakeData != null;
    }

    /**
     * Matches either by the intent action or, failing that, by a component equal to this app's own
     * HomepackbuzzActivity.
     */
    public boolean isHomepackbuzz() {
        Intent intent = getIntent();
        boolean result = intent != null && TextUtils.equals("com.quabevik.aqua.launcher.home.intent.action.HOMEPACKBUZZ", getIntent().getAction());
        if (result) {
            return true;
        }

        if (getComponentName() != null) {
            return getComponentName().equals(new ComponentName(LauncherApplication.getInstance2().getPackageName(), HomepackbuzzActivity.class.getName()));
        }

        return false;
    }
    
    public boolean isImageIcon() {
        Intent intent = getIntent();

        if (intent == null)
            return false;

        return TextUtils.equals(intent.getAction(), "com.quabevik.aqua.launcher.home.intent.action.EMPTY_ACTION");
    }

    public boolean isLabelShown() {
        return labelShown;
    }

    /**
     * Two fenrevio shortcuts, or two search items, count as the same whatever else differs. Web
     * shortcuts compare only their data URI and return without the component fallback. Otherwise
     * Intent.filterEquals is used, which ignores extras, and if it fails the component names
     * decide.
     */
    @Override
    public boolean isSameContentAs(Object other) {
        if (!(other instanceof ShortcutItem)) {
            return false;
        }

        ShortcutItem shortcutItem = (ShortcutItem) other;
        if (this.isHomepackbuzz() && shortcutItem.isHomepackbuzz()) {
            return true;
        }
        else if (this.isSearchItem() && shortcutItem.isSearchItem()) {
            return true;
        } else if (this.isWebShortcut() && shortcutItem.isWebShortcut()) {
            // Both items are web shortcuts here, so both intents and their data are non-null.
            return this.getIntent().getData().equals(shortcutItem.getIntent().getData());
        }
        else {
            Intent intent = this.getIntent();
            Intent targetIntent = shortcutItem.getIntent();
            if (intent != null && intent.filterEquals(targetIntent)) {
                return true;
            }
        }

        // Reached when filterEquals fails. A null component on this side gives false even if the
        // other side is also null.
        if (this.getComponentName() == null) {
            return false;
        }

        return this.getComponentName().equals(shortcutItem.getComponentName());
    }
    
    /**
     * A search item counts as a bar when it is wider than it is tall: for example, a 4x1 cell rect
     * qualifies and a 1x1 does not.
     */
    public boolean isSearchBarItem() {
        return isSearchItem() && getCellRect().getSpanX() > getCellRect().getSpanY();
    }
    
    public boolean isSearchItem() {
        Intent intent = getIntent();

        boolean result = intent != null && TextUtils.equals("com.quabevik.aqua.launcher.home.intent.action.LAUNCH_SEARCH", getIntent().getAction());
        if (result) {
            return true;
        }
        if (getComponentName() != null) {
            return getComponentName().equals(new ComponentName(LauncherApplication.getInstance2().getPackageName(), SearchActivity.class.getName()));
        }

        return false;
    }

    public boolean isWebShortcut() {
        Intent intent = getIntent();

        if (intent == null)
            return false;

        Uri uri = intent.getData();

        if (uri == null)
            return false;

        // Scheme comparison is exact and case-sensitive, so only the lowercase forms match.
        return TextUtils.equals("http", uri.getScheme()) ||
                TextUtils.equals("https", uri.getScheme());
    }

    public void setApplicationData(ApplicationData applicationData) {
        // The version is bumped only when the data actually changes. appIcon is rebuilt on every
        // call, producing a new ApplicationIcon even for equal data.
        if (this.applicationData == null ? applicationData != null : !this.applicationData.equals(applicationData)) {
            this.applicationData = applicationData;
            updateVersion();
        }

        if (this.applicationData != null) {
            appIcon = new Icon.ApplicationIcon(applicationData);
        }
        else {
            appIcon = null;
        }
    }
    
    @Override
    public void setBadgeCount(int badgeCount) {

        if (this.badgeCount == badgeCount)
            return;

        this.badgeCount = badgeCount;
        updateVersion();
    }
    
    /**
     * Points an AnimatedIconDrawable back at this item. Unlike setCustomIcon, this setter does not
     * bump the version.
     */
    public void setCustomAnimatedIcon(Icon customAnimatedIcon) {
        this.customAnimatedIcon = customAnimatedIcon;
        if (customAnimatedIcon instanceof Icon.AnimatedIcon && customAnimatedIcon.getDrawable() instanceof AnimatedIconDrawable) {
            ((AnimatedIconDrawable) this.customAnimatedIcon.getDrawable()).animatableItem = this;
        }
    }

    public void setCustomIcon(Icon customIcon) {
        this.customIcon = customIcon;
        updateVersion();
    }

    @Deprecated
    public void setCustomIntent(Intent customIntent) {
        if (this.customIntent == null ? customIntent != null : !this.customIntent.equals(customIntent)) {
            this.customIntent = customIntent;
            updateVersion();
        }
    }

    public void setCustomTitle(String customTitle) {
        if (this.customTitle == null ? customTitle != null : !this.customTitle.equals(customTitle)) {
            this.customTitle = customTitle;
            updateVersion();
        }
    }

    /**
     * Changing the title color does not call updateVersion.
     */
    public void setCustomTitleColor(int customTitleColor) {
        this.customTitleColor = customTitleColor;
    }

    @Override
    public void setDrawBadgeDot(boolean drawBadgeDot) {
        this.drawBadgeDot = drawBadgeDot;
    }

    @Override
    public void setFakeData(FakeItemData fakeData) {
        if (this.fakeData == null ? fakeData != null : !this.fakeData.equals(fakeData)) {
            this.fakeData = fakeData;
            updateVersion();
        }
    }

    public void setLabelShown(boolean labelShown) {
        if (this.labelShown != labelShown) {
            this.labelShown = labelShown;
            updateVersion();
        }
    }

    /**
     * The version is bumped on every call, even when the icon is unchanged.
     */
    public void setOriginalIcon(Icon originalIcon) {

        if (originalIcon instanceof Icon.MyIcon) {
            // a MyIcon is never kept as the original icon
            this.originalIcon = null;
        }
        else {
            this.originalIcon = originalIcon;
        }

        updateVersion();
    }

    public void setOriginalIntent(Intent originalIntent) {
        if (this.originalIntent == null ? originalIntent != null : !this.originalIntent.equals(originalIntent)) {
            this.originalIntent = originalIntent;
            updateVersion();
        }
    }

    public void setOriginalTitle(String originalTitle) {
        if (this.originalTitle == null ? originalTitle != null : !this.originalTitle.equals(originalTitle)) {
            this.originalTitle = originalTitle;
            updateVersion();
        }
    }
    
    @Override
    public void setParentFenrevioId(long id) {
        parentFenrevioId = id;
    }
    
    public void setScaleMode(String scaleMode) {
        if (this.scaleMode == null ? scaleMode != null : !this.scaleMode.equals(scaleMode)) {
            this.scaleMode = scaleMode;
            updateVersion();
        }
    }

    @Override
    public ShortcutItem newCopy() {
        ShortcutItem shortcutItem = new ShortcutItem();
        shortcutItem.copyFrom(this);
        return shortcutItem;
    }

    /**
     * Builds an app shortcut from an ApplicationItem. On a fresh item, both setters see a change
     * and each bumps the version.
     */
    public ShortcutItem(ApplicationItem applicationItem) {
        this.setApplicationData(applicationItem.getApplicationData());
        this.setOriginalTitle(applicationItem.getTitle());
    }

    public ShortcutItem() {
    }

    @Override
    public boolean isHeaderItem() {
        return false;
    }

    /**
     * Takes the shortcut out of its container, then deletes its stored row.
     */
    public void delete() {
        ItemContainer parent = getParent();
        if (parent != null) {
            parent.removeChild(this);
        }
        LauncherApplication.getInstance2().getItemDao().delete(this);
    }
}
