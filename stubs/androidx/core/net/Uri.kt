/*
 * Stand-in for androidx.core's Uri extension: parses the string with the framework Uri.
 */
package androidx.core.net

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)
