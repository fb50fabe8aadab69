/*
 * Stand-in for androidx.core's ShortcutInfoCompat: wraps android.content.pm.ShortcutInfo.
 */
package androidx.core.content.pm

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat

class ShortcutInfoCompat private constructor(internal val info: ShortcutInfo) {
  class Builder(context: Context, id: String) {
    private val builder = ShortcutInfo.Builder(context, id)

    fun setShortLabel(label: CharSequence) = apply { builder.setShortLabel(label) }
    fun setLongLabel(label: CharSequence) = apply { builder.setLongLabel(label) }
    fun setLongLived(longLived: Boolean) = apply { builder.setLongLived(longLived) }
    fun setPerson(person: Person) = apply { builder.setPerson(person.person) }
    fun setIcon(icon: IconCompat) = apply { builder.setIcon(icon.icon) }
    fun setIntent(intent: Intent) = apply { builder.setIntent(intent) }
    /**
     * Builds a framework ShortcutInfo, so unlike androidx this needs API 25 or higher.
     */
    fun build() = ShortcutInfoCompat(builder.build())
  }
}
