/*
 * Enumerates the features the app can navigate to, in alphabetical order; each constant's position
 * is also its value when it travels in an intent.
 */
package com.solvolio.commonlogos.app;

/**
 * The features the navigation drawer, shortcuts, notifications and "MobileAppFeature" links can
 * open. Intents carry a feature as its ordinal ("NavigateToFeature"), and links name it in camel
 * case (ReadingPlans for READING_PLANS), so the order and the names must stay as they are.
 */
public enum AppFeature
{
    ATLAS,
    AUDIO,
    CANVAS,
    CLIPPINGS,
    COMMUNITY_NOTES,
    COURSES,
    DEVELOPER,
    DOCUMENTS,
    EXEGETICAL_GUIDE,
    FACTBOOK,
    FAVORITES,
    GROUPS,
    HELP,
    HISTORY,
    /**
     * HOME has ordinal 14; a constant inserted anywhere above it would move HOME to 15, so an
     * intent already carrying 14 would open another feature.
     */
    HOME,
    LIBRARY,
    MEDIA,
    NOTES,
    PASSAGE_GUIDE,
    PASSAGE_LIST,
    PRAYERS,
    PREACHING_MODE,
    PREACHING_MODE_OPTIONAL,
    PREFERRED_BIBLE,
    PRESENTATION,
    PRESENTATIONS,
    READ,
    READING_PLANS,
    READ_LATER,
    REFERENCE_SCANNER,
    SEARCH,
    SERMONS,
    SETTINGS,
    SET_PREFERRED_BIBLE,
    STORE,
    SYNC_DATA,
    TEXT_COMPARISON,
    TOPIC_GUIDE,
    VISUAL_COPY,
    WORD_STUDY,
    WORD_STUDY_GUIDE,
    WORKSPACE
}
