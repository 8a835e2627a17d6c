/*
 * Round-trips the day-of-month clock part through the config file format. The part is set up,
 * serialized into a ConfigFileData, written to a byte stream, read back into a new ConfigFileData
 * and parsed into a fresh part, whose fields are then compared before it is drawn. Calls must come
 * in order: startXmlSerialize, put, completeXmlSerialize, then write; on the read side,
 * startXmlParse, nextTag, update, completeXmlParse.
 */
package com.quabevik.appwidget.object;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quabevik.appwidget.model.ConfigFileData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The launcher's application class is not built yet (see the build list), so a plain one hosts this.
@Config(application = android.app.Application.class)
public class WidgetConfigRoundTripTest {

    @Test
    public void aClockPartSavedInAConfigZipReadsBackAndDrawsTheDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DateDayNumber_01_31_Data day = new DateDayNumber_01_31_Data();
        // Both parts are initialized the same way, so any field the XML does not carry starts from
        // the same default.
        day.initialize(context);
        day.setHeader("[");
        day.setFooter("]");
        day.setLeft(12.5f);
        day.setSize(40);
        day.setFontColor(0xFF123456);
        day.setShadowRadius(3);

        ConfigFileData saved = new ConfigFileData(context);
        saved.startXmlSerialize();
        day.putToXmlSerializer(saved);
        saved.completeXmlSerialize();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        saved.writeToOutPutStream(zip);

        ConfigFileData read = new ConfigFileData(new ByteArrayInputStream(zip.toByteArray()));
        read.startXmlParse();
        // Moves the parser onto the first start tag, so updateFromXmlPullParser begins at the
        // part's element.
        read.getXmlParser().nextTag();
        DateDayNumber_01_31_Data back = new DateDayNumber_01_31_Data();
        back.initialize(context);
        back.updateFromXmlPullParser(read);
        read.completeXmlParse();

        assertEquals("[", back.getHeader());
        assertEquals("]", back.getFooter());
        // A zero delta means the float values must come back exact.
        assertEquals(12.5f, back.getLeft(), 0f);
        assertEquals(40f, back.getSize(), 0f);
        assertEquals(0xFF123456, back.getFontColor());
        assertEquals(3f, back.getShadowRadius(), 0f);

        // Draws onto a 200×100 bitmap before getText is read; the expected text below is built
        // from the preview calendar's day.
        back.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), true);
        int previewDay = Const.CALENDAR_FOR_PREVIEW.get(Calendar.DAY_OF_MONTH);
        // Header, the two-digit zero-padded day, then footer; for example, day 7 gives "[07]".
        // Locale.US keeps the digits ASCII.
        assertEquals(String.format(Locale.US, "[%02d]", previewDay), back.getText());
    }
}
