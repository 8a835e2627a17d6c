/*
 * Draws one line of text, with an optional stroke under it, and saves it in the config file.
 * Setters mark which of the paint, bounds and matrix are stale. initPaint builds the fill paint
 * and a stroke copy, initBounds measures the display text with that paint, initMatrix places the
 * box, and draw paints the stroke and then the fill at the baseline. A font read from the config
 * is kept only by name and looked up on the first paint rebuild.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.quabevik.appwidget.editable.EditableFont;
import com.quabevik.appwidget.font.FontEntry;
import com.quabevik.appwidget.font.FontListManager;
import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import widget.style.FontStyle;
import widget.style.OutlineStyle;

/**
 * Text object: one line drawn at its size (the text size) in the font colour, with an optional
 * outline stroke under it. The case type upper- or lower-cases the text when drawn.
 */
public class TextData extends AbsSizeData implements FontStyle, OutlineStyle {
    public static final String TAG = TextData.class.getSimpleName();
    private static final String SUPER_TAG = TextData.class.getSuperclass().getSimpleName();

    /**
     * Largest text size, reported by getMaxSize.
     */
    public static final float MAX_SIZE = 300;

    private String text = "";
    private int fontColor = Color.WHITE;
    /**
     * May be null; the default typeface is then used, unless fontName finds a font on the next
     * paint rebuild.
     */
    private FontEntry font;
    /** Name of the font, saved in the config file; the font is looked up by it when drawn. */
    private String fontName = "";
    /**
     * One of the EditableFont case types, applied by getDisplayText.
     */
    private int stringCaseType = EditableFont.STRING_CASE_TYPE_NONE;
    private int outlineColor = Color.BLACK;
    private int outLineAlpha = 0xFF;
    private float outLineWidth;
    /**
     * Stroke copy of the main paint, rebuilt together with it in initPaint.
     */
    private final Paint outlineTextPaint = new Paint();

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        setName(R.string.text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // The same text again does nothing, so the bounds and matrix are not marked for rebuild.
        if (!this.text.equals(text)) {
            this.text = text;
            boundsInvalidate = true;
            matrixInvalidate = true;
        }
    }

    /** The text as drawn, after the case type. */
    public String getDisplayText() {
        switch (stringCaseType) {
            case EditableFont.STRING_CASE_TYPE_FIRST_UPPER:
                // Empty text is returned as it is, since substring(0, 1) would throw on it.
                // "monday" becomes "Monday", and the rest keeps its case.
                return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
            case EditableFont.STRING_CASE_TYPE_LOWER:
                // Case changes use the device's default locale.
                return text.toLowerCase(Locale.getDefault());
            case EditableFont.STRING_CASE_TYPE_UPPER:
                return text.toUpperCase(Locale.getDefault());
            default:
                return text;
        }
    }

    @Override
    public int getFontColor() {
        return fontColor;
    }

    @Override
    public void setFontColor(int color) {
        fontColor = color;
        // Colour affects only the paint, not the text's extent.
        paintInvalidate = true;
    }

    @Override
    public FontEntry getFont() {
        return font;
    }

    @Override
    public void setFont(FontEntry font) {
        this.font = font;
        // Keeps fontName in step so saving writes the chosen font's name; a null font clears it.
        fontName = font == null ? "" : font.name;
        paintInvalidate = true;
        boundsInvalidate = true;
        matrixInvalidate = true;
    }

    public String getFontName() {
        return fontName;
    }

    @Override
    public int getStringCaseType() {
        return stringCaseType;
    }

    @Override
    public void setStringCaseType(int type) {
        stringCaseType = type;
        // The case can change the measured width, so the bounds and matrix are rebuilt.
        boundsInvalidate = true;
        matrixInvalidate = true;
    }

    @Override
    public int getOutlineColor() {
        return outlineColor;
    }

    @Override
    public void setOutlineColor(int color) {
        outlineColor = color;
        paintInvalidate = true;
    }

    @Override
    public int getOutLineAlpha() {
        return outLineAlpha;
    }

    @Override
    public void setOutLineAlpha(int alpha) {
        outLineAlpha = alpha;
        paintInvalidate = true;
    }

    @Override
    public float getOutLineWidth() {
        return outLineWidth;
    }

    @Override
    public void setOutLineWidth(float width) {
        outLineWidth = width;
        paintInvalidate = true;
    }

    @Override
    public float getMaxSize() {
        return MAX_SIZE;
    }

