/*
 * Asks the package manager of the application context whether a package is installed.
 */
package base.core.util.packages

import android.content.pm.PackageManager
import com.vk.core.util.AppContextHolder

/** What the device has installed. */
object PackageManagerHelper {

    @JvmStatic
    fun isAppInstalled(packageName: String): Boolean = try {
        // getPackageInfo throws NameNotFoundException for an unknown package, which becomes false.
        AppContextHolder.context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
