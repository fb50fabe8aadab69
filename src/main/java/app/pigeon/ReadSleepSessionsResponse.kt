/*
 * Carries one page of sleep session records and an optional next-page token, converting to and
 * from the positional list [records, pageToken]. equals compares those lists deeply, and hashCode
 * hashes the same list, so equal objects hash alike.
 */
package app.pigeon

data class ReadSleepSessionsResponse (
  val records: List<AndroidHealthConnectSleepSessionRecord>,
  val pageToken: String? = null
)
 {
  fun asList(): List<Any?> {
    return listOf(records, pageToken)
  }
  companion object {
    /**
     * Reads by position, so the list must follow asList order.
     */
    fun fromList(pigeonVar_list: List<Any?>): ReadSleepSessionsResponse {
      val records = pigeonVar_list[0] as List<AndroidHealthConnectSleepSessionRecord>
      val pageToken = pigeonVar_list[1] as String?
      return ReadSleepSessionsResponse(records, pageToken)
    }
  }
  override fun equals(other: Any?): Boolean {
    if (other !is ReadSleepSessionsResponse) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthConnectPigeonUtils.deepEquals(asList(), other.asList())
  }

  override fun hashCode(): Int = asList().hashCode()

  override fun toString(): String =
    "AndroidHealthConnectReadRecordsResponseForSleepSession(records=$records, pageToken=$pageToken)"
}
