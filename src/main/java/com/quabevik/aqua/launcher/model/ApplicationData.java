/*
 * Holds what the launcher shows for one launchable activity: its title, icon, enabled and system
 * flags, install times, and two values read from app-wide stores. refresh fills these from the
 * PackageManager; until it runs, most fields keep their defaults. getIcon can fall back to an
 * error icon when the external-storage flag is set. The nested AppIconDrawable scales each icon to
 * the platform app icon size and positions it within whatever bounds it receives.
 */
package com.quabevik.aqua.launcher.model;

import app.cache.SystemUtil;

import app.text.TextBuilders;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

public class ApplicationData {
    private final ComponentName componentName;
    private String title;
    private AppIconDrawable icon;
    private Intent intent;
    private boolean isDisabled = false;
    private boolean isSystemApplication;
    private int iconResId;
    private long firstInstallTime;
    private long lastUpdatedTime;
    private boolean isInstalledOnExternalStorage;
    private ComponentName candidateComponentName;
    private String appKind;

    public ApplicationData(ComponentName componentName) {
        this.componentName = componentName;
        // Builds an explicit MAIN/LAUNCHER intent for exactly this component; refresh later
        // resolves it.
        this.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(componentName);
    }

    private void checkForInstalledOnExternalStorage(Context context) {
        // Once true, the flag stays true; otherwise it takes SystemUtil.isSystemApp's answer.
        isInstalledOnExternalStorage = isInstalledOnExternalStorage ? isInstalledOnExternalStorage : SystemUtil.isSystemApp(context.getPackageManager(), componentName);
    }

    public String getAppKind() {
        return appKind;
    }

    public ComponentName getCandidateComponentName() {
        return candidateComponentName;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public AppIconDrawable getIcon() {
        // Runs only while no icon is loaded. With the flag set, an error icon is cached; otherwise
        // null is returned and the next call checks again.
        if (icon == null) {
            Context context = LauncherApplication.getInstance2();
            checkForInstalledOnExternalStorage(context);
            if (isInstalledOnExternalStorage) {
                icon = new AppIconDrawable(context, context.getResources().getDrawable(R.drawable.ic_sdicon_error));
            }
        }
        return icon;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Intent getIntent() {
        return intent;
    }

    public long getLastTimeInstallUpdate() {
        // Returns the newer of the two times; for example, a first install of 1000 and a last
        // update of 0 gives 1000.
        return Math.max(lastUpdatedTime, firstInstallTime);
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public boolean isInstalledOnExternalStorage() {
        return isInstalledOnExternalStorage;
    }

    public boolean isSystemApplication() {
        return isSystemApplication;
    }

    public void refresh(Context context) {
        PackageManager pm = context.getPackageManager();
        // GET_DISABLED_COMPONENTS lets disabled activities still resolve, so they can be marked
        // disabled instead of failing.
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.GET_DISABLED_COMPONENTS);
        isInstalledOnExternalStorage = SystemUtil.isSystemApp(pm, componentName);
        if (info != null) {
            title = info.loadLabel(pm).toString();
            icon = new AppIconDrawable(context, info.loadIcon(pm));
            iconResId = info.getIconResource();
            int enabledState = pm.getComponentEnabledSetting(componentName);
            // An explicit ENABLED state means enabled. DEFAULT falls back to the manifest's own
            // enabled state. Any other state, such as DISABLED, counts as disabled.
            if (enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                isDisabled = false;
            } else if (enabledState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                isDisabled = !info.activityInfo.isEnabled();
            } else {
                isDisabled = true;
            }
            // FLAG_SYSTEM is a bit in the flags mask, so it is tested with AND.
            isSystemApplication = ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

            String pkg = componentName.getPackageName();
            PackageInfo pi = null;
            try {
                if(pkg != null) {
                    pm = context.getPackageManager();
                    if(pm != null)
                        pi = pm.getPackageInfo(pkg, 0);
                }
            } catch(PackageManager.NameNotFoundException e) {}
            // An unknown package raises NameNotFoundException, which leaves pi null and the time
            // 0.
            firstInstallTime = pi != null ? pi.firstInstallTime : 0;

            pkg = componentName.getPackageName();
            pi = null;
            try {
                if(pkg != null) {
                    pm = context.getPackageManager();
                    if(pm != null)
                        pi = pm.getPackageInfo(pkg, 0);
                }
            } catch(PackageManager.NameNotFoundException e) {}
            lastUpdatedTime = pi != null ? pi.lastUpdateTime : 0;

            candidateComponentName = LauncherApplication.getInstance2().getObvaTorResultDao().getCandidateComponentName(componentName);
            appKind = LauncherApplication.getInstance2().getAppKindCache().getAppKind2(componentName);
        } else {
            // With the flag set, the app is kept but marked disabled with no icon, while the title
            // and other fields keep their last values.
            if (isInstalledOnExternalStorage) {
                isDisabled = true;
                icon = null;
                return;
            }

            // Any other unresolved activity ends refresh with an unchecked exception that the
            // caller must handle.
            throw new RuntimeException();
        }
    }

    public void setAppKind(String appKind) {
        this.appKind = appKind;
    }

    public static class AppIconDrawable extends Drawable implements Cloneable {
        private Rect drawBounds = new Rect();
        private final ScaledBitmapDrawable drawable;
        private final int intrinsicWidth;
        private final int intrinsicHeight;
        private final Context context;
        /**
         * Static and shared by all icons; it is read once from app_icon_size on the first
         * construction, with 0 meaning not yet read.
         */
        private static int iconSize;

        public AppIconDrawable(Context context, Drawable d) {
            this.context = context;
            if (iconSize == 0) iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            this.drawable = ScaledBitmapDrawable.fromDrawable(d, iconSize, iconSize);
            this.intrinsicWidth = drawable.width;
            this.intrinsicHeight = drawable.height;
        }

        @Override
        public Object clone() {
            // Builds a new wrapper from the already scaled drawable, so bounds state is not shared
            // with the clone.
            return new AppIconDrawable(context, drawable);
        }

        @Override
        public void draw(Canvas canvas) {
            // drawBounds comes from onBoundsChange; before any bounds are set, it is an empty
            // rect.
            drawable.setBounds(drawBounds);
            drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            drawable.paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            drawable.paint.setColorFilter(cf);
        }

        @Override
        public boolean setState(final int[] stateSet) {
            return drawable.setState(stateSet);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            int width = bounds.width();
            int height = bounds.height();
            int w = intrinsicWidth;
            int h = intrinsicHeight;
            if (width != iconSize || height != iconSize) {
                // The compound assignment truncates. With iconSize 48, an intrinsic width of 47
                // and bounds of 72, w becomes 47 * 1.5 = 70.5, which is stored as 70.
                w *= ((float) width) / iconSize;
                h *= ((float) height) / iconSize;
            }
            // The offsets come from TextBuilders.divideOffset, given the bounds size, the scaled
            // size, a divisor of 2 and the bounds origin.
            int startX = TextBuilders.divideOffset(width, w, 2, bounds.left);
            int startY = TextBuilders.divideOffset(height, h, 2, bounds.top);
            drawBounds.set(startX, startY, startX + w, startY + h);
        }

        @Override
        public int getIntrinsicWidth() {
            // Reports the square icon size, not the scaled bitmap's own width.
            return iconSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return iconSize;
        }

        public Bitmap getBitmap() {
            return drawable.bitmap;
        }
    }
}
