/*
 * Panel arguments for a reload, which name no requested resource id.
 */
package com.solvolio.commonlogos.resourcedisplay;

public class ReloadResourcePanelArguments extends ResourcePanelArguments
{
	@Override
	public String getRequestedResourceId() {
		return null;
	}
}
