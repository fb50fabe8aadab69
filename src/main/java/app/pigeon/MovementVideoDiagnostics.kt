/*
 * Carries a player error log and a list of decoder descriptions, serialized to a two-entry
 * positional list and rebuilt from one.
 */
package app.pigeon

class MovementVideoDiagnostics(
    val playerErrorLog: String,
    val avcDecoders: List<VideoDecoderInfo>
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): MovementVideoDiagnostics {
      val playerErrorLog = pigeonVar_list[0] as String
      // The cast to List<VideoDecoderInfo> is not checked per element at runtime, so entries are
      // only type-checked when read as VideoDecoderInfo.
      val avcDecoders = pigeonVar_list[1] as List<VideoDecoderInfo>
      return MovementVideoDiagnostics(playerErrorLog, avcDecoders)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      playerErrorLog,
      avcDecoders,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is MovementVideoDiagnostics) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonWrapperUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String =
    "MovementVideoDiagnostics(playerErrorLog=$playerErrorLog, avcDecoders=$avcDecoders)"
}
