package com.solvolio.navigation

import android.annotation.SuppressLint
import android.content.Context

// contains the logic but not the host window that is physically performing the switching
/**
 * The class responsible for top-level navigation. In the new navigation system, [ScreenNavigator]
 * creates new [ScreenNavigation]s which can then be invoked ([go]) when ready to perform the
 * transition.
 */
class ScreenNavigator (private var dispatcher: ScreenDispatcher, private var history: ScreenHistory): IScreenNavigator {
    /**
     * Builds a new [ScreenNavigation] from the provided [screen]. The built screen navigation will
     * not be invoked until [navigation.go()][ScreenNavigation.go] is invoked.
     *
     * @param screen The screen that is being navigated to.
     * @return A [ScreenNavigation] object that can be invoked with [go()][ScreenNavigation.go].
     */
    fun buildNavigation(screen: Screen): ScreenNavigation {
        return ScreenNavigation(this.dispatcher, this.history, screen)
    }

    override fun goBack(): Boolean {
        return this.dispatcher.goBack(this.history)
    }

    override fun goBackWithResult(result: Any) {
        // Hands the result to the current entry's callback only, and does nothing when history is
        // empty. No back navigation happens here.
        this.history.current?.onResult?.invoke(result)
    }

    companion object {
        @JvmStatic
        @SuppressLint("WrongConstant")
        operator fun get(context: Context?): ScreenNavigator? {
            // The navigator is found through the context's system service lookup by name, and this
            // returns null if the context is null or the service is some other type.
            val service = context?.getSystemService("ScreenNavigator")
            return service as? ScreenNavigator
        }
    }
}
