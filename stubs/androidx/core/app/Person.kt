/*
 * Stand-in for androidx.core's Person: wraps android.app.Person.
 */
package androidx.core.app

import androidx.core.graphics.drawable.IconCompat

class Person internal constructor(internal val person: android.app.Person) {
  class Builder {
    /**
     * Builds a framework Person at once, so unlike androidx's Person this needs API 28 or higher.
     */
    private val builder = android.app.Person.Builder()

    fun setName(name: CharSequence?) = apply { builder.setName(name) }
    fun setKey(key: String?) = apply { builder.setKey(key) }
    fun setIcon(icon: IconCompat?) = apply { builder.setIcon(icon?.icon) }
    fun setImportant(important: Boolean) = apply { builder.setImportant(important) }
    fun build() = Person(builder.build())
  }
}
