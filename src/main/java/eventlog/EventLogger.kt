package eventlog

/**
 * The default-suggestion screen's event logger. The screen logs its events through UltTracker, so
 * this holds nothing.
 */
class EventLogger
