/*
 * Declares sixty-six int fields in three groups: stringA to stringZ, stringLowerA to stringLowerZ,
 * and stringLowerA0 to stringLowerN0. The static initializer assigns each a fixed value when the
 * class first loads. The fields are not final, so each read sees the value stored at that moment.
 */
package app.widget;

public abstract class StringIds {
  public static int stringA;
  public static int stringB;
  public static int stringC;
  public static int stringD;
  public static int stringE;
  public static int stringF;
  public static int stringG;
  public static int stringH;
  public static int stringI;
  public static int stringJ;
  public static int stringK;
  public static int stringL;
  public static int stringM;
  public static int stringN;
  public static int stringO;
  public static int stringP;
  public static int stringQ;
  public static int stringR;
  public static int stringS;
  public static int stringT;
  public static int stringU;
  public static int stringV;
  public static int stringW;
  public static int stringX;
  public static int stringY;
  public static int stringZ;
  public static int stringLowerA;
  public static int stringLowerB;
  public static int stringLowerC;
  public static int stringLowerD;
  public static int stringLowerE;
  public static int stringLowerF;
  public static int stringLowerG;
  public static int stringLowerH;
  public static int stringLowerI;
  public static int stringLowerJ;
  public static int stringLowerK;
  public static int stringLowerL;
  public static int stringLowerM;
  public static int stringLowerN;
  public static int stringLowerO;
  public static int stringLowerP;
  public static int stringLowerQ;
  public static int stringLowerR;
  public static int stringLowerS;
  public static int stringLowerT;
  public static int stringLowerU;
  public static int stringLowerV;
  public static int stringLowerW;
  public static int stringLowerX;
  public static int stringLowerY;
  public static int stringLowerZ;
  public static int stringLowerA0;
  public static int stringLowerB0;
  public static int stringLowerC0;
  public static int stringLowerD0;
  public static int stringLowerE0;
  public static int stringLowerF0;
  public static int stringLowerG0;
  public static int stringLowerH0;
  public static int stringLowerI0;
  public static int stringLowerJ0;
  public static int stringLowerK0;
  public static int stringLowerL0;
  public static int stringLowerM0;
  public static int stringLowerN0;

  /** Texts of the app-blocking overlay. */
  public static int focusTitle = com.tordatro.finch.R.string.focus_overlay_title;
  public static int sleepTitle = com.tordatro.finch.R.string.sleep_overlay_title;
  public static int returnButton = com.tordatro.finch.R.string.overlay_return_button;

