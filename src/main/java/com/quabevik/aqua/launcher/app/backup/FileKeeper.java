/*
 * Copies a chosen set of files out of a root directory into a temporary directory and later copies
 * them back. Callers register relative paths with addTargetFile, call moveToTemporaryDirectory
 * before clearing rootDir, and call restorePersistantFiles afterwards. Restoring copies back every
 * top-level entry found in tempDir, then deletes tempDir.
 */
package com.quabevik.aqua.launcher.app.backup;

import android.content.Context;

import com.quabevik.common.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileKeeper {
	
	private Context context;
	private File rootDir;
	private File tempDir;
	/**
	 * Paths are relative to rootDir. The same relative path is reused under tempDir.
	 */
	private List<String> paths;

	public FileKeeper(Context context, File rootDir, File tempDir) {
		this.paths = new ArrayList<String>();
		
		this.context = context;
		this.rootDir = rootDir;
		this.tempDir = tempDir;
	}
	
	/**
	 * Duplicates are not filtered, so adding a path twice copies it twice.
	 */
	public void addTargetFile(String relativePathFromRootDir) {
		paths.add(relativePathFromRootDir);
	}
	
	public void moveToTemporaryDirectory() throws Exception {
		if(paths == null)
			return;
		else {
			for(String path : paths) {
				File targetFile = new File(rootDir, path);
				File tempFile = new File(tempDir, path);

				// Unless the temporary path is already a directory, its parent is used as the
				// destination. For example, "UsageTracking" is copied from rootDir into tempDir
				// itself.
				if(!tempFile.isDirectory())
					tempFile = tempFile.getParentFile();

				FileUtils.copyFilesRecursive(targetFile, tempFile);
			}
		}
	}
	
	public void restorePersistantFiles() {
		// A missing tempDir means nothing was staged, so nothing is restored.
		if(!tempDir.exists())
			return;
		else {
			File[] children = tempDir.listFiles();
			
			if(children == null)
				return;
			else {
				for(File tempFile : children) {
					// Each staged top-level item is copied into rootDir, rebuilding the layout it
					// had under rootDir.
					FileUtils.copyFilesRecursive(tempFile, rootDir);
				}
				
				// The staging directory is removed after copying, so a second call finds nothing
				// to restore.
				FileUtils.deleteFile(tempDir);
			}
		}
	}

}
