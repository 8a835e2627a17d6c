package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.ExternalStorageNotAvailableException;
import com.quabevik.aqua.launcher.app.fenrevio.works.CroppedBitmapIcon;
import com.quabevik.aqua.launcher.app.fenrevio.works.LoadNewFenrevioWork;
import com.quabevik.aqua.launcher.app.fenrevio.works.IconCacheTask;
import com.quabevik.common.util.TimberLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.effect.FileUtils2;
import app.cache.SequentialWorkExecuter;
import app.fenrevio.icons.IconCache;
import app.fenrevio.icons.IconFileStore;
import app.fenrevio.icons.IconManager;
import logging.ErrorLogger;
import app.animation2.SsoLoginUtils;

/**
 * Loads a fenrevio bundled in assets, or the one saved earlier, and runs it through the icon
 * works. Steps pass data through the work state under the keys "downloads", "myicons" and
 * "converted_icon_infos".
 */
public class LocalFenrevioLoader implements FenrevioSource {

    public final Context context;
    public final Context assetContext;
    public String downloadsPath;

    public boolean usePrevious;
    public IconManager dataStore;

    /**
     * assetContext may be null. Every asset lookup then falls back to context.
     */
    public LocalFenrevioLoader(Context context, Context assetContext) {
        this.context = context;
        this.assetContext = assetContext;
        dataStore = LauncherApplication.getInstance2().getIconManager();
    }

    /**
     * Runs first. It only marks the work state as failed with ExternalStorageNotAvailableException
     * and leaves the outputs untouched.
     */
    public class ExternalStorageCheckStep implements SequentialWorkExecuter.Work {
        @Override
        public void run(SequentialWorkExecuter.WorkState workState) {
            if (FileUtils2.isExternalStorageUnavailable()) {
                // 외부 저장소를 사용할 수 없으면 오류로 처리
                ExternalStorageNotAvailableException e = new ExternalStorageNotAvailableException();
                workState.cancelled = true;
                workState.error = e;
            }
        }
    }

    /**
     * Must run after the step that outputs "downloads", and before the LoadNewFenrevioWork it fills.
     * With no results the path is null.
     */
    public class FenrevioIdStep implements SequentialWorkExecuter.Work {

        public LoadNewFenrevioWork work;

        public FenrevioIdStep(LoadNewFenrevioWork work) {
            this.work = work;
        }

        @Override
        public void run(SequentialWorkExecuter.WorkState workState) {
            String downloadPath = (String) (workState.results == null ? null : workState.results.get("downloads"));
            long fenrevioId = 0;
            try {
                // getFenrevioId can return null or non-numeric text. Long.valueOf then throws, the
                // error is logged, and the id stays 0.
                fenrevioId = Long.valueOf(getFenrevioId());
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
            work.fenrevioDir = downloadPath;
            work.parentFenrevioId = fenrevioId;
        }
    }

    /**
     * Used instead of AssetCopyStep when usePrevious is set. "downloads" points at
     * files/previous_fenrevio in internal storage, and nothing is copied.
     */
    public class PreviousFenrevioStep implements SequentialWorkExecuter.Work {

        @Override
        public void run(SequentialWorkExecuter.WorkState workState) {
            String filename =  new File(context.getFilesDir(), "previous_fenrevio").getAbsolutePath();
            workState.pendingResults.put("downloads", filename);
        }
    }

    /**
     * Copies the bundled fenrevio into the cache and outputs its directory as "downloads". Any
     * IOException fails the work state.
     */
    public class AssetCopyStep implements SequentialWorkExecuter.Work {

        public byte[] buffer = new byte[4096];
        public Context context;

        public AssetCopyStep(Context context) {
            this.context = context;
        }

        @Override
        public void run(SequentialWorkExecuter.WorkState workState) {
            try {
                String localPath = copyAssetsToCache();
                workState.pendingResults.put("downloads", localPath);
            } catch (IOException e) {
                workState.cancelled = true;
                workState.error = e;
            }
        }

