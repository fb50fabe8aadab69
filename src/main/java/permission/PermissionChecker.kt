/* Runtime permission checks for the contacts stream. */
package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

object PermissionChecker {
    fun hasContactsPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
}
