/*
 * Shows particle touch effects: setting an effect type other than None creates a single
 * ParticleView child, and an emitter for that type is then built on an io thread and handed back
 * on the main thread. EmitterFactory turns a parsed ParticleOptionXml and a set of drawable ids
 * into a ConfigurableEmitterConfig. readParticleOptions parses that XML and fills in any option
 * the file leaves out. clearEffectTask stops whatever emitter the particle view is currently
 * running.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quabevik.appwidget.CallbackDispatcher;
import com.quabevik.appwidget.BackgroundLoadCallable;
import com.quabevik.aqua.launcher.app.toucheffect.ParticleOption;
import com.quabevik.aqua.launcher.app.toucheffect.ParticleOptionXml;
import com.quabevik.aqua.launcher.app.toucheffect.TouchEffectType;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import app.animation.AnimIconUtils;
import logging.ErrorLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.particles.ConfigurableEmitterConfig;
import app.particles.EffectView;
import app.particles.EmitterState;
import app.particles.EmitterConfig;
import app.particles.ParticleView;
import io.reactivex.schedulers.Schedulers;

public class TouchEffectView extends FrameLayout {

	public static final int DEFAULT_INDEX;
	public TouchEffectType effectType;
	public EffectView effectView;
	/**
	 * Equals 1000, because converting milliseconds to milliseconds leaves the value unchanged.
	 */
	public static final long DELAY_MILLIS;
	/**
	 * Only ever cleared in this code, by clearEffectTask.
	 */
	public boolean effectPending = false;

	static {
		DELAY_MILLIS = TimeUnit.MILLISECONDS.toMillis(1000);
		DEFAULT_INDEX = 0;
	}

	public int touchX;
	public int touchY;

	public TouchEffectView(Context context, AttributeSet attrs) {
		super(context, attrs, 0x0);
	}

	/**
	 * Marks the running emitter finished and detaches it, so the particle view keeps no state; it
	 * does nothing if the view or its emitter is absent.
	 */
	public final Runnable clearEffectTask = new Runnable() {
		@Override
		public void run() {
			effectPending = false;

			if (effectView != null) {
				// The cast holds because setEffectType only ever stores a ParticleView in
				// effectView.
				ParticleView particleView = (ParticleView) effectView;
				EmitterState emitter = particleView.currentState;
				// Stop the running emitter and detach it from the view
				if (emitter != null) {
					emitter.finished = true;
					particleView.currentState = null;
				}
			}
		}
	};

	/**
	 * Bound to its enclosing view, whose resources and context it uses to decode bitmaps and build
	 * the config; type records which effect it was made for.
	 */
	public class EmitterFactory {
		public final TouchEffectView effectView = TouchEffectView.this;
		public final TouchEffectType type;

		public EmitterFactory(TouchEffectType touchEffectType) {
			this.type = touchEffectType;
		}

		/**
		 * particleOptions must be non-null, since its colour tables are read directly below. Each
		 * option is read through AnimIconUtils.getParticleValue as a float and copied into the
		 * matching config field.
		 */
		public final EmitterConfig createEmitter(ParticleOptionXml particleOptions, int[] resIds) {
			List<Bitmap> list = new ArrayList<Bitmap>();
			if (resIds != null) {
				for (int resId : resIds) {
					// Zero entries in resIds are skipped, and a resource that fails to decode is
					// dropped, so the list holds only usable bitmaps.
					if (resId != 0x0) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
						if (bitmap != null) {
							list.add(bitmap);
						}
					}
				}
			}

			// Fall back to the default heart image when no bitmap could be loaded
			if (list.isEmpty()) {
				list.add(BitmapFactory.decodeResource(getResources(), R.drawable.touch_effect_heart));
			}

			Bitmap[] bitmaps = new Bitmap[list.size()];
			Context context = getContext();
			Bitmap[] effectBitmaps = list.toArray(bitmaps);
			int colorIndex = DEFAULT_INDEX;

			EmitterConfig emitterConfig;

			ConfigurableEmitterConfig configurableEmitterConfig = new ConfigurableEmitterConfig(context);
			// The int and long casts truncate toward zero, so an option value of 12.7 gives a
			// capacity of 12.
			configurableEmitterConfig.capacity = (int) AnimIconUtils.getParticleValue(ParticleOption.MAX_PARTICLE, particleOptions);
			configurableEmitterConfig.emitRate = (int) AnimIconUtils.getParticleValue(ParticleOption.PARTICLE_PER_SEC, particleOptions);
			configurableEmitterConfig.lifetime = (long) AnimIconUtils.getParticleValue(ParticleOption.TIME_TO_LIVE, particleOptions);

			float x_min_speed = AnimIconUtils.getParticleValue(ParticleOption.SPEED_RANGE_MIN_X, particleOptions);
			float x_max_speed = AnimIconUtils.getParticleValue(ParticleOption.SPEED_RANGE_MAX_X, particleOptions);

			configurableEmitterConfig.minVelocityX = x_min_speed;
			configurableEmitterConfig.maxVelocityX = x_max_speed;

			float y_min_speed = AnimIconUtils.getParticleValue(ParticleOption.SPEED_RANGE_MIN_Y, particleOptions);
			float y_max_speed = AnimIconUtils.getParticleValue(ParticleOption.SPEED_RANGE_MAX_Y, particleOptions);

			configurableEmitterConfig.minVelocityY = y_min_speed;
			configurableEmitterConfig.maxVelocityY = y_max_speed;

			float x_accel_min = AnimIconUtils.getParticleValue(ParticleOption.ACCEL_X_RANGE_MIN, particleOptions);
			float x_accel_max = AnimIconUtils.getParticleValue(ParticleOption.ACCEL_X_RANGE_MAX, particleOptions);

			configurableEmitterConfig.minAccelerationX = x_accel_min;
			configurableEmitterConfig.maxAccelerationX = x_accel_max;

			float y_accel_min = AnimIconUtils.getParticleValue(ParticleOption.ACCEL_Y_RANGE_MIN, particleOptions);
			float y_accel_max = AnimIconUtils.getParticleValue(ParticleOption.ACCEL_Y_RANGE_MAX, particleOptions);

			configurableEmitterConfig.minAccelerationY = y_accel_min;
			configurableEmitterConfig.maxAccelerationY = y_accel_max;

			float angle_accel_min = AnimIconUtils.getParticleValue(ParticleOption.ACCEL_ANGLE_RANGE_MIN, particleOptions);
			float angle_accel_max = AnimIconUtils.getParticleValue(ParticleOption.ACCEL_ANGLE_RANGE_MAX, particleOptions);

			configurableEmitterConfig.minRotationSpeed = angle_accel_min;
			configurableEmitterConfig.maxRotationSpeed = angle_accel_max;

			float velocity_rotation_angle = AnimIconUtils.getParticleValue(ParticleOption.VELOCITY_ROTATION_ANGLE, particleOptions);

			configurableEmitterConfig.angularVelocity = velocity_rotation_angle;


			float keep_scale = AnimIconUtils.getParticleValue(ParticleOption.KEEP_SCALE, particleOptions);

			// Flag options are stored as floats; any non-zero value, such as 1.0, turns the flag
			// on.
			configurableEmitterConfig.uniformScale = keep_scale != 0.0f;

			float start_scale_min = AnimIconUtils.getParticleValue(ParticleOption.START_SCALE_RANGE_MIN, particleOptions);
			float start_scale_max = AnimIconUtils.getParticleValue(ParticleOption.START_SCALE_RANGE_MAX, particleOptions);

			configurableEmitterConfig.minStartScale = start_scale_min;
			configurableEmitterConfig.maxStartScale = start_scale_max;

			float end_scale_min = AnimIconUtils.getParticleValue(ParticleOption.END_SCALE_RANGE_MIN, particleOptions);
			float end_scale_max = AnimIconUtils.getParticleValue(ParticleOption.END_SCALE_RANGE_MAX, particleOptions);

			configurableEmitterConfig.minEndScale = end_scale_min;
			configurableEmitterConfig.maxEndScale = end_scale_max;

			configurableEmitterConfig.attraction = AnimIconUtils.getParticleValue(ParticleOption.FOLLOWING_TOUCH_FACTOR, particleOptions);
			configurableEmitterConfig.wobble = AnimIconUtils.getParticleValue(ParticleOption.GLITTER_COUNT, particleOptions);

			float keep_direction = AnimIconUtils.getParticleValue(ParticleOption.KEEP_DIRECTION, particleOptions);
			configurableEmitterConfig.directional = keep_direction != 0.0f;

			float particlePerEmitting = AnimIconUtils.getParticleValue(ParticleOption.PARTICLE_PER_EMIITING, particleOptions);
			configurableEmitterConfig.emitCount = (int) particlePerEmitting;

			// The Integer lists are unboxed into int arrays; a null element would throw here.
			List<Integer> start_color_tables = particleOptions.getStartColorTables();
			List<Integer> end_color_tables = particleOptions.getEndColorTables();
			int[] random_start_color = new int[start_color_tables.size()];
			for (int i = 0; i < random_start_color.length; i++) {
				random_start_color[i] = start_color_tables.get(i);
			}

			int[] random_end_color = new int[end_color_tables.size()] ;
			for (int i = 0; i < random_end_color.length; i++) {
				random_end_color[i] = end_color_tables.get(i);
			}

			// With empty tables, particles start opaque white (alpha FF) and end fully transparent
			// white (alpha 00), so they fade out.
			if (random_start_color.length == 0) {
				random_start_color = new int[]{0xFFFFFFFF};
			}
			if (random_end_color.length == 0) {
				random_end_color = new int[]{0x00FFFFFF};
			}

			configurableEmitterConfig.startColors = random_start_color;
			configurableEmitterConfig.endColors = random_end_color;

			for (Bitmap b : effectBitmaps) {
				configurableEmitterConfig.bitmaps.add(b);
			}

			// A value of 3.9 is truncated to a burst of 3 particles.
			float firstShotParticleCount = AnimIconUtils.getParticleValue(ParticleOption.FIRSTSHOT_PARTICLE_COUNT, particleOptions);
			configurableEmitterConfig.burstCount = (int) firstShotParticleCount;

			float keep_direction_accel_min = AnimIconUtils.getParticleValue(ParticleOption.KEEP_DIRECTION_ACCEL_RANGE_MIN, particleOptions);
			float keep_direction_accel_max = AnimIconUtils.getParticleValue(ParticleOption.KEEP_DIRECTION_ACCEL_RANGE_MAX, particleOptions);

			configurableEmitterConfig.minDirectionalSpeed = keep_direction_accel_min;
			configurableEmitterConfig.maxDirectionalSpeed = keep_direction_accel_max;

			emitterConfig = configurableEmitterConfig;

			return emitterConfig;
		}

	}

	/**
	 * Throws NullPointerException when cls is null. Returns null when the stream cannot be parsed,
	 * because the exception is logged rather than rethrown.
	 */
	public static ParticleOptionXml readParticleOptions(TouchEffectView cls, InputStream resource) {
		Objects.requireNonNull(cls);
		Serializer serializer = new Persister();

		ParticleOptionXml particleOptions = null;
		try {
			particleOptions = serializer.read(ParticleOptionXml.class, resource);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		// Add default values for any option missing from the xml
		if (particleOptions != null) {
			// Options are matched by name. Each entry of PARTICLE_OPTION_LIST that the XML lacks
			// gets a new ParticleOption built from that entry, so later lookups find every listed
			// option.
			for (ParticleOption option : ParticleOption.PARTICLE_OPTION_LIST) {
				ParticleOption findOption = particleOptions.getParticleOption(option.getName());
				if (findOption == null) {
					particleOptions.getParticleOptions().add(new ParticleOption(option));
				}
			}
		}

		return particleOptions;
	}

	public void setEffectType(TouchEffectType touchEffectType) {
		// Returns early for the same type, so repeated calls do not rebuild the emitter.
		if (effectType == touchEffectType) return;

		effectType = touchEffectType;

		// None tears down the child view, so switching to another type afterwards creates a fresh
		// ParticleView.
		if (effectType == TouchEffectType.None) {
			setVisibility(GONE);
			removeAllViews();
			effectView = null;
		} else {
			setVisibility(VISIBLE);

			try {
				// The existing ParticleView is reused when one type replaces another.
				if (effectView == null) {
					ParticleView particleView = new ParticleView(getContext());
					addView(particleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					effectView = particleView;
				}

				// A null type still shows an empty particle view, but no emitter is built for it.
				if (touchEffectType != null) {
					EmitterFactory emitterFactory = new EmitterFactory(touchEffectType);
					// The factory is passed both to the background callable and to the main-thread
					// callback.
					BackgroundLoadCallable task = new BackgroundLoadCallable(emitterFactory, 1);

					// Build the emitter in the background and apply it on the main thread
					new io.reactivex.internal.operators.single.SingleFromCallable<>(task)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new CallbackDispatcher(emitterFactory, 23), androidx.room.f_2.E);
				}
			} catch (Throwable t) {
				ErrorLogger.log(t);
				// Falls back to None, which hides the view and drops the child. The recursive call
				// proceeds because effectType already holds the type that failed.
				setEffectType(TouchEffectType.None);
			}
		}
	}


}
