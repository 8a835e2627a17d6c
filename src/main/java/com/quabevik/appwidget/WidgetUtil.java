/*
 * Static helpers for the widget code: showing toasts, converting between 0–255 alpha and 0–100
 * percent opacity, shrinking a bitmap to fit within bounds, sorting the current local time into
 * day or night and into four bands, converting dp to pixels, and recognising this app's own clock
 * and battery providers. The only shared state is the last toast kept by toastMessageSingle. The
 * time methods build Calendar bounds for today in the default time zone and compare the current
 * time against them.
 */
package com.quabevik.appwidget;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class WidgetUtil {
	public static final boolean DEBUG = false;
	/**
	 * Holds the toast last shown by toastMessageSingle so that the next call can cancel it; no
	 * other method reads or sets it.
	 */
	private static Toast mToast = null;

	public static void toastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessageLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Cancels the previous toast from this method before showing the new one, so rapid calls
	 * replace the message instead of queueing. duration is passed to Toast.makeText unchanged.
	 */
	public static void toastMessageSingle(Context context, String msg, int duration) {
		if (mToast != null) mToast.cancel();
		mToast = Toast.makeText(context, msg, duration);
		mToast.show();
	}

	
	/**
	 * Maps alpha to a rounded percentage: 128 gives 50.196, which rounds to 50, and 255 gives 100.
	 * Values outside 0–255 are not clamped.
	 */
	public static int alphaToOpacity(int alpha) {
		if (alpha == 0) return 0;
		return (int) Math.round(alpha * 100.0 / 0xFF);
	}
	
	/**
	 * Inverse mapping: 50 gives 127.5, which Math.round takes up to 128, so 128 survives a round
	 * trip through alphaToOpacity.
	 */
	public static int opacityToAlpha(int opacity) {
		if (opacity == 0) return 0;
		return (int) Math.round(opacity * 255.0 / 100.0);
	}

	public static String getMarketString() {
        return "market";
	}

	/**
	 * Returns the same instance when it already fits. Otherwise it scales both sides by one
	 * factor, taken from the tighter bound, to keep the aspect ratio. For example, 400x200 into
	 * 100x100 uses factor 0.25 and gives 100x50. A square bitmap uses the smaller factor.
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int maxWidth, int maxHeight) {
		if (bmp.getHeight() <= maxHeight && bmp.getWidth() <= maxWidth) {
			return bmp;
		} else {
			int initialWidth = bmp.getWidth();
			int initialHeight = bmp.getHeight();
			
			float factor;
			if (initialWidth > initialHeight) {
				factor = (float)maxWidth / initialWidth;
			} else {
				factor = (float)maxHeight / initialHeight;
			}
			// Taking the minimum of both ratios makes sure the result fits both bounds even when
			// the longer side is not the binding one. For example, 300x200 into 100x20 gets 0.333
			// from the width branch, which would give a height of 67; the minimum picks 0.1 and
			// gives 30x20.
			factor = Math.min(factor, Math.min((float)maxWidth / initialWidth, (float)maxHeight / initialHeight));
			int scaledWidth = Math.round(initialWidth * factor);
			int scaledHeight = Math.round(initialHeight * factor);
			
			Bitmap resizedBmp = Bitmap.createScaledBitmap(bmp, scaledWidth, scaledHeight, true);
			return resizedBmp;
		}
	}
	
	// Returns 0 for day (06:00 - 19:59:59), 1 for night.
	public static int getDayOrNight() {

		// The bound calendars keep today's date and the current millisecond, because only hour,
		// minute and second are set. Both comparisons are strict, so a time equal to a bound falls
		// into the night branch.
		Date today = new Date();
		Calendar currentCaledar = Calendar.getInstance();
		currentCaledar.setTime(today);
		Calendar dayCalstart = Calendar.getInstance();
		dayCalstart.set(Calendar.HOUR_OF_DAY, 6);
		dayCalstart.set(Calendar.MINUTE, 0);
		dayCalstart.set(Calendar.SECOND, 0);
		Calendar dayCalend = Calendar.getInstance();
		dayCalend.set(Calendar.HOUR_OF_DAY, 19);
		dayCalend.set(Calendar.MINUTE, 59);
		dayCalend.set(Calendar.SECOND, 59);

		if (currentCaledar.before(dayCalend)
				&& currentCaledar.after(dayCalstart)) {

			return 0;
		}

		else {
			return 1;
		}

	}

	// Returns 0 for morning, 1 for day, 2 for evening, 3 for night.
	public static int getCurrentTimeBand() {

		Date today = new Date();
		Calendar currentCaledar = Calendar.getInstance();
		currentCaledar.setTime(today);

		Calendar morningCalstart = Calendar.getInstance();
		morningCalstart.set(Calendar.HOUR_OF_DAY, 6);
		morningCalstart.set(Calendar.MINUTE, 0);
		morningCalstart.set(Calendar.SECOND, 0);

		Calendar morningCalend = Calendar.getInstance();
		morningCalend.set(Calendar.HOUR_OF_DAY, 11);
		morningCalend.set(Calendar.MINUTE, 59);
		morningCalend.set(Calendar.SECOND, 59);

		Calendar dayCalstart = Calendar.getInstance();
		dayCalstart.set(Calendar.HOUR_OF_DAY, 12);
		dayCalstart.set(Calendar.MINUTE, 0);
		dayCalstart.set(Calendar.SECOND, 0);

		Calendar dayCalend = Calendar.getInstance();
		dayCalend.set(Calendar.HOUR_OF_DAY, 14);
		dayCalend.set(Calendar.MINUTE, 59);
		dayCalend.set(Calendar.SECOND, 59);

		Calendar eveCalstart = Calendar.getInstance();
		eveCalstart.set(Calendar.HOUR_OF_DAY, 15);
		eveCalstart.set(Calendar.MINUTE, 0);
		eveCalstart.set(Calendar.SECOND, 0);

		Calendar eveCalend = Calendar.getInstance();
		eveCalend.set(Calendar.HOUR_OF_DAY, 19);
		eveCalend.set(Calendar.MINUTE, 59);
		eveCalend.set(Calendar.SECOND, 59);

		// Bands are tested in order and each test is strict on both ends, so times before 06:00,
		// after 19:59:59, or equal to any bound all return 3.
		if (currentCaledar.before(morningCalend)
				&& currentCaledar.after(morningCalstart)) {

			return 0;
		} else if (currentCaledar.before(dayCalend)
				&& currentCaledar.after(dayCalstart)) {

			return 1;
		} else if (currentCaledar.before(eveCalend)
				&& currentCaledar.after(eveCalstart)) {

			return 2;
		} else {
			return 3;
		}

	}
	
	/**
	 * applyDimension multiplies dp by the display density, and the cast truncates: 10dp at density
	 * 2.625 gives 26.25, which becomes 26.
	 */
	public static int getPixelFromDP(Context context, float dp) {
		float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return (int)pixel;
	}
	
	/**
	 * Returns true only when the component's package equals this app's package, ignoring case, and
	 * its class name matches one of the two provider names read from string resources.
	 */
	public static boolean isBuiltInWidget(Context context, ComponentName cmpName) {
    	String clockProviderName = context.getString(R.string.appwidget_clock_provider_name);
    	String batteryProviderName = context.getString(R.string.appwidget_battery_provider_name);
    	
        if (cmpName.getPackageName().equalsIgnoreCase(context.getPackageName())) {
        	String className = cmpName.getClassName();
        	
        	if (TextUtils.equals(className, clockProviderName) || TextUtils.equals(className, batteryProviderName)) {
        		return true;
        	}
        }
        
        return false;
    }

}
