package com.solvolio.commonlogos;

import android.app.Activity;

import java.util.EnumSet;

public interface ISharedProductConfiguration
{
    /**
     * Study guides that a product configuration can enable through getGuides.
     */
    enum ProductConfigurationGuide
    {
        WORD_STUDY,
        PASSAGE_GUIDE,
        EXEGETICAL_GUIDE,
        TOPIC_GUIDE
    }

    /**
     *
     * @return the name of the product to be used in the application name, dialogs, etc.
     */
    String getProductName();

    /**
     *
     * @return the class of the activity that is the "main" activity, which is the one you return to when pressing the back button
     * enough times in the application.
     */
    Class<? extends Activity> getMainActivityClass();

    /**
     *
     * @return the default for showing footnotes inline.
     */
    boolean getInlineFootnotesDefault();

    /**
     *
     * @return true if community notes are supported in the application, false otherwise.
     */
    boolean hasCommunityNotes();

    /**
     *
     * @return true if the supplied library document kind is supported by this product.
     */
    boolean supportsDocumentKind(String documentKind);

    boolean supportsReadingPlans(); // true if reading plans are supported in the application, false otherwise.

    /**
     *
     * @return the resource id of the default Bible.
     */
    String getDefaultBibleResourceId();

    /**
     *
     * @return the resource id of the commentary.
     */
    String getCommentaryResourceId();

    /**
     *
     * @return the resource id of the study Bible.
     */
    String getStudyBibleResourceId();


    /**
     *
     * @return the default Bible reference.
     */
    String getDefaultBibleReference();

    /**
     *
     * @return the web app URL.
     */
    String getWebAppUrl();

    /**
     *
     * @return the API token to use when sending Amplitude analytics data.
     */
    String getAmplitudeAnalyticsKey();


    /**
     * Are we a bible app or just have bible functionality such as study notes/DLG?
     */
    boolean isBibleApp();

    /**
     *
     * @return true if panel linking should be on by default.
     */
    boolean isPanelLinkingOnByDefault();

    /**
     *
     * @return the set of enabled product configuration guides.
     *
     */
    EnumSet<ProductConfigurationGuide> getGuides();
}
