/*
 * Immutable location pairing a resource ID with an article ID, both set once in the constructor.
 */
package com.solvolio.commonlogos;

public final class ArticleResourceLocation extends ResourceFeatureLocation
{
	public final String resourceId;
	public final String articleId;

	public ArticleResourceLocation(String resourceId, String articleId)
	{
		this.resourceId = resourceId;
		this.articleId = articleId;
	}
}
