/*
 * Handles the legacy install and uninstall shortcut broadcasts. An install request whose target
 * package PackageFreshness reports as stale is turned by ShortcutEnqueuer into a
 * SerializableShortcutIntent, written to bytes and handed to the general executor together with
 * the target intent's URI. An uninstall request hands only that URI to the executor. parseShortcut
 * reverses the enqueue step, reading stored bytes back into an Intent, a name and an optional
 * Icon, and pruneOldEntries caps the stored requests at 20.
 */
package com.quabevik.aqua.launcher.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import androidx.room.p_2;
import androidx.room.v_2;

import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.InstallShortcutData;
import com.quabevik.aqua.launcher.model.dao.InstallShortcutDataDao;
import com.quabevik.aqua.launcher.model.dao.mapper.types.BitmapMapper;
import com.quabevik.common.util.ThreadPoolManager;

import logging.ErrorLogger;

import jp.co.weltalin.android.saloon.util.PackageFreshness;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.List;

public class InstallShortcutReceiver extends BroadcastReceiver {
	/**
	 * Used for both toUri and parseUri so that stored URI strings parse back the same way; the
	 * install path passes the literal 0, which is the same value.
	 */
	public static final int DEFAULT_FLAGS = 0;
	
	/**
	 * Result of parseShortcut; icon stays null when the stored request had neither a bitmap nor
	 * both parts of a resource reference.
	 */
	public static class ParsedShortcut {
		public String intentString;
		public Intent intent;
		public String name;
		public Icon icon;
	}

	@Override
	public void onReceive(Context context, Intent data) {
		String action = data.getAction();

		if (action.equals("com.android.launcher.action.INSTALL_SHORTCUT")) {
			Intent intent = (Intent)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (intent == null)
				return;

			// Prefers the intent's explicit package and falls back to the component's; if neither
			// is set, null is passed to PackageFreshness as is.
			String packageName = intent.getPackage();
			ComponentName componentName = intent.getComponent();
			if (packageName == null && componentName != null)
				packageName = componentName.getPackageName();

			PackageFreshness packageFreshness = new PackageFreshness(context, packageName);
			// Requests for packages that are not stale are dropped without being stored.
			if (packageFreshness.isStale()) {
				ShortcutEnqueuer shortcutEnqueuer = new ShortcutEnqueuer();
				shortcutEnqueuer.enqueue(intent.toUri(0), data);
			}
		} else if (action.equals("com.android.launcher.action.UNINSTALL_SHORTCUT")) {
			Intent intent = (Intent)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (intent == null)
				return;
			
			// Built with the same flags as the string in the install path, so the same inner
			// intent yields the same string in both.
			String intentString = intent.toUri(DEFAULT_FLAGS);
			
			p_2 removeTask = new p_2(intentString, 3);
			// Runs on the general executor, so onReceive returns without waiting for the work.
			ThreadPoolManager.getGeneralExecutor().execute(removeTask);
		}
	}

	public static class ShortcutEnqueuer {
		public void enqueue(String intentString, Intent data) {

            final SerializableShortcutIntent serializableShortcutIntent;

            // Pinned-shortcut requests keep the URI of the whole broadcast intent. All others keep
            // the URI of the inner EXTRA_SHORTCUT_INTENT plus a bitmap or resource icon.
            if (data.hasCategory("com.quabevik.aqua.launcher.home.intent.category.PINNED_SHORTCUT")) {
                serializableShortcutIntent = new SerializableShortcutIntentAndroidO(data);
            }
            else {
                serializableShortcutIntent = new SerializableShortcutIntentUnderAndroidO(data);
            }

			// Stays null if serialization throws, and then nothing is saved.
			byte[] shortcutBytes = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(serializableShortcutIntent);
				oos.flush();
				// Closing the object stream flushes its buffered data into bos, so toByteArray has
				// to come after it.
				oos.close();
				shortcutBytes = bos.toByteArray();
			} catch (IOException e) {
				ErrorLogger.log(e);
			} finally {
				// Closing a ByteArrayOutputStream has no effect, so its IOException is ignored.
				try {
					bos.close();
				} catch (IOException e) {
				}
			}

			if (shortcutBytes == null)
				return;

			v_2 saveTask = new v_2(this, intentString, shortcutBytes, 3);
			ThreadPoolManager.getGeneralExecutor().execute(saveTask);
		}

