/*
 * Public fields for a data type, a language and a nullable priority.
 */
package com.solvolio.digitallibrary.web;

import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public class MilestoneIndex
{
	public String dataType;
	public String language;
	public Integer priority;
}
