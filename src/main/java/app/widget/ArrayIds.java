/*
 * Holds one int field, assigned once when the class is initialized.
 */
package app.widget;

public abstract class ArrayIds {
  public static int array0;

  static {
    array0 = 2130903044;
  }

  /** The goal widget's cheer lines, the array above. */
  public static final int cheerScripts = array0;
}
