/*
 * Models the three visual widget states and turns one into a render model. toRenderModel derives
 * the period from now, picks text per state through CysaRioTextFormatter, reads that period's
 * colors and passes a mood value to CysaRioWidgetDetailsStyle. Only Logged carries a pending log,
 * so only it supplies a real mood value and a details title.
 */
package app.cysario.widget

import android.content.Context

/**
 * Represents the visual state of the widget.
 */
sealed class CysaRioWidgetState {
  /**
   * Default picker state - awaiting mood selection.
   */
  object Picker : CysaRioWidgetState()

  /**
   * Logged state - mood logged, waiting for commit.
   */
  data class Logged(val pending: CysaRioWidgetData.PendingLog) : CysaRioWidgetState()

  /**
   * Confirmation state - displaying mood check prompt.
   */
  data class Confirmation(val period: MoodLevel) : CysaRioWidgetState()

  /**
   * The when is exhaustive over the sealed subclasses, so a new state will not compile until it
   * gets a phase.
   */
  val phase: CysaRioWidgetPhase
    get() = when (this) {
      is Picker -> CysaRioWidgetPhase.PICKER
      is Logged -> CysaRioWidgetPhase.LOGGED
      is Confirmation -> CysaRioWidgetPhase.CONFIRMATION
    }

  /**
   * Builds the full render model using current context and parameters.
   */
  fun toRenderModel(
    context: Context,
    data: CysaRioWidgetData,
    now: Long,
    layout: CysaRioWidgetLayout,
    scale: Float,
    addTagsVariant: AddTagsVariant,
  ): CysaRioRenderModel {
    // Colors and style use the period from now; a Confirmation's stored period is used only for
    // its message text.
    val period = MoodLevel.fromMillis(now)
    
    // Resolve text label
    val text = when (this) {
      is Picker -> CysaRioTextFormatter.getPeriodLabel(context, period)
      is Logged -> CysaRioTextFormatter.formatPendingMessage(context, pending, layout.isNarrow)
      is Confirmation -> CysaRioTextFormatter.formatPeriodMessage(context, this.period, data.birdPetName, layout.isNarrow)
    }

    // Non-logged states use 3, which styleFor in a MORNING period maps to its default pair with a
    // white foreground.
    val value = if (this is Logged) pending.value.toInt() else 3

    // Resolve colors
    val backgroundColor = context.getColor(period.backgroundColorRes)
    val backgroundSecondaryColor = context.getColor(period.faceBackgroundColorRes)
    val textColor = context.getColor(period.textColorRes)
    val textSecondaryColor = context.getColor(period.secondaryTextColorRes)
    val undoColor = context.getColor(period.undoColorRes)

    val detailsTitle = if (this is Logged) {
      // The title stays null unless the variant supplies a resource id.
      addTagsVariant.detailsTitleRes?.let { context.getString(it) }
    } else {
      null
    }

    val detailsStyle = CysaRioWidgetDetailsStyle.styleFor(value, period)

    val content = CysaRioWidgetContent(
      page = phase,
      message = text,
      backgroundColor = backgroundColor,
      faceBackgroundColor = backgroundSecondaryColor,
      textColor = textColor,
      secondaryTextColor = textSecondaryColor,
      undoColor = undoColor,
      mood = value,
      detailsTitle = detailsTitle,
      detailsStyle = detailsStyle,
    )

    return CysaRioRenderModel(
      layout = layout,
      content = content,
      state = this,
      scale = scale,
    )
  }
}
