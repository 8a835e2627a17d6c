/*
 * Holds a value, a time and a non-null TimeUnit in final fields, with equality and hashing over
 * all three.
 */
package app.rx.schedulers;

import app.text.TextBuilders;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class TimedValue<T> {
	public final T value;
	public final long time;
	public final TimeUnit unit;

	public TimedValue(T value, long time, TimeUnit unit) {
		this.value = value;
		this.time = time;
		// unit is checked here, so hashCode can use it without a null test; value may be null.
		this.unit = Objects.requireNonNull(unit, "unit is null");
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof TimedValue) {
			TimedValue<?> that = (TimedValue<?>) other;
			return io.reactivex.internal.functions.a_2.a(value, that.value)
				&& time == that.time
				&& io.reactivex.internal.functions.a_2.a(unit, that.unit);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = value != null ? value.hashCode() : 0;
		// Folds the long time into an int by xoring it with itself shifted right by 31 and keeping
		// the low 32 bits.
		result = 31 * result + (int) (time ^ (time >>> 31));
		result = 31 * result + unit.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return TextBuilders.startBuilder("Timed[")
			.append("time=").append(time)
			.append(", unit=").append(unit)
			.append(", value=").append(value)
			.append("]")
			.toString();
	}
}
