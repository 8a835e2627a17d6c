/*
 * Wraps upload payloads so that streaming their bytes moves a shared ProgressContext forward. The
 * multipart method walks each value of each part and adds every known size to the context's total.
 * It replaces File, Resource and WriteCallbackMultipart values with wrappers that count bytes as
 * they are read or written. Other values pass through unchanged.
 */
package com.quabevik.aqua.homepackbuzz.client.api.progress;

import com.quabevik.aqua.homepackbuzz.client.WriteCallbackMultipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.springframework.core.io.Resource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public abstract class ProgressUtils {

	public static MultiValueMap<String, Object> makeProgressive(MultiValueMap<String, Object> parts, ProgressContext pc) {
		MultiValueMap<String, Object> result = new LinkedMultiValueMap<String, Object>();
		for (String name : parts.keySet()) {
			for (Object o : parts.get(name)) {
				if (o instanceof File) { // only for converting File to Resource
					File file = (File)o;
					o = new ProgressiveFileSystemResource(file, pc);
					pc.addTotal(file.length());
				} else if (o instanceof Resource) {
					Resource resource = (Resource)o;
					long length = -1;
					// If the length cannot be read, it stays -1, so the Resource is kept unwrapped
					// and adds nothing to the total.
					try {length = resource.contentLength();} catch (IOException ignore) {}
					if (length > 0) {
						pc.addTotal(length);
						o = makeProgressive(resource, pc);
					}
				} else if (o instanceof WriteCallbackMultipart) {
					WriteCallbackMultipart wc = (WriteCallbackMultipart)o;
					long length = wc.contentLength();
					if (length > 0) {
						pc.addTotal(length);
						o = makeProgressive(wc, pc);
					}
				}
				
				result.add(name, o);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns a dynamic proxy that implements only Resource and forwards every call to r. Streams
	 * returned by getInputStream are wrapped so that reading them counts bytes.
	 */
	public static Resource makeProgressive(final Resource r, final ProgressContext pc) {
		ClassLoader loader = r.getClass().getClassLoader();
		Class<?>[] interfaces = { Resource.class };
		InvocationHandler h = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					Object o = method.invoke(r, args);
					if (method.getName().equals("getInputStream")) {
						InputStream in = (InputStream)o;
						o = new ProgressiveInputStream(in, pc);
					}
					return o;
				} catch (RuntimeException e) {
					throw e;
				} catch (Throwable t) {
					throw new RuntimeException(t);
				}
			}
		};
		
		return (Resource)Proxy.newProxyInstance(loader, interfaces, h);
	}
	
	/**
	 * Hands w a byte-counting OutputStream, and still reports w's own contentLength so the
	 * multipart size stays the same.
	 */
	public static WriteCallbackMultipart makeProgressive(final WriteCallbackMultipart w, final ProgressContext pc) {
		return new WriteCallbackMultipart(w.getFilename()) {
			@Override public void write(OutputStream os) throws IOException {
				os = new ProgressiveOutputStream(os, pc);
				w.write(os);
			}
			
			@Override public long contentLength() {
				return w.contentLength();
			}
		};
	}
}
