/*
 * Exegetical guide panel: a Bible reference guide whose content is a page under guide/exegetical
 * on the library server. It supplies its own preference file, titles, empty-state screen, panel
 * kind and analytics path. onCreate may show an onboarding dialog when the product configuration
 * allows it. onStart reports a view tagged with the current key's rendered text. The base class
 * handles key parsing and calls createReferenceUrl with the flattened reference.
 */
package com.solvolio.commonlogos.guides;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.EmptyStateViewManager;
import com.solvolio.commonlogos.guides.guidekey.ExegeticalGuideKeyManager;
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.UrlEncoding;

import java.net.URI;

public class ExegeticalGuidePanelFragment extends BibleReferenceGuidePanelFragment
{
    //region Creation

    public static ExegeticalGuidePanelFragment newInstance()
    {
        return new ExegeticalGuidePanelFragment();
    }

    public ExegeticalGuidePanelFragment() {
        // "ExegeticalGuide" becomes the favorites template name in the base class.
        super(new ExegeticalGuideKeyManager(), "ExegeticalGuide");
    }

    //region Implementation

    // region GuidePanelFragment

    @Override
    protected URI createReferenceUrl(String referenceString, String commaSeparatedResourceIds, boolean useVersePicker)
    {
        // Colons become dots before URL encoding, so a chapter:verse separator reaches the server
        // as a dot. Neither the resource ids nor the verse-picker flag affect the URL.
        String encodedReference = UrlEncoding.encode(referenceString.replace(":", "."));
        String baseUrl = LogosBaseUri.getBaseUri().libraryServerSecure;
        String exegetical = "guide/exegetical";
        String suffix = encodedReference + ".html";

        // The URL is the base + "guide/exegetical/" + encoded reference + ".html". The base must
        // end with a slash for this join to form a path.
        String urlString = baseUrl + exegetical + '/' + suffix;
        return UriUtility.createFromString(urlString);
    }

    @Override
    protected SharedPreferences getPreferences()
    {
        // "ExegeticalGuide" names the preference file for this panel.
        return getActivity().getSharedPreferences("ExegeticalGuide", Context.MODE_PRIVATE);
    }

    @Override
    protected String getPanelTitle() {
        return getResources().getString(R.string.exegetical_guide);
    }

    @Override
    protected String getFavoritesTitle() {
        // The favorites title joins the panel name and the history title with ": ".
        return getResources().getString(R.string.exegetical_guide) + ": " + getHistoryTitle();
    }

    @Override
    protected EmptyStateViewManager createEmptyStateViewManager() {
        // requireView throws unless the fragment's view exists, so this works only after the view
        // has been created.
        return new EmptyStateViewManager(requireView(), R.attr.exegeticalGuideEmptyStateImage,
                                         R.string.exegetical_guide,
                                         R.string.exegetical_guide_empty_state_description,
                                         R.string.guides_empty_state_select_passage,
                                         this::emptyStateOnClick);
    }

    private void emptyStateOnClick(View v)
    {
        // The empty-state button opens the verse picker so a passage can be chosen.
        showVersePicker();
    }

    @Override
    public ReadingPanelKind getReadingPanelKind()
    {
        return ReadingPanelKind.EXEGETICAL_GUIDE;
    }

    @Override
    protected String getResourceIdPreferenceName() {
        // Preference name for this panel's resource id, distinct from the passage guide's.
        return "ExegeticalGuideResourceId";
    }

    // endregion GuidePanelFragment

    // region PanelFragment

    @Override
    public void onStart() {
        super.onStart();

        // Before any key is set, the view is reported with a null key.
        String key = getGuideKey() != null ? getGuideKey().render() : null;
        TrackerUtility.sendView("/guide/exegetical", key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String guideTag = "ExegeticalGuide";
        // The onboarding dialog is requested only when the product configuration licenses this
        // feature. The same tag identifies the dialog when it is shown.
        boolean isSufficientFeatureLicensing = OnboardingDialogUtility.canShowOnboardingForFeature(guideTag, CommonLogosServices.getProductConfiguration());
        if (isSufficientFeatureLicensing)
        {
            String title = getResources().getString(R.string.onboarding_exegetical_guide_title);
            String body = getResources().getString(R.string.onboarding_exegetical_guide_guide_body);
            OnboardingDialogUtility.showOnboardingDialog(
                    getChildFragmentManager(),
                    guideTag,
                    R.drawable.ic_onboarding_guide,
                    title,
                    body);
        }
    }

    // endregion PanelFragment

    // endregion Implementation

}
