/*
 * Stand-in for androidx.core's IconCompat: wraps android.graphics.drawable.Icon.
 */
package androidx.core.graphics.drawable

import android.graphics.Bitmap
import android.graphics.drawable.Icon

class IconCompat private constructor(internal val icon: Icon) {
  companion object {
    fun createWithBitmap(bitmap: Bitmap) = IconCompat(Icon.createWithBitmap(bitmap))
    /**
     * Uses the framework call, so this needs API 26, unlike androidx's.
     */
    fun createWithAdaptiveBitmap(bitmap: Bitmap) = IconCompat(Icon.createWithAdaptiveBitmap(bitmap))
  }
}
