/*
 * Keeps quick access decorations as JSON files, written and read with Jackson under the app's
 * files dir, one file per id. Each file name is an added or unadded prefix followed by the id,
 * with the prefix chosen by the caller's addedData flag. updateUnAddedDataToAddedData later moves
 * unadded entries to the added prefix. Id lookups take the text after the last underscore, so
 * floating_theme_unadded_42 gives 42. Image files go to a separate directory under the cache dir.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.loader;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalQuickAccessStorage {
    /**
     * Theme JSON lives in files/downloaded_floating_theme/themes, and images in
     * cache/downloaded_floating_theme_images.
     */
    public static final String FLOATING_THEME_ROOT_DIR_NAME = "downloaded_floating_theme";
    public static final String IMAGE_FILES_FOLDER_PATH = FLOATING_THEME_ROOT_DIR_NAME + "_images";
    public static final String THEME_DATA_FOLDER_PATH = FLOATING_THEME_ROOT_DIR_NAME + File.separator + "themes";
    private static final String FLOATING_THEME_ADDED_FILE_PREFIX = "floating_theme_added_";
    private static final String FLOATING_THEME_UNADDED_FILE_PREFIX = "floating_theme_unadded_";

	/**
	 * Overwrites any unadded file with the same id; returns false for null data or on an
	 * IOException.
	 */
	public static boolean writeToUnAddedData(Context context, QuickAccessDecoData quickAccessDecoData) {
		boolean result = false;
		if (quickAccessDecoData != null) {
			File file = new File(LocalQuickAccessStorage.getThemeFileDir(context), FLOATING_THEME_UNADDED_FILE_PREFIX + quickAccessDecoData.getId());
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				objectMapper.writeValue(file, quickAccessDecoData);
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void writeData(Context context, QuickAccessDecoData addData, boolean addedData) {
		if (addData != null) {

			// Duplicates are checked against every stored file under both prefixes. The same id
			// and version means nothing is written; a new version of a stored id is written again,
			// replacing the file that has the same prefix.
			List<QuickAccessDecoData> list = readAll(context);

			boolean willWrite = true;

			for (QuickAccessDecoData data : list) {
				if (data.getId() == addData.getId() && addData.getVersion() == data.getVersion()) {
					willWrite = false;
					break;
				}
			}

			if (willWrite) {
				if (addedData) {
					writeToAddedData(context, addData);
				} else {
					writeToUnAddedData(context, addData);
				}
			}
		}
	}

	private static boolean writeToAddedData(Context context, QuickAccessDecoData quickAccessDecoData) {
		boolean result = false;
		if (quickAccessDecoData != null) {
			File file = new File(LocalQuickAccessStorage.getThemeFileDir(context), FLOATING_THEME_ADDED_FILE_PREFIX + quickAccessDecoData.getId());
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				objectMapper.writeValue(file, quickAccessDecoData);
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}


    /**
     * Reads both added and unadded files, newest modification first. Files that fail to parse are
     * skipped, and a directory that cannot be listed gives an empty list.
     */
    public static List<QuickAccessDecoData> readAll(Context context) {
		List<QuickAccessDecoData> result = new ArrayList<QuickAccessDecoData>();
		File dir = LocalQuickAccessStorage.getThemeFileDir(context);
        File[] fileArray = dir.listFiles();
		if (fileArray != null) {
			List<File> files = Arrays.asList(fileArray);
			Collections.sort(files, new FileModifiedDateComparator(false));

			for (File file : files) {

				if (file.exists()) {
					ObjectMapper objectMapper = new ObjectMapper();
					try {
						QuickAccessDecoData quickAccessDecoData = objectMapper.readValue(file, QuickAccessDecoData.class);
						if (quickAccessDecoData != null) {
							result.add(quickAccessDecoData);
						}
					} catch (IOException ignored) {
					}
				}
			}
		}

		return result;
    }

	public static List<QuickAccessDecoData> readUnaddedDecoData(Context context) {
		List<QuickAccessDecoData> result = new ArrayList<QuickAccessDecoData>();
		File dir = LocalQuickAccessStorage.getThemeFileDir(context);
		File[] fileArray = dir.listFiles();
		if (fileArray != null) {
			for (File file : fileArray) {
				if (!file.getName().startsWith(FLOATING_THEME_UNADDED_FILE_PREFIX)) {
					continue;
				}
				// The id is the last underscore-separated part of the name; the file is then read
				// again by id through readUnaddedData.
				String[] splits = file.getName().split("\\_");
				String id = splits[splits.length - 1];
				QuickAccessDecoData quickAccessDecoData = readUnaddedData(context, Long.parseLong(id));

				if (quickAccessDecoData != null) {
					result.add(quickAccessDecoData);
				}
			}
		}
		return result;
	}

	public static void updateUnAddedDataToAddedData(Context context) {
		File dir = LocalQuickAccessStorage.getThemeFileDir(context);
		File[] fileArray = dir.listFiles();
		if (fileArray != null) {
			List<File> files = Arrays.asList(fileArray);
			// Files are processed oldest first, and each file's id is looked up under the unadded
			// prefix. Ids without an unadded file read as null and are skipped. The listed file is
			// deleted only after writeToAddedData succeeds, so a failed write keeps it.
			Collections.sort(files, new FileModifiedDateComparator(true));

			for (File file : files) {
				String[] splits = file.getName().split("\\_");
				String id = splits[splits.length - 1];
				QuickAccessDecoData quickAccessDecoData = readUnaddedData(context, Long.parseLong(id));
				if (quickAccessDecoData != null) {
					if (writeToAddedData(context, quickAccessDecoData)) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Returns null when the unadded file is missing or cannot be parsed.
	 */
	public static QuickAccessDecoData readUnaddedData(Context context, long themeId) {
		QuickAccessDecoData quickAccessDecoData = null;
		File file = LocalQuickAccessStorage.getThemeFile(context, FLOATING_THEME_UNADDED_FILE_PREFIX + themeId);
		if (file.exists()) {
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				quickAccessDecoData = objectMapper.readValue(file, QuickAccessDecoData.class);
			} catch (IOException ignored) {
			}
		}
		return quickAccessDecoData;
	}

	public static QuickAccessDecoData readCurrentDecoData(Context context, long currentId) {
		File dir = LocalQuickAccessStorage.getThemeFileDir(context);
		File[] fileArray = dir.listFiles();
		if (fileArray != null) {
			// Files are scanned in listFiles order, which is unsorted, and the first file with
			// either prefix whose trailing id equals currentId is returned. Names without a
			// numeric tail and unreadable files are skipped; null means no match.
			for (File file : fileArray) {
				String fileNameLastSter = file.getName();
				String[] splits = fileNameLastSter.split("\\_");
				String id = splits[splits.length - 1];

				if (file.exists()) {
					ObjectMapper objectMapper = new ObjectMapper();
					try {
						long fileId = Long.parseLong(id);
						if (fileId == currentId) {
							return objectMapper.readValue(file, QuickAccessDecoData.class);
						}
					} catch (IOException | NumberFormatException ignored) {
					}
				}
			}
		}
		return null;
	}

	public static File getImageFile(Context context, String fileName) {
		return new File(getImageFileDir(context), fileName);
	}

	public static File getThemeFile(Context context, String fileName) {
		return new File(getThemeFileDir(context), fileName);
	}

	/**
	 * The directory is created on demand, so callers get an existing path whenever creation
	 * succeeds.
	 */
	public static File getThemeFileDir(Context context) {
		File dir = new File(context.getFilesDir(), THEME_DATA_FOLDER_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

    public static File getImageFileDir(Context context) {
        File dir = new File(context.getCacheDir(), IMAGE_FILES_FOLDER_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

	/**
	 * With reverse false, newer files sort first; with reverse true, older files come first.
	 */
	static class FileModifiedDateComparator implements Comparator<File> {

		final boolean reverse;

		FileModifiedDateComparator(boolean reverse) {
			this.reverse = reverse;
		}

		@Override
		public int compare(File lhs, File rhs) {
			int result = 1;
			// Example: lhs modified at 200 and rhs at 100 returns -1 when not reversed, so lhs is
			// placed first; equal times return 0.
			if (lhs.lastModified() > rhs.lastModified()) {
				result = reverse ? 1 : -1;
			} else if (lhs.lastModified() < rhs.lastModified()) {
				result = reverse ? -1 : 1;
			} else {
				result = 0;
			}
			return result;
		}
	}
}
