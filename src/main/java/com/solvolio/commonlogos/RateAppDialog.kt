/*
 * Shows a three-button prompt asking the user to rate the app and passes each choice to
 * AppRatingManager. Positive opens the store's rating screen, negative turns off further prompts,
 * and neutral resets the requirements for involuntary prompts. close dismisses any dialog that is
 * showing and clears the reference, so calling it again has no effect.
 */
package com.solvolio.commonlogos

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.solvolio.utility.android.CrashUtility
import java.io.Closeable

class RateAppDialog(private val activity: Activity) : Closeable {
    private val appRatingManager: AppRatingManager = CommonLogosServices.getAppRatingManager()
    private var rateUsDialog: AlertDialog? = null

    /**
     * One listener serves all three buttons and branches on the button that was pressed.
     */
    private val onDialogButtonClick = DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> appRatingManager.showAppStoreRatingUIFromActivity(activity)
            DialogInterface.BUTTON_NEGATIVE -> appRatingManager.setShowAgainSetting(false)
            DialogInterface.BUTTON_NEUTRAL -> appRatingManager.resetInvoluntaryPromptRequirements()
        }
    }

    /**
     * Always returns true, because showDialog catches and reports its own failures.
     */
    fun show(): Boolean {
        showDialog()
        return true
    }

    override fun close() {
        if (rateUsDialog != null) {
            rateUsDialog!!.dismiss()
        }
        rateUsDialog = null
    }

    private fun showDialog() {
        rateUsDialog = AlertDialog.Builder(activity).create()
        if (rateUsDialog != null) {
            try {
                // rate_app_message is a format string that receives the app title as its only
                // argument.
                val message = String.format(
                    activity.getString(R.string.rate_app_message),
                    activity.getString(R.string.app_title)
                )
                rateUsDialog!!.setMessage(message)
                rateUsDialog!!.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    activity.getString(R.string.rate_app_positive_button),
                    onDialogButtonClick
                )
                rateUsDialog!!.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    activity.getString(R.string.rate_app_negative_button),
                    onDialogButtonClick
                )
                rateUsDialog!!.setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    activity.getString(R.string.rate_app_neutral_button),
                    onDialogButtonClick
                )
                rateUsDialog!!.show()
            } catch (e: Exception) {
                // If the dialog can't be shown, report it and stop prompting.
                CrashUtility.reportCaughtException(e)
                appRatingManager.setShowAgainSetting(false)
            }
        }
    }
}
