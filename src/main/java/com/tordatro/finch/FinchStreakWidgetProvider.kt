/*
 * Renders a streak image into each home-screen widget instance and keeps it up to date. Time,
 * timezone and date broadcasts, plus a custom refresh action, go to
 * StreakWidgetScheduler.refreshWidgets, and every other action goes to the superclass. Method a
 * decodes a timeline from shared preferences and either schedules the next refresh or cancels
 * refreshes. For each widget id, it then opens an image session, builds RemoteViews pointing at a
 * PNG written in that session, and publishes the session only if the manager accepted the update.
 * With no timeline, a map of timestamp-keyed base64 images is used instead, falling back to a
 * placeholder drawable.
 */
package com.tordatro.finch

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.widget.RemoteViews
import androidx.annotation.VisibleForTesting
import androidx.core.net.toUri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider
import app.widget.DrawableIds
import app.widget.LayoutIds
import app.widget.StreakTimeline
import app.widget.StreakWidgetEntry
import app.widget.StreakWidgetRenderer
import app.widget.StreakWidgetScheduler
import app.widget.ViewIds
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.Calendar

class FinchStreakWidgetProvider : HomeWidgetProvider() {

    /**
     * The when is the function's result: each of the four listed actions triggers a refresh
     * instead of the superclass handling.
     */
    override fun onReceive(context: Context, intent: Intent) = when (intent.action) {
        "android.intent.action.TIMEZONE_CHANGED",
        "android.intent.action.TIME_SET",
        "android.intent.action.DATE_CHANGED",
        "com.tordatro.finch.action.STREAK_WIDGET_ENTRY_REFRESH" ->
            StreakWidgetScheduler.refreshWidgets(context)
        else -> super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        Log.d("STREAK_WIDGET", "onUpdate called with ${appWidgetIds.size} widget(s)")
        // A null result here has two effects: refreshes are cancelled below, and buildRemoteViews
        // takes the base64 path for every widget.
        val timeline = StreakTimeline.decodeTimeline(
            json = widgetData.getString("streakWidgetTimelineJson", null),
            engagedDateStrings = widgetData.getStringSet("widgetEngagedDateStrings", null) ?: emptySet()
        )
        // Scheduling happens once, before the per-widget loop, so it still takes effect if every
        // widget below fails.
        if (timeline != null) {
            StreakWidgetScheduler.scheduleNext(context, timeline)
        } else {
            StreakWidgetScheduler.cancelRefresh(context)
        }
        appWidgetIds.forEach { appWidgetId ->
            Log.d("STREAK_WIDGET", "Updating widget ID: $appWidgetId")
            // If the session cannot be opened, return@forEach skips only this widget and continues
            // with the next id.
            val imageSession = try {
                getImageSession(context).openWidgetSession(appWidgetId)
            } catch (error: IOException) {
                logSaveError(error)
                return@forEach
            }
            try {
                val views = buildRemoteViews(
                    context = context,
                    widgetData = widgetData,
                    layeredEntries = timeline,
                    imageSession = imageSession
                )
                // Images written for an update the manager rejects are never published, because
                // tryUpdateWidget returns false in that case.
                if (tryUpdateWidget(appWidgetManager, appWidgetId, views)) {
                    imageSession.publish()
                }
            } catch (error: IOException) {
                logSaveError(error)
            } finally {
                // Runs whether building, updating or publishing succeeded or threw an exception.
                // Exceptions other than IOException still propagate out of a after the session is
                // closed.
                closeSession(imageSession)
            }
        }
    }

