/*
 * Holds a schedule made of an id, a start and end minute of the day and a BlockingPresentation,
 * converted to and from a four-element list in that field order.
 */
package app.pigeon

data class BlockingSchedule (
  val id: String,
  val startMinuteOfDay: Long,
  val endMinuteOfDay: Long,
  val presentation: BlockingPresentation
)
{
  fun toList(): List<Any?> {
    return listOf(
      id,
      startMinuteOfDay,
      endMinuteOfDay,
      presentation,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is BlockingSchedule) {
      return false
    }
    if (this === other) {
      return true
    }
    return ScheduleDeepEquals.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object {
    // fromList needs the same order as toList: id, start, end, presentation; a shorter list or a
    // wrong element type throws.
    fun fromList(pigeonVar_list: List<Any?>): BlockingSchedule {
      val id = pigeonVar_list[0] as String
      val startMinuteOfDay = pigeonVar_list[1] as Long
      val endMinuteOfDay = pigeonVar_list[2] as Long
      val presentation = pigeonVar_list[3] as BlockingPresentation
      return BlockingSchedule(id, startMinuteOfDay, endMinuteOfDay, presentation)
    }
  }
}
