/*
 * Builds widget text from a header, the current minute as two digits and a footer, and saves the
 * header and footer as XML. draw reads the minute from Calendar on every call and passes the
 * joined string to setText before the superclass draws it. putToXmlSerializer writes both strings
 * on a TAG element, clears the text and nests the superclass element inside.
 * updateFromXmlPullParser reads the two attributes back, hands the nested element to super and
 * returns at this element's end tag.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.HeaderFooterText;

/**
 * It has the same fields and XML layout as the hour number classes; only the Calendar field read
 * and the name resources differ.
 */
public class DigitalClockMinuteNumber_00_60_Data extends TextData implements HeaderFooterText {
    private String header = "";
    private String footer = "";

    public static final String TAG = DigitalClockMinuteNumber_00_60_Data.class.getSimpleName();
    private static final String SUPER_TAG = DigitalClockMinuteNumber_00_60_Data.class.getSuperclass().getSimpleName();
    private static final boolean DEBUG = false;    
    
    @Override
    public void deleteResource() {
        super.deleteResource();
    }

    @Override
    public void draw(Canvas canvas, boolean showFocusMark) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MINUTE gives 0 to 59, so the text runs from 00 to 59.
        int minute = calendar.get(Calendar.MINUTE);
        // %02d pads a single digit, so minute 7 shows "07". Locale.US keeps the digits ASCII
        // whatever the device locale is.
        setText(header + String.format(Locale.US, "%02d", minute) + footer);
        super.draw(canvas, showFocusMark);
    }

    @Override
    public String getFooter() {
        return footer;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // The name is built from the digital_clock and minute string resources.
        setName(R.string.digital_clock, R.string.minute);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer out = configFileData.getXmlSerializer();
        
        out.startTag("", TAG);

        out.attribute("", "header", header);
        out.attribute("", "footer", footer);
        
        // The minute text built by draw is cleared before the superclass serializes, so no time is
        // stored; the next draw rebuilds it.
        setText("");
        super.putToXmlSerializer(configFileData);
        out.endTag("", TAG);
    }
    
    @Override
    public void setFooter(String text) {
        // This compares references, not contents, so the check skips only the very same object. In
        // every case the field ends up equal to the argument.
        if (footer != text) {
            footer = text;
        }
    }

    @Override
    public void setHeader(String text) {
        if (header != text) {
            header = text;
        }
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        try {
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();                        
                        if (name.equals(TAG)) {
                            int attNum = xpp.getAttributeCount();
                            for (int i = 0; i < attNum; i++) {
                                String attName = xpp.getAttributeName(i);
                                String attValue = xpp.getAttributeValue(i);
                                // Attribute names other than header and footer are ignored.
                                if (attName.equals("header")) {
                                    setHeader(String.valueOf(attValue));
                                } else if (attName.equals("footer")) {
                                    setFooter(String.valueOf(attValue));
                                }
                            }
                        }
                        else if (name.equals(SUPER_TAG)) {
                            // The superclass reads its own nested element, and the loop then
                            // continues with the next event.
                            super.updateFromXmlPullParser(configFileData);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // stop at this object's closing tag without advancing the parser further
                        if (xpp.getName().equals(TAG)) {
                            return;
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) { 
        }
    }
}
