/*
 * Two int fields, attr0 and attr1, assigned fixed values when the class first loads.
 */
package app.widget;

public abstract class AttrIds {
  public static int attr0;
  public static int attr1;

  static {
    attr0 = 2131296256;
    attr1 = 2131296257;
  }
}
