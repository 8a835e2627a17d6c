/*
 * Shows the day of the month as a plain number without padding, wrapped in a configurable header
 * and footer, and persists those two strings in the widget configuration XML. Each draw sets the
 * text afresh from the device clock, or from the Const preview calendar when previewing, before
 * TextData paints it. The saved form is one element named after this class, with header and footer
 * attributes and the superclass's output nested inside. Reading walks that element, taking the
 * attributes itself and passing the nested TextData element to the superclass.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.HeaderFooterText;

public class DateDayNumber_1_31_Data extends TextData implements HeaderFooterText {
    public static final String TAG = DateDayNumber_1_31_Data.class.getSimpleName();
    private final static String SUPER_TAG = DateDayNumber_1_31_Data.class.getSuperclass().getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Both default to empty, so without configuration only the number is drawn.
     */
    private String header = "";
    private String footer = "";

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public void setHeader(String header) {
        // A null argument is stored as is, and draw would then concatenate it as the text "null".
        if (this.header != header) {
            this.header = header;
        }
    }

    @Override
    public String getFooter() {
        return footer;
    }

    @Override
    public void setFooter(String footer) {
        if (this.footer != footer) {
            this.footer = footer;
        }
    }


    @Override
    public void initialize(Context context) {
        super.initialize(context);

        setName(R.string.date, R.string.day);
    }

    @Override
    public void deleteResource() {
        super.deleteResource();
    }

    @Override
    public void draw(Canvas canvas, boolean forPreview) {
        Calendar cal = (forPreview) ? Const.CALENDAR_FOR_PREVIEW : Calendar.getInstance();
        // String.valueOf gives a single digit for days 1 to 9: day 5 with header "Day " and footer
        // "." yields "Day 5.", while day 12 yields "Day 12.".
        setText(header + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + footer);
        super.draw(canvas, forPreview);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer serializer = configFileData.getXmlSerializer();
        serializer.startTag("", TAG);

        serializer.attribute("", "header", this.header);
        serializer.attribute("", "footer", this.footer);

        // The superclass is handed an empty text so the saved state does not carry the last drawn
        // day; the next draw restores it.
        this.setText("");
        super.putToXmlSerializer(configFileData);

        serializer.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser parser = configFileData.getXmlParser();
        try {
            // Reading starts at whatever event the caller left the parser on and stops at this
            // class's end tag, or at END_DOCUMENT if that tag never comes.
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals(TAG)) {
                            int size = parser.getAttributeCount();
                            for(int i=0; i<size; ++i) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                // Attributes other than header and footer are skipped, and an
                                // absent one leaves its field unchanged.
                                if(attrName.equals("header")) {
                                    this.setHeader(String.valueOf(attrValue));
                                } else if(attrName.equals("footer")) {
                                    this.setFooter(String.valueOf(attrValue));
                                }
                            }
                        } else if (tag.equals(SUPER_TAG)) {
                            super.updateFromXmlPullParser(configFileData);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals(TAG)) {
                            return;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read widget item from saved configuration", e);
        }
    }
}