  public static int partMidday = com.tordatro.finch.R.string.goal_part_midday;
  public static int partAfterWork = com.tordatro.finch.R.string.goal_part_after_work;
  public static int partBedtime = com.tordatro.finch.R.string.goal_part_bedtime;
  public static int partDefault = com.tordatro.finch.R.string.goal_part_default;
  public static int toGo = com.tordatro.finch.R.string.goal_to_go;
  public static int afterCount = com.tordatro.finch.R.string.goal_after_count;
  public static int afterLater = com.tordatro.finch.R.string.goal_after_later;
  public static int priority = com.tordatro.finch.R.string.goal_priority_goal;
  public static int allDoneBedtime = com.tordatro.finch.R.string.goal_all_done_bedtime;
  public static int allDoneToday = com.tordatro.finch.R.string.goal_all_done_today;
  public static int completeDescription = com.tordatro.finch.R.string.goal_complete_description;
  public static int counterDescription = com.tordatro.finch.R.string.goal_counter_description;
  public static int counterProgress = com.tordatro.finch.R.string.goal_counter_progress;
  public static int doneCountMany = com.tordatro.finch.R.string.goal_done_count_many;
  public static int doneCountOne = com.tordatro.finch.R.string.goal_done_count_one;
  public static int incrementDescription = com.tordatro.finch.R.string.goal_increment_description;
  public static int nextGoal = com.tordatro.finch.R.string.goal_next_goal;
  public static int noGoalsDetail = com.tordatro.finch.R.string.goal_no_goals_detail;
  public static int noGoalsTitle = com.tordatro.finch.R.string.goal_no_goals_title;
  public static int openAppPrompt = com.tordatro.finch.R.string.goal_open_app_prompt;
  public static int openDescription = com.tordatro.finch.R.string.goal_open_description;
  public static int timeLabel = com.tordatro.finch.R.string.goal_time_label;
  public static int guidedAllDone = com.tordatro.finch.R.string.guided_all_done;
  public static int widgetMessage1 = com.tordatro.finch.R.string.cysario_widget_message_1;
  public static int widgetMessage1Narrow = com.tordatro.finch.R.string.cysario_widget_message_1_narrow;
  public static int widgetMessage2 = com.tordatro.finch.R.string.cysario_widget_message_2;
  public static int widgetMessage2Narrow = com.tordatro.finch.R.string.cysario_widget_message_2_narrow;
  public static int widgetMessage3 = com.tordatro.finch.R.string.cysario_widget_message_3;
  public static int widgetMessage3Narrow = com.tordatro.finch.R.string.cysario_widget_message_3_narrow;
  public static int widgetMessage4 = com.tordatro.finch.R.string.cysario_widget_message_4;
  public static int widgetMessage4Narrow = com.tordatro.finch.R.string.cysario_widget_message_4_narrow;
  public static int widgetMessage5 = com.tordatro.finch.R.string.cysario_widget_message_5;
  public static int widgetMessage5Narrow = com.tordatro.finch.R.string.cysario_widget_message_5_narrow;
  public static int widgetMessage6 = com.tordatro.finch.R.string.cysario_widget_message_6;
  public static int widgetMessage6Narrow = com.tordatro.finch.R.string.cysario_widget_message_6_narrow;
  public static int widgetMessage7 = com.tordatro.finch.R.string.cysario_widget_message_7;
  public static int widgetMessage7Narrow = com.tordatro.finch.R.string.cysario_widget_message_7_narrow;
  public static int defaultBirdPetName = com.tordatro.finch.R.string.cysario_default_bird_name;
  public static int moodPickerDescription = com.tordatro.finch.R.string.cysario_mood_picker_description;
  public static int cysaRioConfirmationDescription = com.tordatro.finch.R.string.cysario_confirmation_description;
  public static int widget_picker_your_thought = com.tordatro.finch.R.string.widget_picker_your_thought;
  public static int widget_picker_undo = com.tordatro.finch.R.string.widget_picker_undo;
  public static int widget_picker_works_question = com.tordatro.finch.R.string.widget_picker_works_question;
  static {
    // By value, the lower-case group holds the smallest numbers, this upper-case group the middle
    // ones, and the A0 group the largest. stringA is exactly one above stringLowerZ, and
    // stringLowerA0 is exactly one above stringZ, so the three ranges touch without overlapping.
    stringA = 2131755126;
    stringB = 2131755127;
    stringC = 2131755128;
    // Steps within a group are not uniform: stringC to stringD jumps by six, and stringL to
    // stringM by seven.
    stringD = 2131755134;
    stringE = 2131755135;
    stringF = 2131755136;
    stringG = 2131755137;
    stringH = 2131755138;
    stringI = 2131755139;
    stringJ = 2131755140;
    stringK = 2131755141;
    stringL = 2131755142;
    stringM = 2131755149;
    stringN = 2131755150;
    stringO = 2131755151;
    stringP = 2131755152;
    stringQ = 2131755153;
    stringR = 2131755154;
    stringS = 2131755155;
    stringT = 2131755156;
    stringU = 2131755157;
    stringV = 2131755158;
    stringW = 2131755159;
    stringX = 2131755160;
    stringY = 2131755161;
    stringZ = 2131755162;
    stringLowerA = 2131755090;
    stringLowerB = 2131755091;
    stringLowerC = 2131755092;
    stringLowerD = 2131755093;
    stringLowerE = 2131755094;
    stringLowerF = 2131755095;
    stringLowerG = 2131755096;
    // The lower-case run jumps by eight from stringLowerG to stringLowerH, and by four from
    // stringLowerQ to stringLowerR.
    stringLowerH = 2131755104;
    stringLowerI = 2131755105;
    stringLowerJ = 2131755106;
    stringLowerK = 2131755107;
    stringLowerL = 2131755108;
    stringLowerM = 2131755109;
    stringLowerN = 2131755110;
    stringLowerO = 2131755111;
    stringLowerP = 2131755112;
    stringLowerQ = 2131755113;
    stringLowerR = 2131755117;
    stringLowerS = 2131755118;
    stringLowerT = 2131755119;
    stringLowerU = 2131755120;
    stringLowerV = 2131755121;
    stringLowerW = 2131755122;
    stringLowerX = 2131755123;
    stringLowerY = 2131755124;
    stringLowerZ = 2131755125;
    stringLowerA0 = 2131755163;
    stringLowerB0 = 2131755164;
    stringLowerC0 = 2131755165;
    stringLowerD0 = 2131755166;
    stringLowerE0 = 2131755167;
    // stringLowerE0 to stringLowerF0 skips one value, and stringLowerK0 to stringLowerL0 skips
    // three.
    stringLowerF0 = 2131755169;
    stringLowerG0 = 2131755170;
    stringLowerH0 = 2131755171;
    stringLowerI0 = 2131755172;
    stringLowerJ0 = 2131755173;
    stringLowerK0 = 2131755174;
    stringLowerL0 = 2131755178;
    stringLowerM0 = 2131755180;
    stringLowerN0 = 2131755181;
  }
}
