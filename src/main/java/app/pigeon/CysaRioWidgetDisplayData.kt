/*
 * Widget display payload exchanged as a four-entry list: pet name, optional last mood check time
 * in milliseconds, emotion list and synced date string. asList and fromList share that order.
 * Equality compares the lists through MessageEqualityHelper.deepEquals, and hashCode reuses
 * asList().
 */
package app.pigeon

/** Generated class from Pigeon that represents data sent in messages. */
class CysaRioWidgetDisplayData (
  val birdPetName: String,
  val lastMoodCheckAtMillis: Long?,
  val emotions: List<CysaRioWidgetEmotion>,
  val syncedAtDateString: String
)

{
  fun asList(): List<Any?> {
    return listOf<Any?>(
      birdPetName,
      lastMoodCheckAtMillis,
      emotions,
      syncedAtDateString,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is CysaRioWidgetDisplayData) {
      return false
    }
    if (this === other) {
      return true
    }
    return MessageEqualityHelper.deepEquals(asList(), other.asList())
}

  override fun hashCode(): Int = asList().hashCode()

  override fun toString(): String = "CysaRioWidgetDisplayData(birdPetName=$birdPetName, lastMoodCheckAtMillis=$lastMoodCheckAtMillis, emotions=$emotions, syncedAtDateString=$syncedAtDateString)"
  companion object {
    @Suppress("LocalVariableName", "UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): CysaRioWidgetDisplayData {
      val birdPetName = pigeonVar_list[0] as String
      // Slot 1 is the only nullable field, so a null there passes the Long? cast. The emotions
      // cast that follows checks only that slot 2 is a List, so a wrong element type shows up only
      // when an element is read.
      val lastMoodCheckAtMillis = pigeonVar_list[1] as Long?
      val emotions = pigeonVar_list[2] as List<CysaRioWidgetEmotion>
      val syncedAtDateString = pigeonVar_list[3] as String
      return CysaRioWidgetDisplayData(birdPetName, lastMoodCheckAtMillis, emotions, syncedAtDateString)    }
  }
}
