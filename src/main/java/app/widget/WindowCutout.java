/*
 * Assigns the given mode to the layoutInDisplayCutoutMode field of the given
 * WindowManager.LayoutParams.
 */
package app.widget;

import android.view.WindowManager;

public final class WindowCutout {
  public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params,
      int mode) {
      params.layoutInDisplayCutoutMode = mode;
  }
}
