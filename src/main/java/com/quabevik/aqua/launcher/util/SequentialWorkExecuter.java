/*
 * Runs a queue of Work items one after another on a single background thread, handing each the
 * same ExecuteContext so a work can read values stored by earlier works or cancel the rest. Works
 * are queued first, then startWorks launches the thread, and queueWork or another start throws
 * while the run flag is set. UIWork and LongTermUIWork run on the handler thread, and AsyncWork
 * splits into handler callbacks around a background run, while the background thread blocks on
 * waitLock until the handler side signals it. When the queue drains or a work cancels, onComplete
 * or onCancel is posted to the handler, which also clears the run flag.
 */
package com.quabevik.aqua.launcher.util;

import android.os.Handler;
import android.os.Process;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * You can add several works to worksPool, but we run the work in sequential mode.
 * You must all work by queueWork before startWorks. if you wish to add work runtime, try to change this class to service or make several this class.
 */
public class SequentialWorkExecuter {
	/**
	 * Read on the handler thread when the run ends; if it is null, the result goes unreported.
	 */
	private WorkExecuterListener listener;
	/**
	 * Drained by poll on the execute thread, so each queued work runs at most once per start.
	 */
	private final Queue<Work> worksPool = new ArrayDeque<Work>();
	/**
	 * Guarded by the executer's monitor, so requestCancel sees either the live context or null.
	 */
	private ExecuteContext curExecuteContext;
	/**
	 * Together with isUIWorkComplete, this forms a handshake: the execute thread clears the flag
	 * and waits, and the handler side sets it and notifies.
	 */
	private Object waitLock = new Object();
	private boolean isUIWorkComplete;
	/**
	 * Set on the caller thread at start and reset only inside the runnables posted by
	 * notifyWorkComplete and notifyWorkCanceled.
	 */
	private boolean isExceuted;
	/**
	 * Bound to the looper of the thread that constructs the executer; the UI parts of works and
	 * the listener callbacks run there.
	 */
	private Handler handler = new Handler();
	
	public interface Work {
		public void run(ExecuteContext executeContext);
	}
	public interface UIWork extends Work {
		
	}
	// Runs on the handler thread; the executer waits until completeWork is called.
	public static abstract class LongTermUIWork implements Work {
		private SequentialWorkExecuter executer;
		
		/**
		 * Set by the execute thread just before run is posted, so completeWork has an executer to
		 * signal.
		 */
		private void setSequentialWorkExecuter(SequentialWorkExecuter executer) {
			this.executer = executer;
		}
		
		/**
		 * run must lead to this call, or leave the context cancelled when it returns; otherwise
		 * the execute thread keeps waiting.
		 */
		public void completeWork() {
			this.executer.unlockThreadWaiting();
		}

		@Override
		abstract public void run(ExecuteContext executeContext);
	}
	
	/**
	 * onPreExecute and onPostExecute are called on the handler thread,
	 * run is called on the working thread in between.
	 */
	public interface AsyncWork extends Work {
		public void onPreExecute(ExecuteContext executeContext);
		public void onPostExecute(ExecuteContext executeContext);
		public void run(ExecuteContext executeContext);
	}
	
	public interface WorkExecuterListener {
		public void onComplete(ExecuteContext executeContext);
		public void onCancel(Throwable cause);
	}
	
	public void setWorkExecuterListener(WorkExecuterListener listener) {
		this.listener = listener;
	}
	
	public void queueWork(Work work) {
		if (isExceuted) {
			throw new IllegalAccessError("Don't add work while execute");
		} 
		
		worksPool.add(work);
	}
	
	public void startWorks() {
		runExecuteThread();
	}
	
	public synchronized void requestCancel() {
		requestCancel(false);
	}
	
	/**
	 * A null context, before start or after the run ends, makes this a no-op. Neither branch stops
	 * the work in progress; the loop checks cancellation only after the work returns. An interrupt
	 * does not end a wait for the handler side, because waitUntilUIWorkComplete ignores it.
	 */
	public synchronized void requestCancel(boolean interruptThread) {
		if (interruptThread) {
			if (curExecuteContext != null) {
				curExecuteContext.cancel(true);
			}
		} else {
			if (curExecuteContext != null) {
				curExecuteContext.requestCancel();
			}
		}
	}
	
	public boolean isRunning() {
		return isExceuted;
	}
	
	public class ExecuteContext {
		/**
		 * isCanceled comes from a work's cancel and hasCancelRequest from the executer's
		 * requestCancel; either one ends the run after the current work.
		 */
		private boolean isCanceled = false;
		private boolean hasCancelRequest = false;
		private Throwable cancelCauseException;
		private ExecuteThread executeThread;
		private Map<String, Object> previousWorkResult = new HashMap<String, Object>();
		private Map<String, Object> curWorkResult = new HashMap<String, Object>();
		
		private ExecuteContext(ExecuteThread executeThread) {
			this.executeThread = executeThread;
		}

		private boolean isCanceled() {
			return isCanceled || hasCancelRequest;
		}
		
		private void requestCancel() {
			hasCancelRequest = true;
		}
		
		public boolean hasCancelReqeust() {
			return hasCancelRequest;
		}
		
		public void cancel() {
			cancel(false);
		}
		
		public void cancel(boolean interruptThread) {
			cancel(null, interruptThread);
		}
		
		
		public void cancel(Throwable cause) {
			cancel(cause, false);
		}
		
