package com.quabevik.appwidget.model;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * A widget's config file (config.zip): a zip holding one XML entry with the widget's objects.
 * The XML is kept in memory, so it can be parsed any number of times after one read or write.
 */
public class ConfigFileData {
    private static final String ENTRY_NAME = "config.xml";

    private byte[] xml = new byte[0];
    private XmlPullParser xmlParser;
    private XmlSerializer xmlSerializer;
    private ByteArrayOutputStream serializeBuffer;

    /** An empty config, to be filled through startXmlSerialize/completeXmlSerialize. */
    public ConfigFileData(Context context) {
    }

    /** Reads the XML entry of a config zip; the stream is left open for the caller to close. */
    public ConfigFileData(InputStream in) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        if (zip.getNextEntry() != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = zip.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            xml = out.toByteArray();
        }
    }

    public void startXmlParse() {
        try {
            xmlParser = Xml.newPullParser();
            xmlParser.setInput(new ByteArrayInputStream(xml), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public XmlPullParser getXmlParser() {
        return xmlParser;
    }

    public void completeXmlParse() {
        xmlParser = null;
    }

    public void startXmlSerialize() {
        try {
            serializeBuffer = new ByteArrayOutputStream();
            xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(serializeBuffer, "UTF-8");
            xmlSerializer.startDocument("UTF-8", true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public XmlSerializer getXmlSerializer() {
        return xmlSerializer;
    }

    /** Ends the document, even one left with open tags, and keeps what was written. */
    public void completeXmlSerialize() {
        try {
            xmlSerializer.endDocument();
            xmlSerializer.flush();
        } catch (Exception e) {
        }
        xml = serializeBuffer.toByteArray();
        xmlSerializer = null;
        serializeBuffer = null;
    }

    /** Writes the config as a zip with the XML as its one entry. */
    public void writeToOutPutStream(OutputStream out) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(ENTRY_NAME));
        zip.write(xml);
        zip.closeEntry();
        zip.finish();
    }
}
