/*
 * Renders one streak entry JSON to PNG bytes for debug previews. The JSON is parsed with
 * StreakTimeline.parseEntry, drawn by StreakWidgetRenderer, and compressed, and then the bitmap is
 * recycled. A parse failure is logged and reported as a successful null result, not as an error.
 */
package app.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.pigeon.WidgetRenderApi
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Debug-only [WidgetRenderApi] that composes a streak entry JSON into a
 * PNG on demand, without touching SharedPreferences or triggering
 * onUpdate.
 */
class StreakWidgetDebugRenderer(private val context: Context) : WidgetRenderApi {
  override fun setMessageHandler(entryJson: String, callback: (Result<ByteArray?>) -> Unit) {
    val entry = try {
      StreakTimeline.parseEntry(JSONObject(entryJson))
    } catch (e: Exception) {
      Log.w("StreakWidget", "Failed to decode entry for debug render", e)
      callback(Result.success(null))
      return
    }
    val bitmap = StreakWidgetRenderer.renderEntry(context, entry)
    val bytes = ByteArrayOutputStream().use { stream ->
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
      stream.toByteArray()
    }
    // Recycled only after the PNG bytes are copied out; the bitmap must not be used after this.
    bitmap.recycle()
    callback(Result.success(bytes))
  }

  private companion object
}
