/*
 * Builds the shared Scheduler constants, each from a Callable whose holder class creates the
 * scheduler when call first reads it. Each constant holds whatever re.a_2.a returns for its
 * Callable. The static block passes the new-thread Callable the same way but keeps no result.
 */
package app.rx.schedulers;

import java.util.concurrent.Callable;

import rx.Scheduler;

/**
 * Default {@link Scheduler} instances and the tasks that create them.
 */
public final class Schedulers {

    public static final Scheduler SINGLE = re.a_2.a(new SingleCallable());

    public static final Scheduler COMPUTATION = re.a_2.a(new ComputationCallable());

    public static final Scheduler IO = re.a_2.a(new IoCallable());

    static {
        io.reactivex.internal.schedulers.h_2 shared = io.reactivex.internal.schedulers.h_2.b;
        io.reactivex.internal.schedulers.h_2 sharedAgain = io.reactivex.internal.schedulers.h_2.b;
        re.a_2.a(new NewThreadCallable());
    }

    public static final class SingleCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.DEFAULT;
        }
    }

    /**
     * The JVM creates DEFAULT when SingleCallable.call first reads this holder class, and every
     * later call returns that same instance; the other holders work the same way.
     */
    public static final class SingleHolder {
        public static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.g();
    }

    public static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.DEFAULT;
        }
    }

    public static final class ComputationHolder {
        public static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.a_2();
    }

    public static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.DEFAULT;
        }
    }

    public static final class IoHolder {
        public static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.c_2();
    }

    /**
     * Its holder follows the same pattern, but this Callable is used only in the static block.
     */
    public static final class NewThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return NewThreadHolder.DEFAULT;
        }
    }

    public static final class NewThreadHolder {
        public static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.d_2();
    }
}
