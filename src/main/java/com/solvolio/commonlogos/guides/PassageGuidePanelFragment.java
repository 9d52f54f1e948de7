/*
 * Passage guide panel built on the Bible reference base. It points at guide/passage pages on the
 * library server and supplies this panel's preference file, titles, empty state, panel kind and
 * analytics path. When the product configuration permits, onCreate requests an onboarding dialog
 * whose body has the panel name inserted in bold. onStart reports each view together with the
 * current key's rendered text.
 */
package com.solvolio.commonlogos.guides;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannedString;
import android.view.View;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.EmptyStateViewManager;
import com.solvolio.commonlogos.guides.guidekey.PassageGuideKeyManager;
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility;
import com.solvolio.commonlogos.onboarding.SpanFormatter;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.UrlEncoding;

import java.net.URI;

public class PassageGuidePanelFragment extends BibleReferenceGuidePanelFragment
{
    //region Creation

    public static PassageGuidePanelFragment newInstance()
    {
        return new PassageGuidePanelFragment();
    }
    public PassageGuidePanelFragment() {
        // "PassageGuide" is the template name the base class writes into favorites.
        super(new PassageGuideKeyManager(), "PassageGuide");
    }

    //region Implementation

    // region GuidePanelFragment

    @Override
    protected URI createReferenceUrl(String referenceString, String commaSeparatedResourceIds, boolean useVersePicker)
    {
        // Colons in the saved reference become dots before URL encoding, so a chapter:verse
        // separator reaches the server as a dot.
        String encodedReference = UrlEncoding.encode(referenceString.replace(":", "."));
        String baseUrl = LogosBaseUri.getBaseUri().libraryServerSecure;
        String passage = "guide/passage";
        String suffix = encodedReference + ".html";

        // The URL is the base + "guide/passage/" + encoded reference + ".html". Resource ids and
        // the verse-picker flag play no part.
        String urlString = baseUrl + passage + '/' + suffix;
        return UriUtility.createFromString(urlString);
    }

    @Override
    protected SharedPreferences getPreferences()
    {
        // "PassageGuide" names the preference file for this panel.
        return getActivity().getSharedPreferences("PassageGuide", Context.MODE_PRIVATE);
    }

    @Override
    protected String getPanelTitle() {
        return getResources().getString(R.string.passage_guide);
    }

    @Override
    protected String getFavoritesTitle() {
        // The favorites title joins the panel name and the history title with ": ".
        return getResources().getString(R.string.passage_guide) + ": " + getHistoryTitle();
    }

    @Override
    protected EmptyStateViewManager createEmptyStateViewManager() {
        // requireView throws unless the fragment's view exists, so this must run after the view is
        // created.
        return new EmptyStateViewManager(requireView(), R.attr.passageGuideEmptyStateImage,
                                         R.string.passage_guide,
                                         R.string.passage_guide_empty_state_description,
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
        return ReadingPanelKind.PASSAGE_GUIDE;
    }

    @Override
    protected String getResourceIdPreferenceName() {
        // A separate preference name keeps this panel's resource choice apart from the exegetical
        // guide's.
        return "PassageGuideResourceId";
    }

    // endregion GuidePanelFragment

    // region PanelFragment

    @Override
    public void onStart() {
        super.onStart();

        // Before any key is set, the view is reported with a null key.
        String key = getGuideKey() != null ? getGuideKey().render() : null;
        TrackerUtility.sendView("/guide/passage", key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String guideTag = "PassageGuide";
        // The dialog is requested only when the product configuration licenses this feature. The
        // tag also identifies the dialog.
        boolean isSufficientFeatureLicensing = OnboardingDialogUtility.canShowOnboardingForFeature(guideTag, CommonLogosServices.getProductConfiguration());
        if (isSufficientFeatureLicensing)
        {
            String title = getResources().getString(R.string.onboarding_passage_guide_title);
            // SpanFormatter puts the bold panel name into the body's format argument and returns
            // styled text, which a plain String.format would lose.
            SpannedString body = SpanFormatter.format(
                    getResources().getString(R.string.onboarding_passage_guide_body),
                    OnboardingDialogUtility.boldText(getResources().getString(R.string.passage_guide)));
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
