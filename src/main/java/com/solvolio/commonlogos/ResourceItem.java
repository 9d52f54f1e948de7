/*
 * Holds a title id, resource id and resource title; toString prints all three fields.
 */
package com.solvolio.commonlogos;

public class ResourceItem
{
	int titleId;
	String resourceId;
	String resourceTitle;

	@Override
	public String toString() {
		return "ResourceItem[" +
			"titleId=" + titleId +
			", resourceId=" + resourceId +
			", resourceTitle=" + resourceTitle +
			']';
	}
}
