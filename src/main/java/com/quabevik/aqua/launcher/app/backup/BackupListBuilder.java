/*
 * Lists the backup archives the user can restore. It first moves matching archives from the
 * previous backup directory into the current one. Both listings use the same filter, which accepts
 * only ".bbak" files whose description names this app's package.
 */
package com.quabevik.aqua.launcher.app.backup;

import android.content.Context;
import android.util.Log;

import com.quabevik.aqua.launcher.util.legacy.FileHandler;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupListBuilder {
	
	public static final String TAG = "BackupListBuilder";
	
	private Context context;
	
	public BackupListBuilder(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns absolute paths in the order listFiles gives them, which is not sorted.
	 */
	public List<String> getBackupFiles() {
		// previous version's backup files are moved to the new directory
		movePrevBackupFiles();

		File backupFileDirectory = BackupEnv.getBackupDstDirectory();
		
		File[] files = backupFileDirectory.listFiles(fileFilter);
		List<String> fileList = new ArrayList<String>();
		
		// listFiles returns null when the directory is missing or unreadable, which gives an empty
		// list.
		if(files != null) {
			for(File file : files)
				fileList.add(file.getAbsolutePath());
		}
		
		return fileList;
	}
	
	private void movePrevBackupFiles() {
		File backupFileDirectory = BackupEnv.getBackupDstDirectory();
		
		File prevDir = BackupEnv.getPrevBackupDstDirectory();
		// Only archives that pass the filter are moved. Foreign or unreadable files stay in the
		// old directory.
		File[] files = prevDir.listFiles(fileFilter);
		
		if(files != null) {
			for(File file : files) {
				String absolutePath = file.getAbsolutePath();
				// Swaps the old directory prefix for the new one. For example, "/old/a.bbak"
				// becomes "/new/a.bbak" when the old directory is "/old".
				String newPath = absolutePath.replace(prevDir.getAbsolutePath(), backupFileDirectory.getAbsolutePath());
				FileHandler.copy(file, new File(newPath));

				file.delete();
			}
		}
	}

	private FileFilter fileFilter = new FileFilter() {
		
		@Override
		public boolean accept(File file) {
			boolean result = false;
			
			if(file.getName().endsWith(".bbak")) {
				BackupFile backupFile = null;
				
				try {
					backupFile = new BackupFile(file);
					BackupDescription desc = backupFile.getBackupDescription();
					String appPackageName = desc.getAppPackageName();
					// Opening or parsing errors leave the result false, so broken archives are
					// logged and left out rather than failing the listing.
					result = appPackageName.equals(context.getPackageName()); 
				} catch(Exception e) {
					e.printStackTrace();
					Log.d(TAG, "Unsupported backup file detected : " + file.getAbsolutePath());
				} finally {
					if(backupFile != null)
						try {
							backupFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			} else
				result = false;
			
			return result;
		}
	};
}
