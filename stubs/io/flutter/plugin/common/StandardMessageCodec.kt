/*
 * Stand-in for Flutter's StandardMessageCodec, written for this build: it encodes and decodes the
 * standard message format that the Dart side speaks (one type byte, then the value; sizes as one
 * byte below 254, else 254 + uint16 or 255 + uint32; numbers little-endian, aligned to their size).
 * Subclasses add their own types by overriding writeValue and readValueOfType.
 */
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Turns a value into standard message bytes and back: writeValue and readValueOfType call
 * themselves for each list item and map entry, and each value starts with its type byte. A
 * subclass adds its own types by overriding those two methods. In Flutter's class, writeSize,
 * writeBytes, writeAlignment, readSize, readBytes and readAlignment are protected static helpers
 * that a subclass can call for its own types. Here they are private, so an override cannot reuse
 * them.
 */
open class StandardMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val stream = ByteArrayOutputStream()
        writeValue(stream, message)
        val bytes = stream.toByteArray()
        return ByteBuffer.allocateDirect(bytes.size).put(bytes).also { it.flip() }
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Byte order is fixed to little-endian here. Flutter's codec uses the platform's native
        // order instead, and the two differ only on a big-endian host.
        message.order(ByteOrder.LITTLE_ENDIAN)
        val value = readValue(message)
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> stream.write(NULL.toInt())
            true -> stream.write(TRUE.toInt())
            false -> stream.write(FALSE.toInt())
            is Int, is Short, is Byte -> {
                stream.write(INT.toInt())
                writeNumber(stream, (value as Number).toInt().toLong(), 4)
            }
            is Long -> {
                stream.write(LONG.toInt())
                writeNumber(stream, value, 8)
            }
            is Float, is Double -> {
                stream.write(DOUBLE.toInt())
                writeAlignment(stream, 8)
                writeNumber(stream, java.lang.Double.doubleToLongBits((value as Number).toDouble()), 8)
            }
            is BigInteger -> {
                stream.write(BIGINT.toInt())
                writeBytes(stream, value.toString(16).toByteArray(Charsets.UTF_8))
            }
            is CharSequence -> {
                stream.write(STRING.toInt())
                writeBytes(stream, value.toString().toByteArray(Charsets.UTF_8))
            }
            is ByteArray -> {
                stream.write(BYTE_ARRAY.toInt())
                writeBytes(stream, value)
            }
            is IntArray -> {
                stream.write(INT_ARRAY.toInt())
                writeSize(stream, value.size)
                writeAlignment(stream, 4)
                value.forEach { writeNumber(stream, it.toLong(), 4) }
            }
            is LongArray -> {
                stream.write(LONG_ARRAY.toInt())
                writeSize(stream, value.size)
                writeAlignment(stream, 8)
                value.forEach { writeNumber(stream, it, 8) }
            }
            is DoubleArray -> {
                stream.write(DOUBLE_ARRAY.toInt())
                writeSize(stream, value.size)
                writeAlignment(stream, 8)
                value.forEach { writeNumber(stream, java.lang.Double.doubleToLongBits(it), 8) }
            }
            is FloatArray -> {
                stream.write(FLOAT_ARRAY.toInt())
                writeSize(stream, value.size)
                writeAlignment(stream, 4)
                value.forEach { writeNumber(stream, java.lang.Float.floatToIntBits(it).toLong(), 4) }
            }
            is List<*> -> {
                stream.write(LIST.toInt())
                writeSize(stream, value.size)
                value.forEach { writeValue(stream, it) }
            }
            is Array<*> -> writeValue(stream, value.asList())
            is Map<*, *> -> {
                stream.write(MAP.toInt())
                writeSize(stream, value.size)
                value.forEach { (k, v) ->
                    writeValue(stream, k)
                    writeValue(stream, v)
                }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    protected fun readValue(buffer: ByteBuffer): Any? {
        require(buffer.hasRemaining()) { "Message corrupted" }
        return readValueOfType(buffer.get(), buffer)
    }

    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        return when (type) {
            NULL -> null
            TRUE -> true
            FALSE -> false
            INT -> buffer.getInt()
            LONG -> buffer.getLong()
            BIGINT -> BigInteger(String(readBytes(buffer), Charsets.UTF_8), 16)
            DOUBLE -> {
                readAlignment(buffer, 8)
                buffer.getDouble()
            }
            STRING -> String(readBytes(buffer), Charsets.UTF_8)
            BYTE_ARRAY -> readBytes(buffer)
            INT_ARRAY -> {
                val size = readSize(buffer)
                readAlignment(buffer, 4)
                IntArray(size) { buffer.getInt() }
            }
            LONG_ARRAY -> {
                val size = readSize(buffer)
                readAlignment(buffer, 8)
                LongArray(size) { buffer.getLong() }
            }
            DOUBLE_ARRAY -> {
                val size = readSize(buffer)
                readAlignment(buffer, 8)
                DoubleArray(size) { buffer.getDouble() }
            }
            FLOAT_ARRAY -> {
                val size = readSize(buffer)
                readAlignment(buffer, 4)
                FloatArray(size) { buffer.getFloat() }
            }
            LIST -> {
                val size = readSize(buffer)
                MutableList(size) { readValue(buffer) }
            }
            MAP -> {
                val size = readSize(buffer)
                val map = HashMap<Any?, Any?>()
                repeat(size) { map[readValue(buffer)] = readValue(buffer) }
                map
            }
            else -> throw IllegalArgumentException("Message corrupted")
        }
    }

    private fun writeNumber(stream: ByteArrayOutputStream, value: Long, byteCount: Int) {
        for (i in 0 until byteCount) stream.write((value ushr (8 * i)).toInt() and 0xff)
    }

    private fun writeSize(stream: ByteArrayOutputStream, size: Int) {
        when {
            size < 254 -> stream.write(size)
            size <= 0xffff -> {
                stream.write(254)
                writeNumber(stream, size.toLong(), 2)
            }
            else -> {
                stream.write(255)
                writeNumber(stream, size.toLong(), 4)
            }
        }
    }

    private fun writeBytes(stream: ByteArrayOutputStream, bytes: ByteArray) {
        writeSize(stream, bytes.size)
        stream.write(bytes, 0, bytes.size)
    }

    private fun writeAlignment(stream: ByteArrayOutputStream, alignment: Int) {
        val mod = stream.size() % alignment
        if (mod != 0) repeat(alignment - mod) { stream.write(0) }
    }

    private fun readSize(buffer: ByteBuffer): Int {
        val first = buffer.get().toInt() and 0xff
        return when {
            first < 254 -> first
            first == 254 -> buffer.getShort().toInt() and 0xffff
            else -> buffer.getInt()
        }
    }

    private fun readBytes(buffer: ByteBuffer): ByteArray = ByteArray(readSize(buffer)).also { buffer.get(it) }

    private fun readAlignment(buffer: ByteBuffer, alignment: Int) {
        val mod = buffer.position() % alignment
        if (mod != 0) buffer.position(buffer.position() + alignment - mod)
    }

    companion object {
        private const val NULL: Byte = 0
        private const val TRUE: Byte = 1
        private const val FALSE: Byte = 2
        private const val INT: Byte = 3
        private const val LONG: Byte = 4
        private const val BIGINT: Byte = 5
        private const val DOUBLE: Byte = 6
        private const val STRING: Byte = 7
        private const val BYTE_ARRAY: Byte = 8
        private const val INT_ARRAY: Byte = 9
        private const val LONG_ARRAY: Byte = 10
        private const val DOUBLE_ARRAY: Byte = 11
        private const val LIST: Byte = 12
        private const val MAP: Byte = 13
        private const val FLOAT_ARRAY: Byte = 14
    }
}
