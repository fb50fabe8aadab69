/*
 * Fifteen int fields, layout0 through layout14, each given a fixed value in the static initializer
 * when the class first loads.
 */
package app.widget;

public abstract class LayoutIds {
  public static int layout0;
  public static int layout1;
  public static int layout2;
  public static int layout3;
  public static int layout4;
  public static int layout5;
  public static int layout6;
  public static int layout7;
  public static int layout8;
  public static int layout9;
  public static int layout10;
  public static int layout11;
  public static int layout12;
  public static int layout13;
  public static int layout14;

  public static int streakWidget = com.tordatro.finch.R.layout.streak_widget;
  public static int homeWidget = com.tordatro.finch.R.layout.home_widget;
  public static int goalWidget = com.tordatro.finch.R.layout.goal_widget;
  public static int goalWidgetSmall = com.tordatro.finch.R.layout.goal_widget;
  public static int guidedExperienceWidget = com.tordatro.finch.R.layout.guided_experience_widget;
  public static int defaultLayout = com.tordatro.finch.R.layout.cysario_picker;
  public static int cysaRioWidget = com.tordatro.finch.R.layout.cysario_picker;
  public static int loggedSmallMoodLayout = com.tordatro.finch.R.layout.cysario_logged;
  public static int loggedMoodLayout = com.tordatro.finch.R.layout.cysario_logged;
  public static int loggedSmallLayout = com.tordatro.finch.R.layout.cysario_logged;
  public static int loggedLayout = com.tordatro.finch.R.layout.cysario_logged;
  public static int confirmationLayout = com.tordatro.finch.R.layout.cysario_confirmation;
  public static int cysaRioPicker = com.tordatro.finch.R.layout.cysario_image_picker;
  public static int cysaRioWidgetResizable = com.tordatro.finch.R.layout.cysario_image_picker;
  public static int cysaRioLogged = com.tordatro.finch.R.layout.cysario_image_logged;
  public static int cysaRioConfirmation = com.tordatro.finch.R.layout.cysario_image_confirmation;
  static {
    layout0 = 2131559024;
    layout1 = 2131559025;
    layout2 = 2131559026;
    layout3 = 2131559027;
    layout4 = 2131559032;
    layout5 = 2131559033;
    layout6 = 2131559034;
    layout7 = 2131559036;
    layout8 = 2131559038;
    layout9 = 2131559039;
    layout10 = 2131559040;
    layout11 = 2131559041;
    layout12 = 2131559042;
    layout13 = 2131559043;
    // layout14 stands far above the rest, which all lie within 19 of layout0.
    layout14 = 2131559650;
  }
}
