/*
 * Checks the two grants that blocking needs: usage access, read as the app-ops mode for this uid
 * and package, and draw-over-other-apps. Any mode other than MODE_ALLOWED, MODE_DEFAULT included,
 * counts as not granted.
 */
package app.widget

import android.app.AppOpsManager
import android.content.Context
import android.provider.Settings

internal object PermissionChecks {
    fun hasOverlayPermission(context: Context): Boolean =
        hasUsageAccess(context) && Settings.canDrawOverlays(context)

    fun hasUsageAccess(context: Context): Boolean {
        val appOps = context.getSystemService(AppOpsManager::class.java)
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            android.os.Process.myUid(),
            context.packageName,
        )
        return mode == AppOpsManager.MODE_ALLOWED
    }
}