        /**
         * Reads from assetContext when it is set, otherwise from context. The 4 KB buffer is
         * shared by every copy this step makes.
         */
        public final void copyAsset(String path, File destFile) throws IOException {
            FileUtils2.prepareFile(destFile);
            Context srcContext = (assetContext == null ? context : assetContext);
            AssetManager assetManager = srcContext.getAssets();
            try (InputStream in = assetManager.open(path);
                 FileOutputStream out = new FileOutputStream(destFile)) {
                while (in.available() > 0) {
                    int len = in.read(buffer);
                    out.write(buffer, 0, len);
                }
            }
        }

        /**
         * Locale.ENGLISH keeps the lowercasing independent of the device locale. For example,
         * country code "JP" gives "fenrevio_jp" when that top-level asset folder exists, and
         * "fenrevio" otherwise.
         */
        public final String copyAssetsToCache() throws IOException {
            // assets 의 홈팩 파일들을 캐시 디렉토리의 fenrevio_temp 로 복사한다.
            String currentLanguage = "fenrevio_" + LauncherApplication.getInstance2().getCountryCode().toLowerCase(Locale.ENGLISH);

            String defaultLanguage = "fenrevio";
            String fenrevio = (assetExists(currentLanguage) ? currentLanguage : defaultLanguage);
            fenrevio += File.separator;

            String myIcon = fenrevio + "myicon";
            String animationMyIcon = fenrevio + "animatedmyicon";

            TimberLog.d("LocalFenrevioLoader", "Default fenrevio path : " + fenrevio);

            File cacheDir = new File(context.getCacheDir(), "fenrevio_temp");
            // The temp folder is wiped first so files from an earlier copy never mix with this
            // fenrevio.
            FileUtils2.delete(cacheDir);
            cacheDir.mkdir();

            AssetManager assets = (assetContext == null ? context : assetContext).getAssets();

//          fenrevio XML 파일 복사
            String fenrevioPath = fenrevio + "fenrevio.xml";
            File torbeVex = new File(cacheDir, fenrevioPath);
            copyAsset(fenrevioPath, torbeVex);

//          files.zip 복사
            String pathFileZip = fenrevio + "files.zip";
            copyAsset(pathFileZip, new File(cacheDir, pathFileZip));

            String[] files;

            // Only entries of the fenrevio folder whose names start with "screenshot" are copied.
            // Other top-level files are ignored.
            files = assets.list(fenrevio.substring(0, fenrevio.length() - 1));
            if (files != null) {
                for (String asset : files) {
                    if (asset.startsWith("screenshot")) {
                        String path = fenrevio + asset;
                        copyAsset(path, new File(cacheDir, path));
                    }
                }
            }

//          사용자 아이콘 디렉토리 복사
            files = assets.list(myIcon);
            if (files != null) {
                for (String  asset : files) {
                    String path = myIcon + File.separator + asset;
                    copyAsset(path, new File(cacheDir, path));
                }
            }

//          Animation 사용자 아이콘 디렉토리 복사
            files = assets.list(animationMyIcon);
            if (files != null) {
                for (String asset : files) {
                    String path = animationMyIcon + File.separator + asset;
                    copyAsset(path, new File(cacheDir, path));
                }
            }

            // The returned directory holds fenrevio.xml, files.zip, the screenshots and both icon
            // folders.
            String downloadsPath = new File(cacheDir, fenrevio).getAbsolutePath();
            return downloadsPath;
        }
    }

    /**
     * Built with all-null arguments. IconInfoStep sets itemIcons and iconCache just before this
     * work runs.
     */
    public class IconConvertWork extends IconCacheTask {
        public IconConvertWork() {
            super(null, null, null, null);
        }
    }

    /**
     * Must run after the works that output "myicons" and "converted_icon_infos", and before
     * IconConvertWork. It also stores the "downloads" path in the outer downloadsPath field.
     */
    public class IconInfoStep implements SequentialWorkExecuter.Work {

        public IconConvertWork work;

        public IconInfoStep(IconConvertWork work) {
            this.work = work;
        }

