/*
 * Supplies the bold and regular body fonts from app resources for text drawn into widget bitmaps.
 */
package app.widget

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.tordatro.finch.R

/**
 * Provides Typeface instances for widget bitmap rendering, falling back to the default
 * typefaces when the font resource cannot be loaded.
 */
internal object TypefaceProvider {
    /**
     * A null result from getFont selects the platform's default bold face instead.
     */
    fun loadBoldTypeface(context: Context): Typeface = ResourcesCompat.getFont(context, R.font.body_font_bold) ?: Typeface.DEFAULT_BOLD

    fun loadRegularTypeface(context: Context): Typeface = ResourcesCompat.getFont(context, R.font.body_font) ?: Typeface.DEFAULT
}
