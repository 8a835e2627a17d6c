/*
 * Holds one fixed list of five log parameter key names.
 */
package app.quasalio

object LogParamKeys {
    val TIME_ON_PAGE : List<String> = listOf("viewtime", "scrnpos", "A_sid", "_p", "ltarget")
}
