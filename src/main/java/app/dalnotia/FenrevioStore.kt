package app.dalnotia

import com.quabevik.aqua.launcher.app.LauncherApplication
import homepackbuzz.ApiServiceProvider
import java.io.File

/**
 * The default API is read from LauncherApplication.instance at construction time.
 */
class FenrevioStore(val file: File, val homepackbuzzClientApi: ApiServiceProvider = LauncherApplication.instance.homepackbuzzClient.api)
