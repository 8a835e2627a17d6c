/*
 * Fetches icon files from the Homepackbuzz server, or copies images from local folders, into a
 * caller-given target file. Server requests go through the application's shared RestTemplate with
 * a ProgressiveFileDownloadResponseExtractor that writes the response to the target and reports
 * byte progress to the optional IconSlot, or to nothing when it is null.
 */
package app.fenrevio.icons;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.homepackbuzz.client.HomepackbuzzClient;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressiveFileDownloadResponseExtractor;

import java.io.File;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

import app.effect.FileUtils2;
import progress.IconSlot;

public class IconDownloader implements IconSaver {
    public File imageDir;
    public File animatedImageDir;
    
    /**
     * Leaves both image folders null; only the other constructor sets them for saveImage.
     */
    public IconDownloader() {}

    /**
     * Images are looked up in the "image" and "animatedimage" subfolders of the given folder.
     */
    public IconDownloader(File imagesFolder) {
        imageDir = new File(imagesFolder, "image");
        animatedImageDir = new File(imagesFolder, "animatedimage");
    }
    
    @Override
    public void saveThumbnail(String myiconId, File targetFile, IconSlot progress) {
        RestTemplate api = LauncherApplication.getInstance2().getHomepackbuzzClient().getRestTemplate();
        // The myicon id fills the {id} template variable; no read timeout is set here, unlike
        // saveMyIcon.
        api.execute("/myicon/{id}/thumbnail/file?version=2", HttpMethod.GET, null, new ProgressiveFileDownloadResponseExtractor(targetFile, progress == null ? null : progress::onProgress), myiconId);
    }

    @Override
    public void saveMyIcon(String type, String myiconId, File targetFile, IconSlot progress) {
        // The timeout is set on the client's per-thread TimeoutHolder before each request, not
        // passed to the call.
        Integer timeout = 30000;
        // Types other than "myicon" and "animatedmyicon" download nothing.
        if ("myicon".equals(type)) {
            RestTemplate api = LauncherApplication.getInstance2().getHomepackbuzzClient().getRestTemplate();
            HomepackbuzzClient.TimeoutHolder.readTimeout.set(timeout);
            api.execute("/myicon/{id}/file?version=2", HttpMethod.GET, null, new ProgressiveFileDownloadResponseExtractor(targetFile, progress == null ? null : progress::onProgress), myiconId);
        }
        else if ("animatedmyicon".equals(type)) {
            RestTemplate api = LauncherApplication.getInstance2().getHomepackbuzzClient().getRestTemplate();
            HomepackbuzzClient.TimeoutHolder.readTimeout.set(timeout);
            // Animated icons use a different path with no version parameter.
            api.execute("/animatedmyicon/{id}/file", HttpMethod.GET, null, new ProgressiveFileDownloadResponseExtractor(targetFile, progress == null ? null : progress::onProgress), myiconId);
        }
    }
    
    @Override
    public void saveImage(String scheme, String imageName, File targetFile, IconSlot progress) {
        File storedFile = null;
            
        // Unknown schemes leave storedFile null so nothing is copied; progress is never reported
        // for local copies.
        if ("image".equals(scheme)) {
            storedFile = new File(imageDir, imageName);
        }
        else if ("animatedimage".equals(scheme)) {
            storedFile = new File(animatedImageDir, imageName);
        }
        
        if (storedFile != null) {
            FileUtils2.copy(storedFile, targetFile);
        }
    }
    
}
