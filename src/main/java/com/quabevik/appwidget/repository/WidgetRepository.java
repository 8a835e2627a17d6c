/*
 * Maps a widget URI to files under the app's private files directory, at the path
 * `appwidget_repository`/scheme/id. The URI scheme picks one of two registered `FileStorage`
 * roots. The id from `WidgetUris` picks the subdirectory that holds `config.zip` and
 * `preview.png`. Getters create that subdirectory, and `deleteFiles` removes it with everything
 * inside.
 */
package com.quabevik.appwidget.repository;

import android.content.Context;
import android.net.Uri;

import com.quabevik.appwidget.database.WidgetUris;
import com.quabevik.common.util.file.FileUtils;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class WidgetRepository {

	private Context context;
	private Map<String, FileStorage> fileStorageMap = new HashMap<String, FileStorage>();

	public WidgetRepository(Context context) {
		this.context = context;
		// The keys must equal the URI schemes, because lookup uses the parsed scheme string
		// directly.
		fileStorageMap.put("widget-local", new FileStorage(context, "widget-local"));
		fileStorageMap.put("widget-service", new FileStorage(context, "widget-service"));
	}

	public File getWidgetConfigFile(String widgetUri) {
		FileStorage fileStorage = getFileStorageByUri(widgetUri);
		return fileStorage.getConfiDataZipFile(widgetUri);
	}

	public File getWidgetPreviewFile(String widgetUri) {
		// Only local-scheme URIs get a preview file; any other URI throws before storage is looked
		// up.
		if (!WidgetUris.isLocalUri(widgetUri)) {
			throw new InvalidParameterException("support only local preview file");
		}
		FileStorage fileStorage = getFileStorageByUri(widgetUri);
		return fileStorage.getPreviewImageFile(widgetUri);
	}

	public void deleteFiles(String widgetUri) {
		FileStorage fileStorage = getFileStorageByUri(widgetUri);
		File storageDir = fileStorage.getWidgetDirectoryFromUri(widgetUri);
		// This deletes the whole per-widget directory, taking the config zip and the preview image
		// together.
		FileUtils.deleteFile(storageDir);
	}

	private FileStorage getFileStorageByUri(String uriString) {
		String scheme = Uri.parse(uriString).getScheme();
		// A scheme other than the two registered ones yields null here.
		return fileStorageMap.get(scheme);
	}

	private class FileStorage {
		private static final String STORAGE_DIRECTORY_NAME = "appwidget_repository";
		private static final String FILENAME_CONFIG_ZIP = "config.zip";
		private static final String FILENAME_PREVIEW_IMAGE = "preview.png";

		private Context context;
		private String directoryName;

		FileStorage(Context context, String directoryName) {
			this.context = context;
			this.directoryName = directoryName;
		}

		public File getConfiDataZipFile(String widgetUri) {
			File file = new File(getWidgetDirectoryFromUri(widgetUri), FILENAME_CONFIG_ZIP);
			File dir = file.getParentFile();
			// Only the directory is created, so callers can open the returned file for writing;
			// the file itself is not created.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return file;
		}

		public File getPreviewImageFile(String widgetUri) {
			File file = new File(getWidgetDirectoryFromUri(widgetUri), FILENAME_PREVIEW_IMAGE);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return file;
		}

		File getWidgetDirectoryFromUri(String widgetUri) {
			String id = WidgetUris.getIdFromUris(widgetUri);
			return new File(getRootFileDir(), id);
		}

		private File getRootFileDir() {
			File mainContainer = new File(context.getFilesDir(), STORAGE_DIRECTORY_NAME);
			return new File(mainContainer, directoryName);
		}

	}
}
