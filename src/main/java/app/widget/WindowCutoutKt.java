/*
 * Assigns the given mode to the layoutInDisplayCutoutMode field of the given
 * WindowManager.LayoutParams.
 */
package app.widget;

import android.view.WindowManager;

public final class WindowCutoutKt {
  public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams setLayoutInDisplayCutoutMode,
      int mode) {
      setLayoutInDisplayCutoutMode.layoutInDisplayCutoutMode = mode;
  }
}
