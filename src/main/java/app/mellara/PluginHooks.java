package app.mellara;

import app.function.ValueConsumer;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

/**
 * Static hooks only. errorHandler holds the global sink for errors that have no other place to go.
 */
public final class PluginHooks {

	/**
	 * Global handler for errors that can't be delivered through the normal error callbacks.
	 */
	public static volatile ValueConsumer<? super Throwable> errorHandler;

	/**
	 * Calls the given callable and returns the scheduler it supplies.
	 * @param scheduler the callable supplying the scheduler
	 * @return the scheduler returned by the callable, never null
	 */
	public static Scheduler requireScheduler(Callable<Scheduler> scheduler) {
		// Any failure from the callable, including the null check on its result, leaves through
		// the catch and is rethrown via ExceptionHelper.d.
		try {
			Scheduler result = scheduler.call();
			Objects.requireNonNull(result, "Scheduler Callable result can't be null");
			return result;
		} catch (Throwable e) {
			throw ExceptionHelper.wrapOrThrow(e);
		}
	}

	/**
	 * Reports an error that could not be delivered. It goes to the error handler if one is set,
	 * otherwise it is printed and passed to the current thread's uncaught exception handler.
	 * @param error the error to report; null is replaced by a NullPointerException
	 */
	public static void reportError(Throwable error) {
		// The volatile field is read once, so a concurrent change can't swap the handler between
		// the null check and the call.
		ValueConsumer<? super Throwable> f = errorHandler;

		if (error == null) {
			error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
		} else
		// errors other than these known types are wrapped as undeliverable
		if (!(error instanceof OnErrorNotImplementedException
				|| error instanceof MissingBackpressureException
				|| error instanceof IllegalStateException
				|| error instanceof NullPointerException
				|| error instanceof IllegalArgumentException
				|| error instanceof CompositeException)) {
			// For example, an IOException reaches the handler as an UndeliverableException with
			// the IOException as its cause.
			error = new UndeliverableException(error);
		}

		if (f != null) {
			try {
				f.accept(error);
				return;
			} catch (Throwable e) {
				// If the handler itself throws, that exception goes to the thread's handler first.
				// The original error is then reported the same way below, so both are seen.
				e.printStackTrace(); // NOPMD
				Thread currentThread = Thread.currentThread();
				Thread.UncaughtExceptionHandler handler = currentThread.getUncaughtExceptionHandler();
				handler.uncaughtException(currentThread, e);
			}
		}

		// Reached when no handler is set, or after the handler threw.
		error.printStackTrace(); // NOPMD
		Thread currentThread = Thread.currentThread();
		Thread.UncaughtExceptionHandler handler = currentThread.getUncaughtExceptionHandler();
		handler.uncaughtException(currentThread, error);
	}
}
