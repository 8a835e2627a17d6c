/*
 * Describes how info badges look. The Shape enum lists each badge design with its type key, log
 * value, label, default colors and background drawables. An InfoBadgeStyle pairs one shape with a
 * size and two colors. The active style is cached in a static field: getCurrentInfoBadgeStyle
 * builds it lazily through InfoBadgePrefs, and setCurrentInfoBadgeStyle replaces it and refreshes
 * badges when it differs. Both are synchronized on the class, and equals and hashCode cover the
 * same four fields that decide whether a style differs.
 */
package com.quabevik.aqua.launcher.app.infobadge;

import ads.banner.MiscUtils;

import android.content.Context;
import android.graphics.Color;

import badge.BgDrawableSpec;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class InfoBadgeStyle implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Joined with each shape's own type to form its type key, which InfoBadgePrefs uses as the
	 * start of that shape's preference keys.
	 */
	private static final String TYPE_PREFIX = "infobadge_type";

	/**
	 * Constructor arguments in order: type suffix, log value, label string, default background
	 * color resource, default text color resource, and background drawables. A background color of
	 * 0 means white.
	 */
	public enum Shape {
		/**
		 * The only shape with its own background color resource; every other shape passes 0.
		 */
		TYPE_BASIC_CIRCLE(
				"type_basic_circle", "basic", R.string.badge_name_type_basic_circle,
				R.color.white, R.color.white,
				new BgDrawableSpec(R.drawable.infobadge_bg_type_basic_circle, false, true)
		),
		TYPE_HEART(
				"type_heart", "heart", R.string.badge_name_type_heart,
				0, R.color.white,
				new BgDrawableSpec(R.drawable.infobadge_bg_type_heart, false, true)
		),
		TYPE_INK_BLUE(
				"type_ink_blue", "ink_blue", R.string.badge_name_type_ink_blue,
				0, R.color.white,
				new BgDrawableSpec(R.drawable.infobadge_bg_type_ink_blue, false, true)
		),
		TYPE_STAR(
				"type_star", "star", R.string.badge_name_type_star,
				0, R.color.orange_ff7200,
				new BgDrawableSpec(R.drawable.infobadge_bg_type_star, false, true)
		),
		TYPE_PINKBLOSSOM(
				"type_pinkblossom", "pinkblossom", R.string.badge_name_type_ink_pinkblossom,
				0, R.color.red_ff6e6e,
				new BgDrawableSpec(R.drawable.infobadge_bg_type_pinkblossom, false, true)
		),
		TYPE_SIMPLE_BLUE(
				"type_simple_blue", "simple_blue", R.string.badge_name_type_simple_blue,
				0, R.color.white,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_simple_blue, false, true)
		),
		TYPE_CLOVER(
				"type_clover", "clover", R.string.badge_name_type_clover,
				0, R.color.white,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_clover, false, true)
		),
		TYPE_JEWELRY(
				"type_jewelry", "jewelry", R.string.badge_name_type_ink_jewelry,
				0, R.color.blue_80bbe9,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_jewelry, false, true)
		),
		/**
		 * Uses the one-argument BgDrawableSpec form, as does TYPE_SIMPLE_GREEN, while the other
		 * shapes pass false and true explicitly.
		 */
		TYPE_PURPLE_HEXAGON(
				"type_purple_hexagon", "purple_hexagon", R.string.badge_name_type_purple_hexagon,
				0, R.color.white,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_purple_hexagon)
		),
		TYPE_INK_WHITE(
				"type_ink_white", "ink_white", R.string.badge_name_type_ink_white,
				0, R.color.black,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_ink_white, false, true)
		),
		TYPE_FLOWER(
				"type_flower", "flower", R.string.badge_name_type_flower,
				0, R.color.white,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_flower, false, true)
		),
		TYPE_SKULL(
				"type_skull", "skull", R.string.badge_name_type_skull,
				0, R.color.black,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_skull, false, true)
		),
		TYPE_PUNK(
				"type_punk", "punk", R.string.badge_name_type_punk,
				0, R.color.black,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_punk, false, true)
		),
		TYPE_BALLOON(
				"type_balloon", "balloon", R.string.badge_name_type_balloon,
				0, R.color.white,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_balloon, false, true)
		),
		TYPE_INK_WATER(
				"type_ink_water", "ink_water", R.string.badge_name_type_ink_water,
				0, R.color.white,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_ink_water, false, true)
		),
		TYPE_SIMPLE_GREEN(
				"type_simple_green", "simple_green", R.string.badge_name_type_simple_green,
				0, R.color.white,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_simple_green)
		),
		TYPE_SNOW(
				"type_snow", "snow", R.string.badge_name_type_snow,
				0, R.color.blue_1f79ff,
                new BgDrawableSpec(R.drawable.infobadge_bg_type_snow, false, true)
		),
        ;

		private String type;
        private String logValue;
		private int defaultBgColorRes;
		private int defaultTextColorRes;
		private List<BgDrawableSpec> drawables;
		private int labelResId;
		
		private Shape(String type, String logValue, int labelResId, int defaultBgColorRes, int defaultTextColorRes, BgDrawableSpec... drawables) {
			this.type = MiscUtils.concat(TYPE_PREFIX, type);
			this.logValue = logValue;
			this.defaultBgColorRes = defaultBgColorRes;
			this.defaultTextColorRes = defaultTextColorRes;
			// Arrays.asList returns a fixed-size list backed by the varargs array, so callers of
			// getBgDrawables cannot add or remove entries.
			this.drawables = Arrays.asList(drawables);
			this.labelResId = labelResId;
		}
		
		public String getType() {
			return type;
		}
		
		public String getLabel(Context context) {
			return context.getString(labelResId);
		}
		
		public int getLabelResId() {
			return labelResId;
		}

		public int getDefaultBgColor(Context context) {
			// 0 means no resource was given, so white is returned without a resource lookup.
			if (defaultBgColorRes == 0)
				return Color.WHITE;
			else
				return context.getResources().getColor(defaultBgColorRes);
		}
		
		/**
		 * There is no 0 fallback here; every shape passes a text color resource.
		 */
		public int getDefaultTextColor(Context context) {
			return context.getResources().getColor(defaultTextColorRes);
		}
		
		public List<BgDrawableSpec> getBgDrawables() {
			return drawables;
		}

        public String getLogValue() {
            return logValue;
        }
    }
	
	private Shape shape;
	
	private int size; // 0: small, 1: medium, otherwise: large

	private int bgColor;
	
	private int textColor;

	/**
	 * Process-wide cache of the active style, null until it is first read or set.
	 */
	private static InfoBadgeStyle currentInfoBadgeStyle;

	public static synchronized InfoBadgeStyle getCurrentInfoBadgeStyle() {
		// The style is built only once; later changes to the preferences are not picked up until
		// setCurrentInfoBadgeStyle replaces it.
		if (currentInfoBadgeStyle == null) {
			LauncherApplication application = LauncherApplication.getInstance2();
			String shapeName = InfoBadgePrefs.getCurrentShapeName(application);

			// An unknown stored shape name falls back to the basic circle.
			try {
				currentInfoBadgeStyle = InfoBadgePrefs.buildStyle(application, Shape.valueOf(shapeName));
			} catch (Throwable e) {
				currentInfoBadgeStyle = InfoBadgePrefs.buildStyle(application, Shape.TYPE_BASIC_CIRCLE);
			}
		}
		return currentInfoBadgeStyle;
	}

	public static synchronized void setCurrentInfoBadgeStyle(InfoBadgeStyle style) {
		// Refresh happens only when nothing was cached or the new style differs in shape, size or
		// either color; an equal style changes nothing. A null style throws NullPointerException
		// once a style is cached.
		if (currentInfoBadgeStyle == null || !style.equals(currentInfoBadgeStyle)) {
			currentInfoBadgeStyle = style;
			// refreshBadges runs while the class lock is still held.
			LauncherApplication.getInstance2().getInfoBadgeManager().refreshBadges();
		}
	}

	public InfoBadgeStyle() {
	}

	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals an
		// InfoBadgeStyle.
		if(getClass() != o.getClass())
			return false;
		InfoBadgeStyle other = (InfoBadgeStyle)o;
		if(bgColor != other.bgColor)
			return false;
		if(shape != other.shape)
			return false;
		if(size != other.size)
			return false;
		if(textColor != other.textColor)
			return false;
		return true;
	}

	public int getBgColor() {
		return bgColor;
	}

	public int getInfobadgeSize(Context context) {
		// Example: size 0 gives the small dimension and 1 the medium one, while 2 or -1 both give
		// the large one.
		if (size == 0)
			return context.getResources().getDimensionPixelSize(R.dimen.badge_design_size_small);
		else if (size == 1)
			return context.getResources().getDimensionPixelSize(R.dimen.badge_design_size_medium);
		else
			return context.getResources().getDimensionPixelSize(R.dimen.badge_design_size_large);
	}

	public Shape getShape() {
		return shape;
	}

	public int getSize() {
		return size;
	}

	public int getTextColor() {
		return textColor;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields as equals, so equal styles produce equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + bgColor;
		// An enum's hashCode is its identity hash, so this value can differ from one run to the
		// next.
		result = prime * result + (shape == null ? 0 : shape.hashCode());
		result = prime * result + size;
		result = prime * result + textColor;
		return result;
	}

	/**
	 * The setters only change this object; badges are refreshed only when the style is passed to
	 * setCurrentInfoBadgeStyle.
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
}
