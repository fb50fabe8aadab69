/*
 * Everything one mood-widget size is drawn from: its layout, the resolved content, the state it
 * shows and the density scale.
 */
package app.cysario.widget

data class CysaRioRenderModel(
  val layout: CysaRioWidgetLayout,
  val content: CysaRioWidgetContent,
  val state: CysaRioWidgetState,
  val scale: Float,
)
