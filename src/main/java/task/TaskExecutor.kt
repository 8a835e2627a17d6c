package task

interface TaskExecutor {
    /** A piece of work run for its effect; returns its result, if any. */
    interface Task {
        fun accept(): Any?
    }
}
