/*
 * Checks HTTPS host names by handing every call to the platform default HostnameVerifier, read
 * once when this class loads, so a default installed later is not seen.
 */
package com.quabevik.aqua.homepackbuzz.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * {@link HostnameVerifier}의 구현체
 */

public class EmptyHostnameVerifier implements HostnameVerifier {

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
	}

}
