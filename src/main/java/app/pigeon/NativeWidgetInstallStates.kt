/*
 * Records which native widgets are installed and converts the record to and from a five-element
 * positional list. Equality compares these lists with PigeonUtils.deepEquals, and hashCode hashes
 * the same list.
 */
package app.pigeon

/// Which native home-screen widgets are currently installed.
data class NativeWidgetInstallStates (
  val pet: Boolean,
  val streak: Boolean,
  val cysaRio: Boolean,
  val cysaRioSizes: List<Any?>?,
  val goal: Boolean? = null
)
{
  fun toList(): List<Any?> {
    return listOf(
      pet,
      streak,
      cysaRio,
      cysaRioSizes,
      goal,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is NativeWidgetInstallStates) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
  override fun toString(): String = "NativeWidgetInstallStates(pet=" + pet + ", streak=" + streak + ", cysaRio=" + cysaRio + ", cysaRioSizes=" + cysaRioSizes + ", goal=" + goal + ")"
  companion object {
    /**
     * Index 4 is read unconditionally, so a four-element list throws even though goal defaults to
     * null in the constructor. cysaRioSizes and goal accept null; the three flags do not.
     */
    fun fromList(pigeonVar_list: List<Any?>): NativeWidgetInstallStates {
      val pet = pigeonVar_list[0] as Boolean
      val streak = pigeonVar_list[1] as Boolean
      val cysaRio = pigeonVar_list[2] as Boolean
      val cysaRioSizes = pigeonVar_list[3] as List<Any?>?
      val goal = pigeonVar_list[4] as Boolean?
      return NativeWidgetInstallStates(pet, streak, cysaRio, cysaRioSizes, goal)
    }
  }
}
