/*
 * Holds one undo event as a uuid, a millisecond timestamp and an optional mood value, and converts
 * it to and from a positional list.
 */
package app.pigeon

class CysaRioWidgetUndoEvent(
    val uuid: String,
    val timestampMs: Long,
    val moodValue: Long?
) {
  companion object {
    /**
     * Fields are read by position 0 to 2, so the order must match toList. Only moodValue may be
     * null, and a list shorter than three entries throws.
     */
    fun fromList(pigeonVar_list: List<Any?>): CysaRioWidgetUndoEvent {
      val uuid = pigeonVar_list[0] as String
      val timestampMs = pigeonVar_list[1] as Long
      val moodValue = pigeonVar_list[2] as Long?
      return CysaRioWidgetUndoEvent(uuid, timestampMs, moodValue)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      uuid,
      timestampMs,
      moodValue,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is CysaRioWidgetUndoEvent) {
      return false
    }
    if (this === other) {
      return true
    }
    return CysaRioPigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String =
    "CysaRioWidgetUndoEvent(uuid=$uuid, timestampMs=$timestampMs, moodValue=$moodValue)"
}
