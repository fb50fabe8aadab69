/*
 * Stand-in for androidx.core's ResourcesCompat: fonts load through the framework Resources.
 */
package androidx.core.content.res

import android.content.Context
import android.graphics.Typeface

object ResourcesCompat {
  fun getFont(context: Context, id: Int): Typeface? = context.resources.getFont(id)
}
