/*
 * Stand-in for androidx.core's createBitmap: an ARGB_8888 bitmap from the framework.
 */
package androidx.core.graphics

import android.graphics.Bitmap

fun createBitmap(width: Int, height: Int, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap =
  Bitmap.createBitmap(width, height, config)
