/*
 * Serves icon files from local folders instead of the network, copying a stored file to the target
 * for each IconSaver request. Icon ids map to file names by suffix, and the progress argument is
 * never used.
 */
package app.fenrevio.icons;

import java.io.File;

import ads.banner.MiscUtils;
import app.effect.FileUtils2;
import progress.IconSlot;

public class IconFileStore implements IconSaver {
    public String myIconDir;
    public String animatedMyIconDir;
    
    /**
     * Images sit in the "image" and "animatedimage" subfolders of the images folder, the same
     * names IconDownloader uses.
     */
    public final File imageDir;
    public final File animatedImageDir;

    public IconFileStore(String myiconDir, String animatedMyiconDir, String imagesDir) {
        this.myIconDir = myiconDir;
        this.animatedMyIconDir = animatedMyiconDir;
        
        imageDir = new File(imagesDir, "image");
        animatedImageDir = new File(imagesDir, "animatedimage");
    }
    
    @Override
    public void saveThumbnail(String myiconId, File targetFile, IconSlot progress) {
        // Example: id "abc" copies myIconDir/abc.myicon.thumbnail.
        File storedFile = new File(myIconDir, MiscUtils.concat(myiconId, ".myicon.thumbnail"));
        FileUtils2.copy(storedFile, targetFile);
    }

    @Override
    public void saveMyIcon(String scheme, String myIconId, File targetFile, IconSlot progress) {
        File storedFile = null;

        // Static and animated icons live in separate folders with different suffixes: "abc"
        // becomes abc.myicon or abc.animyicon.
        if ("myicon".equals(scheme)) {
            storedFile = new File(myIconDir, MiscUtils.concat(myIconId, ".myicon"));
        }
        else if ("animatedmyicon".equals(scheme)) {
            storedFile = new File(animatedMyIconDir, MiscUtils.concat(myIconId, ".animyicon"));
        }

        if (storedFile != null) {
            FileUtils2.copy(storedFile, targetFile);
        }
    }
    
    @Override
    public void saveImage(String scheme, String imageName, File targetFile, IconSlot progress) {
        File storedFile = null;

        if ("image".equals(scheme)) {
            storedFile = new File(imageDir, imageName);
        }
        else if ("animatedimage".equals(scheme)) {
            storedFile = new File(animatedImageDir, imageName);
        }

        // An unrecognized scheme copies nothing.
        if (storedFile == null) {
            return;
        }
        
        FileUtils2.copy(storedFile, targetFile);
    }
}
