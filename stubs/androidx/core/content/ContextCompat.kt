/*
 * Stand-in for androidx.core's ContextCompat: each call goes to the framework Context.
 */
package androidx.core.content

import android.content.Context

object ContextCompat {
  fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
