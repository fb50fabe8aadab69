/*
 * Adapts an Android SQLiteProgram to the e_2 interface by forwarding each bind call and close
 * directly to the wrapped framework object.
 */
package app.sqlite

import Q2.e_2

import android.database.sqlite.SQLiteProgram

internal open class FrameworkSQLiteProgram(
    private val delegate: SQLiteProgram,
) : e_2 {

    /**
     * Indexes pass through unchanged, so they follow SQLiteProgram's 1-based parameter numbering.
     */
    override fun r(index: Int) {
        delegate.bindNull(index)
    }

    override fun o(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }

    override fun G(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }

    override fun y0(index: Int, value: String) {
        delegate.bindString(index, value)
    }

    override fun p(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }

    override fun close() {
        delegate.close()
    }
}
