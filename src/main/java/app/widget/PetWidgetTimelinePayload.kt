/*
 * Bundles the timeline entries with the schema version they follow.
 */
package app.widget

data class PetWidgetTimelinePayload(
  val schemaVersion: Int,
  val entries: List<PetWidgetTimelineEntry>
)
