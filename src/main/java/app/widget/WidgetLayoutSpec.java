/*
 * Builds a single BubbleStyle at class load and exposes it through the static spec field and
 * getSpec.
 */
package app.widget;

public final class WidgetLayoutSpec {

  public static final WidgetLayoutSpec INSTANCE = new WidgetLayoutSpec();

  /**
   * INSTANCE is declared above spec, so it is already set when scaleDp runs here; the fourth
   * argument works out to 375 - 1*16*2 = 343.
   */
  public static final BubbleStyle spec =
      new BubbleStyle(
          24.0f,
          12.0f,
          16.0f,
          INSTANCE.scaleDp(375.0f, 1.0f),
          false);

  public final BubbleStyle getSpec() {
    return spec;
  }

  // Subtracts 16 units of padding on each side, multiplied by the given scale.
  public final float scaleDp(float value, float scale) {
    // For example, scaleDp(100, 2) gives 100 - 64 = 36.
    return value - scale * 16.0f * 2;
  }
}
