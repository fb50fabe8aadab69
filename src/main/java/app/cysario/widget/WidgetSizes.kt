/*
 * Collects the sizes a host reports for one app widget and turns them into a scale and a
 * RemoteViews choice. fromBundle reads the sizes list, which exists only on Android 12 and later,
 * together with the min and max width and height. buildRemoteViews uses the sizes list when
 * present, otherwise a landscape and portrait pair or a single view. computeDensityScale caps
 * density so every size's bitmap together stays within one screen of pixels. sizeCategory and
 * preferredWidth read the same options bundle directly.
 */
package app.cysario.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.SizeF
import android.widget.RemoteViews
import androidx.core.os.BundleCompat
import app.widget.createRemoteViews
import kotlin.math.absoluteValue
import kotlin.math.sqrt

internal class WidgetSizes(
    private val sizes: List<SizeF>,
    private val minSize: SizeF,
    private val maxSize: SizeF,
) {
    /**
     * With no reported sizes, the max and min sizes are used, reduced to one entry when they are
     * equal.
     */
    val sizeList = if (sizes.isEmpty()) listOf(maxSize, minSize).distinct() else sizes

    fun computeDensityScale(context: Context): Float {
        val metrics = context.resources.displayMetrics
        val coveredPixels = sizeList.sumOf { size -> (size.width * size.height).toDouble() }
        // At density d the bitmaps cover d² times the summed area. The cap therefore keeps their
        // total at or below the screen's pixel count: 600,000 units² on a 1080×2400 screen gives
        // about 2.08, used if below density.
        val densityForCoverage = sqrt(metrics.widthPixels.toDouble() * metrics.heightPixels / coveredPixels).toFloat()
        return minOf(metrics.density, densityForCoverage)
    }

    /**
     * The map must hold entries for minSize and maxSize when the sizes list is not used, since
     * getValue throws on a missing key.
     */
    fun buildRemoteViews(viewsBySize: Map<SizeF, RemoteViews>): RemoteViews = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && sizes.isNotEmpty() -> createRemoteViews(viewsBySize)
        // The two-view RemoteViews constructor takes the landscape views first, here the wide
        // maxSize, then the portrait views.
        minSize != maxSize -> RemoteViews(viewsBySize.getValue(maxSize), viewsBySize.getValue(minSize))
        else -> viewsBySize.getValue(minSize)
    }

    companion object {
        fun fromBundle(options: Bundle): WidgetSizes {
            val sizes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The filter drops NaN, infinite and non-positive sizes, then removes duplicates
                // and keeps at most the first 16.
                BundleCompat.getParcelableArrayList(options, AppWidgetManager.OPTION_APPWIDGET_SIZES, SizeF::class.java)
                    ?.filter { it.width.absoluteValue <= Float.MAX_VALUE && it.height.absoluteValue <= Float.MAX_VALUE && it.width > 0 && it.height > 0 }
                    ?.distinct()
                    ?.take(16)
                    .orEmpty()
            } else {
                emptyList()
            }
            return WidgetSizes(
                sizes = sizes,
                minSize = SizeF(
                    options.readDimension(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                    options.readDimension(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT),
                ),
                maxSize = SizeF(
                    options.readDimension(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                    options.readDimension(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
                ),
            )
        }

        fun sizeCategory(options: Bundle): String {
            val coveredSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The narrowest reported size wins, and among equal widths the tallest is chosen.
                BundleCompat.getParcelableArrayList(options, AppWidgetManager.OPTION_APPWIDGET_SIZES, SizeF::class.java)
                    ?.filter { it.width.absoluteValue <= Float.MAX_VALUE && it.height.absoluteValue <= Float.MAX_VALUE && it.width > 0 && it.height > 0 }
                    ?.minWithOrNull(
                        WidthComparator()
                            .thenByDescending { it.height },
                    )
            } else {
                null
            }
            val width = coveredSize?.width ?: options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).toFloat()
            val height = coveredSize?.height ?: options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT).toFloat()
            if (width <= 0 || height <= 0) return "unknown"

            val layout = CysaRioWidgetLayout(width, height)
            // isNarrow is checked first, so a layout that is both narrow and medium is reported as
            // "2x2".
            return when {
                layout.isNarrow -> "2x2"
                layout.isMedium -> "3x2"
                else -> "4x2"
            }
        }

        private fun Bundle.readDimension(key: String): Float =
            getInt(key).takeIf { it > 0 }?.toFloat() ?: 160f

        private class WidthComparator : Comparator<SizeF> {
            override fun compare(first: SizeF, second: SizeF): Int = first.width.compareTo(second.width)
        }

        fun preferredWidth(context: Context, options: Bundle): Int {
            val minimumWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).takeIf { it > 0 }
            val maximumWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH).takeIf { it > 0 }
            // Landscape prefers the maximum width and portrait the minimum. Each falls back to the
            // other, then to 245 when neither is positive.
            return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                maximumWidth ?: minimumWidth ?: 245
            } else {
                minimumWidth ?: maximumWidth ?: 245
            }
        }
    }
}
