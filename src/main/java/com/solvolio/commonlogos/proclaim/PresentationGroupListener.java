package com.solvolio.commonlogos.proclaim;

public interface PresentationGroupListener
{
	/**
	 * Called when the user selects the group search option
	 */
	void onGroupSearchSelected();

	/**
	 * Called when the user selects a group
	 * @param groupId Group's Id
	 * @param groupName Group's name
	 */
	void onGroupSelected(String groupId, String groupName);
}
