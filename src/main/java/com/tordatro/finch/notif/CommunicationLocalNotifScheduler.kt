/*
 * Keeps the alarm schedule for communication-style local notifications and its on-disk backup in
 * step. scheduleAlarm copies the avatar into app storage and registers an AlarmManager broadcast
 * to CommunicationLocalNotifReceiver. Only when that succeeds does it save a JSON record in
 * SharedPreferences keyed by id. The receiver, cancelScheduled and rescheduleAll remove or re-read
 * those records, and each path derives the request code, tag and avatar file from the same id.
 * deleteRecord removes the record and the cached PNG together, so the two stay paired.
 */
package com.tordatro.finch.notif

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import java.io.File

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.ShortcutManagerCompat

import org.json.JSONObject

/**
 * Schedules and cancels communication-style local notifications via AlarmManager.
 *
 * `rescheduleAll` re-registers the alarms from the persisted records.
 */
object CommunicationLocalNotifScheduler {
    /** Persisted record for rescheduling across reboots. */
    private const val PREFS_NAME = "communication_local_notif"

    /**
     * loadRecords filters on this prefix; there is one key per id, so scheduling the same id again
     * overwrites its record.
     */
    private fun recordKey(id: Long) = "record_$id"

    /**
     * Used by the receiver and by cancelScheduled, e.g. id 42 gives "comm-local-notif:42".
     */
    fun notificationTag(id: Long) = "comm-local-notif:$id"

    /**
     * Keeps only the low 32 bits of id, so 42 stays 42 and 4294967297 yields 1; this int serves as
     * the PendingIntent request code and the posted notification id.
     */
    fun toRequestCode(id: Long) = id.toInt()

    /**
     * The cached copy lives at filesDir/communication_local_notif/<id>.png, so deleteRecord can
     * find it from the id alone.
     */
    private fun avatarFile(
        context: Context,
        id: Long,
    ) = File(context.filesDir, "$PREFS_NAME/$id.png")

    /**
     * A payload that does not parse as a JSON object, such as plain text, counts as non-motivation
     * instead of throwing.
     */
    private fun isMotivationPayload(payload: String): Boolean =
        try {
            JSONObject(payload).optString("notif_type") == "motivation"
        } catch (_: Exception) {
            false
        }

    /** Notification priority: motivation payloads get the default priority, others high. */
    fun priorityFor(payload: String): Int = if (isMotivationPayload(payload)) 0 else 1