		// Trims the stored shortcuts down to the first 20 by update date.
		public final void pruneOldEntries() {
			InstallShortcutDataDao dao = LauncherApplication.getInstance().getInstallShortcutDataDao();
			int size = dao.count();
			// Example: with 25 stored entries the list holds 25 rows, and indices 20 to 24 are
			// deleted by intent string, leaving 20. With 20 or fewer, the list is never fetched.
			if (size > 20) {
				List<InstallShortcutData> olds = dao.findAllOrderByDateUpdatedWithoutData();
				for(int i=20; i<olds.size(); i++) {
					dao.delete(olds.get(i).getIntentString());
				}
			}
		}
	}

	// Serializable form of a shortcut request, stored as bytes in InstallShortcutData.
	public static abstract class SerializableShortcutIntent implements Serializable {
		/**
		 * Fixed so that bytes written earlier still deserialize in parseShortcut; changing it
		 * makes every stored entry fail with InvalidClassException.
		 */
		private static final long serialVersionUID = 1L;

		private String intentString;
		private String name;
		/**
		 * The constructors here fill either the bitmap bytes or the two resource fields, never
		 * both; parseShortcut checks the bitmap first.
		 */
		private byte[] bitmapIconBytes;
		private String resIconPackageName;
		private String resIconResName;

		public byte[] getBitmapIconBytes() {
			return bitmapIconBytes;
		}
		public String getIntentString() {
			return intentString;
		}
		public String getName() {
			return name;
		}
		public String getResIconPackageName() {
			return resIconPackageName;
		}
		public String getResIconResName() {
			return resIconResName;
		}
		public void setBitmapIconBytes(byte[] bitmapIconBytes) {
			this.bitmapIconBytes = bitmapIconBytes;
		}
		public void setIntentString(String intentString) {
			this.intentString = intentString;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setResIconPackageName(String resIconPackageName) {
			this.resIconPackageName = resIconPackageName;
		}
		public void setResIconResName(String resIconResName) {
			this.resIconResName = resIconResName;
		}
	}

	public static class SerializableShortcutIntentUnderAndroidO extends SerializableShortcutIntent {
		public SerializableShortcutIntentUnderAndroidO(Intent data) {
			// The extra must be present; without it, intent.toUri throws NullPointerException.
			Intent intent = (Intent)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

			String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
			Parcelable icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
			Parcelable iconRes = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

			setIntentString(intent.toUri(DEFAULT_FLAGS));
			setName(name);
			// A bitmap icon wins; the resource reference is read only when there is no bitmap.
			if (icon != null && icon instanceof Bitmap) {
				setBitmapIconBytes(BitmapMapper.marshall((Bitmap)icon));
			} else if (iconRes != null && iconRes instanceof Intent.ShortcutIconResource) {
				Intent.ShortcutIconResource shortcutIconResource = (Intent.ShortcutIconResource)iconRes;
				setResIconPackageName(shortcutIconResource.packageName);
				setResIconResName(shortcutIconResource.resourceName);
			}
		}
	}

	public static class SerializableShortcutIntentAndroidO extends SerializableShortcutIntent {
		public SerializableShortcutIntentAndroidO(Intent data) {
			String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
			Parcelable icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

			// Stores the URI of the broadcast intent itself, not of an inner intent, and no
			// resource icon.
			setIntentString(data.toUri(DEFAULT_FLAGS));
			setName(name);
			if (icon != null && icon instanceof Bitmap) {
				setBitmapIconBytes(BitmapMapper.marshall((Bitmap)icon));
			}
		}
	}

	/**
	 * The data must hold bytes written by ShortcutEnqueuer. Only IOException is logged; every read
	 * failure is rethrown as a RuntimeException.
	 */
	public static ParsedShortcut parseShortcut(InstallShortcutData installShortcutData) {
		byte[] shortcutData = installShortcutData.getData();
		
		ByteArrayInputStream bis = new ByteArrayInputStream(shortcutData);
		SerializableShortcutIntent shortcutDataSerialized = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(bis);
			shortcutDataSerialized = (SerializableShortcutIntent)ois.readObject();
			ois.close();
		} catch (OptionalDataException e) {
			// Rethrown without logging: OptionalDataException extends IOException but is caught
			// before the IOException handler.
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			ErrorLogger.log(e);
			throw new RuntimeException(e);
		} finally {
			try {
				bis.close();
			} catch (IOException e) {
			}
		}
		
		ParsedShortcut parsedShortcut = new ParsedShortcut();

		parsedShortcut.intentString = shortcutDataSerialized.getIntentString();
		try {
			// Uses the same flags as the write side; a string that does not parse ends the call
			// with RuntimeException.
			parsedShortcut.intent = Intent.parseUri(parsedShortcut.intentString, DEFAULT_FLAGS);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
		parsedShortcut.name = shortcutDataSerialized.getName();

		byte[] bitmapIconBytes = shortcutDataSerialized.getBitmapIconBytes();
		String resIconPackageName = shortcutDataSerialized.getResIconPackageName();
		String resIconResName = shortcutDataSerialized.getResIconResName();

		// A resource icon needs both a package and a resource name; with only one of them, or with
		// neither and no bitmap, icon stays null.
		if (bitmapIconBytes != null) {
			parsedShortcut.icon = new Icon.BitmapIcon(BitmapMapper.unmarshall(bitmapIconBytes));
		} else if (resIconPackageName != null && resIconResName != null) {
			parsedShortcut.icon = new Icon.ResourceIcon(resIconPackageName, resIconResName);
		}

		return parsedShortcut;
	}
}
