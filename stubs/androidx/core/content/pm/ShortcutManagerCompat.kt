/*
 * Stand-in for androidx.core's ShortcutManagerCompat: publishes through the framework's
 * ShortcutManager.
 */
package androidx.core.content.pm

import android.content.Context
import android.content.pm.ShortcutManager

object ShortcutManagerCompat {
  /**
   * This always returns true, while androidx returns false when the per-activity shortcut limit is
   * zero.
   */
  fun pushDynamicShortcut(context: Context, shortcut: ShortcutInfoCompat): Boolean {
    context.getSystemService(ShortcutManager::class.java)!!.pushDynamicShortcut(shortcut.info)
    return true
  }

  fun removeDynamicShortcuts(context: Context, shortcutIds: List<String>) =
    context.getSystemService(ShortcutManager::class.java)!!.removeDynamicShortcuts(shortcutIds)
}
