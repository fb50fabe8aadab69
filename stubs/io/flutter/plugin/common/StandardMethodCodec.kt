/*
 * Stand-in for Flutter's StandardMethodCodec, written for this build: a method call is its name
 * then its arguments, a reply envelope is 0 then the result, or 1 then code, message and details,
 * each value in the standard message format.
 */
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class StandardMethodCodec private constructor() {
    private object Values : StandardMessageCodec() {
        fun write(stream: ByteArrayOutputStream, value: Any?) = writeValue(stream, value)
        fun read(buffer: ByteBuffer): Any? = readValue(buffer)
    }

    fun encodeMethodCall(call: MethodCall): ByteBuffer = encode(call.method, call.arguments)

    fun decodeMethodCall(message: ByteBuffer): MethodCall {
        message.order(ByteOrder.LITTLE_ENDIAN)
        val method = Values.read(message)
        val arguments = Values.read(message)
        require(method is String && !message.hasRemaining()) { "Method call corrupted" }
        return MethodCall(method, arguments)
    }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode(0.toByte(), result)

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer = encode(1.toByte(), code, message, details)

    /** The result of a success envelope; an error envelope is thrown as a FlutterException. */
    fun decodeEnvelope(envelope: ByteBuffer): Any? {
        envelope.order(ByteOrder.LITTLE_ENDIAN)
        val flag = envelope.get()
        if (flag == 0.toByte()) return Values.read(envelope)
        val code = Values.read(envelope)
        val message = Values.read(envelope)
        throw FlutterException(code as String, message as String?, Values.read(envelope))
    }

    private fun encode(vararg values: Any?): ByteBuffer {
        val stream = ByteArrayOutputStream()
        values.forEach { if (it is Byte) stream.write(it.toInt()) else Values.write(stream, it) }
        val bytes = stream.toByteArray()
        return ByteBuffer.allocateDirect(bytes.size).put(bytes).also { it.flip() }
    }

    companion object {
        @JvmField
        val INSTANCE = StandardMethodCodec()
    }
}
