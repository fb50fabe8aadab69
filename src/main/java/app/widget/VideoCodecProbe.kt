/*
 * Answers a diagnostics request by collecting a filtered logcat tail for this process and the AVC
 * decoders the device lists. This work runs on an IO coroutine, and the result goes to the
 * callback on the main thread. Each step catches its own exceptions and returns an empty value, so
 * the callback is handed a success. SupervisorJob keeps one failed launch from cancelling the
 * scope for later requests.
 */
package app.widget

import app.pigeon.MovementVideoDiagnostics
import app.pigeon.MovementVideoDiagnosticsApi
import app.pigeon.VideoDecoderInfo
import android.media.MediaCodecList
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class VideoCodecProbe : MovementVideoDiagnosticsApi {
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun getDiagnostics(callback: (Result<MovementVideoDiagnostics?>) -> Unit) {
        coroutineScope.launch {
            val diagnostics = MovementVideoDiagnostics(
                readLogcatTail(),
                queryAvcCodecs(),
            )
            // Main.immediate runs the callback at once if already on the main thread, otherwise
            // posts it there.
            withContext(Dispatchers.Main.immediate) {
                callback(Result.success(diagnostics))
            }
        }
    }

    private fun queryAvcCodecs(): List<VideoDecoderInfo> {
        return try {
            // Encoders are dropped and the MIME match ignores case, so any decoder listing
            // video/avc in any casing is kept.
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                .filterNot { it.isEncoder }
                .filter { it.supportedTypes.any { t -> t.equals("video/avc", ignoreCase = true) } }
                .map { c ->
                    val type = "video/avc"
                    // These codec flags exist only from API 29; on older devices both are reported
                    // as false.
                    val hw = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && c.isHardwareAccelerated
                    val sw = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && c.isSoftwareOnly
                    VideoDecoderInfo(
                        name = c.name,
                        isHardwareAccelerated = hw,
                        isSoftwareOnly = sw,
                        maxSupportedInstances = c.getCapabilitiesForType(type).maxSupportedInstances.toLong(),
                    )
                }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /** Best-effort tail of ExoPlayer / codec logcat lines for this process. */
    private fun readLogcatTail(): String {
        return try {
            // -d dumps the current buffer and exits instead of following it. Each tag:level spec
            // keeps that tag at or above the level, and *:S silences every other tag.
            val process = ProcessBuilder(
                "logcat",
                "-d",
                "-v",
                "brief",
                "--pid=${android.os.Process.myPid()}",
                "ExoPlayerImplInternal:E",
                "MediaCodecRenderer:W",
                "MediaCodecVideoRenderer:W",
                "MediaCodec:E",
                "CCodec:E",
                "ACodec:E",
                "*:S",
            ).redirectErrorStream(true).start()
            // The output is read to the end before waitFor, since logcat may not exit while its
            // output pipe is full.
            val text = process.inputStream.bufferedReader().use { reader ->
                reader.readText()
            }
            process.waitFor()
            // Keeps only the last 6000 characters, so the newest lines survive a long dump.
            text.takeLast(6000)
        } catch (_: Exception) {
            ""
        }
    }
}
