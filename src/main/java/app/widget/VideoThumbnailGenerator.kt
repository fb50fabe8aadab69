/*
 * Extracts and writes video thumbnails off the main thread and reports back on the main dispatcher
 * with a success Result of true or false, since exceptions become false rather than failures.
 * writeFirstFrame launches the work. writeThumbnail owns the retriever and its release, takes a
 * frame no wider than maxWidth from extractScaledFrame, and compresses and recycles it.
 */
package app.widget

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import app.pigeon.VideoFrameApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Implements VideoFrameApi.writeFirstFrame using MediaMetadataRetriever: the first frame of a
 * video is scaled down and written as a JPEG on a background thread.
 */
class VideoThumbnailGenerator : VideoFrameApi {
    /**
     * SupervisorJob stops one failed job from cancelling the scope for later requests. This class
     * never cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun writeFirstFrame(
        videoPath: String,
        imagePath: String,
        maxWidth: Long,
        callback: (Result<Boolean>) -> Unit,
    ) {
        scope.launch {
            val written =
                try {
                    // Any exception from the retriever, decoding or file I/O becomes false, so the
                    // callback never receives a failure.
                    writeThumbnail(videoPath, imagePath, maxWidth.toInt())
                } catch (_: Exception) {
                    false
                }
            // The callback runs on the main thread. The immediate dispatcher skips a redispatch
            // when the code is already there.
            withContext(Dispatchers.Main.immediate) { callback(Result.success(written)) }
        }
    }

    private fun extractScaledFrame(
        retriever: MediaMetadataRetriever,
        maxWidth: Int,
    ): Bitmap? {
        val full = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: return null
        // Frames already narrow enough are returned as they are and never upscaled.
        if (full.width <= maxWidth) return full
        // Keeps the aspect ratio using integer math. For example, 1920x1080 with maxWidth 480
        // gives 1080*480/1920 = 270.
        val scaledHeight = full.height * maxWidth / full.width
        val scaled = Bitmap.createScaledBitmap(full, maxWidth, scaledHeight, true)
        // The full frame is unused once the smaller copy exists, and it is a separate bitmap
        // because the width differs.
        full.recycle()
        return scaled
    }

    @Suppress("TooGenericExceptionCaught")
    private fun writeThumbnail(
        videoPath: String,
        imagePath: String,
        maxWidth: Int,
    ): Boolean {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
            val frame = extractScaledFrame(retriever, maxWidth) ?: return false
            File(imagePath).parentFile?.mkdirs()
            // write-then-rename so a failed compress never leaves a partial JPEG at the real path
            val partial = File("$imagePath.partial")
            // Compresses at JPEG quality 85. use closes the stream even if compress throws.
            val wrote = FileOutputStream(partial).use { frame.compress(Bitmap.CompressFormat.JPEG, 85, it) }
            frame.recycle()
            // Returns true only when compress reported success and the rename to imagePath worked.
            return wrote && partial.renameTo(File(imagePath))
        } finally {
            // Runs on every path, including the early return and exceptions, before those reach
            // writeFirstFrame's catch.
            retriever.release()
        }
    }
}
