/*
 * Stand-in for androidx.core's ContextCompat: each call goes to the framework Context.
 */
package androidx.core.content

import android.content.Context
import android.graphics.drawable.Drawable

object ContextCompat {
  fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)
  fun getColor(context: Context, id: Int): Int = context.getColor(id)
  fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
