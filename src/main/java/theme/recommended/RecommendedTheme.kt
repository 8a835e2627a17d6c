package theme.recommended

import com.quabevik.aqua.launcher.buzzhome.R

data class RecommendedTheme(
    val imageUrl: String,
    val themeId: Long,
    private val stringResolver: (Int) -> String
) {
    /**
     * Resolved once at construction, e.g. themeId 42 gives a link ending in /fenrevio/42.
     */
    val fenrevioUrl = "https://${stringResolver.invoke(R.string.homepackbuzz_service_host)}/fenrevio/$themeId"
}
