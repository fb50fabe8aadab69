/*
 * Resolves widget images stored as PNG files in subfolders of the app-private flutter directory
 * and decodes them into bitmaps. Each public loader maps an id to an expected file name.
 * loadWithFallback tries that exact file first and, only in debuggable builds, falls back to the
 * most recently modified PNG sharing a prefix. Directory listings go through listPngFilesSorted,
 * which orders newest first via RecencyComparator, so loadFirstDecodable returns the newest PNG
 * that decodes. Lookups in the pet_widget folder log each hit or miss under the PetWidget tag.
 */
package app.widget

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File

/**
 * Loads widget bitmaps from PNG files under the app's flutter directory and returns null when they
 * are missing or cannot be decoded.
 */
internal object WidgetBitmapLoader {
    /**
     * decodeFile returns null both for a missing file and for an undecodable one, so both cases
     * produce the same layer-miss log line; `also` returns the bitmap unchanged.
     */
    fun loadStreakLayer(
        context: Context,
        id: String,
    ): Bitmap? =
        BitmapFactory
            .decodeFile(File(widgetDir(context, "streak_widget"), "$id.png").path)
            .also { if (it == null) Log.d("StreakWidget", "layer miss: $id") }

    fun loadGoalWidget(
        context: Context,
        id: String,
    ): Bitmap? {
        val file = File(widgetDir(context, "goal_widget"), "$id.png")
        // Checking existence first makes a missing file return null without a decode attempt; an
        // existing but corrupt file still yields null from decodeFile.
        return if (file.exists()) BitmapFactory.decodeFile(file.path) else null
    }

    /** Directory holding one widget's images under `finch_images` in the app's flutter directory. */
    fun widgetDir(
        context: Context,
        name: String,
    ): File = File(context.getDir("flutter", Context.MODE_PRIVATE), "finch_images/$name")

    fun petWidgetDir(context: Context): File = widgetDir(context, "pet_widget")

    /**
     * True only when asset_manifest.json exists as a regular file in the pet_widget folder; the
     * manifest's content is not read here.
     */
    fun hasAssetManifest(context: Context): Boolean = File(petWidgetDir(context), "asset_manifest.json").isFile

    /**
     * Tests the FLAG_DEBUGGABLE bit of the running app; this bit gates the newest-file fallbacks
     * in this object.
     */
    fun isDebuggable(context: Context): Boolean = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    fun logDebug(message: String) {
        Log.d("PetWidget", message)
    }

    private fun isPng(file: File): Boolean = file.isFile && file.extension.equals("png", ignoreCase = true)

    /**
     * Same PNG test as isPng, plus a case-sensitive name prefix match: prefix pose_ accepts
     * pose_sit.PNG but not Pose_sit.png.
     */
    private fun isPngWithPrefix(
        prefix: String,
        file: File,
    ): Boolean = file.isFile && file.extension.equals("png", ignoreCase = true) && file.name.startsWith(prefix)

    fun loadMicropet(
        context: Context,
        id: String,
    ): Bitmap? {
        logDebug("micropet lookup id=$id")
        // Looks for micropet_<id>.png; in debuggable builds a miss falls back to the newest
        // micropet_ file of any id.
        return loadWithFallback(context, "micropet_$id.png", "micropet_", "micropet")
    }

    fun loadBackground(
        context: Context,
        id: String,
    ): Bitmap? {
        logDebug("background lookup id=$id")
        return when {
            // This branch must stay above the birbhouse prefix branch, which would otherwise take
            // the night id. A missing bg_birbhouse_night.png retries through that branch and loads
            // bg_birbhouse.png.
            id == "birbhouse_night" ->
                loadExactFile(context, "bg_$id.png", id) ?: loadBackground(context, "birbhouse")
            // Every remaining id starting with birbhouse shares the single bg_birbhouse.png image.
            id == "birbhouse" || id.startsWith("birbhouse") ->
                loadWithFallback(context, "bg_birbhouse.png", "bg_birbhouse", "birbhouse")
            id.startsWith("location_") -> {
                val locationId = id.removePrefix("location_")
                // For id location_forest the exact file is bg_location_forest.png. The debug
                // fallback takes the newest location background of any kind, not one matching
                // forest.
                loadWithFallback(context, "bg_location_$locationId.png", "bg_location_", "location")
            }
            id == "flying" -> loadWithFallback(context, "bg_flying.png", "bg_flying", "flying")
            id == "pause" -> loadWithFallback(context, "bg_pause.png", "bg_pause", "pause")
            id.startsWith("seasonal_") -> {
                // The id keeps its seasonal_ prefix, so seasonal_winter maps to
                // full_seasonal_seasonal_winter.png.
                loadWithFallback(context, "full_seasonal_$id.png", "full_seasonal_", "seasonal")
            }
            // Unknown ids resolve only in debuggable builds, to the newest full_ image of any
            // kind.
            isDebuggable(context) -> loadNewestWithPrefix(context, "full_", "full-fallback")
            else -> {
                logDebug("background miss: unknown id=$id")
                null
            }
        }
    }

    fun loadPose(
        context: Context,
        id: String,
    ): Bitmap? {
        logDebug("pose lookup id=$id")
        return loadWithFallback(context, "pose_$id.png", "pose_", "pose")
    }

