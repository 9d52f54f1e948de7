/*
 * Two values telling whether a resource location is optional or required.
 */
package com.solvolio.commonlogos;

public enum ResourceLocationRequirement
{
	OPTIONAL,

	REQUIRED
}