        @Override
        public void run(SequentialWorkExecuter.WorkState workState) {
            Map itemIcons = (Map) (workState.results == null ? null : workState.results.get("myicons"));
            Map itemDataIcons = (Map) (workState.results == null ? null : workState.results.get("converted_icon_infos"));

            downloadsPath = (String) (workState.results == null ? null : workState.results.get("downloads"));

            IconFileStore iconFileStore = new IconFileStore(downloadsPath + File.separator + "myicon", downloadsPath + File.separator + "animatedmyicon", downloadsPath);
            IconCache iconCache = new IconCache(dataStore, iconFileStore, itemDataIcons);

            work.itemIcons = itemIcons;
            work.iconCache = iconCache;
        }
    }

    /**
     * Only country code "KR" selects a localized folder here (fenrevio_kr, if present).
     * copyAssetsToCache uses any country code. The text of the last TEXT event wins. Any read or
     * parse error is swallowed and null is returned.
     */
    @Override
    public String getFenrevioId() {
        boolean isKR = LauncherApplication.getInstance2().getCountryCode().equals("KR");

        String defaultFenrevio = "fenrevio";
        String korFenrevio = isKR ? "fenrevio_kr" : "fenrevio";
        boolean isKorFenrevioExist = assetExists(korFenrevio);
        String fenrevio = (isKorFenrevioExist ? korFenrevio : defaultFenrevio);

        String filename = fenrevio + File.separator + "fenrevio_id.xml";

        String fenrevioId = null;
        try {
            Context srcContext = (assetContext == null ? context : assetContext);
            try (InputStream in = srcContext.getAssets().open(filename);
                 InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {

                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserFactory.newPullParser();
                parser.setInput(reader);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.TEXT:
                            fenrevioId = parser.getText();
                            break;
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
        }

        return fenrevioId;
    }

    /**
     * Order matters: storage check, then the step that outputs "downloads", then each info step
     * directly before the work it fills. The listener receives the executor's outcome.
     */
    @Override
    public void onResult(final SequentialWorkExecuter.WorkListener listener) {
        SequentialWorkExecuter exec = new SequentialWorkExecuter();

        exec.addWork(new ExternalStorageCheckStep());

        if (usePrevious) {
            exec.addWork(new PreviousFenrevioStep());
        } else {
            exec.addWork(new AssetCopyStep(context));
        }

        LoadNewFenrevioWork work = new LoadNewFenrevioWork(context);
        work.croppedIconFactory = new ScreenInfoFactory();
        work.skipRestrictCheck = true;
        exec.addWork(new FenrevioIdStep(work));
        exec.addWork(work);
        IconConvertWork convertWork = new IconConvertWork();
        exec.addWork(new IconInfoStep(convertWork));
        exec.addWork(convertWork);

        exec.workListener = listener;
        exec.execute();
    }

    /**
     * Screen size is captured once, when the factory is constructed. A later rotation is not
     * reflected.
     */
    public class ScreenInfoFactory implements CroppedBitmapIcon.CroppedIconFactory {

        public int screenWidth;
        public int screenHeight;
        public ScreenInfoFactory() {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
        }

        @Override
        public CroppedBitmapIcon create(Bitmap bitmap, float scaleWithOrientation) {
            int[] targetSize = new int[2];

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // computeScreenSize writes the target width into targetSize[0] and the height into
            // targetSize[1].
            SsoLoginUtils.computeScreenSize(LauncherApplication.getInstance2(), width, height, targetSize);

            return new CroppedBitmapIcon(bitmap, screenWidth, screenHeight, targetSize[0], targetSize[1], scaleWithOrientation);
        }
    }

    /**
     * Only names in the asset root are checked, so a nested path like "fenrevio/x" never matches.
     * An IOException is logged and gives false.
     */
    public final boolean assetExists(String name) {
        AssetManager assetManager = null;
        try {
            assetManager = (assetContext != null ? assetContext.getAssets() : context.getAssets());
            return Arrays.asList(assetManager.list("")).contains(name);
        } catch (IOException e) {
            ErrorLogger.logError(e);
            return false;
        }
    }
}
