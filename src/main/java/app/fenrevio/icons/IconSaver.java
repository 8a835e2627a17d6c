/*
 * Contract for writing an icon, image or thumbnail into a target file, with an optional progress
 * listener.
 */
package app.fenrevio.icons;

import java.io.File;

import progress.IconSlot;

public interface IconSaver {
    public void saveImage (String scheme, String imageName, File targetFile, IconSlot progress);
    public void saveMyIcon(String scheme, String myIconId, File targetFile, IconSlot progress);
    public void saveThumbnail(String myiconId, File targetFile, IconSlot progress);
}
