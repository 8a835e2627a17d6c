/*
 * Formats the current time as hour and minute with an optional AM/PM marker, in one of eight
 * layouts picked by an integer type that indexes timeSetList. setType stores the index and caches
 * the matching TIME_SET preset, which getHour, getHourInt and getAMPM read, so setType must run
 * (via initialize or loading) before draw. makeTimeText joins hour, a colon and the two-digit
 * minute, then places the marker before or after the time depending on the preset. Saving writes
 * the type, header and footer as attributes around the superclass's nested output; loading reads
 * them back until this object's end tag.
 */
package com.quabevik.appwidget.object;

import ads.banner.MiscUtils;

import app.animation.AnimIconUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.HeaderFooterText;

public class DigitalClockSetData extends TextData implements HeaderFooterText {
    
    /**
     * Hour codes: LONG pads to two digits and SHORT does not, 24 reads HOUR_OF_DAY and 12 reads
     * HOUR with 0 shown as 12; marker codes: AMPM puts a US marker after the time, AMPM_LOCALE
     * puts a Japanese-locale marker before it.
     */
    private static final int TT_NONE = 0;
    private static final int TT_NUM_24_LONG = 1;
    private static final int TT_NUM_24_SHORT = TT_NUM_24_LONG + 1;
    private static final int TT_NUM_12_LONG = TT_NUM_24_SHORT + 1;
    private static final int TT_NUM_12_SHORT = TT_NUM_12_LONG + 1;
    private static final int TT_AMPM = TT_NUM_12_SHORT + 1;
    private static final int TT_AMPM_LOCALE = TT_AMPM + 1;
    
    /**
     * Each preset pairs an hour code with a marker code; at 14:05, TYPE_1 gives "14:05", TYPE_3
     * gives "2:05" and TYPE_4 gives "02:05".
     */
    public enum TIME_SET {
        
        TYPE_1(TT_NUM_24_SHORT, TT_NONE), 
        TYPE_2(TT_NUM_24_LONG, TT_NONE),
        TYPE_3(TT_NUM_12_SHORT, TT_NONE), 
        TYPE_4(TT_NUM_12_LONG, TT_NONE), 
        
        TYPE_5(TT_NUM_24_SHORT, TT_AMPM), 
        TYPE_6(TT_NUM_24_LONG, TT_AMPM),
        TYPE_7(TT_NUM_12_SHORT, TT_AMPM), 
        TYPE_8(TT_NUM_12_LONG, TT_AMPM), 
        
        TYPE_9(TT_NUM_12_SHORT, TT_AMPM_LOCALE), 
        TYPE_10(TT_NUM_12_LONG, TT_AMPM_LOCALE), ;

        private TIME_SET(int hourType, int ampmType) {
            this.hourType = hourType;
            this.ampmType = ampmType;
        }

        final public int hourType;
        final public int ampmType;
    }

    private String header = "";
    private String footer = "";

    public static final String TAG = DigitalClockSetData.class.getSimpleName();
    private static final String SUPER_TAG = DigitalClockSetData.class.getSuperclass().getSimpleName();
    private static final boolean DEBUG = false;    

    
    /**
     * Index into timeSetList, valid 0–7; the default 0 selects TYPE_1.
     */
    private int type = 0;

    /**
     * Array order defines the saved digitalClockSet numbers: index 4 is TYPE_7, not TYPE_5, and
     * reordering changes what saved values mean.
     */
    private final TIME_SET[] timeSetList = {
        TIME_SET.TYPE_1,
        TIME_SET.TYPE_2,
        TIME_SET.TYPE_3,
        TIME_SET.TYPE_4,
        
        TIME_SET.TYPE_7,
        TIME_SET.TYPE_8,
        TIME_SET.TYPE_9,
        TIME_SET.TYPE_10,
    };

    /**
     * Null until setType runs; every formatting helper reads it.
     */
    private TIME_SET curTimeSet;

    @Override
    public void deleteResource() {
        super.deleteResource();
    }

