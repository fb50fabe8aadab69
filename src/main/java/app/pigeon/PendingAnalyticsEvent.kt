/*
 * Holds one analytics event for the platform channel as a four-element list ordered eventId,
 * eventName, timestampMs, propertiesJson. fromList and toList share that order, and equals and
 * hashCode compare or hash the list form.
 */
package app.pigeon

/**
 * Generated class from Pigeon.
 */
@Suppress("UNCHECKED_CAST", "ArrayInDataClass")
data class PendingAnalyticsEvent (
  val eventId: String,
  val eventName: String,
  val timestampMs: Long,
  val propertiesJson: String
) {
  companion object {
    /**
     * Every field is non-nullable, so a missing element, a null, or a wrongly typed value at any
     * position makes its cast throw.
     */
    fun fromList(pigeonVar_list: List<Any?>): PendingAnalyticsEvent {
      val eventId = pigeonVar_list[0] as String
      val eventName = pigeonVar_list[1] as String
      val timestampMs = pigeonVar_list[2] as Long
      val propertiesJson = pigeonVar_list[3] as String
      return PendingAnalyticsEvent(eventId, eventName, timestampMs, propertiesJson)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      eventId,
      eventName,
      timestampMs,
      propertiesJson,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is PendingAnalyticsEvent) {
      return false
    }
    if (this === other) {
      return true
    }
    // Equality compares the toList forms through PendingAnalyticsPigeonUtils.deepEquals, and
    // hashCode is also taken from toList, so the two stay consistent.
    return PendingAnalyticsPigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}
