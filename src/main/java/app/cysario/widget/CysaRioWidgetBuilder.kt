/*
 * Builds the RemoteViews for the Mood Log home-screen widget from stored widget data, the current
 * time and an experiment variant. buildWidget turns data and time into a state, picks a layout for
 * that state and calls bindContent. bindContent sets the shared tap target and background tint,
 * then passes control to one binder per state: picker, logged entry or confirmation header. Colors
 * come from a MoodLevel derived from the current time, except that the confirmation text uses the
 * period carried in its state. adaptToLayout reuses already built views for a new width and
 * recomputes only the picker heart sizes.
 */
package app.cysario.widget

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.graphics.ColorUtils
import app.intents.PendingIntents
import app.cysario.widget.CysaRioWidgetData.PendingLog
import app.widget.DimenIds
import app.widget.DrawableIds
import app.widget.IllustrationType
import app.widget.LayoutIds
import app.widget.ViewIds
import com.tordatro.finch.FinchActivity
import com.tordatro.finch.FinchWidgetImageProvider

/**
 * Builds the Mood Log widget layout.
 */
internal object CysaRioWidgetBuilder {
    /**
     * Any exception while resolving or binding is logged, and the picker is rebuilt with default
     * data. An exception thrown inside that fallback is not caught here.
     */
    fun buildWidget(
        context: Context,
        data: CysaRioWidgetData?,
        actualWidthPx: Int,
        now: Long,
        addTagsVariant: AddTagsVariant,
    ): RemoteViews =
        try {
            // Null data is treated as defaults; the variant's label only applies to the Logged state.
            val resolvedData = data ?: CysaRioWidgetData.empty()
            val state = resolvedData.resolveState(now)
            // The layout must match the state, because each binder only sets view ids that its
            // layout contains.
            val layoutId = layoutIdFor(state, addTagsVariant)
            RemoteViews(context.packageName, layoutId).also { views ->
                bindContent(
                    context = context,
                    views = views,
                    data = resolvedData,
                    state = state,
                    actualWidthPx = actualWidthPx,
                    now = now,
                    variant = addTagsVariant,
                )
            }
        } catch (error: Exception) {
            Log.e("CysaRioWidget", "Error updating mood log widget", error)
            // Fall back to the picker layout with default data so the widget still has tap targets.
            RemoteViews(context.packageName, LayoutIds.defaultLayout).also { views ->
                bindContent(
                    context = context,
                    views = views,
                    data = CysaRioWidgetData.empty(),
                    state = CysaRioWidgetState.Picker,
                    actualWidthPx = actualWidthPx,
                    now = now,
                )
            }
        }

    /**
     * Copies [prepared] and, for the picker layout, re-applies the heart sizing for [actualWidthPx].
     * Colors and text are not rebound.
     */
    fun adaptToLayout(
        context: Context,
        prepared: RemoteViews,
        actualWidthPx: Int,
    ): RemoteViews =
        RemoteViewsCopier.copy(prepared).also { adapted ->
            if (adapted.layoutId == LayoutIds.defaultLayout) {
                applyHeartSizes(adapted, context, actualWidthPx)
            }
        }

    /**
     * Logged states pick one of four layouts on two axes: whether the variant has a label, and
     * whether the mood value is 2 or less. For example, value 2 with a label gives
     * loggedSmallMoodLayout, and value 4 without a label gives loggedLayout.
     */
    fun layoutIdFor(
        state: CysaRioWidgetState,
        addTagsVariant: AddTagsVariant,
    ): Int =
        when (state) {
            is CysaRioWidgetState.Picker -> LayoutIds.defaultLayout
            is CysaRioWidgetState.Logged ->
                when {
                    // The labelled checks come first, so a labelled variant never falls through to
                    // the plain logged layouts.
                    addTagsVariant.labelResId != null && state.pending.value <= 2L -> LayoutIds.loggedSmallMoodLayout
                    addTagsVariant.labelResId != null -> LayoutIds.loggedMoodLayout
                    state.pending.value <= 2L -> LayoutIds.loggedSmallLayout
                    else -> LayoutIds.loggedLayout
                }
            is CysaRioWidgetState.Confirmation -> LayoutIds.confirmationLayout
        }

