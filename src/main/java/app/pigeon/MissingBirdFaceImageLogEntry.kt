/*
 * Holds an account id, an expression string and a millisecond timestamp, mapped to and from a
 * three-element list in that order; equality and hashing both work on that list.
 */
package app.pigeon

data class MissingBirdFaceImageLogEntry (
  val accountId: String,
  val birdFaceExpression: String,
  val timestampMs: Long
)
{
  fun toList(): List<Any?> {
    return listOf(
      accountId,
      birdFaceExpression,
      timestampMs,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is MissingBirdFaceImageLogEntry) {
      return false
    }
    if (this === other) {
      return true
    }
    return LogEntryDeepEquals.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): MissingBirdFaceImageLogEntry {
      val accountId = pigeonVar_list[0] as String
      val birdFaceExpression = pigeonVar_list[1] as String
      // The timestamp must arrive as a Long; an Int in that slot makes this cast throw.
      val timestampMs = pigeonVar_list[2] as Long
      return MissingBirdFaceImageLogEntry(accountId, birdFaceExpression, timestampMs)
    }
  }
}
