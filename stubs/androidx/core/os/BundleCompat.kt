/*
 * Stand-in for androidx.core's BundleCompat: reads through the framework Bundle.
 */
package androidx.core.os

import android.os.Bundle
import android.os.Parcelable

object BundleCompat {
  fun <T : Parcelable> getParcelableArrayList(bundle: Bundle, key: String, clazz: Class<T>): ArrayList<T>? =
    bundle.getParcelableArrayList(key, clazz)
}
