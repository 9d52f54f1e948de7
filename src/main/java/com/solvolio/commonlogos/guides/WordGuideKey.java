/*
 * Identifies a word study by up to three optional strings and turns them into a display label and
 * a parameters dictionary. create starts from an all-null key and then calls load with the
 * dictionary. saveCore writes only the parts that are set, under the names in Keys. equals and
 * hashCode use all three parts, so keys with equal parts work interchangeably as map keys.
 */
package com.solvolio.commonlogos.guides;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.ParametersDictionary;

/**
@ingroup CommonLogos

A GuideKey for the word study guide: the word as it appears in the text, its lemma and its word
number. Any of them may be missing, but a key has at least a word or a lemma.
 */
public final class WordGuideKey extends GuideKey
{
	/**
	Factory method
	@param params GuideKey dictionary, as saved by @c save
	 */
	@NonNull
	public static WordGuideKey create(ParametersDictionary params)
	{
		WordGuideKey key = new WordGuideKey(null, null, null);
		key.load(params);
		return key;
	}

	public WordGuideKey(@Nullable String word, @Nullable String lemma, @Nullable String wordNumber)
	{
		// Every word key passes the kind "Word" to the base class.
		super(Keys.KIND);
		m_word = word;
		m_lemma = lemma;
		m_wordNumber = wordNumber;
	}

	@Nullable
	public String getWord()
	{
		return m_word;
	}

	@Nullable
	public String getLemma()
	{
		return m_lemma;
	}

	@Nullable
	public String getWordNumber()
	{
		return m_wordNumber;
	}

	/**
	The word when there is one, otherwise the lemma.
	 */
	@NonNull
	@Override
	public String render()
	{
		if (m_word != null)
			return m_word;
		// For example, (null, "lemma.x", "wn.1") renders "lemma.x", and a key with only a word
		// number renders the empty string.
		return m_lemma == null ? "" : m_lemma;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == this)
		{
			return true;
		}
		// The exact class is compared rather than using instanceof, so an object of any other
		// class never equals a WordGuideKey.
		if (object != null && WordGuideKey.class.equals(object.getClass()))
		{
			WordGuideKey that = (WordGuideKey)object;
			return Objects.equal(m_word, that.m_word) && Objects.equal(m_lemma, that.m_lemma) && Objects.equal(m_wordNumber, that.m_wordNumber);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same three parts that equals compares, so equal keys hash alike.
		return HashCodeUtility.combineHashCodes(HashCodeUtility.getHashCode(m_word), HashCodeUtility.getHashCode(m_lemma), HashCodeUtility.getHashCode(m_wordNumber));
	}

	//region Private implementation
	private static final class Keys
	{
		public static final String KIND = "Word";

		public static final String WORD = "word";

		public static final String LEMMA = "lemma";

		public static final String WORD_NUMBER = "wordNumber";
	}

	@Override
	protected void loadCore(ParametersDictionary params)
	{
		// All three fields are overwritten, so loading replaces the whole key.
		m_word = params.get(Keys.WORD);
		m_lemma = params.get(Keys.LEMMA);
		m_wordNumber = params.get(Keys.WORD_NUMBER);
	}

	@Override
	protected void saveCore(ParametersDictionary params)
	{
		// Missing parts are left out rather than saved as empty entries.
		if (m_word != null)
			params.put(Keys.WORD, m_word);
		if (m_lemma != null)
			params.put(Keys.LEMMA, m_lemma);
		if (m_wordNumber != null)
			params.put(Keys.WORD_NUMBER, m_wordNumber);
	}

	/**
	 * Not final because loadCore assigns them after construction.
	 */
	private String m_word;
	private String m_lemma;
	private String m_wordNumber;
	//endregion
}
