/*
 * Turns placeholder ("fake") app widget items on the workspace into real bound widgets and saves
 * them. A user click on one placeholder goes through bindFakeWidget, which binds it interactively;
 * on success the same BindingContext starts an AutoBindingTask that walks every AppWidgetItem in
 * the workspace model and binds the remaining fakes silently, one at a time. The background task
 * posts each item to the handler's thread and blocks on an AppWidgetBindingStatus monitor until
 * the listener callbacks mark it done, canceled or needing a retry. Only the context in
 * curRunningContext counts as running; it carries cancel flags, the task reference and counters
 * that the callbacks consult. When fake data carries extra bytes, they are written to a temp file
 * and handed to the provider by ordered broadcast before the item is saved.
 */
package com.quabevik.aqua.launcher.app.appwidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetManager.OnBindAppWidgetListener;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetManager.OnBindAppWidgetListenerAdapter;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ModelTreeUtil.OnTraverseListener;
import com.quabevik.aqua.launcher.model.ModelTreeUtil.TraverseContext;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.util.FakeableItemUtils;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.common.art.ActivityResultTemplate;
import com.quabevik.common.ui.dialog.SafeAlertDialogBuilder;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AppWidgetBinder {
	public static final String TAG = "AppWidgetBinder";
	private static final boolean DEBUG = true;
	
	/**
	 * Result code from the SET_CONFIG_DATA broadcast meaning the provider did not apply the data.
	 * It equals the initial code passed to sendOrderedBroadcast, so a broadcast that no receiver
	 * answers also lands here.
	 */
	private static final int RESULT_CONFIG_UNSUPPORTED_WIDGET = 0;
	
	/**
	 * Request code passed with art to every bind, pick and configure call made here.
	 */
	private static final int REQUEST_BIND_APPWIDGET = 3;
	
	private Context context;
	private ActivityResultTemplate art;
	private WorkspaceView workspaceView;
	
	private LauncherAppWidgetManager appWidgetManager;
	private LauncherAppWidgetHost appWidgetHost;
	
	/**
	 * The single context treated as running; null means idle, which is what isDoingBinding
	 * reports.
	 */
	private BindingContext curRunningContext;
	
	private Handler handler;
	
	/**
	 * Replaces the current context unconditionally; it neither cancels nor completes the previous
	 * one.
	 */
	private void switchRunningBindingContext(BindingContext bindingContext) {
		curRunningContext = bindingContext;
	}
	
	/**
	 * Clears only if the given context is still current, so a stale context finishing after
	 * cancelBinding installed a newer one cannot clear the newer one.
	 */
	private void completeRunningBindingContext(BindingContext bindingContext) {
		if (curRunningContext == bindingContext) {
			curRunningContext = null;
		}
	}
	
	public AppWidgetBinder(LauncherAppWidgetManager appWidgetManager, LauncherAppWidgetHost appWidgetHost, ActivityResultTemplate art, WorkspaceView workspaceView) {
		this.art = art;
		this.workspaceView = workspaceView;
		this.appWidgetManager = appWidgetManager;
		this.appWidgetHost = appWidgetHost;
		
		context = workspaceView.getContext();
		
		// Handler() binds to the constructing thread's looper, so auto-binding work posted by the
		// background task runs on that thread.
		handler = new Handler();
	}

	/**
	 * Does nothing below API 16. Any running pass is canceled with widget deletion first. The
	 * fresh context keeps askToUserIfNotAllowed false, so this pass ends at the first item that
	 * would need the bind-permission intent.
	 */
	public void startAutoBinding() {
		if (Build.VERSION.SDK_INT >= 16) {
			// cancel before binding if any binding process is running
			cancelBinding(true);
			
			BindingContext bindingContext = createBindingContext();
			switchRunningBindingContext(bindingContext);
			startAutoBindingInternally(bindingContext);
		}
	}
	
	/**
	 * Returns false below API 16 so callers can release the context themselves. The task uses the
	 * general executor rather than AsyncTask's default serial one.
	 */
	private boolean startAutoBindingInternally(BindingContext bindingContext) {
		if (Build.VERSION.SDK_INT >= 16) {
			AutoBindingTask task = bindingContext.createAutoBindingTask();
			task.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
			return true;
		} else {
			return false;
		}
	}
	
	private BindingContext createBindingContext() {
		return new BindingContext();
	}
	
	/**
	 * Sets the cancel flags that pending callbacks check later, stops the task with interruption,
	 * and clears the current context even while its callbacks are still in flight.
	 */
	public void cancelBinding(boolean deleteCurBindingWidget) {
		if (curRunningContext != null) {
			curRunningContext.setCanceled(deleteCurBindingWidget);
			curRunningContext.cancelAutoBinding();
		}
		
		switchRunningBindingContext(null);
	}
	
	public boolean isDoingBinding() {
		return curRunningContext != null;
	}
	
	/**
	 * True between onConfigureActivityLaunched and the next switchBindingItem of the running
	 * context.
	 */
	public boolean isDoingConfigure() {
		return curRunningContext != null ? curRunningContext.isDoingConfigure() : false;
	}
	
	/**
	 * Interactive entry point for one clicked placeholder; returns false, starting nothing, while
	 * any binding is running. On success the same context continues into auto-binding unless a
	 * cancel arrived meanwhile; on failure or when nothing started, the context is released.
	 */
	public boolean bindFakeWidget(View v, final AppWidgetItem appWidgetItem, final LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo) {
		if (DEBUG) Log.d(TAG, "Start AppWidgetBinding, caused by user click");
		if (isDoingBinding()) {
			if (DEBUG) Log.d(TAG, "wait until binding completed");
			return false;
		}
		
		final BindingContext bindingContext = createBindingContext();
		switchRunningBindingContext(bindingContext);
		
		OnBindAppWidgetListener listener = new OnBindAppWidgetListenerAdapter() {
			@Override
			public void onBindSuccess(int appWidgetId, LauncherAppWidgetProviderInfo providerInfo, int bindMethod) {
				if (DEBUG) Log.d(TAG, "Start AppWidgetAutoBinding, caused by user binding, hasBindingCancelRequest" + bindingContext.hasCancelRequest);

				if (!bindingContext.hasCancelRequest()) {
					// Lets later silent binds in this pass reach the permission path in
					// onBindByIntent instead of ending the pass there.
					bindingContext.setAskToUserIfNotAllowed(true);
					if (!startAutoBindingInternally(bindingContext)) {
						completeRunningBindingContext(bindingContext);
					}					
				} else {
					completeRunningBindingContext(bindingContext);
				}
			}

			@Override
			public void onBindFailed(int bindMethod) {
				completeRunningBindingContext(bindingContext);
			}
		};
		
		boolean res = bindAndResolveFakeAppWidget(bindingContext, v, appWidgetItem, launcherAppWidgetProviderInfo, null, false, listener);
		if (!res) {
			completeRunningBindingContext(bindingContext);
		}
		
		return res;
	}
	
	/**
	 * Silent variant used by AutoBindingTask: it reports through completeStatus and has no outside
	 * listener.
	 */
	private boolean bindAndResolveFakeAppWidgetSilently(BindingContext bindingContext, View v, AppWidgetItem appWidgetItem, LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo, AppWidgetBindingStatus completeStatus) {
		return bindAndResolveFakeAppWidget(bindingContext, v, appWidgetItem, launcherAppWidgetProviderInfo, completeStatus, true, null);
	}
	
	/**
	 * Returns true when a bind request was issued and the outcome will arrive through
	 * internalBindListener, false when nothing started. The non-silent path always returns true.
	 */
	@SuppressWarnings("unused")
    private boolean bindAndResolveFakeAppWidget(final BindingContext bindingContext, final View v, final AppWidgetItem appWidgetItem, final LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo, final AppWidgetBindingStatus completeStatus, final boolean silently, final OnBindAppWidgetListener bindListener) {
	    // return type
        //   true : binding started -> wait until binding completes
        //   false : binding not started
        
		OnBindAppWidgetListener internalBindListener = new OnBindAppWidgetListener() {
			// Once set, a later onBindSuccess on this listener (after the configure-activity
			// fallback) skips the config broadcast and finishes directly.
			private BroadcastReceiver configResultReceiver;
			
			// If a cancel with deletion was requested, deletes the new widget and reports failure.
			// Otherwise drops the fake data, stores the widget id, saves the item through the item
			// DAO and swaps the placeholder view for a freshly created one.
			private void finishBinding(final int appWidgetId, final LauncherAppWidgetProviderInfo providerInfo, final int bindMethod) {
				if (bindingContext.hasCancelRequest() && bindingContext.isDeleteCurBindingWidgetWhenCanceled()) {
					if (DEBUG) Log.d(TAG, "hasBindingCancelRequest detected, delete binded widget " + appWidgetId + ", " + appWidgetItem);
					appWidgetHost.deleteAppWidget(providerInfo.getProviderName(context), appWidgetId);
					handleBindingFailed(bindMethod);
					
				} else {
					if (DEBUG) Log.d(TAG, "finishBinding : " + appWidgetId + ", " + appWidgetItem);
					bindingContext.switchBindingItem(null);
					
					// save new AppWidgetItem then, update item view
					appWidgetItem.setFakeData(null);
					appWidgetItem.setAppWidgetId(appWidgetId);
					LauncherApplication.getInstance().getItemDao().save(appWidgetItem);
					
					// The view is replaced only while still attached; a detached placeholder still
					// gets its item saved.
					ViewGroup parent = (ViewGroup)v.getParent();
					if (parent != null) {
						parent.removeView(v);
						View newView = workspaceView.getDesktopView().createItemView(appWidgetItem);
						// addView without an index appends, so the new view goes to the end of the
						// parent's children.
						parent.addView(newView);
					}
					
					if (completeStatus != null) completeStatus.setCompleted();
					if (bindListener != null) bindListener.onBindSuccess(appWidgetId, providerInfo, bindMethod);
					
					// A count of at least one enables the one-time "allow always" dialog in
					// onBindByIntent.
					bindingContext.incrementBindingCompleteCount();					
				}
			}
			
			// Clears the current item, then either asks the user (silent auto-binding after a user
			// cancel) or reports a plain completion so the task moves on to the next item.
			private void handleBindingFailed(int bindMethod) {
				if (DEBUG) Log.d(TAG, "handleBindingFailed : " + appWidgetItem);
				bindingContext.switchBindingItem(null);
				
				// bind method 1 : user canceled the binding
				if (bindMethod == 1 && silently && bindingContext.isDoingAutoBinding()) {
					
					OnClickListener clickListener = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Completing as canceled makes waitingBindingComplete return false,
							// which ends the whole pass.
							if (which == AlertDialog.BUTTON_POSITIVE) {
								if (completeStatus != null) completeStatus.setCompleted(true);
							} else if (which == AlertDialog.BUTTON_NEGATIVE) {
								// needRetry puts the same item back at the front of the task's
								// queue.
								if (completeStatus != null) completeStatus.setCompleted(false, true);
							}
						}
					};
					
					new SafeAlertDialogBuilder(context)
					.setTitle(R.string.appwidget_auto_binding_user_canceled_title)
					.setMessage(R.string.appwidget_auto_binding_user_canceled_message)
					.setPositiveButton(R.string.ok, clickListener)
					.setNegativeButton(R.string.cancel, clickListener)
					.setCancelable(false)
					.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Fallback for a dismissal without a button click; by then a click has
							// already completed the status, so this never overrides it.
							if (completeStatus != null && !completeStatus.isCompleted()) completeStatus.setCompleted(true);
						}
					})
					.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Consuming every key, Back included, leaves the buttons as the only
							// way to close the dialog.
							return true;
						}
					})
					.show();
				} else {
					if (completeStatus != null) completeStatus.setCompleted();
					if (bindListener != null) bindListener.onBindFailed(bindMethod);
				}
			}
			
			// Accepts the result only if the bound provider matches the placeholder's; a mismatch
			// deletes the new widget and fails. With extra data, the bytes go to the provider
			// through a temp file and ordered broadcast; without them the binding finishes at
			// once.
			public void onBindSuccess(final int appWidgetId, final LauncherAppWidgetProviderInfo providerInfo, final int bindMethod) {
					if (launcherAppWidgetProviderInfo.getProviderName(context).equals(providerInfo.getProviderName(context))) {
						FakeItemData fakeData = appWidgetItem.getFakeData();
						if (fakeData.getExtraDatas() != null && configResultReceiver == null) {
							final byte[] extraDatas = fakeData.getExtraDatas();
							final File configDataFile = FileUtils.getNewGlobalTempFile(context);

							FileOutputStream out = null;
							try {
								out = new FileOutputStream(configDataFile);
								out.write(extraDatas);
							} catch(Exception e) {
								e.printStackTrace();

								// An IOException while external storage is not writable gets the
								// storage message; every other failure gets the generic one.
								final int message = 
										(e instanceof IOException) && !LauncherApplication.isExternalStorageWritable()
										? R.string.error_msg_external_storage_not_available
										: R.string.error_msg_unknown;
								configDataFile.delete();
								LauncherUtils.showToast(context, message);
								appWidgetHost.deleteAppWidget(providerInfo.getProviderName(context), appWidgetId);
								// The return skips the broadcast; the new widget has already been
								// deleted above.
								onBindFailed(bindMethod);
								return;
							} finally {
								if (out != null) {
									try {
										out.close();
									} catch (IOException e) {
									}
								}
							}
							
							// The explicit component sends the broadcast only to the placeholder's
							// provider, with the widget id and the file URI.
							Intent intent = new Intent("com.quabevik.aqua.appwidget.SET_CONFIG_DATA")
							.setComponent(launcherAppWidgetProviderInfo.getProviderName(context))
							.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
							.setData(Uri.fromFile(configDataFile));
							
							// Captured so the configure fallback calls back into this same
							// listener, whose configResultReceiver is set by then.
							final OnBindAppWidgetListener selfListener = this;
							configResultReceiver = new BroadcastReceiver() {
								@Override
								public void onReceive(Context context, Intent intent) {
									configDataFile.delete();
									// Codes: 0 opens the configure activity when interactive; 100
									// finishes; 200 opens the configure activity when interactive;
									// any other code, or 0 or 200 during auto-binding, deletes the
									// widget and fails. The temp file is deleted first in all
									// cases.
									int resultCode = getResultCode();
									if (resultCode == RESULT_CONFIG_UNSUPPORTED_WIDGET && !bindingContext.isDoingAutoBinding()) {
										appWidgetManager.configureAppWidget(art, REQUEST_BIND_APPWIDGET, appWidgetHost, appWidgetId, launcherAppWidgetProviderInfo, selfListener);
									} else if (resultCode == 100) {
										finishBinding(appWidgetId, providerInfo, bindMethod);
									} else if (resultCode == 200) {
										if (!bindingContext.isDoingAutoBinding()) {
											appWidgetManager.configureAppWidget(art, REQUEST_BIND_APPWIDGET, appWidgetHost, appWidgetId, launcherAppWidgetProviderInfo, selfListener);
										} else {
											appWidgetHost.deleteAppWidget(providerInfo.getProviderName(context), appWidgetId);
											handleBindingFailed(bindMethod);
										}
									} else {
										appWidgetHost.deleteAppWidget(providerInfo.getProviderName(context), appWidgetId);
										handleBindingFailed(bindMethod);
									}
								};
							};
							
							// With a null scheduler the final receiver runs on the main thread,
							// and its result code starts at 0.
							context.sendOrderedBroadcast(intent, null, configResultReceiver, null, 0, null, null);
						} else {
							finishBinding(appWidgetId, providerInfo, bindMethod);
						}
					} else {
						// The toast is shown only for interactive binds; the new widget is deleted
						// either way.
						if (!silently) {
							final String msg = context.getString(R.string.toast_add_fake_widget_is_not_matched, launcherAppWidgetProviderInfo.getAppWidgetProviderInfo().label);
							LauncherUtils.showToast(context, msg);
						}
						appWidgetHost.deleteAppWidget(providerInfo.getProviderName(context), appWidgetId);
						handleBindingFailed(bindMethod);
					}
			}
			
			public void onBindFailed(int bindMethod) {
				handleBindingFailed(bindMethod);
			}
			
			// In a silent bind without permission to ask, marks the status canceled, ending the
			// pass, and returns true. Otherwise it shows the "allow always" dialog once per
			// context after at least one success and returns true; in every other case it returns
			// false.
			public boolean onBindByIntent(int appWidgetId, AppWidgetProviderInfo info) {
				if (DEBUG) Log.d(TAG, "onBindByIntent : " + appWidgetItem + ", silently : " + silently + " /  isAskToUserIfNotAllowed : " + bindingContext.isAskToUserIfNotAllowed());
				
				if (silently && !bindingContext.isAskToUserIfNotAllowed()) {
					// this case occurs when created bindingContext is for the purpose of Auto-binding
					
					if (completeStatus != null) completeStatus.setCompleted(true);
					return true;  
					
				} else {
					// this case occurs when created bindingContext is for the first binding
					// or when created bindingContext is for the 2nd(or times) binding in AutoBinding 
					
					if (bindingContext.getBindingCompleteCount() >= 1 && !bindingContext.isCheckAlwaysRecommendDialogShown()) {
						// check with dialog if auto binding is allowed
						bindingContext.setCheckAlwaysRecommendDialogShown(true);
						
						OnClickListener dialogClicklistener = new OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        // OK marks a retry, so the same item is attempted again once the
						        // dialog closes.
						        if (completeStatus != null) completeStatus.setCompleted(false, true);
						    }
						};
						new SafeAlertDialogBuilder(context)
						.setTitle(R.string.appwidget_auto_binding_allow_always_title)
						.setMessage(R.string.appwidget_auto_binding_allow_always_message)
						.setPositiveButton(R.string.ok, dialogClicklistener)
						.setCancelable(false)
						.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (completeStatus != null && !completeStatus.isCompleted()) completeStatus.setCompleted(true);
							}
						})
						.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								return true;
							}
						})
						.show();
						return true;
						
					} else {
						return false;
					}
				}
			};
			
			// Cleared again by switchBindingItem when the next item starts or this one ends.
			public void onConfigureActivityLaunched(int appwidgetId, AppWidgetProviderInfo info) {
				bindingContext.setDoingConfigure(true);
			};
			
		};
		
		// Only an interactive bind without extra data asks for configuration; silent binds never
		// do.
		boolean requiresConfigure = silently ? false : appWidgetItem.getFakeData().getExtraDatas() == null;
        boolean hasFakeData = appWidgetItem.getFakeData().getExtraDatas() != null;

        if (!silently) {
			if (DEBUG) Log.d(TAG, "non-silent bindAndResolveFakeAppWidget : " + appWidgetItem);
			
			bindingContext.switchBindingItem(appWidgetItem);

			// Binds the provider directly when allowed; otherwise falls back to the picker, whose
			// choice onBindSuccess then checks against the expected provider.
			if(LauncherAppWidgetManager.canBindAppWidget(context, appWidgetItem.getProviderName()))
				appWidgetManager.bindAppWidget(art, REQUEST_BIND_APPWIDGET, appWidgetHost, launcherAppWidgetProviderInfo, requiresConfigure, internalBindListener);
			else
				appWidgetManager.pickAppWidget(art, REQUEST_BIND_APPWIDGET, appWidgetHost, requiresConfigure, internalBindListener);
			
			return true;
		} else {
			// True only when provider info exists and it declares a configure activity.
			boolean needToConfigure = launcherAppWidgetProviderInfo.getAppWidgetProviderInfo() == null ? false : launcherAppWidgetProviderInfo.getConfiguration(context)!=null ? true : false;
			
	        // Proceeds when extra data exists or no configuration is needed. Example: no data and
	        // a provider with a configure activity returns false, and the task then completes that
	        // item and moves on.
	        if(hasFakeData || (!hasFakeData && !needToConfigure)){
	            if (DEBUG) Log.d(TAG, "silent bindAndResolveFakeAppWidget : " + appWidgetItem);
                bindingContext.switchBindingItem(appWidgetItem );                    
                appWidgetManager.bindAppWidget(art, REQUEST_BIND_APPWIDGET, appWidgetHost, launcherAppWidgetProviderInfo, requiresConfigure, internalBindListener);
                
                return true;
	        }
			return false;
		}
	}
	
	/**
	 * One-shot monitor shared by main-thread callbacks and the waiting task thread. Plain
	 * completion advances to the next item, canceled ends the pass, needRetry re-queues the item.
	 */
	class AppWidgetBindingStatus {
		boolean isCompleted;
		boolean needRetry;
		boolean canceled;

		public AppWidgetBindingStatus() {
			reset();
		}

		public void setCompleted() {
			setCompleted(false);
		}

		public void setCompleted(boolean canceled) {
			setCompleted(canceled, false);
		}

		/**
		 * Sets all three fields and notifies under the status's own lock, waking
		 * waitingBindingComplete.
		 */
		public void setCompleted(boolean canceled, boolean needRetry) {
			synchronized(this) {
				this.isCompleted = true;
				this.needRetry = needRetry;
				this.canceled = canceled;
				this.notify();
			}
		}

		public boolean isCompleted() {
			return isCompleted;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public boolean isNeedRetry() {
			return needRetry;
		}

		public synchronized void reset() {
			isCompleted = false;
			canceled = false;
			needRetry = false;
		}
	}
	
	/**
	 * Per-run state shared by the listener callbacks and the auto-binding task; one instance spans
	 * the user's bind and the auto-binding that follows it.
	 */
	class BindingContext {
	    private AbsItem curBindingItem;
		private AutoBindingTask autoBindingTask;
		/**
		 * Defaults to false, so a pass started by startAutoBinding stops at the first item needing
		 * the permission intent.
		 */
		private boolean askToUserIfNotAllowed = false;
		private boolean doingConfigure;
		
		int bindingCompleteCount = 0;
		boolean checkAlwaysRecommendDialogShown = false;
		boolean hasCancelRequest = false;
		boolean deleteCurBindingAppWidgetWhenCanceled = false;

		public void setAskToUserIfNotAllowed(boolean askToUserIfNotAllowed) {
			this.askToUserIfNotAllowed = askToUserIfNotAllowed;
		}
		
		public boolean isAskToUserIfNotAllowed() {
			return askToUserIfNotAllowed;
		}
		
		public synchronized void incrementBindingCompleteCount() {
			bindingCompleteCount++;
		}
		
		public int getBindingCompleteCount() {
			return bindingCompleteCount;
		}

		public void setCheckAlwaysRecommendDialogShown(boolean checkShown) {
			this.checkAlwaysRecommendDialogShown = checkShown;
		}
		
		public boolean isCheckAlwaysRecommendDialogShown() {
			return checkAlwaysRecommendDialogShown;
		}

		public synchronized void setDoingConfigure(boolean isConfigure){
            doingConfigure = isConfigure;
        }
        
        public synchronized boolean isDoingConfigure(){
            return doingConfigure;
        }
        
		/**
		 * Keeps the task reference; its presence is what isDoingAutoBinding reports.
		 */
		public AutoBindingTask createAutoBindingTask() {
			autoBindingTask = new AutoBindingTask(this);
			return autoBindingTask;
		}

		public AutoBindingTask getAutoBindingTask() {
			return autoBindingTask;
		}
		
		public void setCanceled(boolean deleteCurBindingWidget) {
			hasCancelRequest = true;
			deleteCurBindingAppWidgetWhenCanceled = deleteCurBindingWidget;
		}
		
		public boolean hasCancelRequest() {
			return hasCancelRequest;
		}
		
		public boolean isDeleteCurBindingWidgetWhenCanceled() {
			return deleteCurBindingAppWidgetWhenCanceled;
		}
		
		/**
		 * cancel(true) may interrupt the waiting thread, whose loop then sees isCancelled and
		 * returns. Clearing the reference also makes isDoingAutoBinding false.
		 */
		public void cancelAutoBinding() {
			if (autoBindingTask != null) {
				if (DEBUG) Log.d(TAG, "Cancel AppWidgetBinding task");
				autoBindingTask.cancel(true);
				autoBindingTask = null;
			}
		}
		
		public boolean isDoingAutoBinding() {
			return autoBindingTask != null;
		}
		
		public void markAutoBindingTaskCompleted() {
			autoBindingTask = null;
		}
		
		/**
		 * Also resets doingConfigure, so isDoingConfigure is tied to the item being bound.
		 */
		public void switchBindingItem(AbsItem item) {
		    curBindingItem = item;
		    doingConfigure = false;
		}
	}
	
	/**
	 * Binds fakes in sequence: each item goes to the handler's thread while this background thread
	 * waits for its status before taking the next.
	 */
	@SuppressLint("NewApi")
	class AutoBindingTask extends AsyncTask<Void, Void, Void> {
		private final Workspace workspace;
		private BindingContext bindingContext;

		public AutoBindingTask(BindingContext bindingContext) {
			if (Build.VERSION.SDK_INT < 16) throw new UnsupportedOperationException("support from api 16");
			
			this.bindingContext = bindingContext;
			// The workspace model is read from the view's tag when the task is constructed.
			workspace = (Workspace) workspaceView.getTag();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Items are taken from the front; a retry puts the item back at index 0, so it is
				// tried again before the rest.
				List<AppWidgetItem> appwidgetItems = listAppWidgetItem(workspace);
				for (; !appwidgetItems.isEmpty();) {
					final AppWidgetItem item = appwidgetItems.remove(0);
	
					final AppWidgetBindingStatus completeFlag = new AppWidgetBindingStatus();
					handler.post(new Runnable() {

						@Override
						public void run() {
							View v = workspaceView.findViewWithTag(item);
							// Items whose view is missing or that are no longer fake are completed
							// at once so the wait does not block.
							if (v != null && item.isFake()) {
								ComponentName providerName = FakeableItemUtils.getFakeItemAppComponentName(item);
								LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = 
										LauncherAppWidgetManager.getLauncherProviderInfo(context, providerName);
	
								// skip the item when its paired appwidget provider is not found
								if (launcherAppWidgetProviderInfo != null) {
									// False means no bind request was issued, so the status is
									// completed here or the wait would never end.
									if (!bindAndResolveFakeAppWidgetSilently(bindingContext, v, item, launcherAppWidgetProviderInfo, completeFlag)) {
										completeFlag.setCompleted();
									}	
								} else {
									completeFlag.setCompleted();
								}
							} else {
								completeFlag.setCompleted();
							}
						}
					});
					
					boolean isCompleted = waitingBindingComplete(completeFlag);
					// False comes from task cancellation or a canceled status; either ends the
					// pass with the remaining items unbound.
					if (!isCompleted) return null;
					
					if (completeFlag.isNeedRetry()) {
						appwidgetItems.add(0, item);
					}
				}
	
				if (DEBUG) Log.d(TAG, "AppWidgetAutoBinding completed, in waiting thread");
				
			} catch (Throwable th) {
				th.printStackTrace();
			} finally {
				if (DEBUG) Log.d(TAG, "AppWidgetAutoBinding process ended. in waiting thread ");
			}

			return null;
		}
		
		@Override
		protected void onCancelled() {
			bindingContext.markAutoBindingTaskCompleted();
			completeRunningBindingContext(bindingContext);
		};
		
		@Override
		protected void onPostExecute(Void result) {
			bindingContext.markAutoBindingTaskCompleted();
			completeRunningBindingContext(bindingContext);
		};
		
		/**
		 * Returns true only when the status completes without the canceled flag. Rechecking
		 * isCompleted under the lock before wait keeps a notify sent just before the wait from
		 * being missed; an interrupt from cancel(true) breaks the wait, and the loop then returns
		 * false through isCancelled.
		 */
		private boolean waitingBindingComplete(final AppWidgetBindingStatus completeFlag) {
			while (!completeFlag.isCompleted()) {
				if (isCancelled()) {
					if (DEBUG) Log.d(TAG, "AppWidgetAutoBinding canceled, in waiting thread");
					return false;
				}
				
				synchronized(completeFlag) {
					try {
						if (!completeFlag.isCompleted()) completeFlag.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (completeFlag.isCanceled()) {
						if (DEBUG) Log.d(TAG, "AppWidgetAutoBinding user canceled, in waiting thread");
						return false;
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Collects every AppWidgetItem in traversal order, fake or not; the task filters out non-fake
	 * items later.
	 */
	private List<AppWidgetItem> listAppWidgetItem(Workspace workspace) {
		final List<AppWidgetItem> items = new ArrayList<AppWidgetItem>();
		ModelTreeUtil.traverse(workspace, new OnTraverseListener() {
			
			@Override
			public void onTravel(TraverseContext ctx, AbsItem item) {
				if (item instanceof AppWidgetItem) {
					items.add((AppWidgetItem)item);
				}
			}
		});
		return items;
	}
}
