/*
 * Builds a share screen for one fenrevio item: onCreate reads the item id, short URL and
 * screenshot file paths from the launching intent, shows each screenshot as a page, and lists the
 * activities that accept plain text below a copy-URL entry. A per-locale list of preferred package
 * names, with the last package shared moved to its front, sets which grid entries are pulled to
 * the top. onItemClick either copies the message and short URL to the clipboard or sends them to
 * the chosen activity. Either way it stores the choice in FenrevioServiceNotiState, so the next
 * launch can put that entry first.
 */
package com.quabevik.aqua.launcher.notification;

import app.cache.SystemUtil;
import app.launcher.pageeffect.SlideEffect;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PageIndicatorView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.common.util.file.FileUtils;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.saloon.notification.NotificationId;
import jp.co.weltalin.android.ult.UltConst;

import com.quabevik.common.ui.UIUtils;

import timber.log.Timber;

/**
 * Shows fenrevio screenshots as pages above a grid of apps that accept shared text. Tapping an
 * entry copies or sends the fenrevio message with its short URL.
 */
public class FenrevioShareActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Hosts one ImageView page per screenshot path and drives pageIndicator once
     * setPageIndicatorView has been called.
     */
    public PagedView pagedView;
    public GridView appGrid;
    public PageIndicatorView pageIndicator;
    public LinearLayout allAppsView;

    /**
     * Backs appGrid, and onItemClick looks up the tapped entry through it by position.
     */
    public ShareAppsAdapter adapter;
    public long fenrevioId = 0;
    public String shortUrl = null;
    /**
     * Package names in priority order, plus the marker "COPY_URL" for the clipboard entry; index 0
     * ends up as the first grid cell.
     */
    public List<String> shareTargets;

    /**
     * Wraps the message in a thrown and caught Exception so the warning log carries a stack trace,
     * then calls finish(); the caller's code still runs after this returns.
     */
    public final void reportError(String error) {
        try {
            throw new Exception(error + " on " + FenrevioShareActivity.class.getSimpleName());
        }
        catch (Exception e) {
            Timber.w(e);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fenrevio_share_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Each locale branch lists its preferred targets in display order; Locale.KOREA matches
        // only the ko_KR locale, while Locale.KOREAN matches a plain "ko" locale with no country.
        shareTargets = new ArrayList<String>();
        Locale lang = getResources().getConfiguration().locale;
        if (lang.equals(Locale.KOREA) || lang.equals(Locale.KOREAN)) {
            shareTargets.add("com.kakao.talk"); //Kakao talk

            shareTargets.add("com.kakao.story"); //Kakao story

            shareTargets.add("com.facebook.katana"); //facebook

            shareTargets.add("com.btb.minihompy"); //minihompy

            // The system messaging app is added only when a launcher activity for it can be found;
            // otherwise this priority slot is skipped.
            ComponentName componentName = findSystemAppComponent(FakeItemData.SystemAppKind.MMS);
            if (componentName != null) {
                shareTargets.add(componentName.getPackageName()); //message
            }

            shareTargets.add("COPY_URL"); //copyUrl
        } else
        if (lang.equals(Locale.JAPAN) || lang.equals(Locale.JAPANESE)) {
            shareTargets.add("COPY_URL"); //copyUrl

            shareTargets.add("jp.naver.line.android"); //LINE

            shareTargets.add("com.facebook.katana"); //facebook

            shareTargets.add("com.twitter.android"); //twitter

            shareTargets.add("jp.co.nttdocomo.carriermail"); //docomo mail

            ComponentName componentName = findSystemAppComponent(FakeItemData.SystemAppKind.EMAIL);
            if (componentName != null) {
                shareTargets.add(componentName.getPackageName()); //email
            }

            shareTargets.add("com.google.android.apps.plus"); //google plus

            shareTargets.add("com.kakao.talk"); //Kakao talk

            shareTargets.add("com.tencent.mm"); //wechat
        } else
        if (lang.equals(Locale.CHINA) || lang.equals(Locale.CHINESE)) {
            shareTargets.add("com.tencent.mm"); //wechat

            shareTargets.add("com.tencent.mobileqq"); //qq

            ComponentName componentName = findSystemAppComponent(FakeItemData.SystemAppKind.MMS);
            if (componentName != null) {
                shareTargets.add(componentName.getPackageName()); //message
            }

            shareTargets.add("COPY_URL"); //copyUrl
        } else
        if (lang.equals(Locale.US)) {
            shareTargets.add("com.facebook.katana"); //facebook

            shareTargets.add("com.twitter.android"); //twitter

            shareTargets.add("com.whatsapp"); //whatsapp

            shareTargets.add("com.google.android.talk"); //hangouts
        } else {
            shareTargets.add("com.facebook.katana"); //facebook

            shareTargets.add("com.twitter.android"); //twitter

            ComponentName componentName = findSystemAppComponent(FakeItemData.SystemAppKind.MMS);
            if (componentName != null) {
                shareTargets.add(componentName.getPackageName()); //message
            }

            shareTargets.add("COPY_URL"); //copyUrl
        }

        // The last used target is moved (or added) to the front
        String lastTarget = FenrevioServiceNotiState.getInstance().getLastSharedPackage();
        // When the loop finds lastTarget it moves that entry to the front and breaks with i still
        // below the size, so the check that follows adds nothing. Example: targets [P, Q,
        // COPY_URL] with last "COPY_URL" breaks at i=2 of size 3 and gives [COPY_URL, P, Q]. A
        // package not in the list runs i up to the size and is inserted at index 0.
        if (lastTarget != null && lastTarget != "") {
            int i;
            for (i = 0; i < shareTargets.size(); i++) {
                if (lastTarget.equals(shareTargets.get(i))) {
                    shareTargets.remove(i);
                    shareTargets.add(0, lastTarget);
                    break;
                }
            }

            if (i == shareTargets.size()) {
                shareTargets.add(0, lastTarget);
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Dismisses the guide notification once this screen opens.
        notificationManager.cancel(NotificationId.GUIDE.getId());

        pagedView = (PagedView) findViewById(R.id.fenrevioSharePagedView);
        // A pivot at the top edge makes the layout scale set below shrink the pages toward the
        // top, away from the app grid.
        pagedView.setPivotY(0f);
        pagedView.setScrollTransitionEffect(new SlideEffect());

        appGrid = (GridView) findViewById(R.id.fenrevioShareApps);
        pageIndicator = (PageIndicatorView) findViewById(R.id.fenrevioSharePageIndicator);
        allAppsView = (LinearLayout) findViewById(R.id.fenrevioShareAllApps);

        Intent intent = getIntent();
        if (intent == null) {
            reportError("Intent is null");
        }

        // A missing extra yields the default 0, which is treated as an error.
        fenrevioId = intent.getLongExtra("fenrevio_share_id", 0);
        if (fenrevioId == 0) {
            reportError("fenrevioID is 0");
        }

        shortUrl = intent.getStringExtra("fenrevio_share_short_url");
        if (shortUrl == null) {
            reportError("shortUrl is null");
        }

        ArrayList<String> screenshotList = intent.getStringArrayListExtra("fenrevio_share_screenshot_list");
        if (screenshotList == null) {
            reportError("screenshotList is null");
            // Falls back to an empty list so the screenshot loop below can still run.
            screenshotList = new ArrayList<String>();
        }

        // Apps
        PackageManager packageManager = getPackageManager();

        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Finds every activity that can receive an ACTION_SEND of text/plain; each one becomes an
        // AppItem after the copy entry.
        final List<ResolveInfo> shareAppsInfo = SystemUtil.queryLauncherActivities(packageManager, sharingIntent, 0);

        final List<ShareItem> apps = new ArrayList<ShareItem>();
        apps.add(new CopyUrlItem(R.drawable.notification_copy_url, getResources().getString(R.string.fenrevio_share_menu_copy_url)));

        if (shareAppsInfo != null) {
            for (ResolveInfo info : shareAppsInfo) {
                apps.add(new AppItem(info));
            }
        }

        // Screenshots
        for (String screenshot : screenshotList) {
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(BitmapFactory.decodeFile(screenshot));
            pagedView.addView(imageView);
        }
        // With zero or one screenshot there is nothing to page through, so swiping is turned off.
        if (pagedView.getChildCount() <= 1) {
            pagedView.setScrollingEnabled(false);
        }

        // Unspecified measure specs
        allAppsView.measure(0, 0);
        // Scales the pages to the screen height left over after the app area. Example: an app area
        // measured at 480 px on a 1920 px screen gives k = 1 - 0.25 = 0.75.
        float k = 1f - (float)allAppsView.getMeasuredHeight() / getResources().getDisplayMetrics().heightPixels;
        pagedView.setLayoutScale(k);
        pagedView.setPageIndicatorView(pageIndicator);

        adapter = new ShareAppsAdapter(this, R.layout.notification_share_apps, apps);
        appGrid.setAdapter(adapter);
        appGrid.setOnItemClickListener(this);

        // Walks the targets from last to first and moves each matching app to index 0, so the
        // matches end up in target order ahead of the rest. Example: targets [A, B, C] and apps
        // [copy, X, C, A] become [C, copy, X, A], then [A, C, copy, X]; B has no match and is
        // skipped.
        int size = shareTargets.size();
        for (int i = size - 1; i >=0; i--) {
            int size2 = apps.size();
            for (int j = 0; j < size2; j++) {
                ShareItem item = apps.get(j);
                if (item.getTargetPackage().equals(shareTargets.get(i))) {
                    item = apps.remove(j);
                    apps.add(0, item);
                    break;
                }
            }
        }

        // Runs after every screenshot has already been decoded into its ImageView.
        FileUtils.clearGlobalFiles(this, "fenrevio_screenshots");

        // Paired with the endPage call in onDestroy.
        UltTracker.startPage(this, UltConst.PageType.FENREVIO_SHARE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UltTracker.endPage(UltConst.PageType.FENREVIO_SHARE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Neither sharing path can build the message without the short URL.
        if (shortUrl == null) {
            UIUtils.showToast(this, R.string.toast_msg_copy_url_failed);
            return;
        }
        ShareItem item = adapter.getItem(position);
        String shareText = getResources().getString(R.string.fenrevio_share_msg) + "\n" + shortUrl;
        // Type 0 marks the copy entry; any other type is cast to AppItem below.
        if (item.type == 0) {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("text", shareText));
            UIUtils.showToast(this, R.string.toast_msg_copy_url_success);

            // Records the copy marker, so the next launch promotes the copy entry the same way it
            // promotes a package.
            FenrevioServiceNotiState.getInstance().setLastSharedPackage("COPY_URL");
            return;
        }

        ResolveInfo item_info = ((AppItem)item).resolveInfo;
        String packageName = item_info.activityInfo.applicationInfo.packageName;
        String componentName = item_info.activityInfo.name;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // An explicit component sends the text straight to the tapped activity, with no system
        // chooser.
        intent.setComponent(new android.content.ComponentName(packageName, componentName));
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        try {
            final ActivityOptionsCompat options = SystemUtil.makeScaleUpOptions(view);
            ContextCompat.startActivity(FenrevioShareActivity.this, intent, options != null ? options.toBundle() : null);
            // Recorded only when startActivity returned without throwing, because a thrown
            // exception skips this line.
            FenrevioServiceNotiState.getInstance().setLastSharedPackage(packageName);
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Returns null on any Throwable, including errors from the lookup, so callers only need a null
     * check.
     */
    public final ComponentName findSystemAppComponent(FakeItemData.SystemAppKind kind) {
        try {
            PackageManager pm = getPackageManager();
            return FakeItemData.SystemAppKind.findLauncherActivityFromKind(pm, kind);
        } catch (Throwable e) {
            Timber.w(e);
        }
        return null;
    }

    /**
     * type is 0 for CopyUrlItem and 1 for AppItem; onItemClick and getView use it to pick the
     * cast.
     */
    public abstract class ShareItem {
        public int type;

        public ShareItem() {

        }

        /**
         * Key matched against shareTargets entries when the grid is reordered.
         */
        public abstract String getTargetPackage();
    }

    public class CopyUrlItem extends ShareItem {
        public int iconResId;
        public String label;

        public CopyUrlItem(int iconResId, String label) {
            super();
            this.iconResId = iconResId;
            this.label = label;
            this.type = 0;
        }

        @Override
        public String getTargetPackage() {
            // Same marker used in shareTargets and stored as the last shared target.
            return "COPY_URL";
        }
    }
    public class AppItem extends ShareItem {
        public ResolveInfo resolveInfo;

        public AppItem(ResolveInfo resolveInfo) {
            super();
            this.resolveInfo = resolveInfo;
            this.type = 1;
        }

        @Override
        public String getTargetPackage() {
            // Package of the activity that resolved the send intent, compared with the package
            // names in shareTargets.
            return resolveInfo.activityInfo.packageName;
        }
    }

    /**
     * Renders each ShareItem as an IconLabelView using the layout given to the constructor.
     */
    public class ShareAppsAdapter extends ArrayAdapter<ShareItem> {
        public Context context;
        public int layoutResId;
        public PackageManager packageManager;

        public ShareAppsAdapter(Context context, int resource, List<ShareItem> objects) {
            super(context, resource, objects);
            this.context = context;
            this.layoutResId = resource;
            this.packageManager = context.getPackageManager();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconLabelView view = null;
            // Reuses a recycled cell when the grid supplies one and inflates a new one only
            // otherwise; the cast assumes the layout's root view is an IconLabelView.
            if (convertView == null) {
                view = (IconLabelView) ((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);
            } else {
                view = (IconLabelView) convertView;
            }
            ShareItem item = getItem(position);
            if (item.type == 0) {
                Resources res = FenrevioShareActivity.this.getResources();
                // The copy entry uses fixed app resources, while app entries load their label and
                // icon from the package manager.
                view.setIcon(res.getDrawable(((CopyUrlItem)item).iconResId));
                view.setText(((CopyUrlItem)item).label);
            } else {
                ResolveInfo resolveInfo = ((AppItem)item).resolveInfo;
                view.setText(resolveInfo.loadLabel(packageManager));
                view.setIcon(resolveInfo.loadIcon(packageManager));
            }
            return view;
        }
    }
}
