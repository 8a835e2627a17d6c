/*
 * Lists the launcher's saved backup archives and lets the user create, restore or delete them.
 * loadBackupList moves archives from two legacy folders into the backup folder. It then reads each
 * archive's description and first screenshot on a worker thread, sorts them newest first, and
 * posts the rebuilt rows back through handler. Row buttons reach the activity through the static
 * requestRestore and requestDelete helpers, which call askRestoreBackup or deleteBackupFile.
 * onCreate must create handler before any list load, and the backup button gets its listener only
 * after external storage permission is granted; that button and dismissProgress share
 * backupInProgress and progressDialog.
 */
package com.quabevik.aqua.launcher.app.settings;

import com.quabevik.aqua.launcher.app.HomeActivity;
import app.launcher.core.home.main.settings.RestoreStarter;
import app.launcher.core.home.main.settings.SettingsActivity;
import app.launcher.core.home.main.settings.BackupAdapterHost;
import app.launcher.core.home.main.settings.BackupWriteCallback;
import app.launcher.core.home.main.backup.BackupPaths;
import app.launcher.core.home.main.backup.BackupReader;
import app.launcher.core.home.main.backup.ReadProgressListener;
import app.launcher.core.home.main.backup.BackupRestorer;
import app.launcher.core.home.main.backup.BackupFileScanner;
import app.launcher.core.home.main.backup.BackupWriter;
import app.launcher.core.home.main.backup.WriteProgressListener;
import app.launcher.core.home.main.fenrevio.restore.FenrevioRestoreTask;
import app.launcher.core.home.main.fenrevio.restore.previous.PreviousFenrevioStore;
import app.launcher.core.home.permission.PermissionRequester;
import app.launcher.core.home.util.DefaultHomeUtils;
import app.launcher.core.home.util.ArchiveWriter;
import app.launcher.core.home.main.archive.ArchiveHeaderEntry;
import app.launcher.core.common.ui.view.util.UiUtils;
import app.launcher.widgets.ui.LauncherToast;
import app.launcher.widgets.ui.dialog.AlertBuilderImpl;
import app.launcher.widgets.ui.dialog.LoadingDialog;
import app.launcher.widgets.ui.dialog.base.AlertBuilder;
import app.text.builder.util.StringBuilderFactory;
import ext.launcher.core.home.main.util.ExternalStorageChecker;
import ext.launcher.core.home.main.util.HomepackBroadcasts;
import ext.launcher.core.home.main.util.IntentLauncher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.backup.BackupDescription;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.AsyncTaskExecutor;
import com.quabevik.common.util.TimberLog;
import com.quabevik.common.util.file.FileUtils;

import shared.io.file.FileCopier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

public class BackupSettings extends SettingsActivity {

	/**
	 * Created in onCreate on the main thread, so runnables posted from the loading worker run
	 * there and may touch views.
	 */
	public Handler handler;
	/**
	 * Set when a backup write starts and cleared in this class only if starting it throws; while
	 * true, taps on the backup button are ignored.
	 */
	public boolean backupInProgress = false;
	/**
	 * Dialog of the running backup write, kept so dismissProgress and onDestroy can close it; null
	 * until the first backup starts.
	 */
	public LoadingDialog progressDialog;
	/**
	 * Asks for external storage permission in onCreate and is released and then cleared in
	 * onDestroy.
	 */
	public PermissionRequester permissionRequester;

	/**
	 * One readable backup archive: its path, its size in bytes, its parsed description and an
	 * optional thumbnail from its first screenshot.
	 */
	public static class BackupInfo implements Comparable {

		public final String filePath;
		public final long fileSize;
		public final BackupDescription description;
		/**
		 * Null when the archive lists no screenshot or reading it fails; bindView then shows a
		 * gray fill instead.
		 */
		public final Bitmap thumbnail;

		public BackupInfo(String filePath, long fileSize, BackupDescription description, Bitmap thumbnail) {
			this.filePath = filePath;
			this.fileSize = fileSize;
			this.description = description;
			this.thumbnail = thumbnail;
		}