		/**
		 * cause is what onCancel receives. It is null for the cause-less overloads and for
		 * requestCancel.
		 */
		public void cancel(Throwable cause, boolean interruptThread) {
			isCanceled = true;
			cancelCauseException = cause;
			if (interruptThread && executeThread != null) {
				executeThread.interrupt();
			}
		}
		
		public Throwable getCancelCause() {
			return cancelCauseException;
		}
		
		/**
		 * Other works see this value only after the current work finishes; until then,
		 * getPreviousWorkResult returns the older value for the key.
		 */
		public void setResult(String key, Object result) {
			curWorkResult.put(key, result);
		}
		
		public Object getPreviousWorkResult(String key) {
			return previousWorkResult == null ? null :
			 previousWorkResult.get(key);
		}
		
		/**
		 * putAll keeps older keys. For example, if A sets "x"=1 and B sets "x"=2, then C reads 2,
		 * along with any keys only A set.
		 */
		private void updateCurWorkResultToPrevRecord() {
			previousWorkResult.putAll(curWorkResult);
			curWorkResult.clear();
		}

	}
	
	private void runExecuteThread() {
		if (isExceuted) {
			throw new IllegalAccessError("Don't try execute twice");
		} 
		
		isExceuted = true;
		
		if (worksPool.isEmpty()) {
			throw new IllegalStateException("No works!!!!");
		}
		
		new ExecuteThread("SequentialWorkExecuter").start();
	}


	/**
	 * unlockWaiting is true for UIWork, which signals as soon as run returns. LongTermUIWork waits
	 * for completeWork unless the context is already cancelled. The caller holds waitLock, so the
	 * posted unlock cannot take the lock before wait releases it, and the notify cannot be lost.
	 */
	private void executeUIWorkLocked(final ExecuteContext executeContext, final Work work, final boolean unlockWaiting) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				work.run(executeContext);
				if(unlockWaiting || executeContext.isCanceled()) {
					unlockThreadWaiting();
				}

			}
		});
		waitUntilUIWorkComplete();
	}
	
	/**
	 * If the context is cancelled in onPreExecute, run and onPostExecute are skipped. If it is
	 * cancelled in run, onPostExecute is skipped.
	 */
	private void executeAsyncWorkLocked(final ExecuteContext executeContext, final AsyncWork work) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				work.onPreExecute(executeContext);
				unlockThreadWaiting();
			}
		});
		waitUntilUIWorkComplete();
		
		if (!executeContext.isCanceled()) {
			work.run(executeContext);
			if (!executeContext.isCanceled()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						work.onPostExecute(executeContext);
						unlockThreadWaiting();
					}
				});
				waitUntilUIWorkComplete();
			}
		}
	}
	
	/**
	 * The loop absorbs spurious wakeups. Swallowed interrupts keep the thread waiting until the
	 * flag is set.
	 */
	private void waitUntilUIWorkComplete() {
		synchronized (waitLock) {
			isUIWorkComplete = false;
			while(!isUIWorkComplete) {
				try {
					waitLock.wait();
				} catch (InterruptedException e) {
				}	
			}
		}
	}
	
	private void unlockThreadWaiting() {
		synchronized(waitLock) {
			isUIWorkComplete = true;
			waitLock.notify();
		}
	}

	/**
	 * The context is cleared right away on the execute thread, so requestCancel is already a no-op
	 * before onComplete runs.
	 */
	private void notifyWorkComplete(final ExecuteContext executeContext) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				isExceuted = false;
				if (listener != null) {
					listener.onComplete(executeContext);
				}
			}
		});
		
		synchronized(SequentialWorkExecuter.this) {
			curExecuteContext = null;
		}
	}
	
	private void notifyWorkCanceled(final Throwable cancelCause) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				isExceuted = false;
				if (listener != null) {
					listener.onCancel(cancelCause);
				}
			}
		});
		
		synchronized(SequentialWorkExecuter.this) {
			curExecuteContext = null;
		}
	}
	
	private class ExecuteThread extends Thread {

		ExecuteThread(String name) {
			super(name);
		}
		
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			 
			final ExecuteContext executeContext = new ExecuteContext(this);
			synchronized(SequentialWorkExecuter.this) {
				curExecuteContext = executeContext;
			}
			
			Work work = worksPool.poll();
			while(work != null) {
				// waitLock is held across the whole dispatch so that the handshake in
				// executeUIWorkLocked and executeAsyncWorkLocked cannot miss a signal. UIWork is
				// tested first, so a class that also implements AsyncWork runs as a UIWork.
				synchronized(waitLock) {
					if (work instanceof UIWork) {
						executeUIWorkLocked(executeContext, work, true);
					} else if(work instanceof LongTermUIWork) {
						((LongTermUIWork)work).setSequentialWorkExecuter(SequentialWorkExecuter.this);
						executeUIWorkLocked(executeContext, work, false);
					} else if (work instanceof AsyncWork) {
						executeAsyncWorkLocked(executeContext, (AsyncWork)work);
					} else {
						work.run(executeContext);
					}
				}
					
				// Cancellation is checked only between works. Works not yet polled stay in
				// worksPool.
				if (executeContext.isCanceled()) {
					notifyWorkCanceled(executeContext.getCancelCause());
					return;
				}
				
				work = worksPool.poll();
				// Merging after the poll still happens before the next work runs, so the order of
				// these two lines has no effect.
				executeContext.updateCurWorkResultToPrevRecord(); 
			}
			
			notifyWorkComplete(executeContext);
		}
	}
}
