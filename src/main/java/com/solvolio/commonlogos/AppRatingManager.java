package com.solvolio.commonlogos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.io.Closeable;
import java.io.File;

/**
 * A class to handle the application rating interaction.
 */
public class AppRatingManager {

	private final SharedPreferences m_preferences;

	public AppRatingManager()
	{
		// All rating state is kept in this named preferences file, not in the default shared
		// preferences.
		m_preferences = ApplicationUtility.getApplicationContext().getSharedPreferences("com.solvolio.commonlogos.RateAppDialog", Context.MODE_PRIVATE);
	}

	/**
	 * Whether the active product can request the app store's/marketplace's app rating UI.
	 * @return true if the app rating UI can be shown
	 */
	public boolean canShowAppStoreRatingUI()
	{
		// A product with no market URL can never show the store UI or the involuntary prompt.
		Uri marketAppInstallUrl = CommonLogosServices.getProductConfiguration().getMarketAppInstallUrl();
		return marketAppInstallUrl != null;
	}

	/**
	 * Shows the app store/marketplace app rating UI.
	 * @param activity the activity to use as the UI parent; if null, nothing is done
	 * @param disableInvoluntarySetting true to disable the setting for prompting for a rating,
	 * false to leave the setting in place
	 */
	public void showAppStoreRatingUIFromActivity(Activity activity, boolean disableInvoluntarySetting)
	{
		if (activity == null) {
			return;
		}

		Uri marketAppInstallUrl = CommonLogosServices.getProductConfiguration().getMarketAppInstallUrl();
		if (marketAppInstallUrl != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, marketAppInstallUrl);
			activity.startActivity(intent);
		}