    @Override
    public void initPaint() {
        super.initPaint();
        if (paintInvalidate) {
            paintInvalidate = false;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(getSize());
            if (font == null && !fontName.isEmpty()) {
                // A font read from a config file is looked up by name on first use.
                font = FontListManager.getInstance(getContext()).find(fontName);
            }
            paint.setTypeface(font != null ? font.typeface : Typeface.DEFAULT);
            paint.setColor(fontColor);
            paint.setAlpha(getAlpha());
            paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
            // The stroke copy takes size, typeface and shadow from the fill paint, then switches
            // to stroke style with its own width, colour and alpha. Alpha is scaled: outline alpha
            // 255 with object alpha 128 gives 128.
            outlineTextPaint.set(paint);
            outlineTextPaint.setStyle(Paint.Style.STROKE);
            outlineTextPaint.setStrokeWidth(outLineWidth);
            outlineTextPaint.setColor(outlineColor);
            outlineTextPaint.setAlpha(outLineAlpha * getAlpha() / 0xFF);
        }
    }

    @Override
    public void initBounds() {
        super.initBounds();
        if (boundsInvalidate) {
            boundsInvalidate = false;
            // The paint's size and font decide the text's extent: width by measure, height from
            // ascent to descent.
            Paint p = getPaint();
            Paint.FontMetrics fm = p.getFontMetrics();
            // Ascent is negative, so descent minus ascent is the full height: ascent -37.1 and
            // descent 9.8 give 46.9, rounded up to 47.
            bounds.set(0, 0, (int) Math.ceil(p.measureText(getDisplayText())), (int) Math.ceil(fm.descent - fm.ascent));
        }
    }

    @Override
    public void initMatrix() {
        super.initMatrix();
        if (matrixInvalidate) {
            matrixInvalidate = false;
            // Like ImageData but without a scale step, so text is never mirrored.
            matrix.reset();
            PointF anchorOffset = getAnchorOffset();
            matrix.preTranslate(getLeft(), getTop());
            matrix.preRotate(getRotate());
            matrix.preTranslate(-anchorOffset.x, -anchorOffset.y);
        }
    }

    @Override
    public void draw(Canvas canvas, boolean isSelected) {
        super.draw(canvas, isSelected);
        canvas.save();
        canvas.setMatrix(getMatrix());
        // A baseline at minus the ascent puts the top of the text at y 0, matching the bounds from
        // initBounds.
        float baseline = -getPaint().getFontMetrics().ascent;
        String shown = getDisplayText();
        if (outLineWidth > 0) {
            // Drawn before the fill so the fill covers the inner half of the stroke.
            canvas.drawText(shown, 0, baseline, outlineTextPaint);
        }
        canvas.drawText(shown, 0, baseline, getPaint());
        if (isEnableOutline()) {
            canvas.drawRect(getBounds(), getOutlinePaint());
        }
        canvas.restore();
    }

    @Override
    public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
        XmlSerializer xml = configFileData.getXmlSerializer();
        xml.startTag("", TAG);
        // All attributes must follow startTag and come before the superclass child element.
        xml.attribute("", "text", text);
        xml.attribute("", "fontColor", String.valueOf(fontColor));
        xml.attribute("", "font", fontName);
        xml.attribute("", "stringCaseType", String.valueOf(stringCaseType));
        xml.attribute("", "outlineColor", String.valueOf(outlineColor));
        xml.attribute("", "outLineAlpha", String.valueOf(outLineAlpha));
        xml.attribute("", "outLineWidth", String.valueOf(outLineWidth));
        super.putToXmlSerializer(configFileData);
        xml.endTag("", TAG);
    }

    @Override
    public void updateFromXmlPullParser(ConfigFileData configFileData) {
        XmlPullParser xpp = configFileData.getXmlParser();
        try {
            // Reads this element's attributes, hands the superclass element to super and returns
            // at this element's end tag. A parse error stops the read with earlier values kept.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equals(TAG)) {
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            String key = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if (key.equals("text")) {
                                setText(value);
                            } else if (key.equals("fontColor")) {
                                setFontColor(Integer.parseInt(value));
                            } else if (key.equals("font")) {
                                // Only the name is set, and no paint flag is raised here.
                                // initPaint looks the font up by this name when font is still
                                // null.
                                fontName = value;
                            } else if (key.equals("stringCaseType")) {
                                setStringCaseType(Integer.parseInt(value));
                            } else if (key.equals("outlineColor")) {
                                setOutlineColor(Integer.parseInt(value));
                            } else if (key.equals("outLineAlpha")) {
                                setOutLineAlpha(Integer.parseInt(value));
                            } else if (key.equals("outLineWidth")) {
                                setOutLineWidth(Float.parseFloat(value));
                            }
                        }
                    } else if (name.equals(SUPER_TAG)) {
                        super.updateFromXmlPullParser(configFileData);
                    }
                } else if (event == XmlPullParser.END_TAG && xpp.getName().equals(TAG)) {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
