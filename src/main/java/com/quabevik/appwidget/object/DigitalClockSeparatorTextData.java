/*
 * Text object fixed to a clock separator: initialize names it and sets ":" as its text. Saving
 * wraps the inherited TextData element in an element of this class's own name. Loading walks that
 * wrapper and hands the inner TextData element to the superclass, so the saved text replaces the
 * default.
 */
package com.quabevik.appwidget.object;

import android.content.Context;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Fixed text between the parts of a digital clock, ":" unless edited. Unlike the clock parts, its
 * text is kept in the saved TextData element.
 */
public class DigitalClockSeparatorTextData extends TextData {
    public static final String TAG = DigitalClockSeparatorTextData.class.getSimpleName();
    private static final String SUPER_TAG = DigitalClockSeparatorTextData.class.getSuperclass().getSimpleName();

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        setName(R.string.digital_clock, R.string.separator);
        // Set after the inherited initialize; a loaded TextData element replaces it through
        // setText.
        setText(":");
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        super.putToXmlSerializer(configFileData);
        xml.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        try {
            // Starts at the parser's current event and returns at this class's end tag, so the
            // outer reader carries on after it. Any exception ends the read with the values set so
            // far.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG && xpp.getName().equals(SUPER_TAG)) {
                    super.updateFromXmlPullParser(configFileData);
                } else if (event == XmlPullParser.END_TAG && xpp.getName().equals(TAG)) {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
