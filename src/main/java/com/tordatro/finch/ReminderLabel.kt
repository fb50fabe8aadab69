/*
 * Models the kinds of short reminder text a widget can show, each case turning itself into a
 * localized string only when given a Context. Part and ToGo carry data, while the other three
 * cases are fixed singletons.
 */
package com.tordatro.finch

import android.content.Context
import widget.ReminderProgress
import app.widget.StringIds

sealed class ReminderLabel {
    abstract fun getLabel(context: Context): String

    /**
     * A null or unrecognised part falls through to partDefault.
     */
    data class Part(val part: String?) : ReminderLabel() {
        override fun getLabel(context: Context): String = context.getString(
            when (part) {
                "midday" -> StringIds.partMidday
                "afterWork" -> StringIds.partAfterWork
                "bedtime" -> StringIds.partBedtime
                else -> StringIds.partDefault
            },
        )
    }

    data class ToGo(val progress: ReminderProgress) : ReminderLabel() {
        /**
         * current fills the first format argument and target the second, so 2 of 5 passes 2, then
         * 5.
         */
        override fun getLabel(context: Context): String =
            context.getString(StringIds.toGo, progress.current, progress.target)
    }

    data object AfterCount : ReminderLabel() {
        override fun getLabel(context: Context): String = context.getString(StringIds.afterCount)
    }

    data object AfterLater : ReminderLabel() {
        override fun getLabel(context: Context): String = context.getString(StringIds.afterLater)
    }

    data object Priority : ReminderLabel() {
        override fun getLabel(context: Context): String = context.getString(StringIds.priority)
    }
}
