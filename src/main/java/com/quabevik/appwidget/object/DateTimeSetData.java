/*
 * Builds widget text from a header, today's date in a chosen format and a footer, and saves those
 * three settings as XML. draw rebuilds the text through getDateText on every call, so the shown
 * date follows the clock. putToXmlSerializer writes header, footer and type on a TAG element,
 * clears the text and nests the superclass element inside. updateFromXmlPullParser reads the three
 * settings back and hands the nested element to super until this element ends.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.HeaderFooterText;

/**
 * Today's date in one of a fixed list of formats (the type is the index), between a user-set
 * header and footer. The text is rebuilt on every draw rather than stored.
 */
public class DateTimeSetData extends TextData implements HeaderFooterText {
    public static final String TAG = DateTimeSetData.class.getSimpleName();
    private static final String SUPER_TAG = DateTimeSetData.class.getSuperclass().getSimpleName();

    /** Saved configs store the index, so the order must stay. */
    public static final String[] DATE_FORMATS = {
            "yyyy/MM/dd", "yyyy-MM-dd", "MM/dd", "M/d", "MM/dd (EEE)", "EEE, MMM d", "MMMM d, yyyy", "d MMM yyyy",
    };

    private String header = "";
    private String footer = "";
    /**
     * This is an index into DATE_FORMATS. setType and loading accept any int, and a value outside
     * 0 to 7 makes getDateText throw ArrayIndexOutOfBoundsException.
     */
    private int type = 0;

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        setName(R.string.date_set);
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public String getFooter() {
        return footer;
    }

    @Override
    public void setFooter(String footer) {
        this.footer = footer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Today's date in the current type's format, without header and footer. */
    public String getDateText() {
        // A new formatter is built on each call with the default locale, so names from EEE or MMMM
        // follow the device language. Index 2, "MM/dd", gives a two-digit month, a slash and a
        // two-digit day.
        return new SimpleDateFormat(DATE_FORMATS[type], Locale.getDefault()).format(new Date());
    }

    @Override
    public void draw(Canvas canvas, boolean isSelected) {
        // Header and footer are joined with no separator, so any spacing must be part of them.
        setText(header + getDateText() + footer);
        super.draw(canvas, isSelected);
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        xml.attribute("", "header", header);
        xml.attribute("", "footer", footer);
        xml.attribute("", "type", String.valueOf(type));
        // The shown date is not saved; the next draw rebuilds it.
        setText("");
        super.putToXmlSerializer(configFileData);
        xml.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        try {
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equals(TAG)) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            String key = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if (key.equals("header")) {
                                setHeader(value);
                            } else if (key.equals("footer")) {
                                setFooter(value);
                            } else if (key.equals("type")) {
                                // Integer.parseInt throws on text that is not a number. The catch
                                // below then ends loading, keeping any header or footer read
                                // earlier in attribute order.
                                setType(Integer.parseInt(value));
                            }
                        }
                    } else if (name.equals(SUPER_TAG)) {
                        // Super reads its own nested element, and the loop then carries on until
                        // this element's end tag.
                        super.updateFromXmlPullParser(configFileData);
                    }
                } else if (event == XmlPullParser.END_TAG && xpp.getName().equals(TAG)) {
                    // Returning here leaves the parser on this element's end tag.
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
