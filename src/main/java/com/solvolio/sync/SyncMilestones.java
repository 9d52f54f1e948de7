package com.solvolio.sync;

import com.solvolio.utility.JsonUtility;

/**
 * Identifies the latest milestones achieved during a sync.
 */
public final class SyncMilestones {
	/**
	 * Both milestones start null until set.
	 */
	private SyncMilestone m_permissionMilestone;

	/**
	 * The permission milestone.
	 */
	public SyncMilestone getPermissionMilestone() {
		return m_permissionMilestone;
	}

	public void setPermissionMilestone(SyncMilestone value) {
		m_permissionMilestone = value;
	}

	private SyncMilestone m_itemMilestone;

	/**
	 * The item milestone.
	 */
	public SyncMilestone getItemMilestone() {
		return m_itemMilestone;
	}

	public void setItemMilestone(SyncMilestone value) {
		m_itemMilestone = value;
	}

	@Override
	public String toString()
	{
		return JsonUtility.toJson(this);
	}
}
