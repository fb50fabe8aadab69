/*
 * The app's error reporter: hands a caught error to Crashlytics.
 */
package reporting

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashReporter private constructor() {
    fun recordError(error: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    companion object {
        private val instance = CrashReporter()

        fun getInstance(): CrashReporter = instance
    }
}
