/*
 * Stand-in for Firebase Crashlytics (a hosted service that can't be had here): recorded
 * exceptions are written to the log.
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
  fun recordException(throwable: Throwable) {
    Log.w("Crashlytics", "recorded", throwable)
  }

  companion object {
    private val instance = FirebaseCrashlytics()

    fun getInstance(): FirebaseCrashlytics = instance
  }
}
