/*
 * Gathers int values from ColorResIds into named slots: four at the top level, plus nested
 * SpacingIds, ShapeIds, TextIds, ColorIds and IconIds. Each class exposes its values both as
 * static final fields and through getters on a singleton INSTANCE, and both give the same int. The
 * values are read from ColorResIds when each class is initialized, and that first read also
 * initializes ColorResIds. Because the ColorResIds fields are not final, the compiler cannot
 * inline them.
 */
package app.widget;

public final class ThemeIds {

  public static final ThemeIds INSTANCE = new ThemeIds();

  /**
   * This is a snapshot: assigning ColorResIds.color17 later does not change primary.
   */
  public static final int primary = ColorResIds.color17;
  public static final int secondary = ColorResIds.color18;
  public static final int tertiary = ColorResIds.color19;
  public static final int quaternary = ColorResIds.color20;

  public final int getPrimary() {
    return primary;
  }

  public final int getSecondary() {
    return secondary;
  }

  public final int getTertiary() {
    return tertiary;
  }

  public final int getQuaternary() {
    return quaternary;
  }

  public static final class SpacingIds {

    public static final SpacingIds INSTANCE = new SpacingIds();

    /**
     * The slot names do not follow the source order: first is color6 while second is color4, so
     * map by name, not by index.
     */
    public static final int first = ColorResIds.color6;
    public static final int second = ColorResIds.color4;
    public static final int third = ColorResIds.color7;
    public static final int fourth = ColorResIds.color5;

    public final int getSecond() {
      return second;
    }

    public final int getFourth() {
      return fourth;
    }

    public final int getFirst() {
      return first;
    }

    public final int getThird() {
      return third;
    }
  }

  public static final class ShapeIds {

    public static final ShapeIds INSTANCE = new ShapeIds();

    /**
     * first reads color9 and second reads color8, which is again reversed from the ColorResIds
     * order.
     */
    public static final int first = ColorResIds.color9;
    public static final int second = ColorResIds.color8;

    public final int getSecond() {
      return second;
    }

    public final int getFirst() {
      return first;
    }
  }

  public static final class TextIds {

    public static final TextIds INSTANCE = new TextIds();

    public static final int first = ColorResIds.color11;
    public static final int second = ColorResIds.color10;

    public final int getSecond() {
      return second;
    }

    public final int getFirst() {
      return first;
    }
  }

  public static final class ColorIds {

    public static final ColorIds INSTANCE = new ColorIds();

    /**
     * third maps to color16, out of step with the others, which span color12 to color15.
     */
    public static final int first = ColorResIds.color13;
    public static final int second = ColorResIds.color12;
    public static final int third = ColorResIds.color16;
    public static final int fourth = ColorResIds.color14;
    public static final int fifth = ColorResIds.color15;

    public final int getSecond() {
      return second;
    }

    public final int getFirst() {
      return first;
    }

    public final int getFourth() {
      return fourth;
    }

    public final int getFifth() {
      return fifth;
    }

    public final int getThird() {
      return third;
    }
  }

  public static final class IconIds {

    public static final IconIds INSTANCE = new IconIds();

    /**
     * Likewise, third maps to color25 while the rest span color21 to color24.
     */
    public static final int first = ColorResIds.color22;
    public static final int second = ColorResIds.color21;
    public static final int third = ColorResIds.color25;
    public static final int fourth = ColorResIds.color23;
    public static final int fifth = ColorResIds.color24;

    public final int getSecond() {
      return second;
    }

    public final int getFirst() {
      return first;
    }

    public final int getFourth() {
      return fourth;
    }

    public final int getFifth() {
      return fifth;
    }

    public final int getThird() {
      return third;
    }
  }
}
