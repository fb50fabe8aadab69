/*
 * Groups a session id, a timestamp and optional string pairs; Java callers may omit the map.
 */
package app.telemetry

data class EventMetadata @JvmOverloads constructor(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, String> = emptyMap()
)
