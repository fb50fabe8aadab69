/*
 * The app-blocking types that AppBlockingApi and FocusManager exchange with the Dart side, and
 * AppBlockingCodec, which tags each of them on the wire (enums as their raw Long, classes as
 * their list form).
 */
package app.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

enum class PermissionStatus(val raw: Int) {
  AUTHORIZED(0),
  AUTHORIZATION_REQUIRED(1),
  UNAVAILABLE(2);

  companion object {
    fun ofRaw(raw: Int): PermissionStatus? = values().firstOrNull { it.raw == raw }
  }
}

enum class AndroidAppBlockingPermission(val raw: Int) {
  USAGE_ACCESS(0),
  DISPLAY_OVER_OTHER_APPS(1),
  EXACT_ALARMS(2);

  companion object {
    fun ofRaw(raw: Int): AndroidAppBlockingPermission? = values().firstOrNull { it.raw == raw }
  }
}

enum class BlockingPresentation(val raw: Int) {
  FOCUS(0),
  SLEEP(1);

  companion object {
    fun ofRaw(raw: Int): BlockingPresentation? = values().firstOrNull { it.raw == raw }
  }
}

/** A focus session from startedAtMillis to endAtMillis. */
data class AppBlockingSessionRequest(val startedAtMillis: Long, val endAtMillis: Long) {
  fun toList(): List<Any?> = listOf(startedAtMillis, endAtMillis)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AppBlockingSessionRequest =
      AppBlockingSessionRequest(pigeonVar_list[0] as Long, pigeonVar_list[1] as Long)
  }
}

/** How many apps the category expansion picked. */
data class CategoryExpansionResult(val applicationCount: Long) {
  fun toList(): List<Any?> = listOf(applicationCount)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): CategoryExpansionResult =
      CategoryExpansionResult(pigeonVar_list[0] as Long)
  }
}

open class AppBlockingCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> (readValue(buffer) as Long?)?.let { PermissionStatus.ofRaw(it.toInt()) }
      130.toByte() -> (readValue(buffer) as Long?)?.let { AndroidAppBlockingPermission.ofRaw(it.toInt()) }
      131.toByte() -> (readValue(buffer) as Long?)?.let { BlockingPresentation.ofRaw(it.toInt()) }
      132.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AppBlockingSessionRequest.fromList(it) }
      133.toByte() -> (readValue(buffer) as? List<Any?>)?.let { BlockingSchedule.fromList(it) }
      134.toByte() -> (readValue(buffer) as? List<Any?>)?.let { CategoryExpansionResult.fromList(it) }
      135.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AndroidAppBlockingPermissionStatus.fromList(it) }
      136.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AndroidBlockableApplication.fromList(it) }
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val (tag, payload) = when (value) {
      is PermissionStatus -> 129 to value.raw.toLong()
      is AndroidAppBlockingPermission -> 130 to value.raw.toLong()
      is BlockingPresentation -> 131 to value.raw.toLong()
      is AppBlockingSessionRequest -> 132 to value.toList()
      is BlockingSchedule -> 133 to value.toList()
      is CategoryExpansionResult -> 134 to value.toList()
      is AndroidAppBlockingPermissionStatus -> 135 to value.toList()
      is AndroidBlockableApplication -> 136 to value.toList()
      else -> return super.writeValue(stream, value)
    }
    stream.write(tag)
    writeValue(stream, payload)
  }
}
