/*
 * Carries one phase's message, colours, mood and details settings; a null detailsTitle makes the
 * renderer hide the details area.
 */
package app.cysario.widget

data class CysaRioWidgetContent(
    val page: CysaRioWidgetPhase,
    val message: String,
    val backgroundColor: Int,
    val faceBackgroundColor: Int,
    val textColor: Int,
    val secondaryTextColor: Int,
    val undoColor: Int,
    val mood: Int,
    val detailsTitle: String?,
    val detailsStyle: CysaRioWidgetDetailsStyle
)
