/*
 * Stand-in for androidx.core's ColorUtils: replaces a colour's alpha byte and converts between
 * RGB and HSL (hue in degrees, saturation and lightness from 0 to 1).
 */
package androidx.core.graphics

object ColorUtils {
  /**
   * No range check is made: androidx throws IllegalArgumentException for an alpha outside 0 to
   * 255, while here any value is shifted in unchecked.
   */
  fun setAlphaComponent(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)

  fun colorToHSL(color: Int, outHsl: FloatArray) {
    val r = (color shr 16 and 0xFF) / 255f
    val g = (color shr 8 and 0xFF) / 255f
    val b = (color and 0xFF) / 255f
    val max = maxOf(r, g, b)
    val min = minOf(r, g, b)
    val delta = max - min
    val l = (max + min) / 2f
    val (h, s) = if (delta == 0f) 0f to 0f else {
      val hue = when (max) {
        r -> ((g - b) / delta).mod(6f)
        g -> (b - r) / delta + 2f
        else -> (r - g) / delta + 4f
      }
      (hue * 60f).mod(360f) to delta / (1f - Math.abs(2f * l - 1f))
    }
    outHsl[0] = h
    outHsl[1] = s.coerceIn(0f, 1f)
    outHsl[2] = l.coerceIn(0f, 1f)
  }

  fun HSLToColor(hsl: FloatArray): Int {
    val (h, s, l) = Triple(hsl[0], hsl[1], hsl[2])
    val c = (1f - Math.abs(2 * l - 1f)) * s
    val m = l - 0.5f * c
    val x = c * (1f - Math.abs((h / 60f).mod(2f) - 1f))
    val (r, g, b) = when ((h.toInt() / 60).coerceIn(0, 5)) {
      0 -> Triple(c, x, 0f)
      1 -> Triple(x, c, 0f)
      2 -> Triple(0f, c, x)
      3 -> Triple(0f, x, c)
      4 -> Triple(x, 0f, c)
      else -> Triple(c, 0f, x)
    }
    fun channel(v: Float) = Math.round((v + m) * 255f).coerceIn(0, 255)
    return (0xFF shl 24) or (channel(r) shl 16) or (channel(g) shl 8) or channel(b)
  }
}
