/*
 * Holds one int field, assigned once when the class is initialized.
 */
package app.widget;

public abstract class DimenIds {
  public static int dimen0;

  static {
    dimen0 = 2130903044;
  }

  /** The goal widget's cheer lines, the array above. */
  public static final int cheerScripts = dimen0;
}