    /**
     * The default CONTROL variant serves the fallback path; the variant only affects the Logged
     * branch.
     */
    fun bindContent(
        context: Context,
        views: RemoteViews,
        data: CysaRioWidgetData,
        state: CysaRioWidgetState,
        actualWidthPx: Int,
        now: Long,
        variant: AddTagsVariant = AddTagsVariant.CONTROL,
    ) {
        val isWide = isWideWidth(actualWidthPx)
        // The period is derived from the current time.
        val period = MoodLevel.fromMillis(now)
        // The period's message color, used for text in the picker and confirmation states.
        val onDark = context.getColor(period.messageColorRes)
        // Each state has its own route, so a tap on the widget opens the activity at a URI that
        // depends on the current state.
        val tapPendingIntent =
            PendingIntents.activity(
                context = context,
                activity = FinchActivity::class.java,
                data = Uri.parse(CysaRioWidgetUris.buildUri(state.phase)),
            )
        // The click target is the root background, so any tap outside child views with their own
        // handlers opens the app.
        views.setOnClickPendingIntent(android.R.id.background, tapPendingIntent)
        ViewColorizer.setBackgroundTint(
            views,
            ViewIds.backgroundView,
            context.getColor(period.backgroundColorRes),
        )

        // Confirmation passes state.period to its header for the message and label colors. The
        // background tint and onDark still come from the time-derived period.
        when (state) {
            CysaRioWidgetState.Picker -> bindEmptyState(context, views, isWide, actualWidthPx, period, onDark)
            is CysaRioWidgetState.Logged -> bindLogEntry(context, views, state.pending, isWide, period, variant)
            is CysaRioWidgetState.Confirmation -> bindHeader(context, views, data, state.period, isWide, onDark)
        }
    }

    /**
     * Binds the picker (empty) state: the illustration, the period label and its color, the click
     * handlers and the heart sizes.
     */
    fun bindEmptyState(
        context: Context,
        views: RemoteViews,
        isWide: Boolean,
        actualWidthPx: Int,
        period: MoodLevel,
        onDark: Int,
    ) {
        val emptyStateBadgeDisplayed =
            bindImage(context, views, ViewIds.emptyStateImage, IllustrationType.EXCITED, isWide)
        // The badge is shown only when the image was actually drawn.
        views.setViewVisibility(
            ViewIds.emptyStateBadge,
            if (emptyStateBadgeDisplayed) View.VISIBLE else View.GONE,
        )
        views.setTextViewText(ViewIds.emptyStateText, CysaRioTextFormatter.getPeriodLabel(context, period))
        views.setTextColor(ViewIds.emptyStateText, onDark)
        WidgetIntents.setClickHandlers(context, views)
        // Heart sizing runs after the click handlers. On API levels below 31 it changes nothing,
        // and the layout's own sizes apply.
        applyHeartSizes(views, context, actualWidthPx)
    }

