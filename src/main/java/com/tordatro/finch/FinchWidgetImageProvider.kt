/*
 * Exposes widget image files through a FileProvider with the authority "<package>.widget_images"
 * and manages read grants on the resulting content URIs. createImageSession ties each store to a
 * per-provider directory and revokes a file's URI grant before the store deletes that file.
 * grantLauncherAccess grants read access to every installed home-screen app and returns the URI
 * for RemoteViews.
 */
package com.tordatro.finch

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import app.widget.IllustrationType
import app.widget.WidgetBitmapLoader
import java.io.File

internal class FinchWidgetImageProvider : FileProvider() {
    companion object {
        /**
         * The directory is filesDir/widget_images/<provider class name>, so different widget
         * providers keep separate files.
         */
        fun createImageSession(context: Context, provider: Class<*>): WidgetImageStore =
            WidgetImageStore(
                root = File(File(context.filesDir, "widget_images"), provider.name),
                beforeImageDeleted = { image -> revokeImageAccess(context, image) }
            )

        internal fun revokeImageAccess(context: Context, file: File) {
            val uri = grantUri(context, file)
            context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        internal fun grantLauncherAccess(context: Context, file: File): Uri {
            val uri = grantUri(context, file)
            // The query lists every activity handling MAIN with the HOME category. distinct stops
            // a package with several such activities from being granted more than once.
            val launchers = context.packageManager.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0
            ).map { it.activityInfo.packageName }
            launchers.distinct().forEach { context.grantUriPermission(it, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            return uri
        }

        /**
         * Returns null when no static pose file exists; otherwise returns a URI that launchers can
         * read.
         */
        fun getPoseUri(context: Context, pose: IllustrationType): Uri? =
            WidgetBitmapLoader.firstStaticPoseFile(context, pose)?.let { grantLauncherAccess(context, it) }

        private fun grantUri(context: Context, file: File): Uri = getUriForFile(
            context, "${context.packageName}.widget_images", file
        )
    }
}
