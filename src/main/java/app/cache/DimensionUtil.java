/*
 * Converts dp to pixels and parses dimension strings such as "12dp" or " -3 px" into rounded pixel
 * sizes. parseDimension splits the string with the shared pattern and maps the unit suffix through
 * unitMultipliers to a TypedValue unit, then TypedValue.applyDimension scales the number for the
 * given metrics.
 */
package app.cache;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DimensionUtil {

	/**
	 * Keys are lowercase because parseDimension lowercases the suffix before the lookup; "dip" and
	 * "dp" map to the same unit.
	 */
	public static Map<String,Integer> unitMultipliers = new HashMap<>();
	static {
		unitMultipliers.put("px",TypedValue.COMPLEX_UNIT_PX);
		unitMultipliers.put("dip",TypedValue.COMPLEX_UNIT_DIP);
		unitMultipliers.put("dp",TypedValue.COMPLEX_UNIT_DIP);
		unitMultipliers.put("sp",TypedValue.COMPLEX_UNIT_SP);
		unitMultipliers.put("pt",TypedValue.COMPLEX_UNIT_PT);
		unitMultipliers.put("in",TypedValue.COMPLEX_UNIT_IN);
		unitMultipliers.put("mm",TypedValue.COMPLEX_UNIT_MM);
	}
	/**
	 * Every part of the pattern is optional, so find() always succeeds, at worst with empty
	 * groups, and dimensionValue below is always set.
	 */
	public static Pattern pattern = Pattern.compile("\\s*(-?[0-9]*\\.*[0-9]*)\\s*([a-z]*)\\s*", Pattern.CASE_INSENSITIVE);
	
	public static int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    // Truncates toward zero, so 10dp at density 2.75 gives 27. It uses the system display
	    // metrics, not those of a particular Context.
	    return (int) (dp * displayMetrics.density); 
	}
	
	public static int parseDimension(String dimensionString, DisplayMetrics metrics) {
		DimensionValue dimensionValue = null;
		
		Matcher matcher = pattern.matcher(dimensionString);
		if (matcher.find() && matcher.groupCount() > 0) {
			float value = 0;
			try {
				String valueString = matcher.group(1);
				if (!valueString.isEmpty()) {
					// A malformed number such as "1..2" throws here, and the exception is
					// swallowed, so the value stays 0.
					value = Float.valueOf(valueString);
				}
			} catch (Throwable e) {}
			
			
			// An empty or unknown unit means pixels.
			int unit = TypedValue.COMPLEX_UNIT_PX;
			try {
				String unitString = matcher.group(2).toLowerCase();
				if (!unitString.isEmpty()) {
					// An unknown key returns null, and unboxing that null throws; the catch then
					// keeps the pixel default.
					unit = unitMultipliers.get(unitString);
				}
			} catch (Throwable e) {}
			dimensionValue = new DimensionValue(value, unit);
		}

		float f = TypedValue.applyDimension(dimensionValue.unit, dimensionValue.value, metrics);
		// Adds 0.5 and truncates: 0.3dp at density 1.5 gives 0.45, then 0.95, then 0.
		final int res = (int)(f+0.5f);
		// A nonzero input never collapses to 0: the 0.3dp case above falls through and returns 1,
		// and a small negative value returns -1.
		if (res != 0) {
			return res;
		}

		if (dimensionValue.value == 0) {
			return 0;
		}
		
		if (dimensionValue.value > 0) {
			return 1;
		}
		
		return -1;
	}

	public static class DimensionValue
	{
		public float value;
		public Integer unit;
		
		public DimensionValue(float value, int unit)
		{
			this.value = value;
			this.unit = unit;
		}
	}
}