    /**
     * Binds the Logged state: the heart illustration, the mood icon, the message and its colors, the
     * undo action and, when the variant has a label, the details pill.
     */
    fun bindLogEntry(
        context: Context,
        views: RemoteViews,
        pendingLog: PendingLog,
        isWide: Boolean,
        period: MoodLevel,
        variant: AddTagsVariant,
    ) {
        val moodValue = pendingLog.value
        // The same 2-or-less threshold that layoutIdFor uses for the small logged layouts.
        val selfKindness = moodValue <= 2
        val heartName = if (selfKindness) IllustrationType.SELF_KINDNESS_HEART_ON_CHEST else IllustrationType.HEART_HUG
        val heartBadgeDisplayed = bindImage(context, views, ViewIds.heartImage, heartName, isWide)
        views.setViewVisibility(ViewIds.heartBadge, if (heartBadgeDisplayed) View.VISIBLE else View.GONE)
        // Values outside 1 to 5 fall back to the middle icon.
        views.setImageViewResource(ViewIds.moodIcon, moodIconRes(moodValue.toInt()))
        views.setTextViewText(ViewIds.logMessage, CysaRioTextFormatter.formatPendingMessage(context, pendingLog))
        views.setTextColor(ViewIds.logMessage, context.getColor(period.messageColorRes))

        val onAccent = context.getColor(period.accentColorRes)
        views.setTextColor(ViewIds.logSecondaryText, onAccent)
        // The accent color is split in two: the filter gets it fully opaque and the image alpha
        // gets its original alpha byte. For example, 0x80FF0000 gives filter 0xFFFF0000 and alpha
        // 0x80, which is 128.
        views.setInt(ViewIds.logIcon, "setColorFilter", ColorUtils.setAlphaComponent(onAccent, 255))
        views.setInt(ViewIds.logIcon, "setImageAlpha", (onAccent ushr 24))
        views.setOnClickPendingIntent(ViewIds.logUndoButton, WidgetIntents.undoPendingIntent(context, pendingLog.uuid))

        // Only the layouts picked for a labelled variant carry the details pill, so the control layout
        // is never touched.
        variant.labelResId?.let { labelResId ->
            val label = context.getString(labelResId)
            val emotionStyle = CysaRioWidgetDetailsStyle.styleFor(moodValue.toInt(), period)
            // Scale the 14sp label by the user's font scale relative to the display density.
            val displayMetrics = context.resources.displayMetrics
            // applyDimension in SP folds in the font scale, so dividing by density times 14 leaves
            // the scale alone. For example, density 2 and font scale 1.3 give 36.4 / 28 = 1.3.
            val fontScale =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, displayMetrics) /
                    (displayMetrics.density * 14f)
            val scale = CysaRioWidgetLayout.clampScale(fontScale)
            // The size is set in DIP so that the system does not apply the font scale a second
            // time on top of scale.
            views.setTextViewTextSize(ViewIds.confirmText, TypedValue.COMPLEX_UNIT_DIP, scale * 14f)
            // Tint the pill's background, shadow and foreground layers with the emotion style.
            views.setInt(ViewIds.confirmBackground, "setColorFilter", context.getColor(emotionStyle.background))
            views.setInt(ViewIds.confirmShadow, "setColorFilter", context.getColor(emotionStyle.shadow))
            views.setInt(ViewIds.confirmForeground, "setColorFilter", context.getColor(emotionStyle.foreground))
            views.setTextColor(ViewIds.confirmText, context.getColor(emotionStyle.foreground))
            views.setTextViewText(ViewIds.confirmText, label)
            views.setContentDescription(ViewIds.confirmButton, label)
            views.setOnClickPendingIntent(ViewIds.confirmButton, WidgetIntents.openLoggedPage(context, pendingLog.uuid))
            // The pill's undo button fires the same undo intent as logUndoButton.
            views.setOnClickPendingIntent(ViewIds.confirmUndoButton, WidgetIntents.undoPendingIntent(context, pendingLog.uuid))
        }
    }

    /**
     * Binds the Confirmation heading: the wide hero heart, the period-aware message and its colors.
     */
    fun bindHeader(
        context: Context,
        views: RemoteViews,
        data: CysaRioWidgetData,
        data_period: MoodLevel,
        isWide: Boolean,
        onDark: Int,
    ) {
        // The hero heart is only shown on wide widgets.
        val heroImageDisplayed =
            bindImage(
                context = context,
                views = views,
                imageId = ViewIds.headerHeartsImage,
                resource = IllustrationType.SELF_KINDNESS_HEARTS_HEAD_DOWN,
                show = isWide,
            )
        // The width cap applies only when the hero image was really drawn. A wide widget whose
        // image URI is unavailable gets unbounded text.
        val maxTextWidth =
            if (heroImageDisplayed) {
                context.resources.getDimensionPixelSize(DimenIds.textMaxWidth)
            } else {
                Int.MAX_VALUE
            }
        views.setInt(ViewIds.headerText, "setMaxWidth", maxTextWidth)
        views.setTextViewText(
            ViewIds.headerText,
            CysaRioTextFormatter.formatPeriodMessage(
                context = context,
                period = data_period,
                birdPetName = data.birdPetName,
            ),
        )
        // The label takes the period's label color, while the message text takes onDark from the
        // caller.
        views.setTextColor(ViewIds.headerLabel, context.getColor(data_period.labelColorRes))
        views.setTextColor(ViewIds.headerText, onDark)
    }

    /** Re-applies the dynamic picker-heart sizing for [actualWidthPx]. */
    fun applyHeartSizes(
        views: RemoteViews,
        context: Context,
        actualWidthPx: Int,
    ) {
        // The five picker heart slots, which all get the same square size.
        val heartIds =
            listOf(
                ViewIds.heartSlot1,
                ViewIds.heartSlot2,
                ViewIds.heartSlot3,
                ViewIds.heartSlot4,
                ViewIds.heartSlot5,
            )
        // setViewLayoutWidth/Height require API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val resources = context.resources
            val density = resources.displayMetrics.density
            // Dimension values come back in pixels and are divided by density to get dp.
            val minSizeDp = resources.getDimension(DimenIds.heartMinSize) / density
            val spacingDp = resources.getDimension(DimenIds.heartSpacing) / density
            val paddingDp = resources.getDimension(DimenIds.heartPadding) / density

            val totalSpacing = spacingDp * (heartIds.size - 1)
            val totalPadding = paddingDp * 2f
            // Subtracts the gaps between the five hearts and the padding on both sides. For
            // example, width 300 with spacing 8 and padding 12 gives 300 - 32 - 24 = 244, so each
            // heart is 48.8.
            val availableWidth = actualWidthPx - totalSpacing - totalPadding
            val idealHeartSize = availableWidth / heartIds.size
            // The size never goes below the minimum, even when the widget is too narrow to fit
            // five hearts.
            val finalHeartSizeDp = idealHeartSize.coerceAtLeast(minSizeDp)

            heartIds.forEach { id ->
                views.setViewLayoutWidth(id, finalHeartSizeDp, TypedValue.COMPLEX_UNIT_DIP)
                views.setViewLayoutHeight(id, finalHeartSizeDp, TypedValue.COMPLEX_UNIT_DIP)
            }
        }
    }

    @DrawableRes
    internal fun moodIconRes(value: Int): Int =
        when (value) {
            1 -> DrawableIds.moodIcon1
            2 -> DrawableIds.moodIcon2
            3 -> DrawableIds.moodIcon3
            4 -> DrawableIds.moodIcon4
            5 -> DrawableIds.moodIcon5
            else -> DrawableIds.moodIcon3
        }

    /**
     * Binds [resource] to [imageId], or clears the view to `GONE` when hidden or unavailable. Returns
     * whether it was actually drawn so callers can align text constraints.
     */
    fun bindImage(
        context: Context,
        views: RemoteViews,
        @IdRes imageId: Int,
        resource: IllustrationType,
        show: Boolean,
    ): Boolean {
        // Setting resource 0 clears any earlier image, so a hidden slot does not keep a stale
        // bitmap.
        if (!show) {
            views.setImageViewResource(imageId, 0)
            views.setViewVisibility(imageId, View.GONE)
            return false
        }
        // A null URI means no image is available, and the view is cleared just as when it is
        // hidden.
        val uri: Uri? = FinchWidgetImageProvider.getPoseUri(context, resource)
        if (uri != null) {
            views.setImageViewUri(imageId, uri)
            views.setViewVisibility(imageId, View.VISIBLE)
            return true
        }
        views.setImageViewResource(imageId, 0)
        views.setViewVisibility(imageId, View.GONE)
        return false
    }

    /**
     * The threshold is inclusive: 320 counts as wide and 319 does not.
     */
    fun isWideWidth(actualWidthPx: Int): Boolean = actualWidthPx >= 320
}
