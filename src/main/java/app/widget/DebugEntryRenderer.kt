/*
 * Turns a JSON pet widget entry into PNG bytes. It parses the entry with PetTimelineParser,
 * renders it through PetRenderer and passes the encoded bytes to the callback. A decode failure is
 * logged and still reported as a success.
 */
package app.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.pigeon.PetWidgetRenderApi
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Debug renderer that renders pet widget entry from JSON
 */
class DebugEntryRenderer(private val context: Context) : PetWidgetRenderApi {

  override fun renderEntryPng(entryJson: String, callback: (Result<ByteArray?>) -> Unit) {
    val entry = try {
      PetTimelineParser.parseEntry(JSONObject(entryJson))
    } catch (e: Exception) {
      // Return null when the entry cannot be decoded
      Log.w("PetWidget", "Failed to decode entry for debug render", e)
      callback(Result.success(null))
      return
    }
    val bitmap = PetRenderer.renderPet(
      context = context,
      entry = entry,
      widthPx = WIDTH_PX,
      heightPx = HEIGHT_PX,
    )

    val bytes = ByteArrayOutputStream().use { stream ->
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
      stream.toByteArray()
    }

    // The bitmap is recycled only after its pixels have been copied into the byte array.
    bitmap.recycle()

    callback(Result.success(bytes))
  }

  companion object {
    /**
     * 375 equals the reference size PetRenderer divides by, so scaleX and scaleY are both 1 here.
     */
    private const val WIDTH_PX = 375
    private const val HEIGHT_PX = 375
  }
}
