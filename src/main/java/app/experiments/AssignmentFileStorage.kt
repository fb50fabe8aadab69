/*
 * Persists experiment variant assignments as a versioned JSON file under the app's files directory
 * and resolves them to enum values. Every read and write goes through withFileLock, which combines
 * an in-process monitor with an OS file lock. Writes replace the file through a synced temporary
 * copy and a rename. resolve reads the stored variant, maps it to an enum constant, and can queue
 * an exposure event.
 */
package app.experiments

import analytics.pending.PendingEventQueue

import android.content.Context
import android.util.Log

import java.io.File
import java.io.RandomAccessFile

import org.json.JSONObject

internal class AssignmentFileStorage(private val directory: File) {
    constructor(context: Context) : this(context.applicationContext.filesDir)

    data class Assignment(val experimentKey: String, val variant: String)

    interface ExperimentKey {
        val key: String
    }

    fun getAssignment(experimentKey: String): Assignment? {
        // A missing or malformed file throws inside the lock and is reported as null.
        return try {
            withFileLock { file ->
                val root = JSONObject(file.readText())
                // A missing or different version makes the check throw, which the outer catch
                // turns into null, so unknown formats read as no assignment.
                check(root.get("version") as? Int == VERSION) { "Unsupported assignments version" }
                val variant = root.getJSONObject("assignments").opt(experimentKey) as? String
                    ?: return@withFileLock null
                Assignment(experimentKey, variant).takeIf(::isValid)
            }
        } catch (e: Exception) {
            null
        }
    }

    fun writeAssignments(assignments: List<Assignment>) {
        val valid = JSONObject()
        for (assignment in assignments) {
            // Invalid entries are dropped and the first entry wins for a duplicate key; for
            // example [(a,x),(a,y)] stores a=x.
            if (isValid(assignment) && !valid.has(assignment.experimentKey)) {
                valid.put(assignment.experimentKey, assignment.variant)
            }
        }
        // An empty list is allowed and clears all assignments, but a non-empty list with no valid
        // entry throws before anything is written.
        require(assignments.isEmpty() || valid.length() > 0) { "No valid assignments" }

        val bytes = JSONObject()
            .put("version", VERSION)
            .put("assignments", valid)
            .toString()
            .toByteArray()
        withFileLock { file -> file.writeAtomically(bytes) }
    }

    fun <E> resolve(
        experimentKey: String,
        fallback: E,
        logExposure: Boolean = true,
        events: PendingEventQueue = PendingEventQueue(directory),
    ): E where E : Enum<E>, E : ExperimentKey {
        val variant = getAssignment(experimentKey)?.variant
        // Picks the constant of fallback's enum whose key equals the stored variant; a missing
        // assignment or an unmatched variant yields fallback.
        val selected = fallback.declaringJavaClass.enumConstants
            ?.firstOrNull { it.key == variant }
            ?: fallback
        if (logExposure) {
            // Queue failures are logged and swallowed, so exposure logging never changes the
            // returned value.
            try {
                events.enqueue(
                    PendingEventQueue.Event.createExposureEvent(
                        experimentKey,
                        selected.key,
                        "$experimentKey:${selected.key}",
                    ),
                )
            } catch (e: Exception) {
                Log.w("ExperimentAssignments", "Failed to queue exposure", e)
            }
        }
        return selected
    }

    // Guards the assignments file against concurrent access from other threads and processes.
    private fun <T> withFileLock(block: (File) -> T): T = synchronized(lock) {
        // A FileChannel lock is held per JVM, and overlapping requests from the same process
        // throw, so the monitor is what keeps threads apart.
        val file = File(directory, "shared_data/experiments/assignments.json")
        val parent = requireNotNull(file.parentFile)
        // Creates the directories on first use; a failure surfaces as IllegalStateException.
        check(parent.isDirectory || parent.mkdirs()) { "Storage unavailable" }
        RandomAccessFile(File(parent, "assignments.lock"), "rw").use { raf ->
            raf.channel.lock().use { block(file) }
        }
    }

    private fun isValid(assignment: Assignment) =
        assignment.experimentKey.isNotBlank() && assignment.variant.isNotBlank()

    // Writes to a temporary file first and then renames it over the target.
    private fun File.writeAtomically(bytes: ByteArray) {
        val temporary = File(parentFile, "assignments.tmp")
        try {
            temporary.outputStream().use { output ->
                output.write(bytes)
                // Forces the bytes to disk before the rename, so a crash cannot leave a partly
                // written file in place.
                output.fd.sync()
            }
            check(temporary.renameTo(this)) { "Could not replace assignments file" }
        } finally {
            // Runs on success too, but after a successful rename the temporary file no longer
            // exists, so this only cleans up after a failed write or rename.
            temporary.delete()
        }
    }

    private companion object {
        const val VERSION = 1
        /**
         * Shared by all instances, so separate storage objects in one process still serialize.
         */
        val lock = Any()
    }
}
