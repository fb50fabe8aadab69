/*
 * Holds one int field, assigned once when the class is initialized.
 */
package app.widget;

public abstract class DimenIds {
  public static int dimen0;

  public static int cheerScripts = com.tordatro.finch.R.array.goal_cheer_scripts;
  static {
    dimen0 = 2130903044;
  }
}
