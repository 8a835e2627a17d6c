package app.remote.types

import app.reflect.TypeCapture

/**
 * Subclassed so the HashMap<String, String> type argument stays in the class signature.
 */
class StringMapTypeToken : TypeCapture<HashMap<String, String>>()
