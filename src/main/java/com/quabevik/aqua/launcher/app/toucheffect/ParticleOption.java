/*
 * Describes one tunable touch-effect particle setting: a display name, a key name, a min to max
 * range and a current value. The static instances define each setting's defaults, and the static
 * block gathers them into PARTICLE_OPTION_LIST; Java runs static initializers in textual order, so
 * every field is assigned before the block adds it. Only optionName and curValue carry Simple XML
 * @Attribute annotations, so a serialized option keeps just its key and value. setWithoutValue can
 * then restore the display name and range from the matching default instance.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;

public class ParticleOption {	

	/**
	 * The list holds the same objects as the static fields, so a setCurValue on a list entry is
	 * seen through the field as well.
	 */
	public static final List<ParticleOption> PARTICLE_OPTION_LIST = new ArrayList<ParticleOption>();
	
    /**
     * Arguments are display name, key name, minimum, maximum and starting value; MAX_PARTICLE, for
     * example, ranges from 1 to 60 and starts at 30.
     */
    public static ParticleOption MAX_PARTICLE = new ParticleOption("Max particle", "Max particle", 1, 60, 30);
	public static ParticleOption PARTICLE_PER_EMIITING = new ParticleOption("particle count per emitting", "particle count per emitting", 0, 60, 0);
	public static ParticleOption FIRSTSHOT_PARTICLE_COUNT = new ParticleOption("Firstshot particle count", "Firstshot particle count", 0, 60, 0);
	public static ParticleOption PARTICLE_PER_SEC = new ParticleOption("particle per second", "particle per second", 1, 150, 50);
	public static ParticleOption TIME_TO_LIVE = new ParticleOption("Time to live", "Time to live", 100, 3000, 800);
	
	/**
	 * Each min and max pair shares a display name and differs only in key name, so the key name is
	 * what tells them apart, for instance in ParticleOptionXml.getParticleOption.
	 */
	public static ParticleOption SPEED_RANGE_MIN_X = new ParticleOption("Speed X", "min Speed X", -1000, 1000, 0.1f);
	public static ParticleOption SPEED_RANGE_MAX_X = new ParticleOption("Speed X", "max Speed X", -1000, 1000, 1);
	public static ParticleOption SPEED_RANGE_MIN_Y = new ParticleOption("Speed Y", "min Speed Y", -1000, 1000, 0.1f);
	public static ParticleOption SPEED_RANGE_MAX_Y = new ParticleOption("Speed Y", "max Speed Y", -1000, 1000, 1);	
	
	public static ParticleOption ACCEL_X_RANGE_MIN = new ParticleOption("AccelerationX", "min AccelerationX", -30, 30, 0.1f);
	public static ParticleOption ACCEL_X_RANGE_MAX = new ParticleOption("AccelerationX", "max AccelerationX", -30, 30, 0.1f);
	public static ParticleOption ACCEL_Y_RANGE_MIN = new ParticleOption("AccelerationY", "min AccelerationY", -30, 30, 0.1f);
	public static ParticleOption ACCEL_Y_RANGE_MAX = new ParticleOption("AccelerationY", "max AccelerationY", -30, 30, 0.1f);
	public static ParticleOption ACCEL_ANGLE_RANGE_MIN = new ParticleOption("min Acceleration(angle)", "min Acceleration(angle)", -720, 720, 1);
	public static ParticleOption ACCEL_ANGLE_RANGE_MAX = new ParticleOption("max Acceleration(angle)", "max Acceleration(angle)", -720, 720, 1);
	public static ParticleOption VELOCITY_ROTATION_ANGLE = new ParticleOption("velocity rotation(angle)", "velocity rotation(angle)", -720, 720, 0);
	
	/**
	 * Both options allow only the range 0 to 1 and start at 0.
	 */
	public static ParticleOption KEEP_DIRECTION = new ParticleOption("keep direction", "keep direction", 0, 1, 0);
	public static ParticleOption KEEP_SCALE = new ParticleOption("keep scale", "keep scale", 0, 1, 0);	
	
	public static ParticleOption KEEP_DIRECTION_ACCEL_RANGE_MIN = new ParticleOption("Accel(Keep direction)", "min Accel(Keep direction)", -5, 5, 0);
	public static ParticleOption KEEP_DIRECTION_ACCEL_RANGE_MAX = new ParticleOption("Accel(Keep direction)", "max Accel(Keep direction)", -5, 5, 0);
	
	/**
	 * The four scale options share the range 0 to 300 with a starting value of 100.
	 */
	public static ParticleOption START_SCALE_RANGE_MIN = new ParticleOption("Start Scale(%)", "min start Scale", 0, 300, 100);
	public static ParticleOption START_SCALE_RANGE_MAX = new ParticleOption("Start Scale(%)", "max start Scale", 0, 300, 100);
	public static ParticleOption END_SCALE_RANGE_MIN = new ParticleOption("End Scale(%)", "min end Scale", 0, 300, 100);
	public static ParticleOption END_SCALE_RANGE_MAX = new ParticleOption("End Scale(%)", "max end Scale", 0, 300, 100);	
	
	public static ParticleOption FOLLOWING_TOUCH_FACTOR = new ParticleOption("Following touch factor", "Following touch factor", 0, 5, 0);	
	
	public static ParticleOption GLITTER_COUNT = new ParticleOption("Glitter count", "Glitter count", 0, 5, 0);
	
	static {
		PARTICLE_OPTION_LIST.add(MAX_PARTICLE);
		PARTICLE_OPTION_LIST.add(PARTICLE_PER_EMIITING);
		PARTICLE_OPTION_LIST.add(FIRSTSHOT_PARTICLE_COUNT);
		PARTICLE_OPTION_LIST.add(PARTICLE_PER_SEC);
		PARTICLE_OPTION_LIST.add(TIME_TO_LIVE);
		
		PARTICLE_OPTION_LIST.add(SPEED_RANGE_MIN_X);
		PARTICLE_OPTION_LIST.add(SPEED_RANGE_MAX_X);
		PARTICLE_OPTION_LIST.add(SPEED_RANGE_MIN_Y);
		PARTICLE_OPTION_LIST.add(SPEED_RANGE_MAX_Y);
		
		PARTICLE_OPTION_LIST.add(ACCEL_X_RANGE_MIN);
		PARTICLE_OPTION_LIST.add(ACCEL_X_RANGE_MAX);
		PARTICLE_OPTION_LIST.add(ACCEL_Y_RANGE_MIN);
		PARTICLE_OPTION_LIST.add(ACCEL_Y_RANGE_MAX);
		PARTICLE_OPTION_LIST.add(ACCEL_ANGLE_RANGE_MIN);
		PARTICLE_OPTION_LIST.add(ACCEL_ANGLE_RANGE_MAX);
		PARTICLE_OPTION_LIST.add(VELOCITY_ROTATION_ANGLE);
		
		PARTICLE_OPTION_LIST.add(KEEP_DIRECTION);	
		PARTICLE_OPTION_LIST.add(KEEP_DIRECTION_ACCEL_RANGE_MIN);	
		PARTICLE_OPTION_LIST.add(KEEP_DIRECTION_ACCEL_RANGE_MAX);	
		PARTICLE_OPTION_LIST.add(KEEP_SCALE);
		
		PARTICLE_OPTION_LIST.add(START_SCALE_RANGE_MIN);
		PARTICLE_OPTION_LIST.add(START_SCALE_RANGE_MAX);
		PARTICLE_OPTION_LIST.add(END_SCALE_RANGE_MIN);
		PARTICLE_OPTION_LIST.add(END_SCALE_RANGE_MAX);
		
		PARTICLE_OPTION_LIST.add(FOLLOWING_TOUCH_FACTOR);
		
		PARTICLE_OPTION_LIST.add(GLITTER_COUNT);
	}
	
	
	/**
	 * dispName, minValue and maxValue have no Simple XML annotation, so they are neither written
	 * to nor read from the XML.
	 */
	private String dispName;
	@Attribute
	private String optionName;
	private float minValue;
	private float maxValue;
	@Attribute
	private float curValue;
	
	public float getCurValue() {
		return curValue;
	}

	public String getDispName() {
		return dispName;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public float getMinValue() {
		return minValue;
	}

	public String getName() {
		return optionName;
	}

	/**
	 * Copies every field, current value included; setWithoutValue below copies everything except
	 * curValue.
	 */
	public void set(ParticleOption particleOption) {
		setWithoutValue(particleOption);
		curValue = particleOption.curValue;
	}

	/**
	 * No check against minValue or maxValue happens here, so callers keep the value within the
	 * range.
	 */
	public void setCurValue(float curValue) {
		this.curValue = curValue;
	}

	/**
	 * Copies only the metadata, so a value read from XML can be kept while its display name and
	 * range come from a default instance.
	 */
	public void setWithoutValue(ParticleOption particleOption) {
		dispName = particleOption.dispName;
		optionName = particleOption.optionName;
		minValue = particleOption.minValue;
		maxValue = particleOption.maxValue;
	}
	
	/**
	 * Leaves the strings null and the floats 0 until fields are assigned; Simple XML can use this
	 * constructor when it builds options while reading.
	 */
	public ParticleOption() {
	}
	
	/**
	 * Copy constructor: the new option gets every field of the given one, current value included.
	 */
	public ParticleOption(ParticleOption particleOption) {
		set(particleOption);
	}

	public ParticleOption(String dispName, String name, float minVlaue, float maxVlaue, float curValue) {
		super();

		this.dispName = dispName;
		this.optionName = name;
		this.minValue = minVlaue;
		this.maxValue = maxVlaue;
		this.curValue = curValue;
	}
}
