/*
 * Draws the pet home-screen widget, handling each widget id on its own. For every id it opens an
 * image session and builds RemoteViews from the shared `widgetData` preferences. When a timeline
 * payload exists, it renders the entry for the current time and schedules the timeline; otherwise
 * it cancels the hourly alarms and shows the stored snapshot image. Images are written into the
 * session and shown by URI, and the session is published only after the manager accepts the views.
 * Deleting or disabling widgets removes their images, and a custom hour-boundary broadcast
 * requests a fresh update.
 */
package com.tordatro.finch

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.widget.RemoteViews
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider
import java.io.IOException
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject
import app.widget.DrawableIds
import app.widget.LayoutIds
import app.widget.PetRenderer
import app.widget.PetTimelineParser
import app.widget.PetWidgetTimelinePayload
import app.widget.PetWidgetUpdater
import app.widget.ViewIds
import app.widget.WidgetBitmapLoader
import reporting.CrashReporter

class FinchHomeWidgetProvider : HomeWidgetProvider() {

  override fun onUpdate(
      context: Context,
      appWidgetManager: AppWidgetManager,
      appWidgetIds: IntArray,
      widgetData: SharedPreferences) {
    // An IOException for one widget skips only that widget; the remaining ids are still processed.
    appWidgetIds.forEach { widgetId ->
      val imageSession =
          try {
            getImageSession(context).openWidgetSession(widgetId)
          } catch (error: IOException) {
            logError(error)
            return@forEach
          }
      try {
        val views = buildViews(context, widgetData, imageSession)
        // A rejected update or an IOException skips `publish()`, so the session is only closed.
        if (pushWidgetUpdate(appWidgetManager, widgetId, views)) {
          imageSession.publish()
        }
      } catch (error: IOException) {
        logError(error)
        return@forEach
      } finally {
        // Close always runs, and a failure here is logged instead of thrown so the loop keeps
        // going.
        runCatching { imageSession.close() }.exceptionOrNull()?.let { logError(it) }
      }
    }
  }

  private fun buildViews(
      context: Context,
      widgetData: SharedPreferences,
      imageSession: WidgetImageStore.WidgetImageSession): RemoteViews {
    val views = RemoteViews(context.packageName, LayoutIds.homeWidget)

    // The whole container opens the app; the pet image gets its own intent below, which carries
    // the tap source.
    val launchAppIntent =
        HomeWidgetLaunchIntent.getActivity(
            context,
            FinchActivity::class.java,
            Uri.parse("finch://message?message=message"))
    views.setOnClickPendingIntent(ViewIds.widgetContainer, launchAppIntent)

    // Stays null on the snapshot path and on any placeholder, so the tap URI then has no `source`
    // parameter.
    var tapSource: String? = null
    try {
      val timelinePayload = PetTimelineParser.readTimeline(widgetData)
      if (timelinePayload != null && timelinePayload.entries.isNotEmpty()) {
        tapSource = renderTimeline(context, views, timelinePayload, imageSession)
        PetWidgetUpdater.scheduleTimeline(context, timelinePayload)
      } else {
        PetWidgetUpdater.cancelHourlyAlarms(context)
        // No timeline: fall back to the stored snapshot images.
        renderSnapshot(context, views, widgetData, imageSession)
      }
    } catch (error: IOException) {
      // IO failures propagate so the caller skips this widget's update.
      throw error
    } catch (error: Exception) {
      // Any other failure, such as malformed JSON or a non-numeric snapshot key, leaves a
      // placeholder. The views are still returned and pushed.
      Log.e("PetWidget", "Error updating home widget", error)
      views.setImageViewResource(ViewIds.petImage, DrawableIds.petPlaceholder)
    }

    val openIntent =
        HomeWidgetLaunchIntent.getActivity(context, FinchActivity::class.java, buildTapUri(tapSource))
    views.setOnClickPendingIntent(ViewIds.petImage, openIntent)
    return views
  }

  private fun buildTapUri(tapSource: String?): Uri =
      Uri.parse("FinchHomeWidgetProvider://message?message=HomeWidget")
          .buildUpon()
          .apply {
            if (tapSource != null) appendQueryParameter("source", tapSource)
          }
          .build()

  private fun renderSnapshot(
      context: Context,
      views: RemoteViews,
      widgetData: SharedPreferences,
      imageSession: WidgetImageStore.WidgetImageSession) {
    // Expected to hold a JSON object whose keys are epoch-millisecond strings and whose values are
    // Base64 image data.
    val raw = widgetData.getString("widgetData", null)
    Log.d("PetWidget", "Snapshot widgetData=$raw")
    if (raw == null) {
      views.setImageViewResource(ViewIds.petImage, DrawableIds.petPlaceholder)
      return
    }

    val parsed = jsonToMap(JSONObject(raw))
    // `toLong()` throws on a non-numeric key, which ends in buildViews' generic catch and the
    // placeholder.
    val imageMap = parsed.entries.associate { e -> e.key.toLong() to e.value }

    val now = Calendar.getInstance().time
    var bestTime: Long? = null
    var bytes: ByteArray? = null
    var minDistance: Long? = null

    // Pick the latest image whose timestamp is not in the future.
    for ((key, value) in imageMap) {
      // With now = 10000 and keys 4000, 9000 and 12000, the distances are 6000, 1000 and -2000.
      // The future key is skipped and 9000 wins. On a tie, the strict comparison keeps the
      // earlier-iterated key.
      val distance = now.time - key
      if (distance >= 0 && (minDistance == null || minDistance > distance)) {
        minDistance = distance
        bestTime = key
        // Each new best candidate is decoded as it is found, so invalid Base64 in any such
        // candidate throws, even if a later key replaces it.
        bytes = Base64.decode(value.toString(), Base64.DEFAULT)
      }
    }

    Log.d("PetWidget", "Snapshot selected time: ${now.time} vs $bestTime")

    if (bytes != null) {
      val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
      // A bounds-only decode checks that the bytes form a readable image without allocating
      // pixels. Dimensions that are not positive mean the decode failed.
      BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
      if (bounds.outWidth > 0 && bounds.outHeight > 0) {
        // The decoded bytes are written unchanged; they are not re-encoded.
        val imageFile = imageSession.writePng(bytes)
        views.setImageViewUri(
            ViewIds.petImage, FinchWidgetImageProvider.grantLauncherAccess(context, imageFile))
      } else {
        views.setImageViewResource(ViewIds.petImage, DrawableIds.petPlaceholder)
      }
    } else {
      views.setImageViewResource(ViewIds.petImage, DrawableIds.petPlaceholder)
    }
  }

