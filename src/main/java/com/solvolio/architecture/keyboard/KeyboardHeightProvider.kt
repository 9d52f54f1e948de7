/*
 * Measures the soft keyboard height with an invisible popup that is zero pixels wide and full
 * height, attached over the activity content. Each global layout of the popup's content subtracts
 * the visible frame bottom from the screen height and passes the result to observers. The
 * companion holds one instance. The activity must call createInstanceFor before anyone calls
 * getInstance, and replacing the instance dismisses the old popup and drops its observers. The
 * popup is shown only once the first observer is added.
 */
package com.solvolio.architecture.keyboard

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity

/**
 * The keyboard height provider, this class uses a PopupWindow
 * to calculate the window height when the soft keyboard is opened and closed.
 */
class KeyboardHeightProvider private constructor(private val activity: FragmentActivity): PopupWindow(activity) {

    /**
     * Holds the last nonzero height for each orientation; a zero reading leaves both unchanged, so
     * getLastKnownHeight reports the most recent open-keyboard height.
     */
    private var keyboardPortraitHeight: Int = 0
    private var keyboardLandscapeHeight: Int = 0
    /**
     * Each add or remove assigns a new list, so the notify loop keeps iterating its old list even
     * if an observer adds or removes itself during the loop.
     */
    private var observers = listOf<KeyboardHeightObserver>()
    private val parentView: View
    private var started : Boolean = false

    fun addKeyboardHeightObserver(observer : KeyboardHeightObserver) {
        Log.d("KeyboardHeightProvider", "addKeyboardHeightObserver")
        observers = observers.plus(observer)
        if (!started) {
            activity.runOnUiThread {
                start()
                // If the window token is still null, start posts itself to the parent view and
                // shows the popup once the window is attached.
                started = true
            }
        }
    }

    fun removeKeyboardHeightObserver(observer : KeyboardHeightObserver) {
        Log.d("KeyboardHeightProvider", "removeKeyboardHeightObserver")
        observers = observers.minus(observer)
    }

    fun getLastKnownHeight() : Int {
        // Any orientation other than portrait, including undefined, reads the landscape value.
        return if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
            keyboardPortraitHeight
        else
            keyboardLandscapeHeight
    }

    companion object {
        private lateinit var INSTANCE : KeyboardHeightProvider
        fun createInstanceFor(activity: FragmentActivity) {
            Log.d("KeyboardHeightProvider", "Creating new KeyboardHeightProvider")
            // The old instance's observers are cleared, so anything registered on it stops
            // receiving heights.
            if (::INSTANCE.isInitialized)
                INSTANCE.close()
            INSTANCE = KeyboardHeightProvider(activity)
        }
        fun getInstance() : KeyboardHeightProvider {
            if (::INSTANCE.isInitialized)
                return INSTANCE
            // Thrown when, for example, a KeyboardVisibilityProvider is built before the activity
            // has called createInstanceFor.
            throw IllegalStateException("KeyboardHeightProvider has not been initialized by the Activity")
        }
    }

    init {
        // Layout changes of the popup's content view are used to measure the keyboard height.
        contentView = generateContentView()
        softInputMode = SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // INPUT_METHOD_NEEDED lets the keyboard resize the popup's window, so its content lays out
        // again whenever the keyboard opens or closes.
        inputMethodMode = INPUT_METHOD_NEEDED
        parentView = activity.findViewById(android.R.id.content)
        // Zero width keeps the popup from covering the activity content while it still spans the
        // full height.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
        // This listener is never removed and lives as long as the content view.
        contentView.viewTreeObserver.addOnGlobalLayoutListener { this.handleOnGlobalLayout() }
    }

    private fun start() {
        Log.d("KeyboardHeightProvider", "start KeyboardHeightProvider")
        // Showing needs the activity window to be attached; without a token it is posted again.
        if (!isShowing && parentView.windowToken != null) {
            // ColorDrawable(0) is a fully transparent background.
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
        } else if (!isShowing) {
            parentView.post { start() }
        }
    }

    private fun close() {
        Log.d("KeyboardHeightProvider", "close KeyboardHeightProvider ")
        observers = listOf()
        dismiss()
    }

    private fun handleOnGlobalLayout() {
        val screenSize = Point()
        activity.windowManager.defaultDisplay.getSize(screenSize)

        val rect = Rect()
        contentView.getWindowVisibleDisplayFrame(rect)

        val cutoutTopInset = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
        } else 0
        // The keyboard height is the part of the screen below the visible display frame,
        // corrected by the top display cutout inset.
        val orientation = screenOrientation
        // Example: with a screen 2000 px tall, a frame bottom of 1200 and a cutout inset of 80,
        // the result is 880; with the keyboard closed and a bottom of 2000 and no cutout, the
        // result is 0.
        val keyboardHeight = screenSize.y - rect.bottom + cutoutTopInset
        // A zero reading is reported without overwriting the stored heights.
        if (keyboardHeight == 0) {
            notifyKeyboardHeightChanged(0, orientation)
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.keyboardPortraitHeight = keyboardHeight
            notifyKeyboardHeightChanged(keyboardPortraitHeight, orientation)
        } else {
            this.keyboardLandscapeHeight = keyboardHeight
            notifyKeyboardHeightChanged(keyboardLandscapeHeight, orientation)
        }
    }

    private fun generateContentView() : View {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(0, WindowManager.LayoutParams.MATCH_PARENT)
        layout.setBackgroundColor(Color.TRANSPARENT)
        return layout
    }

    /**
     * The orientation is read fresh on each call, so rotation is picked up without recreating the
     * popup.
     */
    private val screenOrientation: Int
        get() = activity.resources.configuration.orientation

    /**
     * Runs on the UI thread, because it is called from the global layout callback.
     */
    private fun notifyKeyboardHeightChanged(height: Int, orientation: Int) {
        Log.d("KeyboardHeightProvider", "notifyKeyboardHeightChanged Num observers: ${observers.size}")
        for (observer in observers) {
            observer.onKeyboardHeightChanged(height, orientation)
        }
    }
}