    /**
     * Sets one click intent on the container and another on the image, then fills the image.
     * IOExceptions from writing images reach the caller. In the base64 path, any other exception
     * shows the placeholder instead.
     */
    internal fun buildRemoteViews(
        context: Context,
        widgetData: SharedPreferences,
        layeredEntries: List<StreakWidgetEntry>?,
        imageSession: WidgetImageStore.WidgetImageSession
    ): RemoteViews {
        val views = RemoteViews(context.packageName, LayoutIds.streakWidget)
        val pendingIntent = HomeWidgetLaunchIntent.getActivity(context, FinchActivity::class.java, "finch://message?message=message".toUri())
        views.setOnClickPendingIntent(ViewIds.widgetContainer, pendingIntent)
        
        if (layeredEntries != null) {
            // Layered rendering path
            val currentEntry = StreakTimeline.latestEntryAtOrBefore(layeredEntries, System.currentTimeMillis())
            Log.d("STREAK_WIDGET", "Layered render atMs=${currentEntry.atMs}")
            val bitmap = StreakWidgetRenderer.renderEntry(context, currentEntry)
            // The bitmap is recycled in finally, so it is freed even if compressing or writing
            // fails. It is not used after this block.
            val imageFile = try {
                imageSession.writeImage { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } finally {
                bitmap.recycle()
            }
            views.setImageViewUri(ViewIds.streakImage, FinchWidgetImageProvider.grantLauncherAccess(context, imageFile))
        } else {
            // Base64 rendering path
            try {
                val widgetDataJson = widgetData.getString("streakWidgetData", null)
                Log.d("STREAK_WIDGET", "Data: $widgetDataJson")
                if (widgetDataJson != null) {
                    // Keys must parse as Long. A non-numeric key throws NumberFormatException,
                    // which the generic catch below turns into the placeholder.
                    val map: Map<Long, Any?> = jsonToMap(JSONObject(widgetDataJson))
                        .entries
                        .associate {
                            Pair(it.key.toLong(), it.value)
                        }
                    val currentTime = Calendar.getInstance().time
                    var closestGenerationTime: Long? = null
                    var minDiff: Long? = null
                    var currentBase64: ByteArray? = null
                    // Keeps the smallest non-negative difference, which is the latest timestamp
                    // not after now. For example, with now 1000 and keys 400, 900, 1200, the
                    // differences are 600, 100 and -200: 1200 is skipped and 900 wins. Ties keep
                    // the first key seen. Every improvement decodes its base64, so malformed
                    // base64 in any candidate throws and yields the placeholder.
                    map.forEach {
                        val difference = currentTime.time - it.key
                        if(difference >= 0){
                            if (minDiff == null) { //setup
                                minDiff = difference
                                closestGenerationTime = it.key
                                currentBase64 = Base64.decode(it.value.toString(), Base64.DEFAULT)
                            }else if (minDiff > difference){ //check
                                minDiff = difference
                                closestGenerationTime = it.key
                                currentBase64 = Base64.decode(it.value.toString(), Base64.DEFAULT)
                            }
                        }
                    }
                    Log.d("STREAK_WIDGET", "Selected time: ${currentTime.time} vs $closestGenerationTime")
                    
                    // Stays null when the map is empty or every key lies in the future.
                    if (currentBase64 != null) {
                        // Validate the image data before using it
                        val options = BitmapFactory.Options().apply {
                            // Decoding only the bounds reads the image dimensions without
                            // allocating pixels. Non-positive width or height means the bytes are
                            // not a decodable image.
                            inJustDecodeBounds = true
                        }
                        BitmapFactory.decodeByteArray(currentBase64, 0, currentBase64.size, options)
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            // The decoded bytes themselves are written, not a re-encoded bitmap.
                            val imageFile = imageSession.writePng(currentBase64)
                            views.setImageViewUri(ViewIds.streakImage, FinchWidgetImageProvider.grantLauncherAccess(context, imageFile))
                        } else {
                            Log.e("STREAK_WIDGET", "Failed to decode image bytes")
                            views.setImageViewResource(ViewIds.streakImage, DrawableIds.streakPlaceholder)
                        }
                    } else {
                        views.setImageViewResource(ViewIds.streakImage, DrawableIds.streakPlaceholder)
                    }
                } else {
                    views.setImageViewResource(ViewIds.streakImage, DrawableIds.streakPlaceholder)
                }
            } catch (error: IOException) {
                // Rethrown so the caller logs it and skips publishing, rather than the generic
                // catch below masking it with a placeholder.
                throw error
            } catch (e: Exception) {
                Log.e("STREAK_WIDGET", "Error updating widget", e)
                // Fallback to placeholder image
                try {
                    views.setImageViewResource(ViewIds.streakImage, DrawableIds.streakPlaceholder)
                } catch (e2: Exception) {
                    Log.e("STREAK_WIDGET", "Failed to set placeholder image", e2)
                }
            }
        }
        
        // This intent goes on the image view, separate from the container's intent set at the
        // start, and carries its own URI.
        val messagePendingIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            FinchActivity::class.java,
            "FinchStreakWidgetProvider://message?message=StreakWidget".toUri()
        )
        views.setOnClickPendingIntent(ViewIds.streakImage, messagePendingIntent)
        
