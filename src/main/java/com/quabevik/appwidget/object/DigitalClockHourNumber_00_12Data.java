/*
 * Builds widget text from a header, the current hour on a 12-hour clock and a footer, and saves
 * the header and footer as XML. draw recomputes the hour from Calendar on every call and passes
 * the joined string to setText before the superclass draws it. putToXmlSerializer writes both
 * strings on a TAG element, clears the text and nests the superclass element inside.
 * updateFromXmlPullParser walks the parser events: it reads attributes on TAG, hands SUPER_TAG to
 * super and returns at TAG's end.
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
 * Widget text showing the hour on a 12-hour clock, 01 to 12, placed between a user-set header and
 * footer.
 */
public class DigitalClockHourNumber_00_12Data extends TextData implements HeaderFooterText {
    /**
     * This is the superclass's simple name, which the reader matches to find the nested element it
     * hands to super.
     */
    private static final String SUPER_TAG = DigitalClockHourNumber_00_12Data.class.getSuperclass().getSimpleName();
    public static final String TAG = DigitalClockHourNumber_00_12Data.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    private String header = "";
    private String footer = "";
    
    @Override
    public void deleteResource() {
        super.deleteResource();
    }

    @Override
    public void draw(Canvas canvas, boolean d) {
        Calendar cal = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11 for morning and afternoon alike, so without the mapping
        // below both noon and midnight would show 00.
        int hour = cal.get(Calendar.HOUR);
        
        // Zero is shown as 12. For example, 13:05 shows 01 and 00:40 shows 12, zero-padded to
        // two digits (01).
        hour = (hour == 0) ? 12 : hour;
        // Locale.US keeps the digits ASCII whatever the device locale is.
        setText(new StringBuilder().append(header).append(String.format(Locale.US, "%02d", hour)).append(footer).toString());
        super.draw(canvas, d);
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
    }
    
    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xmlSerializer = configFileData.getXmlSerializer();
        xmlSerializer.startTag("", TAG);
        
        xmlSerializer.attribute("", "header", header);
        xmlSerializer.attribute("", "footer", footer);
        
        // The hour text built by draw is cleared before the superclass serializes, so no time is
        // stored; the next draw rebuilds it.
        setText("");
        super.putToXmlSerializer(configFileData);
        xmlSerializer.endTag("", TAG);
    }
    
    @Override
    public void setFooter(String footer) {
        // This compares references, not contents, so the check skips only the very same object. In
        // every case the field ends up equal to the argument.
        if (this.footer != footer)
            this.footer = footer;
    }

    @Override
    public void setHeader(String header) {
        if (this.header != header)
            this.header = header;
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xmlParser = configFileData.getXmlParser();
        
        try {
            int event = xmlParser.getEventType();
            
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_TAG :
                    String startTagName = xmlParser.getName();
                    
                    if (startTagName.equals(TAG)) {
                        int attributeCount = xmlParser.getAttributeCount();
                        
                        for (int i = 0; i < attributeCount; i++) {
                            String attrName = xmlParser.getAttributeName(i);
                            String attrValue = xmlParser.getAttributeValue(i);
                            
                            // Attribute names other than header and footer are ignored.
                            if (attrName.equals("header"))
                                setHeader(String.valueOf(attrValue));
                            else if (attrName.equals("footer"))
                                setFooter(String.valueOf(attrValue));
                        }
                    } else if (startTagName.equals(SUPER_TAG))
                        super.updateFromXmlPullParser(configFileData);
                    
                    break;
                    
                case XmlPullParser.END_TAG : 
                    if (xmlParser.getName().equals(TAG))
                        return;
                    
                    break;
                }
                
                // The parser advances only at the bottom of the loop, so the END_TAG case returns
                // with the parser still on this element's end tag.
                event = xmlParser.next();
            }
        } catch (Exception e) {
        }
    }
}
