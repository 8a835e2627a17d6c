package http.auth;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

import client.ClientContext;
import common.ErrorDialogs;
import core.CoreContext;

public class DefaultRetryHandler implements HttpRequestRetryHandler {

    public static final DefaultRetryHandler DEFAULT = new DefaultRetryHandler();
    public final int maxRetries;
    public final Set<Class<? extends IOException>> nonRetriableExceptions;

    public DefaultRetryHandler() {
        super();
        Collection<Class<? extends IOException>> clazzesList = Arrays
                .asList(InterruptedIOException.class,
                        UnknownHostException.class,
                        ConnectException.class,
                        SSLException.class);
        // executionCount counts runs so far, so retries are allowed at counts 1 to 3 and a request
        // runs at most four times.
        this.maxRetries = 3;
        this.nonRetriableExceptions = new HashSet<Class<? extends IOException>>();
        for (Class<? extends IOException> clazz: clazzesList) {
            this.nonRetriableExceptions.add(clazz);
        }
    }

	/**
	 * Determines if the method should be retried after the specified execution
	 * exception.
	 *
	 * @param exception the exception that occurred
	 * @param executionCount the number of times this method has been
	 * already executed
	 * @param context the context for the request execution
	 *
	 * @return {@code true} if the method should be retried, {@code false}
	 * otherwise
	 */
	@Override
	public boolean retryRequest(final IOException exception,
			final int executionCount,
			final HttpContext context) {
		ErrorDialogs.checkNotNull(exception, "Exception parameter");
		ErrorDialogs.checkNotNull(context, "HTTP context");
		if (executionCount > this.maxRetries) {
			// Do not retry if over max retry count
			return false;
		}
		// Exact-class lookup first, then a subclass check below.
		if (this.nonRetriableExceptions.contains(exception.getClass())) {
			return false;
		} else {
			for (Class<? extends IOException> rejectException : this.nonRetriableExceptions) {
				// Subclasses are rejected too. SocketTimeoutException extends
				// InterruptedIOException, so timeouts are never retried.
				if (rejectException.isInstance(exception)) {
					return false;
				}
			}
		}
		final CoreContext clientContext = ClientContext.adapt(context);
		final HttpRequest request = clientContext.getAttribute(
				"http.request", HttpRequest.class);
		// Do not retry if the request has been aborted
		if(requestIsAborted(request)){
			return false;
		}
		// Retry requests that carry no entity
		if (!(request instanceof HttpEntityEnclosingRequest)) {
			return true;
		}
		// Retry only if the request has not been fully sent
		final Boolean b = clientContext.getAttribute("http.request_sent",
				Boolean.class);
		// A missing "http.request_sent" attribute counts as not sent, so the request is retried.
		final boolean sent = (b != null && b.booleanValue());
		return !sent;
	}

	private boolean requestIsAborted(final HttpRequest request){
	    HttpRequest req = request;
        // The abort flag is read from the original request, not from the wrapper.
        if (request instanceof RequestWrapper) { // unwrap to the original request
            req = ((RequestWrapper) request).getOriginal();
        }
        return (req instanceof HttpUriRequest && ((HttpUriRequest)req).isAborted());
    }

}
