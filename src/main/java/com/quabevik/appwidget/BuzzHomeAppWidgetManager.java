/*
 * Tracks the ids of the launcher's built-in widgets and provides the holder that draws each one.
 * The manager registers clock, battery and search providers, seeds its id set from the bind table,
 * hands out the smallest free positive id and frees ids by removing their view and bind row.
 * WidgetHolder reads a widget's uri from the bind table and loads its config from assets, a stored
 * file or an async download. It builds a WidgetData, a WidgetDrawable and a bitmap sized to that
 * data, then draws into an ImageView inside an inflated container. Search widgets also get a touch
 * listener that maps taps into bitmap coordinates and sends search broadcasts.
 */
package com.quabevik.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.CameraSearchData;
import com.quabevik.appwidget.object.SearchBarData;
import com.quabevik.appwidget.object.VoiceSearchData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.appwidget.view.WidgetDrawable;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.TimberLog;

import kotlin.text.StringsKt;
import logging.ErrorLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.telvatra.TelvaTraHelper;
import io.reactivex.schedulers.Schedulers;
import app.widget2.WidgetBindInfo;
import app.widget2.WidgetBindInfoDao;
import app.ads.AppUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider;

public class BuzzHomeAppWidgetManager {
    private final static String TAG = "BuzzHomeAppWidgetManager";

    public static volatile BuzzHomeAppWidgetManager instance;

    /**
     * Order is clock, battery, search; findProviderInfo returns the first match.
     */
    public final List<LauncherAppWidgetProviderInfo> providers = new ArrayList<LauncherAppWidgetProviderInfo>();
    /**
     * Mirrors the appwidget_id values of the bind table, plus ids allocated since loading; null
     * only before loadWidgetIds runs.
     */
    public Set<Integer> appWidgetIds;

    public BuzzHomeAppWidgetManager(Context context) {
        providers.add(new ClockAppWidgetProvider());
        providers.add(new BatteryAppWidgetProvider());
        providers.add(new SearchAppWidgetProvider());
        // Reads the bind table through the helper singleton, so building this manager also builds
        // the helper.
        loadWidgetIds(context);
    }

    public static BuzzHomeAppWidgetManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BuzzHomeAppWidgetManager.class) {
                if (instance == null)
                    instance = new BuzzHomeAppWidgetManager(context);
            }
        }
        return instance;
    }

    /**
     * Returns the smallest positive id not in the set and adds it there; no bind row is written
     * here. Example: ids {1, 2, 4} give 3, and an empty set gives 1.
     */
    public int allocateWidgetId(Context context) {
        if (appWidgetIds == null)
            loadWidgetIds(context);

        // Starting at 1 means 0 is never handed out.
        int newWidgetId = 1;
        while (appWidgetIds.contains(newWidgetId))
            newWidgetId++;

        if (appWidgetIds != null)
            appWidgetIds.add(newWidgetId);

        logWidgetIds();
        return newWidgetId;
    }

    /**
     * Frees a built-in widget's id: it leaves the id set, and its view and bind row are removed.
     */
    public void deleteAppWidget(Context context, int appWidgetId) {
        if (appWidgetIds != null)
            appWidgetIds.remove(appWidgetId);
        // removeWidget deletes the bind row even when no holder for the id exists.
        AppWidgetViewManager.getInstance(context).removeWidget(appWidgetId);
        logWidgetIds();
    }

    /**
     * Returns null for a null component; providers without a buzz provider info are skipped, and
     * the match uses ComponentName.equals.
     */
    public LauncherAppWidgetProviderInfo findProviderInfo(Context context, ComponentName componentName) {
        if (componentName == null)
            return null;
        for (LauncherAppWidgetProviderInfo providerInfo : providers) {
            AbsBuzzAppWidgetProviderInfo buzzProvider = providerInfo.getBuzzAppWidgetProviderInfo();
            if (buzzProvider != null && componentName.equals(buzzProvider.getProviderName(context)))
                return providerInfo;
        }
        return null;
    }

    /**
     * Replaces the set rather than adding to it, so ids allocated but never written to the bind
     * table are dropped; duplicate rows collapse to one id.
     */
    public final void loadWidgetIds(Context context) {
        appWidgetIds = new HashSet<>();
        WidgetBindInfoDao database = AppWidgetHelper.getInstance(context).getDatabase();
        List<WidgetBindInfo> bindInfos;
        synchronized (database) {
            bindInfos = new ArrayList<>();
            SQLiteDatabase db = database.database;
            if (db != null) {
                // Reads the whole table with no selection.
                Cursor cursor = db.query("widget_bind_info", null, null, null, null, null, null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            bindInfos.add(database.readBindInfo(cursor));
                        }
                    } catch (Throwable t) {
                        // 커서를 닫은 뒤 예외를 다시 던짐
                        kotlin.io.CloseableKt.closeFinally(cursor, t);
                        throw t;
                    }
                    kotlin.io.CloseableKt.closeFinally(cursor, null);
                }
            }
        }
        // Filled after the DAO lock is released, from the copied rows.
        for (WidgetBindInfo bindInfo : bindInfos) {
            appWidgetIds.add(bindInfo.appWidgetId);
        }
    }

    /**
     * Debug dump of the current ids, in HashSet order, which is not sorted.
     */
    public final void logWidgetIds() {
        if (appWidgetIds != null) {
            TimberLog.d(TAG, "APPWIDGET ID LIST");
            for (Integer appwidgetId : appWidgetIds) {
                TimberLog.d(TAG, "ID : " + appwidgetId);
            }
        }
    }

    /**
     * Per-widget view state: parsed data, renderer, backing bitmap and the views that show it.
     * setWidgetData must run before updateView can draw, because only it creates the renderer and
     * bitmap.
     */
    public static class WidgetHolder {
        public final int widgetId;
        public final Context context;
        public WidgetDrawable renderer;
        public ViewGroup container;
        public ImageView imageView;
        /**
         * One canvas for the holder's life; setWidgetData points it at each new bitmap.
         */
        public final Canvas canvas = new Canvas();
        public Bitmap bitmap;
        public WidgetData widgetData;

        /**
         * removeWidget posts this holder's teardown here.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set once the async download starts and never reset in this code, so each holder starts
         * at most one download.
         */
        public boolean loadStarted = false;
        /** Sent when the placed widget is tapped: the provider opens the editor or refreshes the widget. */
        public final Intent clickIntent;

        /**
         * The id is put in the data uri so that click intents for different widgets are not equal
         * under Intent.filterEquals.
         */
        public WidgetHolder(Context context, int widgetId) {
            final Intent intent = new Intent(context, ClockAppWidgetProvider.class);
            intent.setAction("com.quabevik.aqua.appwidget.ON_CLICK");
            intent.setData(Uri.parse(Integer.toString(widgetId)));
            this.clickIntent = intent;
            int targetWidth = context.getResources().getDisplayMetrics().widthPixels;
            this.context = context;
            this.widgetId = widgetId;
        }

        /**
         * Synchronized with setWidgetData, so data, renderer and bitmap cannot be swapped while a
         * frame is drawn.
         */
        public synchronized void updateView() {
            // 위젯 오브젝트 데이터 로드
            if (this.widgetData == null)
                loadWidgetData(false);

            // Still no data after a load attempt, for example no bind row or a download still
            // pending, so the touch-to-edit view is shown.
            if (this.widgetData == null) {
                showTouchToEdit();
                return;
            }

            // 비트맵 버퍼 확보되어 있는지
            if (this.bitmap == null) {
                // The bitmap is only created in setWidgetData.
                TimberLog.e(TAG, "Error bitmap == null ");
                showTouchToEdit();
                return;
            }
            // Cleared to transparent so the previous frame does not show under the new one.
            this.bitmap.eraseColor(Color.TRANSPARENT);

            // Inflated once with no parent and reused; each call empties it and rebuilds its
            // children.
            if (container == null)
                container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.clock_appwidget_container, null, false);

            // 컨테이너에 위젯 드로어블을 추가
            container.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Fit center is the default; scale 3 and any unlisted value keep it, and so does any
            // exception raised while reading the scale.
            int layoutResId = com.quabevik.aqua.launcher.buzzhome.R.layout.clock_appwidget_fitcenter;
            try {
                switch (widgetData.getBackground().getScale()) {
                    case 0:
                        layoutResId = com.quabevik.aqua.launcher.buzzhome.R.layout.clock_appwidget_matrix;
                        break;
                    case 1:
                        layoutResId = com.quabevik.aqua.launcher.buzzhome.R.layout.clock_appwidget_fitxy;
                        break;
                    case 2:
                        layoutResId = com.quabevik.aqua.launcher.buzzhome.R.layout.clock_appwidget_fitstart;
                        break;
                    case 4:
                        layoutResId = com.quabevik.aqua.launcher.buzzhome.R.layout.clock_appwidget_fitend;
                        break;
                    case 5:
                        layoutResId = com.quabevik.aqua.launcher.buzzhome.R.layout.clock_appwidget_center;
                        break;
                    case 6:
                        layoutResId = com.quabevik.aqua.launcher.buzzhome.R.layout.clock_appwidget_centercrop;
                        break;
                    case 7:
                        layoutResId = com.quabevik.aqua.launcher.buzzhome.R.layout.clock_appwidget_centerinside;
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {
            }

            // A new ImageView is made on every call, inflated against the container for its layout
            // params, then added by hand.
            imageView = (ImageView) inflater.inflate(layoutResId, container, false);
            container.addView(imageView);

            if (hasSearchWidget()) {
                // The badge is added only for search widgets while the preference is true.
                boolean backMode = AppWidgetHelper.showBadgeKey.getValue(context);

                if (backMode) {
                    // 검색 위젯 배지 추가
                    ImageView badge = (ImageView) LayoutInflater.from(context).inflate(com.quabevik.aqua.launcher.buzzhome.R.layout.search_widget_badge, container, false);
                    container.addView(badge);
                }

                // Set again on each updateView; the view keeps only the latest listener.
                container.setOnTouchListener(new View.OnTouchListener() {
                    public AbsObjectData pressedObject;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final float[] pos = {event.getX(), event.getY()};
                        Matrix matrix = new Matrix();
                        imageView.getImageMatrix().invert(matrix);
                        // Inverting the image matrix maps view coordinates into bitmap
                        // coordinates. Example: with fitXY scaling the bitmap 2x, a touch at (100,
                        // 40) maps to (50, 20).
                        matrix.mapPoints(pos);

                        // Checked after mapping; without a renderer no object can be found, so the
                        // touch goes unhandled.
                        if (renderer == null)
                            return false;

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pressedObject = renderer.findObjectAt((int) pos[0], (int) pos[1]);
                                break;
                            case MotionEvent.ACTION_UP:
                                AbsObjectData newObject = renderer.findObjectAt((int) pos[0], (int) pos[1]);
                                // A click fires only when down and up land on the same object;
                                // when both hit nothing, neither is a search object and no
                                // broadcast is sent.
                                if (pressedObject == newObject) {
                                    if (pressedObject instanceof SearchBarData) {
                                        context.sendBroadcast(new Intent("com.quabevik.appwidget.ON_CLICK_SEARCH_BAR"));
                                    } else if (pressedObject instanceof CameraSearchData) {
                                        context.sendBroadcast(new Intent("com.quabevik.appwidget.ON_CLICK_CAMERA_SEARCH"));
                                    } else if (pressedObject instanceof VoiceSearchData) {
                                        context.sendBroadcast(new Intent("com.quabevik.appwidget.ON_CLICK_VOICE_SEARCH"));
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                pressedObject = null;
                                break;
                        }
                        // Always false, so the event is never marked consumed here.
                        return false;
                    }
                });
            }

            // 비트맵에 그리기
            imageView.setImageBitmap(this.bitmap);
            // The renderer draws into the canvas that setWidgetData attached to this bitmap.
            this.renderer.draw(canvas);
            imageView.postInvalidate();
            imageView.invalidate();
        }

        /**
         * No-op until a container has been inflated.
         */
        public void setHidden(boolean hidden) {
            if (container != null)
                container.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }

        /**
         * Replaces the container's content with the touch-to-edit layout, inflating the container
         * first if needed.
         */
        public final void showTouchToEdit() {
            if (container == null)
                container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.clock_appwidget_container, null, false);

            container.removeAllViews();
            imageView = (ImageView) LayoutInflater.from(context).inflate(com.quabevik.aqua.launcher.buzzhome.R.layout.clock_appwidget_touch_to_edit, container, false);
            container.addView(imageView);
        }

        /**
         * Opens an asset only for uris of the form "a:/b", read from
         * fenrevio/app_widgets/a/b/config.zip. Returns null for a null uri, a uri without ":/", or
         * a missing asset (the IOException is logged). With more than one ":/", only the first two
         * parts are used.
         */
        public final InputStream openConfigStream(String uri) {
            // 먼저 assets에서 읽기 시도
            try {
                // fenrevio/app_widgets/{앞부분}/{뒷부분}/config.zip
                String assetPath = null;
                final boolean isAssetsUri = (uri != null && !uri.contains(":/"));
                if (!isAssetsUri && uri != null) {
                    // Example: "pkg:/clock" splits into "pkg" and "clock", giving
                    // fenrevio/app_widgets/pkg/clock/config.zip.
                    List<String> temp = StringsKt.split(uri, new String[]{":/"}, false, 0);
                    String packageName = temp.get(0);
                    String name = temp.get(1);

                    assetPath = "fenrevio/app_widgets/" + packageName + "/" + name + "/config.zip";
                }

                if (assetPath == null)
                    return null;

                // The caller owns and closes the returned stream.
                return context.getAssets().open(assetPath);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }

            return null;
        }

        public boolean hasSearchWidget() {
            // Without loaded data no widget counts as a search widget.
            if (widgetData != null)
                return widgetData.hasSearchWidget();

            return false;
        }

        /**
         * Search widgets return at once. Otherwise it tries a synchronous load, draws on success,
         * and on failure shows touch-to-edit and may open the config activity.
         */
        public void refresh() {
            // 검색 위젯은 갱신하지 않음
            if (hasSearchWidget()) {
                return;
            }

            // 먼저 동기 로드 시도
            if (widgetData == null)
                loadWidgetData(false);

            // 로드 성공했으면 일반 뷰 표시
            if (widgetData != null) {
                updateView();
                return;
            }

            // 로드 실패했으면
            // Until it has data, the placed widget shows the touch-to-edit view (a tap opens the editor).
            showTouchToEdit();
            WidgetBindInfoDao dao = AppWidgetHelper.getInstance(context).getDatabase();
            WidgetBindInfo info = dao.findByAppWidgetId(widgetId);
            // The editor opens when there is no bind row or the uri passes
            // AppUtils2.isWidgetLocalUri; for any other uri, loadWidgetData has already started
            // the async download.
            if (info == null || AppUtils2.isWidgetLocalUri(info.uri)) {
                // 콘피그 표시를 위한 액티비티 실행
                Intent intent = new Intent(context, AppWidgetConfigureActivity.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // NEW_TASK is required because this is not an activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        /**
         * Runs WidgetDownloadRunnable on the io scheduler and delivers the outcome on the main
         * thread. Synchronized with the flag check, so two callers cannot both start a download.
         */
        public final synchronized void loadConfigAsync() {
            if (loadStarted)
                return;

            WidgetDownloadRunnable downloader = new WidgetDownloadRunnable(context, widgetId);
            new io.reactivex.internal.operators.completable.CompletableFromAction(downloader).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BackgroundTask(new androidx.room.s_2(this, 1), 1), androidx.room.e_2.d);
            loadStarted = true;
        }

        /**
         * Tries sources in order: the asset for the uri, then the stored config file unless force
         * is true, otherwise the async download. Without a bind row it drops the current data.
         */
        public void loadWidgetData(boolean force) {
            // 먼저 데이터베이스에서 설정파일 Uri 읽기
            WidgetBindInfoDao dao = AppWidgetHelper.getInstance(context).getDatabase();

            WidgetBindInfo info = dao.findByAppWidgetId(widgetId);

            if (info != null) {
                final String uri = info.uri;
                InputStream is = null;
                FileInputStream fis = null;
                try {
                    is = openConfigStream(uri);
                    // Resolved even when the asset is found, though it is used only in the branch
                    // below.
                    File configFile = AppWidgetHelper.getInstance(context).getRepository().getConfigFile(uri);

                    if (is != null) {
                        // Assets에서 파일 로드
                        ConfigFileData configFileData = new ConfigFileData(is);
                        // setWidgetData ignores null, so a parse that yields null keeps the
                        // previous data.
                        WidgetData wd = TelvaTraHelper.parseWidgetConfigSafely(context, configFileData);
                        setWidgetData(wd);

                        is.close();
                    } else if (configFile.exists() && !force) {
                        // 내부 위젯파일에서 로드
                        fis = new FileInputStream(configFile);
                        ConfigFileData configFileData = new ConfigFileData(fis);
                        WidgetData wd = TelvaTraHelper.parseWidgetConfigSafely(context, configFileData);
                        setWidgetData(wd);
                    } else {
                        // 그 외에는 비동기 로드
                        loadConfigAsync();
                    }
                } catch (Throwable t) {
                    // Any failure is logged and the holder keeps whatever data it already had.
                    ErrorLogger.log(t);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            ErrorLogger.log(e);
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
            } else {
                // 바인드 정보가 없으면 위젯데이터 정리
                WidgetData wd = this.widgetData;
                if (wd != null) {
                    wd.deleteResorce();
                    this.widgetData = null;
                }
            }
        }

        /**
         * Null is ignored. Otherwise it releases the old data and renderer, installs the new ones,
         * and makes a new bitmap only when the size changes.
         */
        public void setWidgetData(WidgetData wd) {
            if (wd == null)
                return;

            synchronized (this) {
                // 기존 위젯 정리
                if (this.widgetData != null) {
                    this.widgetData.deleteResorce();
                    this.widgetData = null;
                }

                // 새로운 위젯 생성
                this.widgetData = wd;

                // 렌더러 생성
                if (this.renderer != null) {
                    this.renderer.releaseResources();
                    this.renderer = null;
                }
                // Each new data set gets a new renderer; the old one is released first.
                this.renderer = new WidgetDrawable(wd);

                // 비트맵 리소스 재할당
                if (this.bitmap == null
                        || this.bitmap.getWidth() != (int) wd.getWidth()
                        || this.bitmap.getHeight() != (int) wd.getHeight()) {
                    if (this.bitmap != null) {
                        if (this.imageView != null)
                            this.imageView.setImageDrawable(null);

                        this.bitmap.recycle();
                        this.bitmap = null;
                    }

                    // The (int) casts truncate the data's size, so 200.7 becomes 200; the canvas
                    // is bound to the new bitmap right away.
                    this.bitmap = Bitmap.createBitmap((int) wd.getWidth(), (int) wd.getHeight(), Bitmap.Config.ARGB_8888);
                    this.canvas.setBitmap(this.bitmap);
                }
            }
        }
    }
}
