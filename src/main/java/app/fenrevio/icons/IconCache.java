/*
 * Saves icon images into files and keeps the `ImageData` rows of the `IconManager`'s dao pointing
 * at them. `SaveTask` runs `saveRequest`, which normalizes the basic uri, looks up its row and
 * `FenrevioSource`, and calls `writeIcon` for the basic uri and then the animated one. `writeIcon`
 * fetches through `IconSaver` into a new file, creates or updates the row, and deletes the file
 * the row used before. The `saveMyIcon`, `saveAnimated` and `saveThumb` paths first trim their
 * directory through `trimStorage`. `CacheKey` names a request by its pair of uris.
 */
package app.fenrevio.icons;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.FenrevioIconFileStorageTrimPolicy;
import com.quabevik.aqua.launcher.app.animicon.FenrevioIconFileStorageTrimPolicy.TrimIconTarget;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioSource;
import com.quabevik.aqua.launcher.app.fenrevio.works.IconCacheTask;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.common.util.file.FileStorageTrimmer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.effect.FileUtils2;
import lombok.SneakyThrows;

/**
 * Icon 정보 관리 저장, 관리
 */
public class IconCache {
    public Map<String, FenrevioSource> works;
    public IconManager storage;
    /**
     * Filled by `SaveTask` runs on any thread, which add under the list's own monitor.
     */
    public final List<Exception> errors = new ArrayList<>();
    public IconSaver fetcher;

    public IconCache(IconManager storage, IconSaver fetcher, Map<String, FenrevioSource> works) {
        this.storage = storage;
        this.fetcher = fetcher;
        this.works = works;
    }

    public class SaveTask implements Runnable {
        public IconRequest request;

        public SaveTask(IconRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // A failure is recorded in `errors` rather than thrown, so one bad request does not
            // stop the executor thread.
            try {
                saveRequest(IconCache.this, request);
            } catch (Exception e) {
                synchronized (errors) {
                    errors.add(e);
                }
            }
        }
    }

    public static void saveRequest(IconCache k, IconRequest req) {
        // An empty basic uri skips the whole request, animated part included; `key.uri` must not
        // be null.
        if (!req.key.uri.isEmpty()) {
            progress.IconSlot basic = req.icon;
            String animUri = req.key.animatedUri;
            progress.IconSlot anim = req.thumb;

            String uri = k.storage.normalizeUri(req.key.uri);
            ImageData data = k.storage.dao.findByUri(uri);
            // With no works map or no entry for the uri, the source is null and `writeIcon`
            // derives the fetch path from the uri itself.
            FenrevioSource work = k.works != null ? k.works.get(uri) : null;

            k.writeIcon(uri, basic, data, work);

            // The row is looked up again here rather than reusing `data`, since the basic write
            // may have created or updated it.
            if (!TextUtils.isEmpty(animUri))
                k.writeIcon(animUri, anim, k.storage.findImageByUri(uri), work);
        }
    }

    public static class IconRequest {
        public CacheKey key;
        public progress.IconSlot icon;
        public progress.IconSlot thumb;

        /**
         * A non-null source must be an `IconCacheTask.ProgressListenerFactory`, or the cast
         * throws. A listener is made only for a non-empty uri and a non-null animated uri; a null
         * source leaves both slots null.
         */
        public IconRequest(CacheKey key, Source source) {
            this.key = key;
            if (source != null) {
                if (!key.uri.isEmpty()) {
                    icon = ((IconCacheTask.ProgressListenerFactory)source).getListener(key.uri);
                }

                if (key.animatedUri != null) {
                    thumb = ((IconCacheTask.ProgressListenerFactory)source).getListener(key.animatedUri);
                }
            }
        }
    }

    public interface Source {
    }

