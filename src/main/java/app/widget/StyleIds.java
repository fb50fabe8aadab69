/*
 * Four int fields, style0 to style3, assigned fixed values in a static initializer when the class
 * first loads.
 */
package app.widget;

public abstract class StyleIds {
  public static int style0;
  public static int style1;
  public static int style2;
  public static int style3;

  static {
    style0 = 2131165295;
    style1 = 2131165297;
    style2 = 2131165298;
    style3 = 2131165299;
  }

  /** The mood-log widget's heart row and header sizes, the dimensions above. */
  public static final int heartMinSize = style0;
  public static final int heartPadding = style1;
  public static final int heartSpacing = style2;
  public static final int textMaxWidth = style3;
}
