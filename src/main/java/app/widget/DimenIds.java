/*
 * Four int fields, dimen0 to dimen3, assigned fixed values in a static initializer when the class
 * first loads.
 */
package app.widget;

public abstract class DimenIds {
  public static int dimen0;
  public static int dimen1;
  public static int dimen2;
  public static int dimen3;

  static {
    dimen0 = 2131165295;
    dimen1 = 2131165297;
    dimen2 = 2131165298;
    dimen3 = 2131165299;
  }

  /** The mood-log widget's heart row and header sizes, the dimensions above. */
  public static final int heartMinSize = dimen0;
  public static final int heartPadding = dimen1;
  public static final int heartSpacing = dimen2;
  public static final int textMaxWidth = dimen3;
}
