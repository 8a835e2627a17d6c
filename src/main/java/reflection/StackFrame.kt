package reflection

/**
 * One frame of a call stack; following getCallerFrame upward ends at null.
 */
interface StackFrame {
    /**
     * @return [StackFrame] of the parent method call, or null
     */
    fun getCallerFrame(): StackFrame?
    /**
     * @return [StackTraceElement] of the method.
     */
    fun getStackTraceElement(): StackTraceElement
}
