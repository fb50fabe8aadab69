/*
 * Declares twenty-six int fields, color0 through color25. The static initializer gives each a
 * fixed value when the class first loads, and ThemeIds copies several of them into its own final
 * fields.
 */
package app.widget;

public abstract class ColorResIds {

  public static int color0;
  public static int color1;
  public static int color2;
  public static int color3;
  public static int color4;
  public static int color5;
  public static int color6;
  public static int color7;
  public static int color8;
  public static int color9;
  public static int color10;
  public static int color11;
  public static int color12;
  public static int color13;
  public static int color14;
  public static int color15;
  public static int color16;
  public static int color17;
  public static int color18;
  public static int color19;
  public static int color20;
  public static int color21;
  public static int color22;
  public static int color23;
  public static int color24;
  public static int color25;

  /** Colours of the app-blocking overlay. */
  public static int background = com.tordatro.finch.R.color.overlay_background;
  public static int text = com.tordatro.finch.R.color.overlay_text;
  public static int buttonBackground = com.tordatro.finch.R.color.overlay_button_background;
  public static int buttonText = com.tordatro.finch.R.color.overlay_button_text;

  static {
    // These fields are not final, so a reader gets whatever is stored at read time. color4 is not
    // one step above color3, while color8 through color25 rise by exactly one each.
    color0 = 2131099714;
    color1 = 2131099715;
    color2 = 2131099716;
    color3 = 2131099717;
    color4 = 2131099776;
    color5 = 2131099777;
    color6 = 2131099778;
    color7 = 2131099779;
    color8 = 2131099785;
    color9 = 2131099786;
    color10 = 2131099787;
    color11 = 2131099788;
    color12 = 2131099789;
    color13 = 2131099790;
    color14 = 2131099791;
    color15 = 2131099792;
    color16 = 2131099793;
    color17 = 2131099794;
    color18 = 2131099795;
    color19 = 2131099796;
    color20 = 2131099797;
    color21 = 2131099798;
    color22 = 2131099799;
    color23 = 2131099800;
    color24 = 2131099801;
    color25 = 2131099802;
  }
}
