package com.solvolio.commonlogos.guides;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.ParametersDictionary;

/**
@ingroup CommonLogos

A GuideKey that holds unparsed text.
 */
public final class UnparsedGuideKey extends GuideKey
{
	/**
	Factory method
	@param params GuideKey dictionary. This will be a dictionary you saved from another UnparsedGuideKey using
	@c com::logos::commonlogos::guides::GuideKey::save
	@returns An unparsed guidekey
	 */
	@NonNull
	public static UnparsedGuideKey create(ParametersDictionary params)
	{
		UnparsedGuideKey key = new UnparsedGuideKey();
		// loadCore rejects a missing "Text" entry, so keys made by this method always have
		// non-null text.
		key.load(params);
		return key;
	}

	/**
	Constructor
	@param text The unparsed user input
	 */
	public UnparsedGuideKey(String text)
	{
		super(Keys.KIND);
		// Null text is accepted here, unlike in create, and render maps it to "".
		m_text = text;
	}

	/**
	@return The unparsed user input. Will not be null if created from @c create
	 */
	@Nullable
	public String getText()
	{
		return m_text;
	}

	@NonNull
	@Override
	public String render()
	{
		return m_text == null ? "" : m_text;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == this)
		{
			return true;
		}
		// Exact class comparison keeps equals symmetric with other GuideKey subclasses.
		if (object != null && UnparsedGuideKey.class.equals(object.getClass()))
		{
			UnparsedGuideKey that = (UnparsedGuideKey)object;
			return Objects.equal(m_text, that.m_text);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// The hash uses only m_text, matching equals, and a null text is passed to the hash
		// utility as-is.
		return HashCodeUtility.getHashCode(m_text);
	}

	//region Private implementation
	private static final class Keys
	{
		public static final String KIND = "Unparsed";

		public static final String TEXT = "Text";
	}

	@Override
	protected void loadCore(ParametersDictionary params)
	{
		m_text = params.get(Keys.TEXT);
		Preconditions.checkNotNull(m_text);
	}

	@Override
	protected void saveCore(ParametersDictionary params)
	{
		// A key built with null text saves a null entry, which create would then refuse to load.
		params.put(Keys.TEXT, m_text);
	}

	/**
	 * This is used only by create, which fills m_text through load.
	 */
	private UnparsedGuideKey()
	{
		super(Keys.KIND);
	}

	private String m_text;
	//endregion
}
