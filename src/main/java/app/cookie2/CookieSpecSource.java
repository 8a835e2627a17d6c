package app.cookie2;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.protocol.HttpContext;

/**
 * Creates the {@link CookieSpec} to use for a given HTTP context.
 */
public interface CookieSpecSource {

    CookieSpec newCookieSpec(HttpContext context);

}
