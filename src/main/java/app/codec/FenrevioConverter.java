/*
 * Converts XFenrevio objects to and from XML for the message-converter base class. The constructor
 * registers three media types, and the type check accepts XFenrevio and its subclasses. Reading
 * feeds the input body to a new pull parser and lets XFenrevio.unmarshal fill a fresh instance,
 * while writing hands the object to marshal.
 */
package app.codec;

import com.quabevik.aqua.homepackxml.XFenrevio;

import java.io.IOException;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import wk.HttpOutputMessage;
import wk.MediaType;

import xk.ConverterInput;
import xk.InputStreamInputMessage;

import zk.AbstractHttpMessageConverter;

/**
 * Reads and writes XFenrevio as XML through an XmlPullParser.
 */
public class FenrevioConverter extends AbstractHttpMessageConverter<XFenrevio> {
	
	public FenrevioConverter() {
		super(MediaType.C, MediaType.D, MediaType.d);
	}
	
	@Override
	public boolean m(Class<?> clazz) {
		return XFenrevio.class.isAssignableFrom(clazz);
	}

	@SneakyThrows
	@Override
	public XFenrevio l(Class<? extends XFenrevio> cls, ConverterInput input) {
		try {
			XFenrevio fenrevio = new XFenrevio();
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// Casting to InputStreamInputMessage means any other ConverterInput fails with
			// ClassCastException; the null encoding lets the parser detect the charset from the
			// XML itself.
			parser.setInput(((InputStreamInputMessage) input).getBody(), null);
			fenrevio.unmarshal(parser);
			return fenrevio;
		} catch (Exception e) {
			// IOExceptions and unchecked exceptions are rethrown unchanged, and only other checked
			// ones, such as XmlPullParserException, are wrapped in RuntimeException; SneakyThrows
			// lets the IOException escape although it is undeclared.
			if (e instanceof IOException) {
				throw (IOException) e;
			} else if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}
	}

	@SneakyThrows
	@Override
	public void n(XFenrevio fenrevioXml, HttpOutputMessage output) {
		try {
			fenrevioXml.marshal(output.b());
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}
	}
}
