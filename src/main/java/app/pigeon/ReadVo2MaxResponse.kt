/*
 * Carries one page of VO2 max records with an optional next-page token, round-tripping through the
 * list [records, pageToken]. Equality and hashing both derive from that list.
 */
package app.pigeon

data class ReadVo2MaxResponse (
  val records: List<AndroidHealthConnectVo2MaxRecord>,
  val pageToken: String? = null
)
 {
  fun asList(): List<Any?> {
    return listOf(records, pageToken)
  }
  companion object {
    /**
     * A null token at index 1 stays null, and a list shorter than two items throws.
     */
    fun fromList(pigeonVar_list: List<Any?>): ReadVo2MaxResponse {
      val records = pigeonVar_list[0] as List<AndroidHealthConnectVo2MaxRecord>
      val pageToken = pigeonVar_list[1] as String?
      return ReadVo2MaxResponse(records, pageToken)
    }
  }
  override fun equals(other: Any?): Boolean {
    if (other !is ReadVo2MaxResponse) {
      return false
    }
    if (this === other) {
      return true
    }
    return HealthConnectPigeonUtils.deepEquals(asList(), other.asList())
  }

  override fun hashCode(): Int = asList().hashCode()

  override fun toString(): String =
    "AndroidHealthConnectReadRecordsResponseForVo2Max(records=$records, pageToken=$pageToken)"
}
