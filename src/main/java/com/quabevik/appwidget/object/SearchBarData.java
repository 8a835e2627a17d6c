/*
 * Holds a search-bar image element of a widget layout, sized from a 1080-pixel reference display
 * width and placed through a matrix that can mirror it on either axis. initialize sets its name
 * and default size. Each init* override rebuilds its bounds, matrix or paint only while the
 * matching invalidate flag is set. draw remembers the canvas, stretches the bitmap into a
 * width-by-height rectangle and can outline it, and hitTest maps screen points back through the
 * inverse matrix. The XML methods write and read the mirror flags, the bitmap and the superclass
 * state as one nested element, shrinking oversized loaded bitmaps.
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

public class SearchBarData extends ImageData {
	
	public static final String TAG = SearchBarData.class.getSimpleName();
	private static final String SUPER_TAG = SearchBarData.class.getSuperclass().getSimpleName();
	
    private static final boolean DEBUG = false;
	
	public static final float DEFAULT_WIDTH = 1030; 
	public static final float MAX_WIDTH = 1030;
	/**
	 * Scales the 1030-pixel reference width by display width over 1080, e.g. a 1440-pixel-wide
	 * display gives 1030 × 1.333 ≈ 1373.3, and a 1080-pixel one gives exactly 1030.
	 */
	private float getDefaultSearchBarWidth(){
		float defaultWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		float screenRatio = defaultWidth / 1080.0f;
		return DEFAULT_WIDTH * screenRatio;	
	}
	
	public static final float DEFAULT_HEIGHT = 144;
	/**
	 * Keeps the 1030:144 reference ratio, so 1373.3 wide gives 192 high.
	 */
	private float getDefaultSearchBarHeight(){
		float defaultWidth = getDefaultSearchBarWidth();
		return defaultWidth / DEFAULT_WIDTH * DEFAULT_HEIGHT;
	}
	public static final float MAX_HEIGHT = 640;
	@Override
	public float getMaxHeight(){
		float maxWidth = getMaxWidth();
		return maxWidth / MAX_WIDTH * MAX_HEIGHT;
	}
	@Override
	public float getMaxWidth(){
		float defaultWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		float screenRatio = defaultWidth / 1080.0f;
		return MAX_WIDTH * screenRatio;
	}

	/**
	 * srcRect spans the whole bitmap and dstRect the element size, so draw stretches the full
	 * bitmap to the current size; canvas is the last one given to draw and feeds the mirror centre
	 * in initMatrix.
	 */
	private Bitmap bitmap;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect(0, 0, 0, 0);
	private Canvas canvas;
	/**
	 * Used directly as matrix scale factors: 1 draws normally and -1 mirrors along that axis.
	 */
	private int reverseLR = 1;
	private int reverseUD = 1;
	
	@Override
	public void initialize(Context context) {
		super.initialize(context);
		
		setName(R.string.search_bar);
		
		setWidth(getDefaultSearchBarWidth());
		setHeight(getDefaultSearchBarHeight());
	}
	
	@Override
	public void deleteResource(){
		super.deleteResource();

		if (null != bitmap){
			bitmap.recycle();
			bitmap = null;
		}
		// After this the element must not be drawn or given a new bitmap, since draw and setBitmap
		// write into these rectangles.
		srcRect = null;
		dstRect = null;
	}
	
	@Override
	public void initBounds() {
		super.initBounds();
		if (boundsInvalidate){
			boundsInvalidate = false;
			// Local bounds start at the origin and span the current size; hitTest checks
			// inverse-mapped points against them.
			bounds.set(0, 0, (int)getWidth(), (int)getHeight());
		}
	}
	
	@Override
	public void initMatrix() {
		super.initMatrix();
        if (matrixInvalidate) {
            matrixInvalidate = false;
            matrix.reset();

            // Mirroring is about the centre of the last drawn canvas, so before the first draw no
            // mirror is applied even when a reverse flag is -1.
            if (canvas != null) {
                matrix.setScale(getReverseLR(), getReverseUD(), canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
            
            // With pre-concatenation a point is shifted by the anchor, rotated, moved to (left,
            // top) and then mirrored, so using W − getLeft() puts the anchor back at getLeft():
            // with W = 1080 and getLeft() = 100 it lands at 980, which the mirror about 540 maps
            // to 100.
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
		if (paintInvalidate){
			paintInvalidate = false;
			paint.reset();
			// reset drops settings from earlier builds; bitmap filtering and dithering smooth the
			// stretch from srcRect to dstRect.
			paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG| Paint.DITHER_FLAG);
			paint.setAlpha(getAlpha());
			paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
		}
	}
	
	@Override
	public void draw(Canvas c, boolean isSelected) {
		super.draw(c, isSelected);

		canvas = c;
		// Refreshed on every draw so a size change shows without rebuilding anything else.
		dstRect.right = (int)getWidth();
		dstRect.bottom = (int)getHeight();
		
		c.setMatrix(getMatrix());
		// A recycled bitmap cannot be drawn, so one recycled elsewhere is skipped.
		if (null != bitmap && !bitmap.isRecycled()){
			c.drawBitmap(bitmap, srcRect, dstRect, getPaint());
		}
		
		if (isEnableOutline()){
			c.drawRect(dstRect, getOutlinePaint());
		}
	}
	
	@Override
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	@Override
	public void setBitmap(Bitmap bitmap){
		// Only the reference is swapped; the previous bitmap is not recycled here, and null leaves
		// srcRect at its old extent.
		if (this.bitmap != bitmap){
			this.bitmap = bitmap;
			if (bitmap != null){
				srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
		}
	}

	@Override
	public int getReverseLR(){
		return reverseLR;
	}
	@Override
	public void setReverseLR(int reverseValue){
		reverseLR = reverseValue;
		matrixInvalidate = true;
	}
	
	@Override
	public int getReverseUD(){
		return reverseUD;
	}
	@Override
	public void setReverseUD(int reverseValue){
		reverseUD = reverseValue;
		matrixInvalidate = true;
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Inverting the placement matrix turns a screen point into local coordinates, so rotation,
		// anchor and mirroring all reduce to one bounds check; Rect.contains excludes the right
		// and bottom edges.
		float[] point = new float[] {x, y};
		Matrix matrix = new Matrix();
		getMatrix().invert(matrix);
		matrix.mapPoints(point);
		
		return getBounds().contains((int)point[0], (int)point[1]);
	}
	
	@Override
	public void putToXmlSerializer(ConfigFileData configFileData) throws IOException {
		XmlSerializer xmlSerializer = configFileData.getXmlSerializer();
		String tag = TAG;

		// Attributes must follow startTag before any child; the bitmap and superclass elements are
		// nested inside, and reading stops at this element's end tag.
		xmlSerializer.startTag("", tag);
		xmlSerializer.attribute("", "reverseLR", String.valueOf(reverseLR));
		xmlSerializer.attribute("", "reverseUD", String.valueOf(reverseUD));
		if (null != bitmap){
			XMLBitmapUtil.putToXmlSerializer(configFileData, bitmap);
		}

		super.putToXmlSerializer(configFileData);
		
		xmlSerializer.endTag("", tag);
	}
	
	@Override
	public void updateFromXmlPullParser(ConfigFileData configFileData) {
		XmlPullParser xmlPullParser = configFileData.getXmlParser();
		try {
			// Starts from the parser's current event and returns with the parser on this element's
			// end tag.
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
								// A non-numeric value makes Integer.valueOf throw, and the catch
								// below ends the read with values already applied kept.
								setReverseLR(Integer.valueOf((attrValue)));
							} else if (attrName.equals("reverseUD")) {
								setReverseUD(Integer.valueOf((attrValue)));
							}
						}
					} else if (name.equals(XMLBitmapUtil.TAG)) {
						Bitmap loadedBitmap = XMLBitmapUtil.updateFromXmlPullParser(configFileData);

						// A bitmap is downscaled when its width exceeds getMaxWidth() or its height
						// exceeds getMaxHeight(), and the original is recycled once it has been replaced.
						if (loadedBitmap.getWidth() > getMaxWidth() || loadedBitmap.getHeight() > getMaxHeight()){
							Bitmap temp = ImageHelper.scaleBitmap(loadedBitmap, 0, (int)getMaxWidth(), (int)getMaxHeight());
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
