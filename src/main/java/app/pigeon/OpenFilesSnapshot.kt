/*
 * Moves an open-files snapshot across the platform channel as a four-element list (limit, ceiling,
 * countsByKind, appState); fromList and toList fix that order, and equality and hashing both work
 * on the list form.
 */
package app.pigeon

@Suppress("UNCHECKED_CAST")
data class OpenFilesSnapshot(
  val limit: Long,
  val ceiling: Long?,
  val countsByKind: Map<String, Long>,
  val appState: String
)
{
  companion object {
    /**
     * Reads each position by unchecked cast, so a shorter list or a wrongly typed element throws;
     * only ceiling may be null.
     */
    fun fromList(pigeonVar_list: List<Any?>): OpenFilesSnapshot {
      val limit = pigeonVar_list[0] as Long
      val ceiling = pigeonVar_list[1] as Long?
      val countsByKind = pigeonVar_list[2] as Map<String, Long>
      val appState = pigeonVar_list[3] as String
      return OpenFilesSnapshot(limit, ceiling, countsByKind, appState)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      limit,
      ceiling,
      countsByKind,
      appState,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is OpenFilesSnapshot) {
      return false
    }
    if (this === other) {
      return true
    }
    return AppSharedStoragePigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
