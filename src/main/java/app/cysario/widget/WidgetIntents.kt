/*
 * Builds the PendingIntents the mood-log widget attaches to its views. Each of the five mood
 * buttons gets a broadcast to FinchCysaRioWidgetProvider that carries a mood from 1 to 5. The undo
 * button gets a broadcast that carries the pending UUID as text. The details button opens
 * FinchActivity at a URI for the LOGGED phase and that UUID.
 */
package app.cysario.widget

import app.intents.PendingIntents
import app.widget.ViewIds
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.tordatro.finch.FinchActivity
import com.tordatro.finch.FinchCysaRioWidgetProvider
import java.util.UUID

object WidgetIntents {
    fun setClickHandlers(context: Context, views: RemoteViews) {
        listOf(
            ViewIds.moodButton1 to 1,
            ViewIds.moodButton2 to 2,
            ViewIds.moodButton3 to 3,
            ViewIds.moodButton4 to 4,
            ViewIds.moodButton5 to 5
        ).forEach { (viewId, mood) -> views.setOnClickPendingIntent(viewId, cysaRioPendingIntent(context, mood)) }
    }

    fun openLoggedPage(context: Context, pendingId: UUID): PendingIntent =
        PendingIntents.activity(
            context = context,
            activity = FinchActivity::class.java,
            data = Uri.parse(CysaRioWidgetUris.buildUri(CysaRioWidgetPhase.LOGGED, pendingId))
        )

    fun cysaRioPendingIntent(context: Context, mood: Int): PendingIntent {
        val intent = Intent(context, FinchCysaRioWidgetProvider::class.java).apply {
            action = "com.tordatro.finch.action.LOG_MOOD_FROM_WIDGET"
            putExtra("moodValue", mood)
        }
        return PendingIntent.getBroadcast(
            context,
            mood + 7200,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun undoPendingIntent(context: Context, pendingId: UUID): PendingIntent {
        val intent = Intent(context, FinchCysaRioWidgetProvider::class.java).apply {
            action = "com.tordatro.finch.action.UNDO_MOOD_FROM_WIDGET"
            putExtra("pendingUuid", pendingId.toString())
        }
        // A fixed request code keeps one undo PendingIntent, and FLAG_UPDATE_CURRENT replaces its
        // pendingUuid with the latest one.
        return PendingIntent.getBroadcast(
            context,
            7300,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
