/*
 * Reads the Last-Modified time of a fixed landing page over HTTP and gives it to RestfulAPICache
 * as a Long. The value is refreshed daily and has no validator.
 */
package com.quabevik.aqua.launcher.app.service.cache;

import com.quabevik.common.util.RestfulAPICache;

import java.net.URI;

import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class ImobileLandingPageUpdatePolicy implements RestfulAPICache.UpdatePolicy<Long> {

	@Override
	public long getUpdateInterval() {
		// 1일
		return 1000 * 60 * 60 * 24;
	}

	@Override
	public String getCacheName() {
		return "ImobileLandingPageLastModified";
	}

	@Override
	public Long loadDataFromService() {
		// 0L stays the result if anything in the try block throws.
		long lastModified = 0L;
		try {
			// Each load builds a new RestTemplate backed by the Apache HttpComponents request
			// factory.
			RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory());
			URI uri = URI.create("http://confirm.landing.example/");
			ResponseEntity<String> result = restTemplate.getForEntity(uri, String.class);
			// Spring's HttpHeaders returns -1 here when the response has no Last-Modified header.
			lastModified = result.getHeaders().getLastModified();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always returns a non-null Long: the header time, -1 when the header is missing, or 0
		// after an exception.
		return lastModified;
	}

	@Override
	public String getValidator() {
		return null;
	}

}
