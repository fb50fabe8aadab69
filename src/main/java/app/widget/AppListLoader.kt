/*
 * Builds the list of launchable apps a user can pick from, leaving out packages returned by
 * PackageAllowlist. Both public methods run the same launcher-activity query and the same
 * allowlist filter, so any package that loadAppEntries shows is also in getVisiblePackageNames.
 * Each entry carries a trimmed label, a 96 by 96 PNG icon and whether the package is in the
 * caller's selected set.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import app.pigeon.AndroidBlockableApplication
import java.io.ByteArrayOutputStream
import java.text.Collator

class AppListLoader(context: Context) {
  private val appContext = context.applicationContext
  private val packageManager: PackageManager = appContext.packageManager

  fun loadAppEntries(selectedPackageNames: Set<String>): List<AndroidBlockableApplication> {
    val allowedPackages = PackageAllowlist.collectAllowedPackages(appContext)
    val collator = Collator.getInstance()
    // One package can have several launcher activities; distinctBy keeps the first one the query
    // returns. The sort orders by locale-aware label and falls back to package name when two
    // labels compare equal.
    return queryLauncherActivities()
      .mapNotNull { resolveInfo ->
        val activityInfo = resolveInfo.activityInfo ?: return@mapNotNull null
        val packageName = activityInfo.packageName
        if (allowedPackages.contains(packageName)) {
          null
        } else {
          AndroidBlockableApplication(
            packageName,
            resolveInfo.loadLabel(packageManager).toString().trim().ifEmpty { packageName },
            loadIconBytes(resolveInfo),
            selectedPackageNames.contains(packageName),
          )
        }
      }
      .distinctBy { it.packageName }
      .sortedWith { first, second ->
        val primary = collator.compare(first.displayName, second.displayName)
        if (primary != 0) primary else first.packageName.compareTo(second.packageName)
      }
  }

  fun getVisiblePackageNames(): Set<String> {
    val allowedPackages = PackageAllowlist.collectAllowedPackages(appContext)
    return queryLauncherActivities()
      .mapNotNullTo(LinkedHashSet<String>()) { resolveInfo ->
        val packageName = resolveInfo.activityInfo?.packageName ?: return@mapNotNullTo null
        if (allowedPackages.contains(packageName)) null else packageName
      }
  }

  private fun queryLauncherActivities(): List<ResolveInfo> {
    val launcherIntent =
      Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    // From API 33 the flags go through ResolveInfoFlags; older levels use the int overload, which
    // is marked deprecated.
    return if (Build.VERSION.SDK_INT >= 33) {
      packageManager.queryIntentActivities(
        launcherIntent,
        PackageManager.ResolveInfoFlags.of(0),
      )
    } else {
      @Suppress("DEPRECATION")
      packageManager.queryIntentActivities(launcherIntent, 0)
    }
  }

  private fun loadIconBytes(resolveInfo: ResolveInfo): ByteArray? =
    try {
      resolveInfo.loadIcon(packageManager)?.let(::encodeIconPng)
    } catch (e: RuntimeException) {
      null
    }

  private fun encodeIconPng(drawable: Drawable): ByteArray? {
    val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    // If PNG compression fails, the function returns null, and use still closes the stream.
    return ByteArrayOutputStream().use { stream ->
      if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
        return null
      }
      stream.toByteArray()
    }
  }
}
