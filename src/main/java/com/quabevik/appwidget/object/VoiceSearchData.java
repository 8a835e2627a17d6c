/*
 * Holds a voice-search image element of a widget layout, scaled from a 1080-pixel reference
 * display width and placed through a matrix that can mirror it on either axis. initialize names it
 * and sets a default size. The init* overrides rebuild bounds, matrix and paint only while their
 * invalidate flags are set, and draw records the canvas before stretching the bitmap into the
 * element size and optionally outlining it. hitTest undoes the placement matrix to test a point
 * against local bounds. The XML methods store the mirror flags, bitmap and superclass state as one
 * nested element and shrink oversized loaded bitmaps.
 */
package com.quabevik.appwidget.object;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.model.ConfigFileData;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class VoiceSearchData extends ImageData {

	public static final String TAG = VoiceSearchData.class.getSimpleName();
	private static final String SUPER_TAG = VoiceSearchData.class.getSuperclass().getSimpleName();

	private static final boolean DEBUG = false;

	public static final float DEFAULT_WIDTH = 120;
	/**
	 * The 120-pixel reference width scaled by display width over 1080: 120 on a 1080-pixel
	 * display, 160 on a 1440-pixel one.
	 */
	private float getDefaultVoiceSearchWidth() {
		float defaultWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		float screenRatio = defaultWidth / 1080.0f;
		return DEFAULT_WIDTH * screenRatio;
	}

	public static final float DEFAULT_HEIGHT = 144;

	/**
	 * Keeps the 120:144 ratio, so 160 wide gives 192 high.
	 */
	private float getDefaultVoiceSearchHeight() {
		float defaultWidth = getDefaultVoiceSearchWidth();
		return defaultWidth / DEFAULT_WIDTH * DEFAULT_HEIGHT;
	}

	public static final float MAX_WIDTH = 720;
	public static final float MAX_HEIGHT = 640;

	@Override
	public float getMaxHeight() {
		float maxWidth = getMaxWidth();
		return maxWidth / MAX_WIDTH * MAX_HEIGHT;
	}

	@Override
	public float getMaxWidth() {
		float defaultWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		float screenRatio = defaultWidth / 1080.0f;
		return MAX_WIDTH * screenRatio;
	}

	/**
	 * srcRect covers the whole bitmap and dstRect the element size; canvas is set by draw and
	 * supplies the mirror centre for initMatrix.
	 */
	private Bitmap bitmap;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect(0, 0, 0, 0);
	private Canvas canvas;
	/**
	 * Applied as scale factors: 1 keeps the axis as is and -1 flips it.
	 */
	private int reverseLR = 1;
	private int reverseUD = 1;

	@Override
	public void initialize(Context context) {
		super.initialize(context);

		setName(R.string.voice_search);

		setWidth(getDefaultVoiceSearchWidth());
		setHeight(getDefaultVoiceSearchHeight());
	}

	@Override
	public void deleteResource() {
		super.deleteResource();

		if (null != bitmap) {
			bitmap.recycle();
			bitmap = null;
		}
		// After this the element must not be drawn or given a new bitmap, since both write into
		// these rectangles.
		srcRect = null;
		dstRect = null;
	}

	@Override
	public void initBounds() {
		super.initBounds();
		if (boundsInvalidate) {
			boundsInvalidate = false;
			// Origin-based local bounds matching the current size, used by hitTest.
			bounds.set(0, 0, (int) getWidth(), (int) getHeight());
		}
	}

	@Override
	public void initMatrix() {
		super.initMatrix();
		if (matrixInvalidate) {
			matrixInvalidate = false;
			matrix.reset();

			// Without a drawn canvas there is no mirror centre, so reverse flags have no effect
			// until the first draw.
			if (canvas != null) {
				matrix.setScale(getReverseLR(), getReverseUD(), canvas.getWidth() / 2, canvas.getHeight() / 2);
			}

			// The point is shifted by the anchor, rotated, moved to (left, top) and then mirrored;
			// using H − getTop() keeps the anchor at getTop(), e.g. H = 1920 and getTop() = 300
			// gives 1620, which the mirror about 960 maps back to 300.
			float left = (getReverseLR() == -1 && canvas != null) ? (canvas.getWidth() - getLeft()) : getLeft();
			float top = (getReverseUD() == -1 && canvas != null) ? (canvas.getHeight() - getTop()) : getTop();

			PointF anchorOffset = getAnchorOffset();
			matrix.preTranslate(left, top);
			matrix.preRotate(getRotate());

			// set offset by anchor point
			matrix.preTranslate(-anchorOffset.x, -anchorOffset.y);
		}
	}

	@Override
	public void initPaint() {
		super.initPaint();
		if (paintInvalidate) {
			paintInvalidate = false;
			paint.reset();
			// reset clears the previous build; filtering and dithering smooth the bitmap stretch.
			paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG| Paint.DITHER_FLAG);
			paint.setAlpha(getAlpha());
			paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
		}
	}

	@Override
	public void draw(Canvas c, boolean isSelected) {
		super.draw(c, isSelected);

		canvas = c;
		// Updated each draw so a new width or height shows immediately.
		dstRect.right = (int) getWidth();
		dstRect.bottom = (int) getHeight();

		c.setMatrix(getMatrix());
		// Skips a bitmap recycled elsewhere, which could not be drawn.
		if (null != bitmap && !bitmap.isRecycled()) {
			c.drawBitmap(bitmap, srcRect, dstRect, getPaint());
		}

		if (isEnableOutline()) {
			c.drawRect(dstRect, getOutlinePaint());
		}
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		// Swaps only the reference, without recycling the old bitmap; null leaves srcRect
		// unchanged.
		if (this.bitmap != bitmap) {
			this.bitmap = bitmap;
			if (bitmap != null) {
				srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
		}
	}

	@Override
	public int getReverseLR() {
		return reverseLR;
	}

	@Override
	public void setReverseLR(int reverseValue) {
		reverseLR = reverseValue;
		matrixInvalidate = true;
	}

	@Override
	public int getReverseUD() {
		return reverseUD;
	}

	@Override
	public void setReverseUD(int reverseValue) {
		reverseUD = reverseValue;
		matrixInvalidate = true;
	}

	@Override
	public boolean hitTest(int x, int y) {
		// The inverse matrix undoes anchor, rotation, placement and mirroring, so one
		// Rect.contains check suffices; the right and bottom edges are excluded.
		float[] point = new float[] { x, y };
		Matrix matrix = new Matrix();
		getMatrix().invert(matrix);
		matrix.mapPoints(point);

		return getBounds().contains((int) point[0], (int) point[1]);
	}

	@Override
	public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
		XmlSerializer xmlSerializer = configFileData.getXmlSerializer();
		String tag = TAG;

		// Attributes must precede the nested bitmap and superclass elements, and the reader stops
		// at this element's end tag.
		xmlSerializer.startTag("", tag);
		xmlSerializer.attribute("", "reverseLR", String.valueOf(reverseLR));
		xmlSerializer.attribute("", "reverseUD", String.valueOf(reverseUD));
		if (null != bitmap) {
			XMLBitmapUtil.putToXmlSerializer(configFileData, bitmap);
		}

		super.putToXmlSerializer(configFileData);

		xmlSerializer.endTag("", tag);
	}

	@Override
	public void updateFromXmlPullParser(ConfigFileData configFileData) {
		XmlPullParser xmlPullParser = configFileData.getXmlParser();
		try {
			// Begins at the parser's current event and returns with the parser on this element's
			// end tag; any exception ends the read, keeping values already applied.
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName();
					if (name.equals(TAG)) {
						int attributeCount = xmlPullParser.getAttributeCount();
						for (int i = 0; i < attributeCount; i++) {
							String attrName = xmlPullParser.getAttributeName(i);
							String attrValue = xmlPullParser.getAttributeValue(i);

							if (attrName.equals("reverseLR")) {
								setReverseLR(Integer.valueOf((attrValue)));
							} else if (attrName.equals("reverseUD")) {
								setReverseUD(Integer.valueOf((attrValue)));
							}
						}
					} else if (name.equals(XMLBitmapUtil.TAG)) {
						Bitmap loadedBitmap = XMLBitmapUtil.updateFromXmlPullParser(configFileData);

						// An oversized bitmap is replaced by a scaled copy and the loaded one
						// recycled, so only the copy is kept.
						if (loadedBitmap.getWidth() > getMaxHeight() || loadedBitmap.getHeight() > getMaxHeight()) {
							Bitmap temp = ImageHelper.scaleBitmap(loadedBitmap, 0, (int) getMaxHeight(), (int) getMaxHeight());
							loadedBitmap.recycle();
							loadedBitmap = temp;
						}
						this.setBitmap(loadedBitmap);
					} else if (name.equals(SUPER_TAG)) {
						// The superclass reads its own nested element from the same parser.
						super.updateFromXmlPullParser(configFileData);
					}
					break;

				case XmlPullParser.END_TAG:
					if (xmlPullParser.getName().equals(TAG)) {
						return;
					}
					break;

				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
		}
	}

}
