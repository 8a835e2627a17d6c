/*
 * Jackson type token for deserializing into a String-to-String HashMap.
 */
package app.remote.types

import com.fasterxml.jackson.core.type.TypeReference

class StringMapTypeToken : TypeReference<HashMap<String, String>>()
