/*
 * Builds an eight-colour widget palette from JSON, resolving each key on its own so one bad entry
 * does not discard the rest. parse sends each key through parseColor, which hands the string to
 * StreakTimeline.parseArgbColor. When that returns null, parseColor uses the matching
 * defaultPalette field instead.
 */
package com.tordatro.finch

import org.json.JSONObject
import app.widget.StreakTimeline
import app.widget.optStringValue

data class GoalWidgetPalette(
    val surfaceBase: Int,
    val surfaceLowest: Int,
    val surfaceHighest: Int,
    val surfacePrimary: Int,
    val borderPrimaryShadow: Int,
    val textPrimary: Int,
    val textTertiary: Int,
    val textOnPrimary: Int,
) {
    /**
     * The hex literals below are Long values, so toInt() keeps their low 32 bits, and any value
     * with the top bit set becomes a negative Int.
     */
    companion object {
        // Colours used for any key that is missing or cannot be parsed.
        val defaultPalette = GoalWidgetPalette(
            surfaceBase = 0xFF0E9BE1.toInt(),
            surfaceLowest = 0xFF0D8AC9.toInt(),
            surfaceHighest = 0xFF4CB0EF.toInt(),
            surfacePrimary = 0xFFFFFFFF.toInt(),
            borderPrimaryShadow = 0xFFF0F0F0.toInt(),
            textPrimary = 0xFFFFFFFF.toInt(),
            textTertiary = 0xCCFFFFFF.toInt(),
            textOnPrimary = 0xFF313131.toInt(),
        )

        /**
         * An empty JSONObject yields a copy of defaultPalette, and a partial one mixes parsed and
         * default values field by field.
         */
        fun parse(json: JSONObject): GoalWidgetPalette = GoalWidgetPalette(
            surfaceBase = parseColor(json, "surfaceBase", defaultPalette.surfaceBase),
            surfaceLowest = parseColor(json, "surfaceLowest", defaultPalette.surfaceLowest),
            surfaceHighest = parseColor(json, "surfaceHighest", defaultPalette.surfaceHighest),
            surfacePrimary = parseColor(json, "surfacePrimary", defaultPalette.surfacePrimary),
            borderPrimaryShadow = parseColor(json, "borderPrimaryShadow", defaultPalette.borderPrimaryShadow),
            textPrimary = parseColor(json, "textPrimary", defaultPalette.textPrimary),
            textTertiary = parseColor(json, "textTertiary", defaultPalette.textTertiary),
            textOnPrimary = parseColor(json, "textOnPrimary", defaultPalette.textOnPrimary),
        )

        /**
         * Every field goes through this one helper, so a change to parsing or fallback here
         * applies to all eight keys at once.
         */
        private fun parseColor(json: JSONObject, key: String, fallback: Int): Int =
            with(StreakTimeline) { json.optStringValue(key).parseArgbColor() } ?: fallback
    }
}
