/*
 * Answers every HealthKit bridge call without touching any health data. Availability is false, and
 * each callback method immediately fails with the error built by unavailableError. The callback
 * runs synchronously on the calling thread, before the method returns, and the query, unit and
 * interval arguments are ignored.
 */
package app.widget

import app.pigeon.ExerciseTypeEnum
import app.pigeon.IOSHKObjectType
import app.pigeon.IOSHKStatisticsCollectionQuery
import app.pigeon.IOSHKUnit
import app.pigeon.IOSHealthKitApi
import app.pigeon.PigeonError
import app.pigeon.SampleQuery

/** HealthKit host for Android: every query fails with an "unsupported" error. */
class NoOpHealthStore : IOSHealthKitApi {
    /**
     * Callers that check this first can skip the authorization and query calls, which in this
     * class only fail.
     */
    override fun isHealthDataAvailable(): Boolean = false

    override fun requestAuthorization(types: List<IOSHKObjectType>, callback: (Result<Unit>) -> Unit) {
        callback(Result.failure(unavailableError()))
    }

    override fun getRequestStatusForAuthorization(types: List<IOSHKObjectType>, callback: (Result<ExerciseTypeEnum>) -> Unit) {
        callback(Result.failure(unavailableError()))
    }

    override fun executeHKSampleQueryForCategorySamples(query: SampleQuery, callback: (Result<List<Any?>>) -> Unit) {
        callback(Result.failure(unavailableError()))
    }

    override fun executeHKSampleQueryForQuantitySamples(
        query: SampleQuery,
        unit: IOSHKUnit,
        callback: (Result<List<Any?>>) -> Unit,
    ) {
        callback(Result.failure(unavailableError()))
    }

    override fun executeHKSampleQueryForWorkouts(query: SampleQuery, callback: (Result<List<Any?>>) -> Unit) {
        callback(Result.failure(unavailableError()))
    }

    override fun executeHKStatisticsCollectionQuery(
        query: IOSHKStatisticsCollectionQuery,
        unit: IOSHKUnit,
        startDateTimestamp: Long,
        endDateTimestamp: Long,
        callback: (Result<List<Any?>>) -> Unit,
    ) {
        callback(Result.failure(unavailableError()))
    }

    override fun openHealthApp(callback: (Result<Boolean>) -> Unit) {
        callback(Result.failure(unavailableError()))
    }

    /**
     * A new error is built for each call. Its code is "unsupported" and its details are null.
     */
    private fun unavailableError() =
        PigeonError("unsupported", "HealthKit queries are unavailable on Android.", null)
}
