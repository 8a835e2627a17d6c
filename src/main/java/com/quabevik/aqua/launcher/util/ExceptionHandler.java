/*
 * Classifies a failure into an ErrorType, whose constants each carry a drawable, a message and a
 * button-text resource id. getErrorType checks network availability first, then lets
 * LauncherApplication.handleHttpGone claim the throwable, then matches the exception type,
 * unwrapping a ResourceAccessException one level to inspect its cause. Two outcomes are not error
 * types but the checked LoginRequireException and ClientUpgradeRequireException, thrown through
 * sneakyThrow. isInterruption is independent and tells whether a throwable, or a cause up to two
 * levels down, is an interruption.
 */
package com.quabevik.aqua.launcher.util;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.error.HttpStatusUnauthorizedException;
import com.quabevik.aqua.homepackbuzz.client.error.ServiceUnavailableException;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.AppUtils;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

public class ExceptionHandler {
    public static enum ErrorType {
        NetworkDisconnect(R.drawable.noti_icon_1,
                R.string.error_msg_network_not_available,
                R.string.itemicon_network_error_retry_button_title),
        ServerChecking(R.drawable.noti_icon_2,
                R.string.error_msg_service_unavailable,
                0),
        ServerNotResponse(R.drawable.noti_icon_3,
                R.string.error_msg_server_not_response,
                R.string.itemicon_error_retry_button_title),
        ServerUnknownError(R.drawable.noti_icon_3,
                R.string.error_msg_unknown,
                R.string.itemicon_error_retry_button_title);

        public final int imageResId, errorMessageResId, buttonTextResId;

        private ErrorType(int imageResId, int errorMessageResId, int buttonTextResId) {
            this.imageResId = imageResId;
            this.errorMessageResId = errorMessageResId;
            this.buttonTextResId = buttonTextResId;
        }
    }

    /**
     * The network check comes first, so with no connection every throwable, an unauthorized one
     * included, maps to NetworkDisconnect and neither exception is thrown.
     */
    public static ErrorType getErrorType(Context context, Throwable throwable) throws LoginRequireException, ClientUpgradeRequireException {
        if (!AppUtils.isNetworkAvailable(context)) {
            return ErrorType.NetworkDisconnect;
        } else {
            // The checked exceptions below are thrown through sneakyThrow
            if (LauncherApplication.getInstance().handleHttpGone(throwable)) {
                // sneakyThrow never returns; the leading throw only lets the compiler treat the
                // branch as ending.
                throw sneakyThrow(new ClientUpgradeRequireException());
            }

            if (throwable instanceof ServiceUnavailableException) {
                return ErrorType.ServerChecking;
            } else if (throwable instanceof HttpStatusUnauthorizedException) {
                throw sneakyThrow(new LoginRequireException());
            } else if (throwable instanceof RestClientException && !(throwable instanceof ResourceAccessException)) {
                return ErrorType.ServerNotResponse;
            } else if (throwable instanceof ResourceAccessException) {
                // Only the direct cause is examined, and a null cause matches none of the checks
                // and yields ServerUnknownError. SocketTimeoutException extends
                // InterruptedIOException, not SocketException, hence its own branch.
                throwable = throwable.getCause();
                if (throwable instanceof SocketException) {
                    return ErrorType.ServerNotResponse;
                } else if (throwable instanceof SocketTimeoutException) {
                    return ErrorType.ServerNotResponse;
                } else if (throwable instanceof UnknownHostException) {
                    return ErrorType.ServerNotResponse;
                } else {
                    return ErrorType.ServerUnknownError;
                }
            } else {
                return ErrorType.ServerUnknownError;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception propagates unwrapped while
        // callers see only an unchecked return type.
        throw (T) thrown;
    }

    /**
     * Checked exceptions used as signals through sneakyThrow; getErrorType declares them, so its
     * callers catch them.
     */
    public static class LoginRequireException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public static class ClientUpgradeRequireException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Looks at most two causes deep for InterruptedIOException or InterruptedException, the
     * two-deep form only behind a ResourceAccessException. A RuntimeException wrapping a
     * ResourceAccessException wrapping a SocketTimeoutException returns true; null returns false.
     */
    public static boolean isInterruption(Throwable throwable) {
        boolean isInterruption = false;

        isInterruption = isInterruption || (throwable != null && throwable.getCause() instanceof ResourceAccessException && throwable.getCause().getCause() instanceof InterruptedIOException);
        isInterruption = isInterruption || (throwable instanceof ResourceAccessException && throwable.getCause() instanceof InterruptedIOException);
        isInterruption = isInterruption || (throwable instanceof InterruptedIOException);

        isInterruption = isInterruption || (throwable != null && throwable.getCause() instanceof ResourceAccessException && throwable.getCause().getCause() instanceof InterruptedException);
        isInterruption = isInterruption || (throwable != null && throwable.getCause() instanceof InterruptedException);
        isInterruption = isInterruption || (throwable instanceof InterruptedException);

        return isInterruption;
    }
}