    fun loadGiftImage(
        context: Context,
        id: String,
    ): Bitmap? {
        logDebug("gift lookup id=$id")
        // Every character other than letters, digits, underscore and hyphen becomes an underscore,
        // so a/b.c becomes a_b_c and the name stays inside the pet_widget folder. Gift images have
        // no fallback.
        val safeGiftId = id.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        return loadExactFile(context, "gift_$safeGiftId.png", "gift")
    }

    fun loadFullFrame(
        context: Context,
        id: String,
    ): Bitmap? {
        logDebug("fullFrame lookup id=$id")
        return when {
            // Uses the same seasonal, pause and flying files as loadBackground. Birbhouse and
            // location ids are not handled here and fall through to the debug fallback or to null.
            id.startsWith("seasonal_") ->
                loadWithFallback(context, "full_seasonal_$id.png", "full_seasonal_", "seasonal-full")
            id == "pause" -> loadWithFallback(context, "bg_pause.png", "bg_pause", "pause-full")
            id == "flying" -> loadWithFallback(context, "bg_flying.png", "bg_flying", "flying-full")
            isDebuggable(context) -> loadNewestWithPrefix(context, "full_", "full-frame-fallback")
            else -> {
                logDebug("fullFrame miss: unknown id=$id")
                null
            }
        }
    }

    /**
     * Takes no id: returns the newest decodable PNG in the lying_head_up_314x192 folder, which
     * sits directly under the flutter directory rather than in a widget folder.
     */
    fun loadLyingHeadUpImage(context: Context): Bitmap? =
        loadFirstDecodable(context, "finch_images/lying_head_up_314x192")

    fun loadStaticPose(
        context: Context,
        pose: IllustrationType,
    ): Bitmap? =
        loadFirstDecodable(context, "finch_images/static_bird_poses/${pose.assetName}")

    /**
     * Returns the file loadStaticPose tries first, without decoding it. This can differ from the
     * file actually loaded when that first file fails to decode.
     */
    fun firstStaticPoseFile(
        context: Context,
        pose: IllustrationType,
    ): File? =
        listPngFilesSorted(context, "finch_images/static_bird_poses/${pose.assetName}").firstOrNull()

    fun listPngFilesSorted(
        context: Context,
        relativeDir: String,
    ): List<File> =
        runCatching {
            // A missing or unreadable directory makes listFiles return null and any thrown
            // exception is caught, so both cases end as an empty list.
            File(context.getDir("flutter", Context.MODE_PRIVATE), relativeDir)
                .listFiles { file -> isPng(file) }
                ?.sortedWith(RecencyComparator())
                .orEmpty()
        }.getOrDefault(emptyList())

    fun loadFirstDecodable(
        context: Context,
        relativeDir: String,
    ): Bitmap? =
        runCatching {
            // Walks the files newest first and stops at the first one that decodes; runCatching
            // turns a thrown decode error into null.
            listPngFilesSorted(context, relativeDir)
                .firstNotNullOfOrNull { file ->
                    BitmapFactory.decodeFile(file.path)
                }
        }.getOrNull()

    private fun loadExactFile(
        context: Context,
        fileName: String,
        logPrefix: String,
    ): Bitmap? {
        // Reads only from the pet_widget folder.
        val bitmap = BitmapFactory.decodeFile(File(petWidgetDir(context), fileName).path)
        if (bitmap == null) {
            logDebug("$logPrefix exact miss: $fileName")
        } else {
            logDebug("$logPrefix exact hit: $fileName")
        }
        return bitmap
    }

    private fun loadWithFallback(
        context: Context,
        fileName: String,
        fallbackPrefix: String,
        logPrefix: String,
    ): Bitmap? {
        // An exact hit returns immediately, so the prefix fallback never replaces an existing
        // exact file.
        loadExactFile(context, fileName, logPrefix)?.let { return it }
        return if (isDebuggable(context)) {
            loadNewestWithPrefix(context, fallbackPrefix, "$logPrefix-fallback")
        } else {
            logDebug("$logPrefix missing exact file: $fileName")
            null
        }
    }

    fun loadNewestWithPrefix(
        context: Context,
        prefix: String,
        logLabel: String,
    ): Bitmap? {
        val dirFiles = listFilesWithPrefix(context, prefix)
        if (dirFiles.isNullOrEmpty()) {
            logDebug("$logLabel newest miss: no files for prefix $prefix")
            return null
        }
        // Picks the file with the largest lastModified. Only that file is decoded, so if it is
        // corrupt the result is null even when older matches would decode.
        val newest = dirFiles.maxByOrNull { it.lastModified() }
        if (newest == null) {
            logDebug("$logLabel newest miss: empty file list")
            return null
        }
        logDebug("$logLabel newest hit: ${newest.name}")
        return BitmapFactory.decodeFile(newest.path)
    }

    private fun listFilesWithPrefix(
        context: Context,
        prefix: String,
    ): List<File>? {
        val dirFiles =
            petWidgetDir(context).listFiles { file -> isPngWithPrefix(prefix, file) }
                ?.toList()
        return dirFiles
    }

    private class RecencyComparator : Comparator<File> {
        /**
         * Reversing the arguments gives descending modification time, so the newest file comes
         * first.
         */
        override fun compare(
            left: File,
            right: File,
        ): Int = right.lastModified().compareTo(left.lastModified())
    }
}
