/*
 * Builds widget text from a header, the current hour spelled from a string resource array and a
 * footer, and saves the header and footer as XML. initialize loads the word array that draw then
 * indexes on every call, so initialize must run before draw. putToXmlSerializer writes both
 * strings on a TAG element, clears the text and nests the superclass element inside.
 * updateFromXmlPullParser reads the two attributes back, hands the nested element to super and
 * returns at this element's end tag.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.HeaderFooterText;

/**
 * Shows the current hour of day (0 to 23) as a word from the numbers string array, between the
 * header and footer.
 */
public class DigitalClockHourTextData extends TextData implements HeaderFooterText {
    private String header = "";
    private String footer = "";
    /**
     * initialize fills this from R.array.numbers; it is null until then.
     */
    private String[] numberString;

    public static final String TAG = DigitalClockHourTextData.class.getSimpleName();
    private static final String SUPER_TAG = DigitalClockHourTextData.class.getSuperclass().getSimpleName();
    private static final boolean DEBUG = false;
    
    @Override
    public void deleteResource() {
        super.deleteResource();
    }

    @Override
    public void draw(Canvas canvas, boolean showFocusMark) {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, not the 12-hour value, so at 15:00 entry 15 is used.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The hour (0 to 23) indexes the array directly, so midnight uses entry 0. The array
        // needs at least 24 entries, and initialize() must run before the first draw.
        setText(header + numberString[hour] + footer);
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
        setName(R.string.digital_clock, R.string.hour);
        Resources resources = context.getResources();
        // The array comes from the resources for the current configuration. It is stored once, so
        // a later language change takes effect only when initialize runs again.
        numberString = resources.getStringArray(R.array.numbers);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer out = configFileData.getXmlSerializer();
        
        out.startTag("", TAG);

        out.attribute("", "header", header);
        out.attribute("", "footer", footer);
        
        // The hour text built by draw is cleared before the superclass serializes, so no time is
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
