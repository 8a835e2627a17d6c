/*
 * Converts HTTP message bodies to and from objects as XML, using a Simple XML Persister, for the
 * three XML media types passed to the superclass. Reading accepts only classes annotated with
 * @Root. It decodes the body in the Content-Type charset, or UTF-8 when none is given, and wraps
 * every failure in HttpMessageNotReadableException. Writing accepts any class and encodes with the
 * same charset rule. Both paths share the one serializer field.
 */
package app.convert;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.springframework.beans.TypeMismatchException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

import http.HttpOutputMessage;
import http.MediaType;

import message.HttpInputMessage;
import message.InputStreamInputMessage;

import httpconverter.AbstractHttpMessageConverter;

public class XmlHttpMessageConverter extends AbstractHttpMessageConverter<Object> {
	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	/**
	 * Used by both readInternal and writeInternal; being public, it can be replaced after
	 * construction.
	 */
	public Serializer serializer;

	public XmlHttpMessageConverter() {
		super(MediaType.APPLICATION_XML, MediaType.TEXT_XML, MediaType.APPLICATION_WILDCARD_XML);

		serializer = new Persister();
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		// Both checks must pass, so a class without @Root is rejected even for an XML media type.
		return clazz.isAnnotationPresent(Root.class) && canRead(mediaType);
	}

	@Override
	public boolean canWrite(Class<?> clazz, MediaType mediaType) {
		// Unlike canRead, no annotation is required here.
		return canWrite(mediaType);
	}

	@Override
	public Object readInternal(Class<? extends Object> clazz,
			HttpInputMessage inputMessage) {
		// This cast sits outside the try block, so a different message type raises
		// ClassCastException unwrapped.
		InputStreamInputMessage streamMessage = (InputStreamInputMessage) inputMessage;
		InputStreamReader reader = new InputStreamReader(
				streamMessage.getBody(),
				getCharset(streamMessage.getHeaders()));

		try {
			Object obj = serializer.read(clazz, reader);
			// A null result also fails this check, because isInstance(null) is false, so it
			// becomes a TypeMismatchException.
			if (!clazz.isInstance(obj))
				throw new TypeMismatchException(obj, clazz);
			return  obj;

		} catch (Exception e) {
			// This catches everything thrown in the try, including the TypeMismatchException
			// above.
			throw new HttpMessageNotReadableException("Could not read [" + clazz + "]", e);
		}
	}

	@Override
	public boolean supportsRepeatableWrites(Class<?> clazz) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeInternal(Object t, HttpOutputMessage outputMessage) {
		Writer writer = new OutputStreamWriter(
				outputMessage.getBody(),
				getCharset(outputMessage.getHeaders()));

		try {
			serializer.write(t, writer);
			// Closing flushes the encoded characters into the body stream and also closes that
			// stream.
			writer.close();

		} catch (Exception e) {
			throw new HttpMessageNotWritableException("Could not write [" + t + "]", e);
		}
	}

	/**
	 * For example, a charset=ISO-8859-1 content type yields that charset, while null headers, no
	 * content type or no charset parameter all yield UTF-8.
	 */
	public final Charset getCharset(HttpHeaders headers) {
		return (headers != null && headers.getContentType() != null
				&& headers.getContentType().getCharSet() != null ?
				headers.getContentType().getCharSet() : UTF8_CHARSET);
	}
}