    /**
     * Returns true only when a row is found by animated or plain uri, whichever matches the kind
     * of key, its stored path is non-empty, and that file exists. Any failure while checking the
     * file counts as not cached.
     */
    public boolean isCached(String key) {
        key = storage.normalizeUri(key);
        boolean ia = IconUtils.isAnimatedImageUri(key);

        ImageDataDao dao = storage.dao;
        if (key == null || key.isEmpty())
            return false;

        ImageData ci = ia ? dao.findByAnimatedUri(key) : dao.findByUri(key);

        if (ci == null)
            return false;

        String path = ia ? ci.getAnimatedData() : ci.getData();
        if (TextUtils.isEmpty(path))
            return false;

        try {
            return new File(path).exists();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Acts only if some row already has this animated uri; an unknown one is ignored. The basic
     * icon is saved first, with no listener, when it is missing, then the animated directory is
     * trimmed before writing.
     */
    public void saveAnimated(String uri, progress.IconSlot icon) {
        uri = storage.normalizeUri(uri);

        // animated는 animatedUri로 검색
        ImageData data = storage.dao.findByAnimatedUri(uri);

        // basicImgUri로 원본이 있는지 확인
        if (data != null) {
            if (!isCached(data.getUri()))
                saveMyIcon(data.getUri(), null);

            trimStorage(IconManager.getAnimatedMyIconDir(), TrimIconTarget.ANIMATED_ICON);

            writeIcon(uri, icon, data, null);
        }
    }

    /**
     * The row may be null; `writeIcon` then creates one, since this path is never animated only if
     * the uri is not animated.
     */
    public void saveMyIcon(String uri, progress.IconSlot icon) {
        uri = storage.normalizeUri(uri);
        ImageData data = storage.dao.findByUri(uri);
        trimStorage(IconManager.getMyIconDir(), TrimIconTarget.MYICON);
        writeIcon(uri, icon, data, null);
    }

    @SneakyThrows
    public final void writeIcon(String uri, progress.IconSlot listener, ImageData data, FenrevioSource source) {
        boolean ia = IconUtils.isAnimatedImageUri(uri);
        File saved = null;

        String scheme = null;
        // `Uri.parse` throws `NullPointerException` on a null uri; that is swallowed and the
        // scheme stays null.
        try {
            scheme = Uri.parse(uri).getScheme();
        } catch (NullPointerException npe) {}

        // This is the file the row currently points to for this kind; it is deleted only after the
        // new file and row update succeed.
        File exists = null;
        if(data != null) {
            String path = "";
            if(ia)
                path = data.getAnimatedData();
            else
                path = data.getData();

            if(!TextUtils.isEmpty(path)) {
                exists = new File(path);
            }
        }

        try {
            if (IconUtils.isImageUriString(uri)) {
                // With a source, the fetch path comes from its authority for animated icons or its
                // origin uri for basic ones, and falls back to the uri when that value is null.
                // Only the first segment is used.
                String extractedUri = source == null ? null : (ia ? source.getAuthority() : source.getOriginUri());
                String path = IconUtils.getFirstSegmentOf(extractedUri != null ? extractedUri : uri);

                if (ia) {
                    saved = storage.createAnimatedImageFile();
                } else {
                    saved = storage.createImageFile();
                }

                fetcher.saveImage(scheme, path, saved, listener);

                if (data == null) {
                    if (!ia) // 기본 아이콘의 경우 동시에 animated 의 이미지 데이터를 발생시키지 않도록 한다
                        storage.buildImageData(uri, saved, source == null ? null : source.getType());
                } else {
                    if (ia) {
                        data.setAnimatedUri(storage.normalizeUri(uri));
                        data.setAnimatedData(saved.getAbsolutePath());
                    } else {
                        data.setData(saved.getAbsolutePath());
                    }
                    storage.dao.update(data);
                }
            } else {
                // the target file is only kept when it could be newly created
                File created;
                if (ia) {
                    // Choosing a unique name and creating the file happen under the `storage`
                    // lock, so two writers cannot claim the same name between the two steps.
                    synchronized (storage) {
                        File dir = IconManager.getAnimatedMyIconDir();
                        if (!dir.exists()) dir.mkdirs();

                        created = storage.createUniqueFile(dir, null);
                        if (created.createNewFile())
                            saved = created;
                    }
                } else {
                    synchronized (storage) {
                        File dir = IconManager.getMyIconDir();
                        if (!dir.exists()) dir.mkdirs();

                        created = storage.createUniqueFile(dir, null);
                        if (created.createNewFile())
                            saved = created;
                    }
                }

                String path = IconUtils.getFirstSegmentOf(uri);
                fetcher.saveMyIcon(scheme, path, saved, listener);

                if (data == null) {
                    if (!ia) // 기본 아이콘의 경우 동시에 animated 의 이미지 데이터를 발생시키지 않도록 한다
                        storage.createMyIconData(uri, saved);
                } else {
                    if (ia) {
                        data.setAnimatedUri(storage.normalizeUri(uri));
                        data.setAnimatedData(saved.getAbsolutePath());
                    } else {
                        data.setData(saved.getAbsolutePath());
                    }
                    storage.dao.update(data);
                }
            }

            // The old file goes only once the row points at the new one.
            if (exists != null)
                exists.delete();
        } catch (Exception e) {
            // Removes the new, possibly partial file before rethrowing. The old file is kept.
            if (saved != null)
                saved.delete();
            throw e;
        }
    }

    /**
     * Unlike the other save methods, this one uses the uri as given, not normalized. A row must
     * already exist, otherwise UnsupportedOperationException is thrown after trimming has already
     * run. The row is updated, and the old thumbnail deleted, only once the new one is saved.
     */
    public void saveThumb(String uri, progress.IconSlot thumb) throws IOException {
        trimStorage(IconManager.getMyIconDir(), TrimIconTarget.MYICON);

        ImageDataDao dao = storage.dao;
        ImageData targetData = dao.findByUri(uri);
        if (targetData == null) {
            throw new UnsupportedOperationException("ImageData should be set");
        }

        String oldThumb = targetData.getThumb();

        String path = IconUtils.getFirstSegmentOf(uri);
        File saved = storage.createMyIconThumbFile();
        FileUtils2.prepareFile(saved);

        try {
            fetcher.saveThumbnail(path, saved, null);
            targetData.setThumb(saved.getAbsolutePath());
            dao.update(targetData);
            if (!TextUtils.isEmpty(oldThumb))
                new File(oldThumb).delete();
        } catch (Exception e) {
            saved.delete();
            throw e;
        }
    }
    /**
     * Trimming runs only when the application's workspace view exists and is tagged with a
     * `Workspace`; otherwise nothing is removed. A fresh policy is built for each call, bound to
     * `storage`, that workspace and the target kind.
     */
    public final void trimStorage(File cacheDir, TrimIconTarget target){
        LauncherApplication application = LauncherApplication.getInstance();

        FrameLayout workspaceView = application.getWorkspaceView();
        if(workspaceView != null && workspaceView.getTag() != null){
            Workspace launcherWorkspace = (Workspace)workspaceView.getTag();
            FenrevioIconFileStorageTrimPolicy policy = new FenrevioIconFileStorageTrimPolicy(storage, launcherWorkspace, target);
            new FileStorageTrimmer(cacheDir, policy).trimStorageIfNeeds();
        }
    }

    /**
     * Equality compares both uris null-safely and requires the exact `CacheKey` class, so a
     * subclass instance never equals one.
     */
    public static class CacheKey {
        public final String uri;
        public final String animatedUri;

        public CacheKey(String uri, String animatedUri) {
            this.uri = uri;
            this.animatedUri = animatedUri;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o != null && CacheKey.class == o.getClass()) {
                CacheKey k = (CacheKey)o;
                return (uri != null ? uri.equals(k.uri) : k.uri == null) &&
                        (animatedUri != null ? animatedUri.equals(k.animatedUri) : k.animatedUri == null);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Null fields add 0, so a key with both uris null hashes to 31 × (31 × 17) = 16337.
            // Keys that are equal always hash equally.
            int result = 17;
            result = 31 * result + (uri != null ? uri.hashCode() : 0);
            result = 31 * result + (animatedUri != null ? animatedUri.hashCode() : 0);
            return result;
        }
    }
}
