/*
 * Shows the current AM or PM marker, named in the locale of the current resource configuration, as
 * a text element framed by a user-set header and footer. Each draw rebuilds the text from the
 * system clock and then hands off to the inherited TextData drawing, so the marker follows the
 * time with no timer here. Header and footer are the only state of its own. They are saved as
 * attributes of an element named after this class, with the inherited fields nested inside it, and
 * the reader walks that same nesting back.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.HeaderFooterText;

public class DigitalClockAMPMLocaleTextData extends TextData implements HeaderFooterText {
    /**
     * Element name that the inherited reader expects for the nested block. It resolves to the
     * direct superclass's simple name, which is TextData.
     */
    private static final String SUPER_TAG = DigitalClockAMPMLocaleTextData.class.getSuperclass().getSimpleName();
    public static final String TAG = DigitalClockAMPMLocaleTextData.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    /**
     * Text placed before the marker. It starts empty, so a fresh element shows only the marker.
     */
    private String header = "";
    private String footer = "";
    
    @Override
    public void deleteResource() {
        super.deleteResource();
    }

    @Override
    public void draw(Canvas canvas, boolean d) {
        Configuration config = getContext().getResources().getConfiguration();
        // The locale is read from the configuration on every draw, so a language change shows up
        // at the next redraw.
        Locale backup = config.locale;
        
        Calendar cal = Calendar.getInstance();
        // For example, at 14:05 this yields the locale's name for PM, and the drawn text becomes
        // header + that name + footer.
        String ampm = cal.getDisplayName(Calendar.AM_PM, Calendar.LONG, backup);
        setText(new StringBuilder().append(header).append(ampm).append(footer).toString());
        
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
        setName(R.string.digital_clock, R.string.am_pm_locale);
    }
    
    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xmlSerializer = configFileData.getXmlSerializer();
        // Opens this class's element, writes header and footer as attributes, then nests the
        // inherited output before closing. The reader depends on this nesting.
        xmlSerializer.startTag("", TAG);
        xmlSerializer.attribute("", "header", header);
        xmlSerializer.attribute("", "footer", footer);
        
        // Clears the time text from the last draw before the inherited fields are written, since
        // draw rebuilds it from the clock anyway.
        setText("");
        super.putToXmlSerializer(configFileData);
        
        xmlSerializer.endTag("", TAG);
    }
    
    @Override
    public void setFooter(String footer) {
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
            // Parsing starts from wherever the parser currently stands, so the caller must
            // position it at or before this element's start tag.
            int event = xmlParser.getEventType();
            
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_TAG :
                    // A start tag with the superclass's name hands the same parser to TextData's
                    // reader, which consumes the nested inherited fields.
                    String startTagName = xmlParser.getName();
                    
                    if (startTagName.equals(TAG)) {
                        // Attributes other than header and footer are ignored. An attribute
                        // missing from the file leaves the current value in place.
                        int attributeCount = xmlParser.getAttributeCount();
                        
                        for (int i = 0; i < attributeCount; i++) {
                            String attrName = xmlParser.getAttributeName(i);
                            String attrValue = xmlParser.getAttributeValue(i);
                            
                            if (attrName.equals("header"))
                                setHeader(String.valueOf(attrValue));
                            else if (attrName.equals("footer"))
                                setFooter(String.valueOf(attrValue));
                        }
                    } else if (startTagName.equals(SUPER_TAG))
                        super.updateFromXmlPullParser(configFileData);
                    
                    break;
                    
                case XmlPullParser.END_TAG : 
                    // Reaching this class's end tag stops the read and leaves the parser on that
                    // tag for the caller. Without this check, the loop would run on to the end of
                    // the document.
                    if (xmlParser.getName().equals(TAG))
                        return;
                    
                    break;
                }
                
                event = xmlParser.next();
            }
        } catch (Exception e) {
        }
    }
}