    /**
     * Schedule a notification to fire at [fireTimeMs] (wall-clock millis).
     * Returns true if successfully scheduled.
     */
    fun scheduleAlarm(
        context: Context,
        id: Long,
        title: String,
        body: String,
        avatarPngPath: String,
        fireTimeMs: Long,
        payload: String,
        channel: LocalNotifChannel,
    ): Boolean {
        // A fire time at or before now is refused before any copy, alarm or record is made;
        // rescheduleAll relies on this to drop times that passed while the device was off.
        if (fireTimeMs <= System.currentTimeMillis()) return false

        val sourceFile = File(avatarPngPath)
        // The source must be an existing regular file, so a missing avatar fails before anything
        // is written.
        if (!sourceFile.isFile) return false

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return false

        // Cache the avatar PNG in app-owned storage if it isn't already there.
        val cachedFile = avatarFile(context, id)
        try {
            // When rescheduleAll passes the already cached path, the canonical paths match and
            // nothing is copied; otherwise the copy overwrites any earlier PNG for this id.
            if (sourceFile.canonicalPath != cachedFile.canonicalPath) {
                cachedFile.parentFile?.mkdirs()
                sourceFile.copyTo(cachedFile, overwrite = true)
            }
        } catch (_: Exception) {
            return false
        }

        // The intent carries the cached path rather than the caller's, so the alarm does not
        // depend on the original file staying around.
        val alarmPendingIntent =
            buildAlarmIntent(
                context = context,
                id = id,
                title = title,
                body = body,
                avatarPngPath = cachedFile.path,
                payload = payload,
                channel = channel,
            )

        try {
            try {
                // Motivation payloads use an inexact alarm; others fire exactly.
                if (isMotivationPayload(payload)) {
                    alarmManager.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        fireTimeMs,
                        alarmPendingIntent,
                    )
                } else {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        fireTimeMs,
                        alarmPendingIntent,
                    )
                }
            } catch (_: SecurityException) {
                // Reached when either call throws SecurityException, as exact alarms can when
                // their permission is not held; plain set is inexact and may be held back while
                // the device is idle.
                alarmManager.set(AlarmManager.RTC_WAKEUP, fireTimeMs, alarmPendingIntent)
            }
        } catch (e: IllegalStateException) {
            // Android limits concurrent alarms per app; if exceeded, the alarm is dropped.
            // Clean up the already-copied PNG so it doesn't accumulate on disk.
            Log.w("CommunicationLocalNotif", "Alarm dropped: the app is at Android's concurrent-alarm limit", e)
            cachedFile.delete()
            return false
        }

        // Saved only after AlarmManager accepted the alarm, so a record exists only for ids whose
        // alarm was registered.
        saveRecord(context, id, title, body, cachedFile.path, fireTimeMs, payload, channel)
        return true
    }

    /** Cancel a previously scheduled notification by its [id]. */
    fun cancelScheduled(
        context: Context,
        id: Long,
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        // PendingIntent matching ignores extras, so blank values and the default channel still
        // match the alarm that buildAlarmIntent made for this request code.
        alarmManager?.cancel(buildAlarmIntent(context, id, "", "", "", "", LocalNotifChannel.defaultChannel()))

        val notificationManagerCompat = NotificationManagerCompat.from(context)
        notificationManagerCompat.cancel(toRequestCode(id))
        try {
            // Any exception here is swallowed, so the record and PNG are still deleted below.
            ShortcutManagerCompat.removeDynamicShortcuts(context, listOf(notificationTag(id)))
        } catch (_: Exception) {
        }

        deleteRecord(context, id)
    }

    /** Cancel all scheduled notifications. */
    fun cancelAll(context: Context) {
        // scheduledIds builds its set before the loop starts, so records deleted inside
        // cancelScheduled do not disturb the iteration; records that fail to parse are not
        // reached.
        for (id in scheduledIds(context)) {
            cancelScheduled(context, id)
        }
    }

    /** Re-schedule all stored notifications after a device reboot. */
    fun rescheduleAll(context: Context) {
        // Each record goes back through scheduleAlarm; e.g. a record for 09:00 read at 09:05 after
        // boot makes scheduleAlarm return false, and the record is deleted along with its PNG.
        for (record in loadRecords(context)) {
            val scheduled =
                scheduleAlarm(
                    context = context,
                    id = record.id,
                    title = record.title,
                    body = record.body,
                    avatarPngPath = record.avatarPngPath,
                    fireTimeMs = record.fireTimeMs,
                    payload = record.payload,
                    channel = record.channel,
                )
            if (!scheduled) {
                deleteRecord(context, record.id)
            }
        }
    }

    /**
     * Builds an explicit broadcast to CommunicationLocalNotifReceiver whose extra keys must match
     * the names onReceive reads; the request code comes from toRequestCode(id), so one id maps to
     * one PendingIntent and a later call replaces its extras.
     */
    private fun buildAlarmIntent(
        context: Context,
        id: Long,
        title: String,
        body: String,
        avatarPngPath: String,
        payload: String,
        channel: LocalNotifChannel,
    ): PendingIntent {
        val alarmIntent =
            Intent(context, CommunicationLocalNotifReceiver::class.java).apply {
                putExtra("id", id)
                putExtra("title", title)
                putExtra("body", body)
                putExtra("avatarPngPath", avatarPngPath)
                putExtra("payload", payload)
                putExtra("channelId", channel.id)
                putExtra("channelName", channel.name)
            }
        return PendingIntent.getBroadcast(
            context,
            toRequestCode(id),
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Field names mirror the intent extras so parseRecord can rebuild the same scheduleAlarm
     * arguments; apply writes to disk asynchronously.
     */
    private fun saveRecord(
        context: Context,
        id: Long,
        title: String,
        body: String,
        avatarPngPath: String,
        fireTimeMs: Long,
        payload: String,
        channel: LocalNotifChannel,
    ) {
        val record =
            JSONObject()
                .put("id", id)
                .put("title", title)
                .put("body", body)
                .put("avatarPngPath", avatarPngPath)
                .put("fireTimeMs", fireTimeMs)
                .put("payload", payload)
                .put("channelId", channel.id)
                .put("channelName", channel.name)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(recordKey(id), record.toString())
            .apply()
    }

    fun deleteRecord(
        context: Context,
        id: Long,
    ) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(recordKey(id))
            .apply()
        // Deleting a file that does not exist only returns false, so this also works for an id
        // with no cached avatar.
        avatarFile(context, id).delete()
    }

    private fun loadRecords(context: Context): List<ScheduledRecord> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Other keys and non-string values are skipped, and parseRecord returns null for malformed
        // entries, so one bad entry does not abort the whole load.
        return prefs.all.entries.mapNotNull { (key, value) ->
            if (!key.startsWith("record_") || value !is String) return@mapNotNull null
            parseRecord(value)
        }
    }

    private fun scheduledIds(context: Context): Set<Long> =
        loadRecords(context)
            .map { it.id }
            .toSet()

    /**
     * id, title, avatar path, fire time and payload are required, and a missing one lands in the
     * catch and yields null; body and the channel fields use optString, so a missing body becomes
     * empty, and an empty title or path also yields null, as in onReceive.
     */
    private fun parseRecord(json: String): ScheduledRecord? =
        try {
            val obj = JSONObject(json)
            ScheduledRecord(
                id = obj.getLong("id"),
                title = obj.getString("title"),
                body = obj.optString("body"),
                avatarPngPath = obj.getString("avatarPngPath"),
                fireTimeMs = obj.getLong("fireTimeMs"),
                payload = obj.getString("payload"),
                channel = LocalNotifChannel.from(obj.optString("channelId"), obj.optString("channelName")),
            ).takeIf { it.title.isNotEmpty() && it.avatarPngPath.isNotEmpty() }
        } catch (_: Exception) {
            null
        }

    fun ensureChannel(
        context: Context,
        channel: LocalNotifChannel,
    ) {
        // Notification channels only exist from Android O on, so earlier versions need nothing
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return
        val existing = manager.getNotificationChannel(channel.id)
        // An existing channel is left untouched, so a new name or these settings never reach a
        // channel already created with this id.
        if (existing != null) return
        manager.createNotificationChannel(
            NotificationChannel(channel.id, channel.name, NotificationManager.IMPORTANCE_DEFAULT)
                .apply { enableVibration(true) },
        )
    }

    /**
     * Holds the same fields scheduleAlarm takes apart from the context, so rescheduleAll can pass
     * each one back unchanged.
     */
    private data class ScheduledRecord(
        val id: Long,
        val title: String,
        val body: String,
        val avatarPngPath: String,
        val fireTimeMs: Long,
        val payload: String,
        val channel: LocalNotifChannel,
    )
}
