package com.solvolio.commonlogos.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.utility.android.ApplicationUtility;

/*
    OnboardingDialogUtility
        .showOnboardingDialog() shows a Dialog explaining a feature.
    The user must respond positively; once confirmed, this is stored in preferences.
    If your feature code checks the value of OnboardingDialogUtility.canShowOnboardingForFeature(),
     then you can trigger this Onboarding screen every time your feature is accessed
     without showing it again after it has been confirmed.
 */
public final class OnboardingDialogUtility
{
    /**
     * The feature name is appended to this tag, so dialogs for different features can be shown at
     * the same time, but each feature gets at most one.
     */
    private static final String ONBOARDING_TAG = "OnboardingDialog";

    public static void showOnboardingDialog(FragmentManager fragmentManager, String featureName, int iconResourceId, CharSequence title, CharSequence body)
    {
        // Guards against stacking a second copy of the same feature's dialog when the feature is
        // opened again before the first is dismissed.
        if(fragmentManager.findFragmentByTag(ONBOARDING_TAG + featureName) != null)
        {
            Log.i("OnboardingDialogUtility", "Not showing onboarding for " + featureName + " because it's already showing");
            return;
        }
        Log.i("OnboardingDialogUtility", "Showing onboarding for " + featureName);
        DialogFragment modalFragment = OnboardingDialogFragment.newInstance(featureName, iconResourceId, title, body);
        modalFragment.show(fragmentManager, ONBOARDING_TAG + featureName);
    }

    public static boolean canShowOnboardingForFeature(String featureName, ProductConfiguration configuration)
    {
        // Onboarding is shown only when the product configuration allows it and the user has not
        // yet confirmed it for this feature.
        return configuration.showOnboarding() && !hasConfirmedOnboardingForFeature(featureName);
    }

    public static CharSequence boldText(String text)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        // Bolds the whole text from 0 to its length; exclusive flags keep later text inserted at
        // either end plain.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static void resetOnboarding()
    {
        // Clears every feature's confirmation at once, so all onboarding can be shown again.
        getPreferences().edit().clear().apply();
    }

    // internal accessor, called on user Confirm
    static void setConfirmedOnboardingForFeature(String featureName)
    {
        // The feature name itself is the preference key, so feature names must be unique and
        // stable.
        getPreferences().edit().putBoolean(featureName, true).apply();
    }

    private static boolean hasConfirmedOnboardingForFeature(String featureName)
    {
        return getPreferences().getBoolean(featureName, false);
    }

    private static SharedPreferences getPreferences()
    {
        Context context = ApplicationUtility.getApplicationContext();
        // The "Onboarding" file holds only confirmation flags.
        return context.getSharedPreferences("Onboarding", Context.MODE_PRIVATE);
    }
}
