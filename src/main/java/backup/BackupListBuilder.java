/*
 * Picks out the backup files that belong to the running app. The filter accepts a file only if its
 * name ends in .bbak and the backup description read through Clock names the same package as the
 * context given to the constructor.
 */
package backup;

import android.content.Context;

import com.quabevik.common.util.TimberLog;

import logging.ErrorLogger;
import common.Clock;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class BackupListBuilder {
	public FileFilter backupFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			if (!file.getName().endsWith(".bbak"))
				return false;

			Clock pb = null;
			try {
				pb = new Clock(file);
				return pb.readBackupDescription().getAppPackageName().equals(context.getPackageName());

			} catch (Exception e) {
				ErrorLogger.log(e);
				TimberLog.d("BackupListBuilder", "Unsupported backup file detected : " + file.getAbsolutePath());
			} finally {
				// Runs on both the accept and the reject paths, so the zip is closed whenever the
				// Clock was built.
				if (pb != null) {
					try {
						pb.closeZip();
					} catch (IOException e) {
						ErrorLogger.log(e);
					}
				}
			}

			return false;
		}
	};

	public Context context;

	public BackupListBuilder(Context context) {
		this.context = context;
	}
}
