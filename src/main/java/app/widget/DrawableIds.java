/*
 * Seventeen int fields, drawable0 through drawable16, each given a fixed value by the static
 * initializer when the class first loads.
 */
package app.widget;

public abstract class DrawableIds {
  public static int drawable0;
  public static int drawable1;
  public static int drawable2;
  public static int drawable3;
  public static int drawable4;
  public static int drawable5;
  public static int drawable6;
  public static int drawable7;
  public static int drawable8;
  public static int drawable9;
  public static int drawable10;
  public static int drawable11;
  public static int drawable12;
  public static int drawable13;
  public static int drawable14;
  public static int drawable15;
  public static int drawable16;
  /** Small icon of the chat-preview notification. */
  public static int notif = com.tordatro.finch.R.drawable.notif;
  /** Small icon of the communication notification, the same art. */
  public static int smallIcon = com.tordatro.finch.R.drawable.notif;
  /** Hint icon beside the pet widget's meter. */
  public static int meterIcon = com.tordatro.finch.R.drawable.meter_icon;

  public static int streakPlaceholder = com.tordatro.finch.R.drawable.streak_placeholder;
  public static int petPlaceholder = com.tordatro.finch.R.drawable.pet_placeholder;
  public static int actionOpenGoal = com.tordatro.finch.R.drawable.goal_action_open_goal;
  public static int actionOpenActivity = com.tordatro.finch.R.drawable.goal_action_open_activity;
  public static int actionDefault = com.tordatro.finch.R.drawable.goal_action_default;
  public static int moodIcon1 = com.tordatro.finch.R.drawable.cysario_mood_1;
  public static int ic_mood_1 = com.tordatro.finch.R.drawable.cysario_mood_1;
  public static int moodIcon2 = com.tordatro.finch.R.drawable.cysario_mood_2;
  public static int ic_mood_2 = com.tordatro.finch.R.drawable.cysario_mood_2;
  public static int moodIcon3 = com.tordatro.finch.R.drawable.cysario_mood_3;
  public static int ic_mood_3 = com.tordatro.finch.R.drawable.cysario_mood_3;
  public static int moodIcon4 = com.tordatro.finch.R.drawable.cysario_mood_4;
  public static int ic_mood_4 = com.tordatro.finch.R.drawable.cysario_mood_4;
  public static int moodIcon5 = com.tordatro.finch.R.drawable.cysario_mood_5;
  public static int ic_mood_5 = com.tordatro.finch.R.drawable.cysario_mood_5;
  public static int ic_undo = com.tordatro.finch.R.drawable.cysario_undo;
  public static int illustration_excited = com.tordatro.finch.R.drawable.cysario_excited;
  public static int notificationIcon = com.tordatro.finch.R.drawable.notif;
  static {
    // The values rise with the index but in uneven steps, so no value can be derived from a
    // neighbor and each must be edited on its own line.
    drawable0 = 2131230802;
    drawable1 = 2131230803;
    drawable2 = 2131230871;
    drawable3 = 2131230876;
    drawable4 = 2131230877;
    drawable5 = 2131230880;
    drawable6 = 2131230881;
    drawable7 = 2131230882;
    drawable8 = 2131230921;
    drawable9 = 2131230922;
    drawable10 = 2131230923;
    drawable11 = 2131230924;
    drawable12 = 2131230925;
    drawable13 = 2131230943;
    drawable14 = 2131230944;
    drawable15 = 2131230951;
    drawable16 = 2131230956;
  }
}
