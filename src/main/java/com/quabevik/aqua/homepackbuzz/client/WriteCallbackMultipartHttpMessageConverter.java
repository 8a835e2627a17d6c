/*
 * Lets a Spring REST client send any WriteCallbackMultipart body by passing the request's output
 * stream to the object's own write method. Reading is switched off, so the converter only serves
 * outgoing requests.
 */
package com.quabevik.aqua.homepackbuzz.client;

import java.io.IOException;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class WriteCallbackMultipartHttpMessageConverter extends AbstractHttpMessageConverter<WriteCallbackMultipart> {

	public WriteCallbackMultipartHttpMessageConverter() {
		// MediaType.ALL lets the converter write this type whatever content type the request asks
		// for.
		super(MediaType.ALL);
	}

	@Override
	protected MediaType getDefaultContentType(WriteCallbackMultipart data)
			throws IOException {

		return MediaType.APPLICATION_OCTET_STREAM;
	}

	@Override
	protected boolean supports(Class<?> clazz) {
		return WriteCallbackMultipart.class.isAssignableFrom(clazz);
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		// Returning false keeps this converter out of response reading for every type.
		return false;
	}
	
	@Override
	protected WriteCallbackMultipart readInternal(
			Class<? extends WriteCallbackMultipart> data,
			HttpInputMessage inputMessage) throws IOException,
			HttpMessageNotReadableException {

		return null;
	}

	@Override
	protected void writeInternal(WriteCallbackMultipart data,
			HttpOutputMessage outputMessage) throws IOException,
			HttpMessageNotWritableException {
		
		data.write(outputMessage.getBody());
		// Flushing after the callback pushes out any bytes still buffered in the body stream
		// before the method returns.
		outputMessage.getBody().flush();
	}

}
