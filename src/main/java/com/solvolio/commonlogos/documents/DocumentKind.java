package com.solvolio.commonlogos.documents;

/**
 * Represents a document kind.
 */
public abstract class DocumentKind
{
	public static final String SERMON_KIND_NAME = "Sermon";
	public static final String PASSAGE_LIST_KIND_NAME = "PassageList";
	public static final String READING_PLAN_KIND_NAME = "ReadingPlan";
	public static final String CLIPPINGS_KIND_NAME = "Clippings";

	private final String m_name;

	/**
	 * Initializes a new instance of the <see cref="DocumentKind"/> class.
	 *
	 * @param name The name of the document kind.
	 */
	public DocumentKind(String name)
	{
		m_name = name;
	}

	/**
	 * Gets the name of the document kind. Document kinds are compared by their name.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Returns a user-readable, localized title for the document kind.
	 */
	public abstract String getSingularTitle();

	/**
	 * Returns the plural form of the user-readable, localized title for the document kind.
	 */
	public abstract String getPluralTitle();

	/**
	 * Gets the localized title for a newly-created document of this kind.
	 */
	public abstract String getTitleForNewDocument();

	/**
	 * Gets the specialized document kind manager for this document kind.
	 */
	public abstract DocumentKindManager getDocumentKindManager();

	@Override
	public boolean equals(Object obj)
	{
		// Kinds are equal when their names match, whatever the subclass, so two subclasses with
		// the same name are equal.
		final DocumentKind item = !(obj instanceof DocumentKind) ? null : (DocumentKind)obj;
		return item != null && m_name.equals(item.m_name);
	}

	@Override
	public int hashCode()
	{
		return m_name.hashCode();
	}
}
