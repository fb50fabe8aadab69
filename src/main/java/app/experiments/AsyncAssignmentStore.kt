/*
 * Stores a new full set of experiment assignments by converting each incoming item into a storage
 * record and writing it on a background thread. Any exception during the write is logged and
 * reported as a successful Result holding false rather than as a failure. The callback is then
 * posted to the main looper in both cases.
 */
package app.experiments

import app.pigeon.ExperimentAssignment
import app.pigeon.ExperimentAssignmentsApi

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class AsyncAssignmentStore(context: Context) : ExperimentAssignmentsApi {
    private val storage = AssignmentFileStorage(context)
    private val handler = Handler(Looper.getMainLooper())

    override fun replaceAssignments(assignments: List<ExperimentAssignment>, callback: (Result<Boolean>) -> Unit) {
        executor.execute {
            val success = try {
                storage.writeAssignments(assignments.map {
                    AssignmentFileStorage.Assignment(it.experimentKey, it.variant)
                })
                true
            } catch (e: Exception) {
                Log.w("ExperimentAssignments", "Storage operation failed")
                false
            }
            // The result is delivered on the main thread.
            handler.post { callback(Result.success(success)) }
        }
    }

    companion object {
        /**
         * A single thread in the companion is shared by every instance, so writes from all stores
         * run one at a time in submission order.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
