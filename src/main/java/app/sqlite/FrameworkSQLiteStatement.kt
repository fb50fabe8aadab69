/*
 * Adds statement execution on top of the program wrapper, forwarding to execute and to
 * executeUpdateDelete, which returns the affected row count.
 */
package app.sqlite

import Q2.g_2

import android.database.sqlite.SQLiteStatement

internal class FrameworkSQLiteStatement(
    internal val delegate: SQLiteStatement,
) : FrameworkSQLiteProgram(delegate), g_2 {

    override fun f() {
        delegate.execute()
    }

    override fun C(): Int {
        return delegate.executeUpdateDelete()
    }
}