    @Override
    public void draw(Canvas canvas, boolean showFocusMark) {
        Calendar calendar = Calendar.getInstance();

        setText(header + makeTimeText(calendar) + footer);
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

    public int getType() {
        return type;
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // Re-applies the stored type so curTimeSet is set before the first draw.
        setType(type);
        setName(R.string.digital_clock, R.string.time_set);
    }

    public String makeTimeText(Calendar calendar) {
        String ampm = getAMPM(calendar);
        // With no marker the result is hour:minute, e.g. TYPE_2 at 9:07 gives "09:07".
        if (TextUtils.isEmpty(ampm)) {
            return getHour(calendar) + ":" + getMinute(calendar);
        }
        else {
            // A locale marker goes first, followed by a space and the time; otherwise hour and
            // colon are passed to appendThree with the minute, a space and the marker.
            if (curTimeSet.ampmType == TT_AMPM_LOCALE) {
                return AnimIconUtils.newConcat(ampm, " ").append(getHour(calendar)).append(":")
                        .append(getMinute(calendar)).toString();
            }
            else {
                return MiscUtils.appendThree(new StringBuilder().append(getHour(calendar))
                        .append(":"), getMinute(calendar), " ", ampm);
            }
        }
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer out = configFileData.getXmlSerializer();
        
        out.startTag("", TAG);

        // Stores the timeSetList index, not the enum ordinal.
        out.attribute("", "digitalClockSet", String.valueOf(type));
        out.attribute("", "header", header);
        out.attribute("", "footer", footer);
        
        // Re-syncs curTimeSet with type before saving.
        setType(type);
        // Empties the text so the superclass does not save the last drawn time; draw rebuilds it.
        setText("");
        super.putToXmlSerializer(configFileData);
        out.endTag("", TAG);
    }
    
    @Override
    public void setFooter(String text) {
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

    public void setType(int type) {
        this.type = type;
        // An index outside 0–7 throws ArrayIndexOutOfBoundsException after type has been set, so
        // curTimeSet keeps the previous preset.
        curTimeSet = timeSetList[type];
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        // Exceptions, including a bad digitalClockSet value, end loading in the empty catch,
        // keeping what was already applied.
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
                                if (attName.equals("digitalClockSet")) {
                                    // Non-numeric text throws NumberFormatException and an
                                    // out-of-range index throws in setType; both end the load.
                                    setType(Integer.valueOf(attValue));
                                } else if (attName.equals("header")) {
                                    setHeader(String.valueOf(attValue));
                                } else if (attName.equals("footer")) {
                                    setFooter(String.valueOf(attValue));
                                }
                            }
                        }
                        else if (name.equals(SUPER_TAG)) {
                            // Delegates the nested superclass element, then continues with next()
                            // from where the superclass left the parser.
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

    private String getAMPM(Calendar calendar) {
        if (curTimeSet.ampmType == TT_NONE) {
            return "";
        }
        else {
            // The long AM/PM name comes from Calendar in Locale.JAPAN for the locale code and
            // Locale.US otherwise.
            return calendar.getDisplayName(Calendar.AM_PM, Calendar.LONG, curTimeSet.ampmType == TT_AMPM_LOCALE ? Locale.JAPAN : Locale.US);
        }
    }

    private String getHour(Calendar calendar) {
        int hour = getHourInt(calendar);
        switch (curTimeSet.hourType) {
        case TT_NUM_24_LONG:
        case TT_NUM_12_LONG:
            // Locale.US keeps the padded digits ASCII whatever the device locale.
            return String.format(Locale.US, "%02d", hour);
        case TT_NUM_24_SHORT:
        case TT_NUM_12_SHORT:
            return String.valueOf(hour);
        default:
            // Every preset uses one of the four hour codes above, so presets never reach this
            // branch.
            return "";
        }
    }

    private int getHourInt(Calendar calendar) {
        switch (curTimeSet.hourType) {
        case TT_NUM_24_SHORT:
        case TT_NUM_24_LONG:
            return calendar.get(Calendar.HOUR_OF_DAY);
        // HOUR is 0–11, so 00:30 shows 12 and 13:30 shows 1.
        default:
            int hour = calendar.get(Calendar.HOUR);
            if (hour == 0) hour = 12;
            return hour;
        }
    }

    private String getMinute(Calendar calendar) {
        int minute = calendar.get(Calendar.MINUTE);
        // Always two digits, e.g. minute 7 becomes "07".
        return String.format(Locale.US, "%02d", minute);
    }

}
