package time;

/** A source of the current time in milliseconds; system() reads the device clock. */
public interface Clock {
    long now();

    static Clock system() {
        return System::currentTimeMillis;
    }
}
