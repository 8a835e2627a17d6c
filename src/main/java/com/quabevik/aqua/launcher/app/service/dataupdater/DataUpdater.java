/*
 * Keeps time-bounded service data in a file under the app's files directory. At construction it
 * starts reading that file on the general executor, and when a request finds the data stale it
 * fetches new data on the network executor. All state is guarded by this object's monitor. Readers
 * block until the first disk read finishes, then get the data from the subclass through
 * internalGetData. requestData answers right away on the caller's thread when the data is fresh.
 * Otherwise it writes new data through the subclass and answers in onPostExecute. Subclasses
 * supply the file name, parsing, writing and request parameter.
 */
package com.quabevik.aqua.launcher.app.service.dataupdater;

import android.content.Context;
import android.os.AsyncTask;

import com.quabevik.aqua.homepackbuzz.client.api.response.TimeDeterminatedServiceData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.error.InvalidTimeDeterminateDataFileException;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.File;

public abstract class DataUpdater<T> {
	
	/**
	 * Millisecond timestamps compared against System.currentTimeMillis. This class never assigns
	 * them, so they stay 0 until a subclass sets them. With both at 0, every request counts as
	 * stale.
	 */
	protected long fileSavedTime;
	protected long expiredTime;
	

	private static final String TimeDeterminatedDataFolderPath = "TimeDeterminatedData/";
	
	private Context context;
	private boolean dataLoaded;
	
	public DataUpdater(Context context) {
		this.context = context;
		startLoadFromDisk();
	}
	
	public void requestData(RequestDataListener<T> requestDataListener){
		// Holds the monitor from the load wait through the notify, so a fresh-data callback runs
		// while the lock is held.
		synchronized(this){
			awaitLoadedLocked();
	
			long now = System.currentTimeMillis();
			// The data is stale past its expiry or if it claims a save time in the future. For
			// example, saved=1000 and expired=5000 gives an update at now=6000 and also at
			// now=500.
			if(now > expiredTime || fileSavedTime > now){
				executeUpdateWork(requestDataListener);
			}else{
				notifyData(requestDataListener);
			}
		}
	}
	
	private void notifyData(RequestDataListener<T> requestDataListener){
		requestDataListener.onDataReceived(getData());
	}
	
	private void executeUpdateWork(final RequestDataListener<T> requestDataListener){
		AsyncTask<Void, Void, Void> task =  new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				try{
					// The file is resolved on the background thread, from the same path the disk
					// load reads.
					File file = new File(getAbsoluteRootPath(), getFileName());
					long now = System.currentTimeMillis();
					boolean stale;
					// Rechecked under the lock because an earlier queued update may already
					// have refreshed the data. The fetch runs without the lock, so getData and
					// requestData don't wait on the network; only the write holds it.
					synchronized(DataUpdater.this){
						stale = now > expiredTime || fileSavedTime > now;
					}
					if(stale){
						TimeDeterminatedServiceData serviceData = LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getTimeDeterminatedServiceData(getServiceRequestParameter());
						synchronized(DataUpdater.this){
							// mkdirs also creates a directory at the file's own path; the delete
							// then removes it, or the old file, before the write.
							file.mkdirs();
							if(file.exists()) file.delete();
							try {
								writeDataToFile(file, serviceData);
							} catch (InvalidTimeDeterminateDataFileException e) {
								e.printStackTrace();
							}
						}
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs after doInBackground, whether or not the fetch succeeded, and reads through
				// getData, which takes the lock.
				notifyData(requestDataListener);
			}
		};
		task.executeOnExecutor(ThreadPoolManager.getNetworkExecutor(), new Void[]{});
	}

	protected final String getAbsoluteRootPath() {
		// The path ends with the folder separator, for example <filesDir>/TimeDeterminatedData/.
		return context.getFilesDir().getAbsolutePath() + File.separator + TimeDeterminatedDataFolderPath;
	}
	
	public final Context getContext() {
		return this.context;
	}
	
	public final T getData(){
		synchronized(this){
			awaitLoadedLocked();
			return internalGetData();
		}
	}
	
	/**
	 * The caller must hold this monitor. wait releases it so the loader thread can get in.
	 * Interrupts are swallowed and the loop waits again.
	 */
	private void awaitLoadedLocked(){
		while (!dataLoaded) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
	}
	
	private void startLoadFromDisk(){
		synchronized(this){
			dataLoaded = false;
		}
		
		// 데이터를 읽기위한 요청에 대해서는 일반스레드를 사용한다.
		ThreadPoolManager.getGeneralExecutor().execute(new Runnable() {
			@Override
			public void run() {
				synchronized(DataUpdater.this){
					try {
						File file = new File(getAbsoluteRootPath(), getFileName());
						readDataFromFile(file);
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						// Set in finally, so waiting readers wake even when the file is missing or
						// fails to parse.
						dataLoaded = true;
						notifyAll();
					}
				}
			}
		});
	}

	protected abstract T internalGetData();
	
	/**
	 * @return 파일이름 반환값은 null일수 없다.
	 */
	protected abstract String getFileName();
	protected abstract void readDataFromFile(File file) throws InvalidTimeDeterminateDataFileException;

	/**
	 * @param file 데이터를 기록할 파일
	 * @param serviceData 서버에서 받은 데이터
	 * @throws InvalidTimeDeterminateDataFileException file 기록시 예기치 못한 상태가 발생할 경우
	 */
	protected abstract void writeDataToFile(File file, TimeDeterminatedServiceData serviceData) throws InvalidTimeDeterminateDataFileException;
	protected abstract String getServiceRequestParameter();

	public static interface RequestDataListener<T> {
		public void onDataReceived(T dataOrNull);
	}

}