		/**
		 * Orders by description timestamp in descending order. With this at 1000 and another at
		 * 2000, this is older and 1 is returned, so Collections.sort places it after the other and
		 * the newest backup comes first. Equal timestamps give 0, and the stable sort keeps their
		 * listing order.
		 */
		@Override
		public int compareTo(Object another) {
			// Any argument that is not a BackupInfo makes this cast throw ClassCastException.
			BackupInfo anotherBackupInfo = (BackupInfo)another;
			long lThisDateValue = description.getTimeStamp();
			long lAnotherDateValue = anotherBackupInfo.description.getTimeStamp();

			if (this == another || lThisDateValue == lAnotherDateValue) {
				return 0;
			}
			else if (lThisDateValue < lAnotherDateValue) {
				return 1;
			}
			else {
				return -1;
			}
		}

	}

	/**
	 * Placeholder row that loadBackupList adds when no archive could be read; it binds nothing,
	 * ignores clicks and reports itself disabled.
	 */
	public static class NoBackupItem implements SettingsItem {

		@Override
		public View createView(LayoutInflater inflater, ViewGroup parent) {
			return inflater.inflate(R.layout.settings_no_backup_item_row, parent, false);
		}

		@Override
		public void bindView(ViewGroup parent, View view, SettingsItem item) {
		}

		@Override
		public void onItemClick(ListView listView, View view) {
		}

		@Override
		public boolean isEnabled(Context context) {
			return false;
		}
	};

	/**
	 * Row for one BackupInfo. The listener must be a BackupAdapterHost, because every click
	 * handler casts it to reach the owning BackupSettings.
	 */
	public static class BackupItem implements SettingsItem {

		/**
		 * Empty type that only lets a BackupAdapterHost be stored as the row's listener.
		 */
		public interface BackupItemListener {
		}

		public BackupItemListener listener;
		public BackupInfo info;

		public BackupItem(BackupInfo info, BackupItemListener listener) {
			this.listener = listener;
			this.info = info;
		}

		@Override
		public View createView(LayoutInflater inflater, ViewGroup parent) {
			return inflater.inflate(R.layout.settings_bakcup_list_row, parent, false);
		}