        return views
    }

    /**
     * Each call constructs a new WidgetImageStore for this provider class; nothing is cached
     * between calls.
     */
    private fun getImageSession(context: Context): WidgetImageStore =
        FinchWidgetImageProvider.createImageSession(context, FinchStreakWidgetProvider::class.java)

    private fun closeSession(imageSession: WidgetImageStore.WidgetImageSession) {
        try {
            imageSession.close()
        } catch (error: Throwable) {
            logSaveError(error)
        }
    }

    /**
     * Each id's failure is logged on its own, so one failed deletion does not stop the rest.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        getImageSession(context).also { store ->
            appWidgetIds.forEach { appWidgetId ->
                try {
                    store.deleteWidgetImages(appWidgetId)
                } catch (error: Throwable) {
                    logSaveError(error)
                }
            }
        }
        super.onDeleted(context, appWidgetIds)
    }

    /**
     * Cancels refreshes first, so cancelling still happens even if deleting the images throws.
     */
    override fun onDisabled(context: Context) {
        StreakWidgetScheduler.cancelRefresh(context)
        try {
            getImageSession(context).deleteAllImages()
        } catch (error: Throwable) {
            logSaveError(error)
        }
        super.onDisabled(context)
    }

    /**
     * Logs a warning and also passes the error to FirebaseCrashlytics.getInstance().recordException.
     */
    private fun logSaveError(error: Throwable) {
        Log.w("STREAK_WIDGET", "Cannot save or clean up streak widget images", error)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    /**
     * Catches only IllegalArgumentException; other exceptions propagate. A false result tells the
     * caller not to publish the session.
     */
    private fun tryUpdateWidget(
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        views: RemoteViews
    ): Boolean {
        return try {
            appWidgetManager.updateAppWidget(appWidgetId, views)
            true
        } catch (error: IllegalArgumentException) {
            Log.w("STREAK_WIDGET", "Streak widget update rejected; keeping the previous content", error)
            FirebaseCrashlytics.getInstance().recordException(error)
            false
        }
    }

    @VisibleForTesting
    internal companion object {
        /**
         * Converts JSON recursively: nested objects become maps, arrays become lists and
         * JSONObject.NULL becomes null. An array is first turned into an index-keyed JSONObject,
         * for example [1,{"a":2}] becomes {"0":1,"1":{"a":2}}, and the values of the recursive
         * result are taken. This gives array elements the same conversion as object fields.
         */
        private fun jsonToMap(obj: JSONObject): Map<String, Any?> {
            val map = mutableMapOf<String, Any?>()

            for (key in obj.keys().asSequence()) {
                val value = when (val raw = obj[key]) {
                    is JSONObject -> jsonToMap(raw)
                    is JSONArray -> (0 until raw.length()).associateTo(mutableMapOf<Int, Any?>()) { index ->
                        index to raw[index]
                    }.let { numberedJson -> jsonToMap(JSONObject(numberedJson.mapKeys { it.key.toString() })).values.toList() }
                    JSONObject.NULL -> null
                    else -> raw
                }
                map[key] = value
            }

            return map
        }
    }
}
