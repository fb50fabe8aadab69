/*
 * Stands in for the Health Connect API when the platform cannot serve it. Every callback-based
 * operation fails with the same "unsupported" error. getSdkStatus reports SDK_UNAVAILABLE. Only
 * the asked-permission record in HealthDataPreferences can still be read or cleared.
 */
package app.healthconnect

import androidx.activity.ComponentActivity
import app.pigeon.AndroidHealthConnectAggregateGroupByPeriodRequest
import app.pigeon.AndroidHealthConnectApi
import app.pigeon.AndroidHealthConnectPermission
import app.pigeon.AndroidHealthConnectReadRecordsRequest
import app.pigeon.AndroidHealthConnectSdkStatus
import app.pigeon.PigeonError

/**
 * [AndroidHealthConnectApi] used when Health Connect is not available: every
 * callback fails with an "unsupported" error; only the stored asked-permission
 * state can be read or cleared.
 */
class UnavailableHealthConnectClient(
  private val activity: ComponentActivity,
) : AndroidHealthConnectApi {
  /**
   * The store is created lazily from the application context, on the first call that needs it.
   */
  private val client: HealthDataPreferences by lazy { createStore() }

  override fun requestPermissions(permissions: List<String>, callback: (Result<List<String>>) -> Unit) {
    callback(Result.failure(unsupportedError()))
  }

  override fun revokeAllPermissions(callback: (Result<Unit>) -> Unit) {
    callback(Result.failure(unsupportedError()))
  }

  /**
   * The status is returned directly rather than through a callback.
   */
  override fun getSdkStatus(): AndroidHealthConnectSdkStatus = AndroidHealthConnectSdkStatus.SDK_UNAVAILABLE

  override fun openHealthSettings(callback: (Result<Unit>) -> Unit) {
    callback(Result.failure(unsupportedError()))
  }

  override fun readRecordsForSleepSession(request: AndroidHealthConnectReadRecordsRequest, callback: (Result<Any>) -> Unit) {
    callback(Result.failure(unsupportedError()))
  }

  override fun readRecordsForVo2Max(request: AndroidHealthConnectReadRecordsRequest, callback: (Result<Any>) -> Unit) {
    callback(Result.failure(unsupportedError()))
  }

  override fun clearAskedPermissions() {
    // Removes every key in the preferences file, not only the asked-permission set.
    getStore().clearAll()
  }

  override fun aggregateGroupByPeriod(request: AndroidHealthConnectAggregateGroupByPeriodRequest, callback: (Result<Any>) -> Unit) {
    callback(Result.failure(unsupportedError()))
  }

  /**
   * Stored names that have no mapping are dropped, so only known permission values are returned.
   */
  override fun getAskedPermissions(): List<AndroidHealthConnectPermission> =
    HealthPermissionMapping.filterGrantedTypes(getStore().getAskedPermissions())

  override fun getGrantedPermissions(callback: (Result<List<AndroidHealthConnectPermission>>) -> Unit) {
    callback(Result.failure(unsupportedError()))
  }

  fun getStore(): HealthDataPreferences = client

  private fun createStore(): HealthDataPreferences = HealthDataPreferences(activity.applicationContext)

  /**
   * All failures share the code "unsupported", so callers can recognise this case by that code
   * alone.
   */
  fun unsupportedError() =
    PigeonError(
      code = "unsupported",
      message = "Health Connect is unavailable through this implementation.",
      details = null
    )
}
