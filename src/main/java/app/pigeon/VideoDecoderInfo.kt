/*
 * Describes one video decoder and converts it to and from a four-element positional list. The
 * order in toList must match the indices read by fromList. Equality compares these lists with
 * PigeonWrapperUtils.deepEquals, and hashCode hashes the same list.
 */
package app.pigeon

/** Description of one video decoder. */
data class VideoDecoderInfo (
  val name: String,
  val isHardwareAccelerated: Boolean,
  val isSoftwareOnly: Boolean,
  val maxSupportedInstances: Long
)
{
  fun toList(): List<Any?> {
    return listOf(
      name,
      isHardwareAccelerated,
      isSoftwareOnly,
      maxSupportedInstances,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is VideoDecoderInfo) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonWrapperUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
  override fun toString(): String = "VideoDecoderInfo(name=" + name + ", isHardwareAccelerated=" + isHardwareAccelerated + ", isSoftwareOnly=" + isSoftwareOnly + ", maxSupportedInstances=" + maxSupportedInstances + ")"
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): VideoDecoderInfo {
      val name = pigeonVar_list[0] as String
      val isHardwareAccelerated = pigeonVar_list[1] as Boolean
      val isSoftwareOnly = pigeonVar_list[2] as Boolean
      // maxSupportedInstances must arrive as a Long; an Int or a null here throws, as does a
      // wrongly typed entry at any other index.
      val maxSupportedInstances = pigeonVar_list[3] as Long
      return VideoDecoderInfo(name, isHardwareAccelerated, isSoftwareOnly, maxSupportedInstances)
    }
  }
}
