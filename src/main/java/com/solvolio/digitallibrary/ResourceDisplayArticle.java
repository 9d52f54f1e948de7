/*
 * Abstract base for an article in a resource; it holds the resource for subclasses, which supply
 * the neighbouring articles.
 */
package com.solvolio.digitallibrary;

public abstract class ResourceDisplayArticle
{
	private final Resource m_resource;
	
	public ResourceDisplayArticle(Resource resource)
	{
		m_resource = resource;
	}
	
	protected final Resource getResource()
	{
		return m_resource;
	}
	
	public abstract ResourceDisplayArticle getNextArticle();
	public abstract ResourceDisplayArticle getPreviousArticle();
}
