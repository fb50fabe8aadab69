/*
 * Declares sixty-three int fields in three groups: viewLowerA0 to viewLowerK0, viewA to viewZ, and
 * viewLowerA to viewLowerZ. The static initializer assigns each a fixed value when the class first
 * loads. None of the fields is final, so readers see whatever value is stored when they read it,
 * and the compiler does not inline them.
 */
package app.widget;

public abstract class ViewIds {
  public static int viewLowerA0;
  public static int viewLowerB0;
  public static int viewLowerC0;
  public static int viewLowerD0;
  public static int viewLowerE0;
  public static int viewLowerF0;
  public static int viewLowerG0;
  public static int viewLowerH0;
  public static int viewLowerI0;
  public static int viewLowerJ0;
  public static int viewLowerK0;
  public static int viewA;
  public static int viewB;
  public static int viewC;
  public static int viewD;
  public static int viewE;
  public static int viewF;
  public static int viewG;
  public static int viewH;
  public static int viewI;
  public static int viewJ;
  public static int viewK;
  public static int viewL;
  public static int viewM;
  public static int viewN;
  public static int viewO;
  public static int viewP;
  public static int viewQ;
  public static int viewR;
  public static int viewS;
  public static int viewT;
  public static int viewU;
  public static int viewV;
  public static int viewW;
  public static int viewX;
  public static int viewY;
  public static int viewZ;
  public static int viewLowerA;
  public static int viewLowerB;
  public static int viewLowerC;
  public static int viewLowerD;
  public static int viewLowerE;
  public static int viewLowerF;
  public static int viewLowerG;
  public static int viewLowerH;
  public static int viewLowerI;
  public static int viewLowerJ;
  public static int viewLowerK;
  public static int viewLowerL;
  public static int viewLowerM;
  public static int viewLowerN;
  public static int viewLowerO;
  public static int viewLowerP;
  public static int viewLowerQ;
  public static int viewLowerR;
  public static int viewLowerS;
  public static int viewLowerT;
  public static int viewLowerU;
  public static int viewLowerV;
  public static int viewLowerW;
  public static int viewLowerX;
  public static int viewLowerY;
  public static int viewLowerZ;

