/* Stand-in for Flutter's FlutterException: an error reply from the other side of a method channel. */
package io.flutter.plugin.common

class FlutterException(val code: String, message: String?, val details: Any?) : RuntimeException(message)