  /**
   * Renders the timeline entry for the current time into [views], or the placeholder while the
   * assets are not ready yet.
   *
   * Returns the entry's `tapSource`, or null when the placeholder is shown.
   */
  private fun renderTimeline(
      context: Context,
      views: RemoteViews,
      payload: PetWidgetTimelinePayload,
      imageSession: WidgetImageStore.WidgetImageSession): String? {
    // buildViews still schedules the timeline after this early return, so a later update can
    // render once the assets exist.
    if (!WidgetBitmapLoader.hasAssetManifest(context)) {
      Log.d("PetWidget", "Warm incomplete — showing loading placeholder")
      views.setImageViewResource(ViewIds.petImage, DrawableIds.petPlaceholder)
      return null
    }

    val now = System.currentTimeMillis()
    // If no entry matches the current time, the first entry is used.
    val entry = PetTimelineParser.selectEntry(payload, now) ?: payload.entries.first()
    val size = 375
    Log.d("PetWidget", "Timeline render now=$now entryAt=${entry.atMs} size=${size}x$size")
    // The pet is always rendered as a fixed 375×375 square.
    val bitmap = PetRenderer.renderPet(context, entry, size, size)
    val imageFile =
        try {
          imageSession.writeImage { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
          }
        } finally {
          // Recycling in `finally` frees the bitmap even when writing the image throws.
          bitmap.recycle()
        }
    views.setImageViewUri(ViewIds.petImage, FinchWidgetImageProvider.grantLauncherAccess(context, imageFile))
    return entry.tapSource
  }

  private fun logError(error: Throwable) {
    Log.w("PetWidget", "Cannot save or clean up home widget images", error)
    CrashReporter.getInstance().recordError(error)
  }

  /** Returns false when the update is rejected, leaving the previous content in place. */
  private fun pushWidgetUpdate(
      manager: AppWidgetManager,
      widgetId: Int,
      views: RemoteViews): Boolean {
    // Only IllegalArgumentException counts as a rejection; any other exception from the manager
    // propagates.
    return try {
      manager.updateAppWidget(widgetId, views)
      true
    } catch (error: IllegalArgumentException) {
      Log.w("PetWidget", "Home widget update rejected; keeping the previous content", error)
      CrashReporter.getInstance().recordError(error)
      false
    }
  }

  private fun getImageSession(context: Context): WidgetImageStore =
      FinchWidgetImageProvider.createImageSession(context, FinchHomeWidgetProvider::class.java)

  override fun onDeleted(context: Context, appWidgetIds: IntArray) {
    // One session serves all deleted ids, and a failure for one id is logged without stopping the
    // others.
    val imageSession = getImageSession(context)
    appWidgetIds.forEach { widgetId ->
      runCatching { imageSession.deleteWidgetImages(widgetId) }
          .exceptionOrNull()
          ?.let { logError(it) }
    }
    super.onDeleted(context, appWidgetIds)
  }

  override fun onDisabled(context: Context) {
    // Runs when the last widget is removed. It stops the hourly alarms and clears every stored
    // image.
    PetWidgetUpdater.cancelHourlyAlarms(context)
    runCatching { getImageSession(context).deleteAllImages() }
        .exceptionOrNull()
        ?.let { logError(it) }
    super.onDisabled(context)
  }

  override fun onReceive(context: Context, intent: Intent) {
    // This custom action is consumed here and never reaches the base class.
    if (intent.action == "com.tordatro.finch.action.PET_WIDGET_HOUR_BOUNDARY_REFRESH") {
      Log.d("PetWidget", "Hour-boundary refresh received")
      PetWidgetUpdater.requestWidgetUpdate(context)
      return
    }
    super.onReceive(context, intent)
  }

  companion object {
    @JvmStatic
    fun jsonToMap(json: JSONObject): Map<String, Any?> {
      val map = linkedMapOf<String, Any?>()
      for (key in json.keys().asSequence()) {
        var value: Any? = json[key]
        if (value is JSONArray) {
          val nestedMap = linkedMapOf<String, Any?>()
          for (i in 0 until value.length()) nestedMap[i.toString()] = value[i]
          value = jsonToMap(JSONObject(nestedMap)).values.toList()
        } else if (value is JSONObject) {
          value = jsonToMap(value)
        } else if (value == JSONObject.NULL) {
          value = null
        }
        map[key] = value
      }
      return map
    }
  }
}
