package app.dalnotia

import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi
import java.io.File

/**
 * The default API is read from LauncherApplication.instance at construction time.
 */
class FenrevioStore(val file: File, val api: HomepackbuzzClientApi = LauncherApplication.instance.homepackbuzzClient.api)
