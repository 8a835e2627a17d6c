/*
 * Parses an HTTP body as XML into a new XFenrevio and writes an XFenrevio back out through its own
 * marshal method. Each read builds a fresh pull parser, hands it the body stream and lets
 * XFenrevio.unmarshal consume it. Both directions rethrow IOException and unchecked exceptions
 * unchanged and wrap any other checked exception in a RuntimeException.
 */
package com.quabevik.aqua.homepackbuzz.client.android.converters;

import com.quabevik.aqua.homepackxml.XFenrevio;

import java.io.IOException;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XFenrevio<->XML converter
 * 
 */
public class XFenrevioHttpMessageConverter extends AbstractHttpMessageConverter<XFenrevio> {

    public XFenrevioHttpMessageConverter() {
        // application/octet-stream comes first, so Spring sends it rather than application/xml as
        // the default Content-Type on write.
        super(MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_XML, MediaType.ALL);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return XFenrevio.class.isAssignableFrom(clazz);
    }

    @Override
    protected XFenrevio readInternal(Class<? extends XFenrevio> clazz, HttpInputMessage inputMessage) throws IOException,
            HttpMessageNotReadableException {
        try {
            XFenrevio xFenrevio = new XFenrevio();
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding leaves the parser to work out the character encoding from the input
            // itself.
            xpp.setInput(inputMessage.getBody(), null);
            xFenrevio.unmarshal(xpp);
            return xFenrevio;
        } catch (IOException e) {
            throw e;
        }catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Reached for checked exceptions such as the XmlPullParserException that the factory
            // or parser can throw.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void writeInternal(XFenrevio xhomepack, HttpOutputMessage outputMessage) throws IOException,
            HttpMessageNotWritableException {
        try {
            xhomepack.marshal(outputMessage.getBody());
        } catch (IOException e) {
            throw e;
        }catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
