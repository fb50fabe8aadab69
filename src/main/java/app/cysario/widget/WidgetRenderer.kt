/*
 * Turns a CysaRioRenderModel into the widget's RemoteViews. The layout and the artwork description
 * follow page.content.page, while bindContent switches on page.state to wire the background, the
 * mood buttons, undo and details. Clickable areas are placed over the artwork by padding:
 * setPadding scales a CardBounds through the layout and turns the distances to each edge into
 * pixel insets.
 */
package app.cysario.widget

import app.intents.PendingIntents
import app.widget.LayoutIds
import app.widget.StringIds
import app.widget.ViewIds
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.tordatro.finch.FinchActivity
import kotlin.math.roundToInt

object WidgetRenderer {
    fun buildRemoteViews(
        context: Context,
        page: CysaRioRenderModel,
        artworkUri: Uri
    ): RemoteViews {
        val content = page.content
        val layoutId = when (content.page) {
            CysaRioWidgetPhase.PICKER -> LayoutIds.cysaRioPicker
            CysaRioWidgetPhase.LOGGED -> LayoutIds.cysaRioLogged
            CysaRioWidgetPhase.CONFIRMATION -> LayoutIds.cysaRioConfirmation
        }
        val views = RemoteViews(context.packageName, layoutId).apply {
            setImageViewUri(ViewIds.artwork, artworkUri)
            setContentDescription(
                ViewIds.artwork,
                when (content.page) {
                    CysaRioWidgetPhase.PICKER ->
                        if (page.layout.isNarrow) context.getString(StringIds.moodPickerDescription) else content.message
                    CysaRioWidgetPhase.LOGGED ->
                        content.detailsTitle?.let { "" } ?: content.message
                    CysaRioWidgetPhase.CONFIRMATION ->
                        "${context.getString(StringIds.cysaRioConfirmationDescription)}. ${content.message}"
                }
            )
        }
        bindContent(views, context, page)
        return views
    }

    private fun bindContent(
        views: RemoteViews,
        context: Context,
        page: CysaRioRenderModel
    ) {
        val layout = page.layout
        val state = page.state

        // The background opens FinchActivity at a URI built from the state's phase alone, with no
        // UUID, unlike openLoggedPage.
        views.setOnClickPendingIntent(
            android.R.id.background,
            PendingIntents.activity(
                context = context,
                activity = FinchActivity::class.java,
                data = Uri.parse(CysaRioWidgetUris.buildUri(state.phase))
            )
        )

        when (state) {
            is CysaRioWidgetState.Picker -> {
                WidgetIntents.setClickHandlers(context, views)
                // zip stops at the shorter list. With fewer than five emotionBounds the remaining
                // faces get no padding, and any extra bounds are ignored.
                listOf(
                    ViewIds.moodFace1,
                    ViewIds.moodFace2,
                    ViewIds.moodFace3,
                    ViewIds.moodFace4,
                    ViewIds.moodFace5
                ).zip(
                    layout.emotionBounds
                ).forEach { (viewId, bounds) ->
                    setPadding(views, context, layout, viewId, bounds)
                }
            }

            is CysaRioWidgetState.Logged -> {
                // Without details, the undo container is padded to the whole background bounds
                // instead of the details bounds.
                val detailsBounds = if (page.content.detailsTitle != null) {
                    layout.detailsBounds
                } else {
                    layout.backgroundBounds
                }
                setPadding(
                    views,
                    context,
                    layout,
                    ViewIds.undoContainer,
                    detailsBounds
                )
                views.setOnClickPendingIntent(
                    ViewIds.undoButton,
                    WidgetIntents.undoPendingIntent(context, state.pending.uuid)
                )
                // GONE rather than INVISIBLE, so a hidden details container takes no space in the
                // layout.
                views.setViewVisibility(
                    ViewIds.detailsContainer,
                    if (page.content.detailsTitle != null) View.VISIBLE else View.GONE
                )
                page.content.detailsTitle?.let { title ->
                    setPadding(
                        views,
                        context,
                        layout,
                        ViewIds.detailsContainer,
                        layout.buttonBounds
                    )
                    // The details button carries the title as its description, which replaces the
                    // artwork description dropped for this case.
                    views.setContentDescription(ViewIds.detailsButton, title)
                    views.setOnClickPendingIntent(
                        ViewIds.detailsButton,
                        WidgetIntents.openLoggedPage(context, state.pending.uuid)
                    )
                }
            }

            is CysaRioWidgetState.Confirmation -> Unit
        }
    }

    private fun setPadding(
        views: RemoteViews,
        context: Context,
        layout: CysaRioWidgetLayout,
        viewId: Int,
        bounds: CardBounds
    ) {
        // Left and top insets come straight from the scaled box, and right and bottom are the
        // layout width and height minus its far edges. For example, width 100, scaled.right 80 and
        // density 2 give a right padding of 40.
        val scaled = layout.scaleBounds(bounds)
        // setViewPadding takes pixels, so each inset is multiplied by the display density.
        val density = context.resources.displayMetrics.density
        // A box that runs past an edge would give a negative inset, so each value is clamped to
        // zero.
        views.setViewPadding(
            viewId,
            (scaled.left * density).roundToInt().coerceAtLeast(0),
            (scaled.top * density).roundToInt().coerceAtLeast(0),
            ((layout.width - scaled.right) * density).roundToInt().coerceAtLeast(0),
            ((layout.height - scaled.bottom) * density).roundToInt().coerceAtLeast(0)
        )
    }
}
