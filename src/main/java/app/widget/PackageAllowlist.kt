/*
 * Packages that blocking never covers and the app picker never lists: this app and the home
 * screen apps.
 */
package app.widget

import android.content.Context
import android.content.Intent

object PackageAllowlist {
    fun collectAllowedPackages(context: Context): Set<String> {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        @Suppress("DEPRECATION")
        val launchers = context.packageManager.queryIntentActivities(home, 0).mapNotNull { it.activityInfo?.packageName }
        return launchers.toSet() + context.packageName
    }
}