		/**
		 * Fills the row from this item's own info; the item argument is not read.
		 */
		@Override
		public void bindView(ViewGroup parent, View view, SettingsItem item) {
			Context context = parent.getContext();

			final ImageView ivThumbnail = (ImageView) view.findViewById(R.id.thumbnail);

			TextView dateText = (TextView) view.findViewById(R.id.date_text);
			TextView timeText = (TextView) view.findViewById(R.id.time_text);

			TextView spaceUsageText = (TextView) view.findViewById(R.id.space_usage_text);
			View btnDelete = view.findViewById(R.id.delete_button);
			View btnApply = view.findViewById(R.id.apply_button);

			Bitmap thumbnail = info.thumbnail;
			if (thumbnail != null) {
				ivThumbnail.setImageBitmap(thumbnail);
			} else {
				ivThumbnail.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.gray_efefef)));
			}

			// The timestamp is taken as epoch milliseconds and formatted in the device's default
			// time zone and locale.
			Date backupDate = new Date(info.description.getTimeStamp());
			Calendar cal = Calendar.getInstance();
			cal.setTime(backupDate);
			dateText.setText(new SimpleDateFormat("yyyy.M.d").format(cal.getTime()));

			// AM_PM 1 means afternoon, where pattern h prints hours 1 to 12; in the morning K
			// prints 0 to 11. So 12:30:00 after noon shows as 12:30:00 with the PM marker, and
			// 00:30:00 shows as 0:30:00 with the AM marker.
			timeText.setText(cal.get(Calendar.AM_PM) == 1 ?
				new SimpleDateFormat("aa h:mm:ss").format(cal.getTime()) :
				new SimpleDateFormat("aa K:mm:ss").format(cal.getTime()));
			// The byte count becomes a short readable size in kilobytes, megabytes and so on.
			spaceUsageText.setText(Formatter.formatFileSize(context, info.fileSize));

			// Apply only opens the confirmation dialog from askRestoreBackup; nothing is restored
			// until the user confirms.
			btnApply.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BackupItemListener backupAdapter = BackupItem.this.listener;
					BackupInfo backupInfo = BackupItem.this.info;
					BackupSettings.requestRestore(((BackupAdapterHost) backupAdapter).settings,
						backupInfo.filePath,
						backupInfo.description);
				}
			});

			// Delete removes the file at once with no confirmation, then reloads the whole list.
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BackupItemListener backupAdapter = BackupItem.this.listener;
					BackupInfo backupInfo = BackupItem.this.info;
					BackupSettings.requestDelete(((BackupAdapterHost) backupAdapter).settings, backupInfo);
				}
			});
		}

		/**
		 * Tapping the row itself behaves like the apply button.
		 */
		@Override
		public void onItemClick(ListView listView, View view) {
			BackupItemListener backupAdapter = this.listener;
			BackupInfo backupInfo = this.info;
			BackupSettings.requestRestore(((BackupAdapterHost) backupAdapter).settings, backupInfo.filePath, backupInfo.description);
		}

		@Override
		public boolean isEnabled(Context context) {
			return true;
		}

	}

	/**
	 * Does nothing when no backup has been started yet and progressDialog is still null.
	 */
	public final void dismissProgress() {
		if (progressDialog != null) {
			UiUtils.dismissDialog(progressDialog);
		}
	}

	public static void reloadLauncher() {
		LauncherApplication.getInstance().restartLauncher();
	}

	/**
	 * Static bridges that let row click handlers, which hold only the BackupSettings from their
	 * host, call the instance methods.
	 */
	public static void requestRestore(BackupSettings settings, String backupFilePath, BackupDescription description) {
		settings.askRestoreBackup(backupFilePath, description);
	}

	public static void requestDelete(BackupSettings settings, BackupInfo backupInfo) {
		settings.deleteBackupFile(backupInfo);
	}

	/**
	 * Rebuilds the whole list. It shows the loading view, scans and reads archives on a worker,
	 * then swaps in the new rows on the handler's thread. Called after permission is granted,
	 * after a delete and after a successful previous-fenrevio restore.
	 */
	public final void loadBackupList() {
		// Only the worker fills and sorts this list, and it does so before it posts the UI
		// runnable, so the runnable always reads the complete list.
		final List<BackupInfo> backupInfoList = new ArrayList<BackupInfo>();
		getLoadingView().setVisibility(View.VISIBLE);
		getListView().setVisibility(View.INVISIBLE);

		AsyncTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BackupFileScanner backupFileScanner = new BackupFileScanner(BackupSettings.this);

				File backupPathFolder = BackupPaths.getBackupDir();
				File backupLeftovers[] = new File[2];
				File oldLauncherFolder = new File(Environment.getExternalStorageDirectory(), "buzz_launcher");
				if (!oldLauncherFolder.exists()) {
					oldLauncherFolder.mkdir();
				}
				File legacyBackupFolder = new File(Environment.getExternalStorageDirectory(), BackupPaths.legacyFolderName);
				if (!legacyBackupFolder.exists()) {
					legacyBackupFolder.mkdir();
				}
				backupLeftovers[0] = legacyBackupFolder;
				backupLeftovers[1] = oldLauncherFolder;

				// move backups left in the old folders into the backup folder
				for (File fileEntry : backupLeftovers) {
					// Only files accepted by the scanner's backup filter are moved; a null result
					// means the folder could not be listed, and it is skipped.
					File[] filesInDirectory = fileEntry.listFiles(backupFileScanner.backupFileFilter);
					if (filesInDirectory != null) {
						for (File file : filesInDirectory) {
							String absolutePath = file.getAbsolutePath();
							// Swaps the legacy folder prefix for the backup folder path and keeps
							// the file name, so <legacy>/a.bbak becomes <backupDir>/a.bbak.
							String newAbsolutePath = absolutePath.replace(fileEntry.getAbsolutePath(), backupPathFolder.getAbsolutePath());
							FileCopier.copy(file, new File(newAbsolutePath));
							// The source is deleted only after the copy call returns.
							file.delete();
						}
					}

					// File.delete removes a directory only when it is empty, so a legacy folder
					// that still holds other files is left in place.
					fileEntry.delete();
				}

				// Listed again after the move so migrated archives are included; a null result
				// leaves the list empty, and the placeholder row is shown.
				File[] toBeFiles = BackupPaths.getBackupDir().listFiles(backupFileScanner.backupFileFilter);
				List<String> backupFiles = new ArrayList<String>();
				if (toBeFiles != null) {
					for (File file : toBeFiles) {
						backupFiles.add(file.getAbsolutePath());
					}
				}

				// Any archive whose description cannot be read is logged, reported and left out. A
				// failure in the thumbnail step alone still keeps the entry, with a null
				// thumbnail.
				for (String str : backupFiles) {
					BackupInfo backupInfo = null;

					File file = new File(str);
					if (file.exists()) {
						try {
							BackupReader backupReader = new BackupReader(file);
							try {
							BackupDescription description = backupReader.readDescription();
							Bitmap thumbnail = null;
							try {
								List<String> screenshots = description.getScreenshotFilenames();
								// Only the first screenshot is used; a null or empty list leaves
								// the thumbnail null.
								String screenshotEntryName = (screenshots != null && screenshots.size() > 0) ? screenshots.get(0) : null;
								if (screenshotEntryName != null) {
									InputStream screenshot = backupReader.openEntry(screenshotEntryName);
									Bitmap bitmap = BitmapFactory.decodeStream(screenshot);
									screenshot.close();

									thumbnail = UiUtils.resizeBitmap(bitmap, 0, 16384);
								}
							} catch (Exception ex) {
								TimberLog.w("LauncherApplication", "CreateBackupInfoFromFile error", ex);
								LauncherApplication.getInstance().reportException(ex);
							}

							backupInfo = new BackupInfo(str, file.length(), description, thumbnail);
							} finally {
								// Closes the archive whether or not the description and thumbnail
								// were read.
								backupReader.archive.close();
							}
						} catch (Exception ex) {
							TimberLog.w("LauncherApplication", "CreateBackupInfoFromFile error", ex);
							LauncherApplication.getInstance().reportException(ex);
						}
					}

					if (backupInfo != null) {
						backupInfoList.add(backupInfo);
					}
				}

				// Uses BackupInfo.compareTo, so the newest backup comes first.
				Collections.sort(backupInfoList);

				// Views may only be changed on the main thread, which owns handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						getLoadingView().setVisibility(View.GONE);
						ListView backupListView = getListView();
						backupListView.setVisibility(View.VISIBLE);

						// The list fades in from fully transparent over the default animation
						// duration.
						int animationDuration = BackupSettings.this.getResources().getInteger(R.integer.default_animation_duration);
						backupListView.setAlpha(0f);
						backupListView.animate().alpha(1f).setDuration(animationDuration).start();

						// One host is shared by all rows; its settings reference lets each row
						// call back into this activity.
						BackupItem.BackupItemListener listener = new BackupAdapterHost(BackupSettings.this);

						List<SettingsActivity.SettingsItem> items = new ArrayList<SettingsActivity.SettingsItem>();
						items.add(new SectionHeaderItem(BackupSettings.this.getString(R.string.backup_generation_description)));

						// The two previous-state buttons and their divider appear only while the
						// saved previous fenrevio file exists.
						if (PreviousFenrevioStore.getFile(BackupSettings.this).exists()) {
							// Opens this package's home activity with the extra that asks it to
							// show the previous item list, then records the click.
							items.add(new SettingsActivity.ButtonItem(R.drawable.ic_previous_add_app, R.string.backup_previous_add_app_message_title, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									IntentLauncher.launch(BackupSettings.this, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
											.setPackage(getPackageName())
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
													Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
											.putExtra("extra_SHOW_PREVIOUS_ITEM_LIST", true),
											false, null);
									UltTracker.trackClick(BackupSettings.this, UltConst.PageType.BACKUP_SETTINGS, UltConst.Sec.M_ITEM, UltConst.Slk.SHOW_PREVIOUS_ITEMS_VIEW);
								}
							}));

							// Restores the saved previous fenrevio through the workspace of the
							// running home activity. When there is none, no restore starts, but
							// the click is still tracked.
							items.add(new SettingsActivity.ButtonItem(R.drawable.ic_previous_fenrevio, R.string.backup_previous_theme_message_title, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// restore previous fenrevio
									LauncherApplication app = LauncherApplication.getInstance();
									HomeActivity activity = app.getLauncher();
									if (activity != null) {
										WorkspaceView workspaceView = activity.workspaceView;
										UiUtils.showDialog(new FenrevioRestoreTask(BackupSettings.this, workspaceView, PreviousFenrevioStore.getFile(BackupSettings.this), new FenrevioRestoreTask.OnCompletedListener() {
											@Override
											public void onCompleted(boolean isSuccess) {
												// On success the list is reloaded, the user sees a
												// toast and a fenrevio-changed broadcast is sent.
												if (isSuccess) {
													loadBackupList();
													LauncherToast.makeText(BackupSettings.this, R.string.fenrevio_import_complete, Toast.LENGTH_SHORT).show();
													sendBroadcast(HomepackBroadcasts.createFenrevioChangedIntent());
												} else {
													Toast.makeText(BackupSettings.this, R.string.failed_restore_previous_fenrevio, Toast.LENGTH_SHORT).show();
												}
											}
										}));
									}
									UltTracker.trackClick(BackupSettings.this, UltConst.PageType.BACKUP_SETTINGS, UltConst.Sec.M_ITEM, UltConst.Slk.ROLLBACK_PREVIOUS_THEME);
								}
							}));

							items.add(new SettingsActivity.DividerItem());
						}

						if (backupInfoList.isEmpty()) {
							items.add(new NoBackupItem());
						} else {
							for (BackupInfo backupInfo : backupInfoList) {
								items.add(new BackupItem(backupInfo, listener));
							}
						}

						// Footer row naming the backup folder, always added last.
						items.add(new SettingsActivity.StorageInfoItem(
							BackupSettings.this.getString(R.string.backup_generation_storage_description,
								BackupPaths.backupFolderName)));

						BackupSettings.this.setItems(items);
					}
				});
			}
		});
	}

	/**
	 * handler is created before the permission request because loadBackupList posts through it.
	 * The backup button gets its listener and the list loads only when permission is granted; a
	 * refusal finishes the activity.
	 */
	@Override
	public void onCreate(Bundle inState) {

		super.onCreate(inState);

		this.handler = new Handler();

		UltTracker.startPage(this, UltConst.PageType.BACKUP_SETTINGS);

		this.permissionRequester = new PermissionRequester();
		this.permissionRequester.request(this, "permission_of_external", new PermissionRequester.OnCompleted() {
			@Override
			public void onCompleted(boolean isGranted) {
				if (isGranted) {
					findViewById(R.id.backup_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Ignores taps while a backup write is running.
							if (backupInProgress)
								return;

			                /* collect file name */
							File backupPathFolder = BackupPaths.getBackupDir();
							File outputFile = null;

							// Builds YEAR_MONTH_DAY_HOUR_MINUTE_count.bbak with no zero padding
							// and count starting at 1, and takes the first name not yet on disk.
							// At 09:05 the first file ends in _9_5_1.bbak and a second one in that
							// minute ends in _9_5_2.bbak. The current time is read again on each
							// pass.
							for (int count = 0; ; ) {
								count++;

								Calendar cal = Calendar.getInstance();
								String fileName = "";

								fileName = StringBuilderFactory.concatInt(fileName, cal.get(Calendar.YEAR)).toString();
								fileName = StringBuilderFactory.concat(fileName, "_");
								fileName = StringBuilderFactory.concatInt(fileName, cal.get(Calendar.MONTH) + 1).toString(); // Calendar months start at 0
								fileName = StringBuilderFactory.concat(fileName, "_");
								fileName = StringBuilderFactory.concatInt(fileName, cal.get(Calendar.DAY_OF_MONTH)).toString() ;
								fileName = StringBuilderFactory.concat(fileName, "_");
								fileName = StringBuilderFactory.concatInt(fileName, cal.get(Calendar.HOUR_OF_DAY)).toString();
								fileName = StringBuilderFactory.concat(fileName, "_");
								fileName = StringBuilderFactory.concatInt(fileName, cal.get(Calendar.MINUTE)).toString();
								fileName = StringBuilderFactory.concat(fileName, "_");
								fileName = StringBuilderFactory.concatInt(fileName, count);
								fileName = StringBuilderFactory.concat(fileName, ".");
								fileName = StringBuilderFactory.concat(fileName, "bbak");

								File file = new File(backupPathFolder, fileName);
								if (!file.exists()) {
									outputFile = file;
									break;
								}
							}

							BackupWriter backupWriter = new BackupWriter(BackupSettings.this);
							backupWriter.callback = new BackupWriteCallback(BackupSettings.this, outputFile);

							try {
								backupInProgress = true;

								// Opening the stream throws when the file cannot be created; the
								// catch below then resets the flag.
								FileOutputStream outputStream = new FileOutputStream(outputFile);

								// The header entry task is added before the task that writes the
								// backup through the stream, and the progress listener is built
								// around backupWriter.
								ArchiveWriter archiveWriter = new ArchiveWriter();
								archiveWriter.addTask(new ArchiveHeaderEntry());
								archiveWriter.addTask(backupWriter.new OutputTask(outputStream));
								archiveWriter.progressListener = new WriteProgressListener(backupWriter);
								archiveWriter.start();
								// Created after the write starts, stored in the field and made
								// non-cancelable, so the user cannot dismiss it while the backup
								// runs.
								progressDialog = new LoadingDialog(BackupSettings.this);
								progressDialog.setMessageText(BackupSettings.this.getString(R.string.making_backup_file));
								progressDialog.setCancelable(false);
								UiUtils.showDialog(progressDialog);
							} catch (final Throwable ex) {
								backupInProgress = false;
								BackupSettings.this.dismissProgress();
								TimberLog.w("LauncherApplication", "createBackupFile error", ex);
								LauncherApplication.getInstance().reportException(ex);

								DefaultHomeUtils.showToast(getApplicationContext(), R.string.backup_failed);
							}
						}
					});

					loadBackupList();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Closes the progress dialog before the activity is torn down; the requester is released and
	 * its field cleared so it is released only once.
	 */
	@Override
	public void onDestroy() {
		this.dismissProgress();
		super.onDestroy();

		PermissionRequester permissionRequester = this.permissionRequester;
		if (permissionRequester != null) {
			permissionRequester.release(this);
			this.permissionRequester = null;
		}


		UltTracker.endPage(UltConst.PageType.BACKUP_SETTINGS);
	}

	@Override
	public int getLayoutId() {
		return R.layout.backup_activity_main;
	}

	/**
	 * Deletes the archive file and reloads the full list rather than removing one row.
	 */
	public final void deleteBackupFile(BackupInfo backupInfo) {
		File backupFile = new File(backupInfo.filePath);
		FileUtils.deleteFile(backupFile);
		loadBackupList();
	}

	/**
	 * Asks for confirmation. On OK it checks external storage, shows a loading dialog and starts
	 * the restore tasks; cancel just closes the dialog.
	 */
	public final void askRestoreBackup(final String backupFilePath, final BackupDescription description) {
		AlertBuilder alertBuilder = new AlertBuilderImpl(this);
		alertBuilder.setMessage(R.string.ask_restore_backup);
		alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With storage unavailable, only an error alert is shown and no restore starts.
				if (ExternalStorageChecker.isUnavailable()) {
					AlertBuilder alertBuilder = new AlertBuilderImpl(BackupSettings.this);
					alertBuilder.setPositiveButton(R.string.ok, null);
					alertBuilder.setMessage(R.string.error_msg_external_storage_not_available);
					UiUtils.showDialog(alertBuilder.create());
					return;
				}

				LoadingDialog progressDialog = new LoadingDialog(BackupSettings.this);
				progressDialog.setMessageText(BackupSettings.this.getString(R.string.loading_msg));
				// When the loading dialog cannot be shown, the restore is not started.
				boolean shown = UiUtils.showDialog(progressDialog);
				if (!shown)
					return;

				BackupRestorer backupRestorer = new BackupRestorer(BackupSettings.this);
				backupRestorer.callback = new RestoreStarter(BackupSettings.this, progressDialog, description);

				ArchiveWriter archiveWriter = new ArchiveWriter();
				// The prepare task, the import task reading backupFilePath and the finish task are
				// added in that order and share the restorer's context, state and options objects.
				archiveWriter.addTask(backupRestorer.new PrepareTask(backupRestorer.restoreContext, backupRestorer.restoreState, backupRestorer.restoreOptions));
				archiveWriter.addTask(backupRestorer.new ImportTask(backupFilePath, backupRestorer.restoreContext, backupRestorer.restoreState, backupRestorer.restoreOptions));
				archiveWriter.addTask(backupRestorer.new FinishTask(null));
				archiveWriter.progressListener = new ReadProgressListener(backupRestorer);
				archiveWriter.start();
			}
		});
		alertBuilder.setNegativeButton(R.string.cancel, null);
		UiUtils.showDialog(alertBuilder.create());
	}
}