  public static int widgetContainer = com.tordatro.finch.R.id.widget_container;
  public static int streakImage = com.tordatro.finch.R.id.streak_image;
  public static int petImage = com.tordatro.finch.R.id.pet_image;
  public static int root = com.tordatro.finch.R.id.goal_root;
  public static int baseSurface = com.tordatro.finch.R.id.goal_base_surface;
  public static int lowestSurface = com.tordatro.finch.R.id.goal_lowest_surface;
  public static int highestSurface = com.tordatro.finch.R.id.goal_highest_surface;
  public static int metaRow = com.tordatro.finch.R.id.goal_meta_row;
  public static int labelText = com.tordatro.finch.R.id.goal_label_text;
  public static int counterBadge = com.tordatro.finch.R.id.goal_counter_badge;
  public static int counterText = com.tordatro.finch.R.id.goal_counter_text;
  public static int iconImage = com.tordatro.finch.R.id.goal_icon_image;
  public static int smallGoalIconFrame = com.tordatro.finch.R.id.goal_small_goal_icon_frame;
  public static int smallGoalIcon = com.tordatro.finch.R.id.goal_small_goal_icon;
  public static int promptText = com.tordatro.finch.R.id.goal_prompt_text;
  public static int titleText = com.tordatro.finch.R.id.goal_title_text;
  public static int detailText = com.tordatro.finch.R.id.goal_detail_text;
  public static int buttonRow = com.tordatro.finch.R.id.goal_button_row;
  public static int putOffButton = com.tordatro.finch.R.id.goal_put_off_button;
  public static int primaryButton = com.tordatro.finch.R.id.goal_primary_button;
  public static int primaryButtonShadow = com.tordatro.finch.R.id.goal_primary_button_shadow;
  public static int primaryButtonSurface = com.tordatro.finch.R.id.goal_primary_button_surface;
  public static int primaryButtonIcon = com.tordatro.finch.R.id.goal_primary_button_icon;
  public static int guidedRoot = com.tordatro.finch.R.id.guided_root;
  public static int guidedTitle = com.tordatro.finch.R.id.guided_title;
  public static int guidedGoal = com.tordatro.finch.R.id.guided_goal;
  public static int guidedCompleteButton = com.tordatro.finch.R.id.guided_complete_button;
  public static int backgroundView = com.tordatro.finch.R.id.cysario_background_view;
  public static int emptyStateImage = com.tordatro.finch.R.id.cysario_empty_state_image;
  public static int emptyStateBadge = com.tordatro.finch.R.id.cysario_empty_state_badge;
  public static int emptyStateText = com.tordatro.finch.R.id.cysario_empty_state_text;
  public static int heartImage = com.tordatro.finch.R.id.cysario_heart_image;
  public static int heartBadge = com.tordatro.finch.R.id.cysario_heart_badge;
  public static int moodIcon = com.tordatro.finch.R.id.cysario_mood_icon;
  public static int logMessage = com.tordatro.finch.R.id.cysario_log_message;
  public static int logSecondaryText = com.tordatro.finch.R.id.cysario_log_secondary_text;
  public static int logIcon = com.tordatro.finch.R.id.cysario_log_icon;
  public static int logUndoButton = com.tordatro.finch.R.id.cysario_log_undo_button;
  public static int confirmText = com.tordatro.finch.R.id.cysario_confirm_text;
  public static int confirmBackground = com.tordatro.finch.R.id.cysario_confirm_background;
  public static int confirmShadow = com.tordatro.finch.R.id.cysario_confirm_shadow;
  public static int confirmForeground = com.tordatro.finch.R.id.cysario_confirm_foreground;
  public static int confirmButton = com.tordatro.finch.R.id.cysario_confirm_button;
  public static int confirmUndoButton = com.tordatro.finch.R.id.cysario_confirm_undo_button;
  public static int headerHeartsImage = com.tordatro.finch.R.id.cysario_header_hearts_image;
  public static int headerText = com.tordatro.finch.R.id.cysario_header_text;
  public static int headerLabel = com.tordatro.finch.R.id.cysario_header_label;
  public static int artwork = com.tordatro.finch.R.id.cysario_artwork;
  public static int undoContainer = com.tordatro.finch.R.id.cysario_undo_container;
  public static int undoButton = com.tordatro.finch.R.id.cysario_undo_button;
  public static int detailsContainer = com.tordatro.finch.R.id.cysario_details_container;
  public static int detailsButton = com.tordatro.finch.R.id.cysario_details_button;
  public static int heartSlot1 = com.tordatro.finch.R.id.cysario_heart_slot1;
  public static int heartSlot2 = com.tordatro.finch.R.id.cysario_heart_slot2;
  public static int heartSlot3 = com.tordatro.finch.R.id.cysario_heart_slot3;
  public static int heartSlot4 = com.tordatro.finch.R.id.cysario_heart_slot4;
  public static int heartSlot5 = com.tordatro.finch.R.id.cysario_heart_slot5;
  public static int moodButton1 = com.tordatro.finch.R.id.cysario_mood_button1;
  public static int moodButton2 = com.tordatro.finch.R.id.cysario_mood_button2;
  public static int moodButton3 = com.tordatro.finch.R.id.cysario_mood_button3;
  public static int moodButton4 = com.tordatro.finch.R.id.cysario_mood_button4;
  public static int moodButton5 = com.tordatro.finch.R.id.cysario_mood_button5;
  public static int moodFace1 = com.tordatro.finch.R.id.cysario_mood_face1;
  public static int moodFace2 = com.tordatro.finch.R.id.cysario_mood_face2;
  public static int moodFace3 = com.tordatro.finch.R.id.cysario_mood_face3;
  public static int moodFace4 = com.tordatro.finch.R.id.cysario_mood_face4;
  public static int moodFace5 = com.tordatro.finch.R.id.cysario_mood_face5;
  static {
    // Ordered by value, the groups run differently from how they are declared. viewLowerA to
    // viewLowerZ hold the smallest values, viewA to viewZ the middle ones, and this A0 group the
    // largest. Within this group the values rise but skip; for example, viewLowerA0 to viewLowerB0
    // steps by two.
    viewLowerA0 = 2131362159;
    viewLowerB0 = 2131362161;
    viewLowerC0 = 2131362209;
    viewLowerD0 = 2131362210;
    viewLowerE0 = 2131362211;
    viewLowerF0 = 2131362212;
    viewLowerG0 = 2131362224;
    viewLowerH0 = 2131362225;
    viewLowerI0 = 2131362226;
    viewLowerJ0 = 2131362227;
    viewLowerK0 = 2131362228;
    // viewA through viewR are consecutive, one apart each. From viewS onward the steps widen, and
    // viewZ is still below viewLowerA0.
    viewA = 2131362037;
    viewB = 2131362038;
    viewC = 2131362039;
    viewD = 2131362040;
    viewE = 2131362041;
    viewF = 2131362042;
    viewG = 2131362043;
    viewH = 2131362044;
    viewI = 2131362045;
    viewJ = 2131362046;
    viewK = 2131362047;
    viewL = 2131362048;
    viewM = 2131362049;
    viewN = 2131362050;
    viewO = 2131362051;
    viewP = 2131362052;
    viewQ = 2131362053;
    viewR = 2131362054;
    viewS = 2131362075;
    viewT = 2131362078;
    viewU = 2131362079;
    viewV = 2131362080;
    viewW = 2131362086;
    viewX = 2131362098;
    viewY = 2131362099;
    viewZ = 2131362107;
    // viewLowerZ is exactly one less than viewA, so this group's range runs straight into the
    // upper-case one. viewLowerV to viewLowerZ are consecutive, while viewLowerD to viewLowerU
    // rise in uneven steps.
    viewLowerA = 2131361864;
    viewLowerB = 2131361865;
    viewLowerC = 2131361866;
    viewLowerD = 2131361981;
    viewLowerE = 2131361982;
    viewLowerF = 2131361991;
    viewLowerG = 2131361992;
    viewLowerH = 2131361993;
    viewLowerI = 2131361994;
    viewLowerJ = 2131361995;
    viewLowerK = 2131361996;
    viewLowerL = 2131362006;
    viewLowerM = 2131362007;
    viewLowerN = 2131362008;
    viewLowerO = 2131362009;
    viewLowerP = 2131362010;
    viewLowerQ = 2131362011;
    viewLowerR = 2131362012;
    viewLowerS = 2131362013;
    viewLowerT = 2131362014;
    viewLowerU = 2131362015;
    viewLowerV = 2131362032;
    viewLowerW = 2131362033;
    viewLowerX = 2131362034;
    viewLowerY = 2131362035;
    viewLowerZ = 2131362036;
  }
}