		// When the rating has actually happened, we can call resetInvoluntaryPromptRequirements
		// to fully reset everything.
		if (disableInvoluntarySetting) {
			// Only the "show again" flag is cleared; session count, event count and
			// MayShowDialogEver are left as they are.
			setShowAgainSetting(false);
		}
	}

	/**
	 * Shows the app store/marketplace app rating UI and disables the setting for prompting for a
	 * rating, so the user will not be asked again for involuntary ratings until that setting is
	 * enabled again.
	 */
	public void showAppStoreRatingUIFromActivity(Activity activity) {
		showAppStoreRatingUIFromActivity(activity, true);
	}

	/**
	 * Determines whether the involuntary prompt can be shown.
	 */
	public boolean canShowInvoluntaryPrompt() {
		if (!canShowAppStoreRatingUI())
			return false;

		// There is no ceiling to the number of days, but we should return false if the user hasn't
		// been using the app long enough (in days)
		int days = getNumberOfDaysInstalled();

		// All three must hold: the user has not turned prompting off, the app is at least one day
		// old, and enough use has happened.
		return meetsShowableRequirement() &&
				meetsNumberOfDaysInstalledRequirement(days) &&
				meetsSignificantEventRequirement();
	}

	/**
	 * Show the rate app dialog. When launched this way {@code setShowAgainSetting(false)} will
	 * automatically be called to disable the "ShowDialogAgain" setting.
	 * @return The dialog that was shown. Must call {@code close()} once you are finished with
	 * it.
	 * @param parent the activity to use as the UI parent; may not be null
	 */
	public Closeable showAppRatingDialogFromActivity(Activity parent) {
		return showAppRatingDialogFromActivity(parent, true);
	}

	/**
	 * Show the rate app dialog.
	 * @param parent the activity to use as the UI parent; may not be null
	 * @param disableInvoluntarySetting true to disable the setting for prompting for a rating,
	 * false to leave the setting in place
	 * @return The dialog that was shown. Must call {@code close()} once you are finished with
	 * it.
	 */
	public Closeable showAppRatingDialogFromActivity(Activity parent, boolean disableInvoluntarySetting) {
		if (parent == null) {
			// Unlike the store variant, a null parent throws here instead of being ignored.
			throw new IllegalArgumentException("activity");
		}
		RateAppDialog rateAppDialog = new RateAppDialog(parent);
		rateAppDialog.show();

		// When the rating has actually happened, we can call resetInvoluntaryPromptRequirements
		// to fully reset everything.
		if (disableInvoluntarySetting) {
			setShowAgainSetting(false);
		}

		return rateAppDialog;
	}

	public void incrementSessionCounter() {
		int count = getSessionCount();
		setSessionCount(count + 1);

		Log.i("AppRatingManager", "incrementSessionCounter to " + getSessionCount());
		// Every session increment re-checks the conditions and may broadcast the prompt, so the
		// broadcast can be sent again in later sessions until the show-again flag is cleared.
		showRatingPromptIfNecessary();
	}

	/**
	 * Used to add significant events towards the requirement to show the rating dialog.
	 */
	public void addSignificantEvent(String eventName) {
		Log.i("AppRatingManager", "addSignificantEvent " + eventName);
		// Kept only in memory, so it starts again at zero in each process.
		m_significantEventCount++;
		showRatingPromptIfNecessary();
	}

	public void resetInvoluntaryPromptRequirements() {
		m_significantEventCount = 0;
		setMayShowDialogEver(true);
		setShowAgainSetting(true);
		// -1 is also the value read when no count is stored. With a count of -1,
		// incrementSessionCounter gives 0, and the prompt needs either three more sessions or one
		// more session plus a significant event.
		setSessionCount(-1);
	}

	// Local convenience
	private void doSendBroadcast(String intentName) {
		Intent intent = new Intent(intentName);
		LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent);
	}

	private boolean meetsShowableRequirement() {
		return getShowAgainSetting() && getMayShowDialogEver();
	}

	private boolean meetsSignificantEventRequirement() {
		int sessionCount = getSessionCount();
		int significantEventCount = m_significantEventCount;
		// For example, session count 3 passes alone, while count 1 or 2 also needs at least one
		// significant event in this process. A count of 0 or -1 never passes.
		return (sessionCount >= 3 || (sessionCount >= 1 && significantEventCount >= 1));
	}

	private void showRatingPromptIfNecessary() {
		if (canShowInvoluntaryPrompt()) {
			// Logged at error level while the other messages here use info.
			Log.e("AppRatingManager", "Sending broadcast to show the rating prompt");
			doSendBroadcast("AppRatingManager.ACTION_SHOW_RATING_PROMPT");
		}
	}

	private SharedPreferences getPreferences() {
		return m_preferences;
	}

	private boolean getShowAgainSetting() {
		return getPreferences().getBoolean("ShowDialogAgain", true);
	}

	public void setShowAgainSetting(boolean value) {
		getPreferences().edit().putBoolean("ShowDialogAgain", value).apply();
	}

	private boolean getMayShowDialogEver() {
		return getPreferences().getBoolean("MayShowDialogEver", true);
	}

	public void setMayShowDialogEver(boolean value) {
		getPreferences().edit().putBoolean("MayShowDialogEver", value).apply();
	}

	private int getSessionCount() {
		return getPreferences().getInt("SessionCounter", -1);
	}

	private void setSessionCount(int value) {
		getPreferences().edit().putInt("SessionCounter", value).apply();
	}

	private boolean meetsNumberOfDaysInstalledRequirement(int days) {
		// A -1 result (apk path or time not found) and the first 24 hours after install or update
		// both fail this check.
		return days >= 1;
	}

	private int m_significantEventCount;

	/**
	 * Returns the number of days since the app was installed, by looking at the last-modified
	 * date of the .apk.
	 *
	 * @return Number of days SINCE the file was last updated or -1 if the .apk can't be located
	 * or an exception occurs.
	 */
	private int getNumberOfDaysInstalled()
	{
		String appName = ApplicationUtility.getPackageName();
		if (appName == null || appName.length() == 0) {
			return -1;
		}

		String apkDir = null;
		try {
			ApplicationInfo applicationInfo = ApplicationUtility.getApplicationContext().getPackageManager().getApplicationInfo(appName, 0);
			apkDir = applicationInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppRatingManager", "Invalid application info due to missing application name", e);
		}

		if (apkDir == null) {
			return -1;
		}

		File file = new File(apkDir);
		// The apk's modification time changes when the app is updated, so the day count restarts
		// after an update. File.lastModified returns 0 when the time cannot be read, which is
		// treated as unknown.
		long lastModified = file.lastModified();
		if (lastModified != 0) {
			long millisDiff = System.currentTimeMillis() - lastModified;
			return (int) TimeUtility.millisecondsToDays(millisDiff);
		}

		return -1;
	}

}
