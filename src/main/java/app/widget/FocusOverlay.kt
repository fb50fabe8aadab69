/*
 * Shows an opaque full-screen system overlay window for a blocking session that is still running,
 * and removes it on request. overlayView is the only record of whether the overlay is showing: it
 * is set only after addView succeeds and is cleared before removal. The view tree is built in code
 * each time the overlay is shown, with its title chosen by the presentation type. The return
 * button removes the overlay, runs the callback, then starts the main activity in a new task.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tordatro.finch.FinchActivity

/**
 * Full-screen overlay: image and title in a scrolling center area, with a
 * full-width rounded return button at the bottom.
 */
internal class FocusOverlay(
    context: Context,
    private val onReturnToFinch: () -> Unit,
) {
    /**
     * The application context keeps the window and the later startActivity free of any single
     * Activity.
     */
    private val context: Context = context.applicationContext
    private val windowManager: WindowManager = this.context.getSystemService(WindowManager::class.java)
    private var overlayView: View? = null

    val isShowing: Boolean get() = overlayView != null

    fun showOverlay(session: AppBlockingSession): Boolean {
        // Calling again while the overlay is shown reports success without adding a second window.
        if (isShowing) return true
        // An expired session is not shown, for example one where end equals now returns false.
        if (session.endAtMillis - System.currentTimeMillis() <= 0) return false

        val view = buildOverlayView(session.presentation)
        // TYPE_APPLICATION_OVERLAY needs API 26 and the draw-over-other-apps grant.
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE are not set, so the window takes both focus
        // and touches from the app beneath. FLAG_KEEP_SCREEN_ON holds the screen awake while the
        // overlay is up.
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            PixelFormat.OPAQUE,
        ).apply {
            gravity = Gravity.CENTER
            // Lay out behind the system bars
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                @Suppress("DEPRECATION")
                setFitInsetsTypes(0)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Short-edge cutout mode lets the opaque background reach into the display cutout
                // as well.
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // If addView throws, overlayView stays null, so isShowing stays false and a later call can
        // try again.
        return try {
            windowManager.addView(view, layoutParams)
            overlayView = view
            true
        } catch (_: RuntimeException) {
            false
        }
    }

    fun removeOverlay() {
        val view = overlayView ?: return
        // Cleared before removal, so isShowing is false even if removeViewImmediate throws, and a
        // second call returns at once.
        overlayView = null
        try {
            windowManager.removeViewImmediate(view)
        } catch (_: RuntimeException) {
            // Overlay may already be detached.
        }
    }

    private fun returnToFinch() {
        // The overlay is removed before the callback and the launch, so neither runs while the
        // window is still attached.
        removeOverlay()
        onReturnToFinch()

        val launchIntent = Intent(context, FinchActivity::class.java).apply {
            // SINGLE_TOP reuses an instance already at the top of the task instead of stacking
            // another one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        context.startActivity(launchIntent)
    }

    private fun buildOverlayView(type: PresentationType): View {
        val bgColor = getColor(ColorResIds.background)
        val textColor = getColor(ColorResIds.text)
        val btnBgColor = getColor(ColorResIds.buttonBackground)
        val btnTextColor = getColor(ColorResIds.buttonText)

        // The clickable, focusable root takes taps that miss the button. Only the root is hidden
        // from accessibility, so the title and button can still be reached.
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(bgColor)
            setPadding(dpToPx(32), dpToPx(24), dpToPx(32), dpToPx(32))
            isClickable = true
            isFocusable = true
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        // Center content (image + text)
        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(0, dpToPx(24), 0, dpToPx(24))
        }

        // Bird image
        val lyingHeadUp = WidgetBitmapLoader.loadLyingHeadUpImage(context)
        // The image is optional; when the loader returns null, the title stands alone.
        if (lyingHeadUp != null) {
            val imageView = ImageView(context).apply {
                setImageBitmap(lyingHeadUp)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                layoutParams = LinearLayout.LayoutParams(dpToPx(120), dpToPx(74))
                contentDescription = null
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            contentLayout.addView(imageView)
        }

        // Title
        val titleView = TextView(context).apply {
            text = context.getString(
                when (type) {
                    PresentationType.FOCUS -> StringIds.focusTitle
                    PresentationType.SLEEP -> StringIds.sleepTitle
                },
            )
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            typeface = Typeface.create("sans-serif", Typeface.BOLD)
            gravity = Gravity.CENTER
            includeFontPadding = false
            setPadding(0, dpToPx(16), 0, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isAccessibilityHeading = true
            }
        }
        contentLayout.addView(titleView)

        // A height of 0 with weight 1 gives the scroll area all the space above the button.
        // fillViewport centres short content and lets tall content, such as large font sizes,
        // scroll.
        val scrollView = ScrollView(context).apply {
            isFillViewport = true
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f,
            )
            addView(
                contentLayout,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                ),
            )
        }
        root.addView(scrollView)

        // Return button
        val button = Button(context).apply {
            text = context.getString(StringIds.returnButton)
            setTextColor(btnTextColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.create("sans-serif", Typeface.BOLD)
            gravity = Gravity.CENTER
            isAllCaps = false
            background = GradientDrawable().apply {
                setColor(btnBgColor)
                // A 28dp radius is half the 56dp minimum height, which gives rounded pill ends.
                cornerRadius = dpToPx(28).toFloat()
            }
            setPadding(dpToPx(24), dpToPx(16), dpToPx(24), dpToPx(16))
            minimumHeight = dpToPx(56)
            isClickable = true
            isFocusable = true
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            )
            setOnClickListener { returnToFinch() }
        }
        root.addView(button)

        return root
    }

    private fun getColor(id: Int): Int = ContextCompat.getColor(context, id)

    /**
     * The result is truncated: 32dp at density 2.625 is 84px, and 28dp is 73.5, which becomes 73.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * context.resources.displayMetrics.density).toInt()
}
