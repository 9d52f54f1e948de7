package com.solvolio.commonlogos.guides;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.ApplicationUtility;

/**
@ingroup CommonLogos

A GuideKey that holds the topic reference one would search for in the topic guide of Logos. It renders to the
plain text of that reference in the current locale.
*/
public final class TopicGuideKey extends GuideKey
{

	/**
	Constructor
	@param reference The topic we are searching for in the topic guide. Cannot be null
	*/
	public TopicGuideKey(IDataTypeReference reference)
	{
		// The kind string is passed to the base class so saved dictionaries can be told apart from
		// other guide key kinds.
		super(Keys.KIND);
		Preconditions.checkNotNull(reference);
		m_reference = reference;
	}

	/**
	Constructor for a topic guide parameters dictionary. These are dictionaries generally manually generated or
	generated from the @c save call of this GuideKey.
	@param params Parameters dictionary, which must store a serialized reference matching that of
	@c com.solvolio.datatypes.IDataTypeReference::saveToString
	 */
	public TopicGuideKey(ParametersDictionary params)
	{
		super(Keys.KIND);
		// load is expected to call loadCore, which throws if the stored reference cannot be
		// loaded, so a constructed key always holds a reference.
		load(params);
	}

	@NonNull
	public IDataTypeReference getReference()
	{
		return m_reference;
	}

	@NonNull
	@Override
	public String render()
	{
		// The null branch covers a key whose reference was never set, so render still returns a
		// non-null string.
		return m_reference != null ? m_reference.renderCurrentLocalePlainText() : "";
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == this)
		{
			return true;
		}
		// Exact class comparison, not instanceof, keeps equals symmetric with other GuideKey
		// subclasses.
		if (object != null && TopicGuideKey.class.equals(object.getClass()))
		{
			TopicGuideKey that = (TopicGuideKey)object;
			return Objects.equal(m_reference, that.m_reference);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Must hash the same field equals compares, so equal keys share a hash.
		return HashCodeUtility.getHashCode(m_reference);
	}

	//region Private implementation
	private static final class Keys
	{
		public static final String KIND = "Topic";

		public static final String REFERENCE = "ref";
	}

	@Override
	protected void loadCore(ParametersDictionary params)
	{
		Context applicationContext = ApplicationUtility.getApplicationContext();
		// A missing or unreadable "ref" entry yields null here and is rejected on the next line.
		m_reference = LogosServices.getDataTypeManager(applicationContext)
				.tryLoadReference(params.get(Keys.REFERENCE));
		Preconditions.checkNotNull(m_reference);
	}

	@Override
	protected void saveCore(ParametersDictionary params)
	{
		// The stored form is what loadCore reads back through tryLoadReference.
		params.put(Keys.REFERENCE, m_reference.saveToString());
	}

	private IDataTypeReference m_reference;
	//endregion
}
