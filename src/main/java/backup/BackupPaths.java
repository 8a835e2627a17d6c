package backup;

import android.content.Context;

import com.quabevik.aqua.launcher.app.backup.BackupEnv;

import java.io.File;

/**
 * Where the backup files (.bbak) are kept: under the app's internal files, out of other apps'
 * reach. Older versions kept them under the app's external files dir (LEGACY_DIR_NAME there); the
 * backup list moves them in once.
 */
public final class BackupPaths {
    /** The folder, under getExternalFilesDir(null), of the backups of older versions. */
    public static final String LEGACY_DIR_NAME = BackupEnv.BACKUP_DST_DIR_PATH;

    private BackupPaths() {
    }

    /** The backup folder, made when missing. */
    public static File getBackupDirectory(Context context) {
        File dir = new File(context.getFilesDir(), BackupEnv.BACKUP_DST_DIR_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
