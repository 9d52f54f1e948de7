/*
 * Enumerates the kinds of content a reading panel can show, from guides and resources to
 * documents, notes and search.
 */
package com.solvolio.commonlogos.reading;

public enum ReadingPanelKind {
	PASSAGE_GUIDE,
	EXEGETICAL_GUIDE,
	RESOURCE,
	TEXT_COMPARISON_GUIDE,
	WORD_STUDY_GUIDE,
	READING_PLAN_DOCUMENT,
	TOPIC_GUIDE,
	SINAI_TEST_WINDOW,
	MEDIA_OVERVIEW,
	CLIPPINGS_DOCUMENT,
	SERMON_DOCUMENT,
	PASSAGE_LIST_DOCUMENT,
	NOTES_TNG,
	PRAYERS,
	FACTBOOK,
	SEARCH
}
