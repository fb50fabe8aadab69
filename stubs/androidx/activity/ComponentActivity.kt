/*
 * Stand-in for androidx.activity's ComponentActivity: only the Activity it extends is used here
 * (UnavailableHealthConnectClient reads its application context).
 */
package androidx.activity

import android.app.Activity

open class ComponentActivity : Activity()
