package com.quabevik.appwidget.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quabevik.appwidget.model.ConfigFileData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A bitmap inside the config XML: one TAG element whose text is the PNG, Base64-encoded.
 */
public class XMLBitmapUtil {
    public static final String TAG = XMLBitmapUtil.class.getSimpleName();

    public static void putToXmlSerializer(ConfigFileData configFileData, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        xml.text(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        xml.endTag("", TAG);
    }

    /** Reads the element the parser stands on and leaves the parser on its end tag. */
    public static Bitmap updateFromXmlPullParser(ConfigFileData configFileData) throws IOException, XmlPullParserException {
        XmlPullParser xpp = configFileData.getXmlParser();
        byte[] png = Base64.decode(xpp.nextText(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
