package app.cookie

import android.util.Log
import org.json.JSONArray
import org.json.JSONException

private const val TAG = "YJACookieLibrary"

/**
 * Captures from the character after "Domain=" up to the next ';' or '$'; matching is
 * case-sensitive.
 */
private val DOMAIN_REGEX = Regex("Domain=(.[^;$]*)")
private val PATH_REGEX = Regex("Path=(.[^;$]*)")

/**
 * Parses a list of cookies into an encoded string.
 *
 * @param cookies A list of cookies.
 * @return An encoded cookie string or null if cookies could not be parsed.
 */
fun cookiesToJson(cookies: List<String>): String? = try {
    // Each cookie becomes a JSON string element, so the result reads back through parseCookies.
    val jsonArray = JSONArray()

    for (cookie in cookies) {
        jsonArray.put(cookie)
    }

    jsonArray.toString()
} catch (e: JSONException) {
    Log.w(TAG, "Failed to create cookies string from cookie list.")
    null
}

/**
 * Parses a list of cookies from a cookie string.
 *
 * @param cookiesString A cookie string.
 * @return A list of cookies or an empty list if [cookiesString] is malformed.
 */
fun parseCookies(cookiesString: String?): MutableList<String> {
    // Null and empty input give a new empty list without logging.
    if (cookiesString.isNullOrEmpty()) return mutableListOf()

    return try {
        val cookies = mutableListOf<String>()
        // Malformed JSON lands in the catch, which returns an empty list and drops anything
        // already read.
        val json = JSONArray(cookiesString)

        for (i in 0 until json.length()) {
            cookies.add(json.getString(i))
        }

        cookies
    } catch (e: JSONException) {
        Log.w(TAG, "Failed to create cookie list from cookies.")
        mutableListOf()
    }
}

/**
 * Parses select cookie attribute values from an encoded cookie string.
 *
 *
 * The cookie string's name and possible Domain and Path attributes are returned.
 *
 * @param cookie An encoded cookie.
 * @return A map containing cookie attribute names as keys and their values as values.
 */
fun parseCookieAttributes(cookie: String): Map<String, String> {
    // Without '=', the name is empty, so all such cookies match each other on name.
    val nameAttributeEnd = cookie.indexOf("=")
    val name =
        if (nameAttributeEnd != -1) cookie.substring(0, nameAttributeEnd) else ""

    val domain = findFirstGroup(DOMAIN_REGEX, cookie).orEmpty()
    val path = findFirstGroup(PATH_REGEX, cookie).orEmpty()

    return mapOf(
        "name" to name,
        "domain" to domain,
        "path" to path
    )
}

/**
 * Retrieves the index of a cookie from a list of parsed cookies.
 *
 * @param cookies A list of cookie objects.
 * @param cookie A cookie object.
 * @return The index of the cookie in [cookies] or -1 if it does not contain the cookie.
 */
fun indexOfCookie(cookies: List<String>, cookie: String): Int {
    // Cookies match when name, domain and path are equal; missing attributes compare as empty
    // strings.
    val (name, domain, path) = parseCookieAttributes(cookie).let {
        Triple(it["name"].orEmpty(), it["domain"].orEmpty(), it["path"].orEmpty())
    }

    // The first match wins, so later duplicates are never reported.
    cookies.forEachIndexed { index, entry ->
        val cookieAttributes = parseCookieAttributes(entry)

        if (
            cookieAttributes["name"] == name &&
            cookieAttributes["domain"] == domain &&
            cookieAttributes["path"] == path
        ) return index
    }

    return -1
}

private fun findFirstGroup(regex: Regex, input: String): String? {
    val result = regex.find(input) ?: return null
    // Only single-group patterns yield a value; any other group count gives null.
    return if (result.groupValues.size == 2) result.groupValues[1] else null
}
