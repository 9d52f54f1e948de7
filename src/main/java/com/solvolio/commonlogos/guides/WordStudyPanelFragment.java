/*
 * Shows a word-study web page in a reading panel. A key naming a word, lemma or word number
 * becomes a query URL on the secure library server, and the meta tags of the returned page are
 * read back into a new key. Typed text arrives as an unparsed key and is turned into a word key by
 * toWordGuideKey before a URL is built or a page result is kept. Favorites, tracking and
 * preferences all use the BibleWordStudy name.
 */
package com.solvolio.commonlogos.guides;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.common.collect.ImmutableMap;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.EmptyStateViewManager;
import com.solvolio.commonlogos.guides.guidekey.WordGuideKeyManager;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.UrlEncoding;

import java.net.URI;

/**
 * The Bible word study guide: a web page about one word, found by its surface word, lemma or word
 * number.
 */
public final class WordStudyPanelFragment extends WebViewGuidePanelFragment
{
	//region Construction
	@NonNull
	public static WordStudyPanelFragment newInstance()
	{
		return new WordStudyPanelFragment();
	}

	public WordStudyPanelFragment()
	{
		super(new WordGuideKeyManager());
	}
	//endregion

	//region ReadingPanelFragment
	@NonNull
	@Override
	public ReadingPanelKind getReadingPanelKind()
	{
		return ReadingPanelKind.WORD_STUDY_GUIDE;
	}
	//endregion

	//region Fragment
	@Override
	public void onStart()
	{
		super.onStart();
		// Reports a view of the word-study page; when there is no key yet, null is sent in place
		// of the rendered key.
		TrackerUtility.sendView("/guide/wordstudy", getGuideKey() != null ? getGuideKey().render() : null);
	}
	//endregion

	//region ReadingPanelEmptyStateFragmentBase
	@NonNull
	@Override
	protected EmptyStateViewManager createEmptyStateViewManager()
	{
		// requireView() means this may only run once the panel's view exists; the button's clicks
		// go to emptyStateOnClick.
		return new EmptyStateViewManager(requireView(), R.attr.wordStudyGuideEmptyStateImage, R.string.word_study, R.string.word_study_empty_state_description, R.string.empty_state_get_started, this::emptyStateOnClick);
	}

	private void emptyStateOnClick(final View v)
	{
		// The empty-state button activates the pane's action bar rather than loading a word
		// itself.
		getPaneActionBar().activate();
	}
	//endregion

	//region GuidePanelFragment
	@NonNull
	@Override
	protected String getPanelTitle()
	{
		return getResources().getString(R.string.word_study);
	}

	@NonNull
	@Override
	protected String getFavoritesTitle()
	{
		// Favorites are titled with the panel title, a colon and a space, then the current history
		// title.
		return getResources().getString(R.string.word_study) + ": " + getHistoryTitle();
	}

	/**
	 * Saved in the form the BibleWordStudy app command reads back.
	 */
	@Override
	@Nullable
	protected ParametersDictionary getFavoritesDictionary()
	{
		// An unparsed key or no key gives null, so only a parsed word key can become a favorite;
		// its Key entry holds the key's saved form.
		if (getGuideKey() instanceof WordGuideKey)
		{
			ParametersDictionary parametersDictionary = new ParametersDictionary();
			parametersDictionary.put("", "Guides");
			parametersDictionary.put("TemplateName", "BibleWordStudy");
			parametersDictionary.put("Key", getGuideKey().save().toString());
			return parametersDictionary;
		}

		return null;
	}

	@NonNull
	@Override
	protected SharedPreferences getPreferences()
	{
		// getActivity() must not be null here, so this is valid only while attached; the
		// preferences file is private to the app.
		return getActivity().getSharedPreferences("BibleWordStudy", Context.MODE_PRIVATE);
	}

	@Override
	@StringRes
	protected int getSearchViewHintText()
	{
		return R.string.lookup;
	}

	/**
	 * Typed text is looked up as the word itself.
	 */
	@NonNull
	@Override
	protected URI createUrl(@Nullable GuideKey guideKey, @NonNull String resourceId)
	{
		// A null key, or any key that is neither a word key nor unparsed text, ends in
		// IllegalArgumentException.
		WordGuideKey wordGuideKey = toWordGuideKey(guideKey);
		if (wordGuideKey == null)
			throw new IllegalArgumentException("" + guideKey);

		// Example: word "love" with no lemma or word number gives the base, then
		// guide/BibleWordStudy?word=love&contentType=html. Each parameter ends in '&', so
		// contentType always closes the query.
		StringBuilder url = new StringBuilder(LogosBaseUri.getBaseUri().libraryServerSecure + "guide/BibleWordStudy?");
		appendParameter(url, "word", wordGuideKey.getWord());
		appendParameter(url, "lemma", wordGuideKey.getLemma());
		appendParameter(url, "wordNumber", wordGuideKey.getWordNumber());
		url.append("contentType=html");
		return UriUtility.createFromString(url.toString());
	}

	/**
	 * The page names the word it shows in its meta tags; without them the requested word is kept.
	 */
	@Override
	@Nullable
	protected GuideKey parseGuideWebResponseContent(@Nullable GuideKey oldKey, @NonNull ImmutableMap<String, String> metaTagData)
	{
		String word = metaTagData.get(Metadata.WORD);
		String lemma = metaTagData.get(Metadata.LEMMA);
		String wordNumber = metaTagData.get(Metadata.WORD_NUMBER);
		// A word number alone is not enough for a new key; it is kept only when a word or lemma
		// comes with it, otherwise the requested key is kept.
		if (word != null || lemma != null)
			return new WordGuideKey(word, lemma, wordNumber);

		return toWordGuideKey(oldKey);
	}

	@NonNull
	@Override
	protected String getResourceIdPreferenceName()
	{
		// The word study is not tied to a resource, so no resource id is kept.
		return "";
	}

	@Override
	protected boolean hasVerseMapAction()
	{
		return false;
	}
	//endregion

	//region Private implementation
	private static final class Metadata
	{
		/**
		 * These meta tag names are the same names createUrl sends as query parameters.
		 */
		public static final String WORD = "word";

		public static final String LEMMA = "lemma";

		public static final String WORD_NUMBER = "wordNumber";
	}

	@Nullable
	private static WordGuideKey toWordGuideKey(@Nullable GuideKey guideKey)
	{
		if (guideKey instanceof WordGuideKey)
			return (WordGuideKey) guideKey;
		if (guideKey instanceof UnparsedGuideKey)
			return new WordGuideKey(((UnparsedGuideKey) guideKey).getText(), null, null);
		return null;
	}

	private static void appendParameter(StringBuilder url, String name, @Nullable String value)
	{
		// Null values are left out of the URL entirely rather than sent empty; each value is
		// URL-encoded before its '&'.
		if (value != null)
			url.append(name).append('=').append(UrlEncoding.encode(value)).append('&');
	}
	//endregion
}
