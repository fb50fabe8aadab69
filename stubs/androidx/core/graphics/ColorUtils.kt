/*
 * Stand-in for androidx.core's ColorUtils: replaces a colour's alpha byte.
 */
package androidx.core.graphics

object ColorUtils {
  fun setAlphaComponent(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)
}
