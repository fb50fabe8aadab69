/*
 * Keeps the bird's name that the focus live update shows, in its own preferences file.
 */
package app.widget

import android.content.Context

class BirdNameStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("focus_live_update", Context.MODE_PRIVATE)

    var birdName: String
        get() = prefs.getString("bird_name", "") ?: ""
        set(value) = prefs.edit().putString("bird_name", value).apply()
}
