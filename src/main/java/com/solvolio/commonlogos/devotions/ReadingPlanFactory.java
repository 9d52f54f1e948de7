package com.solvolio.commonlogos.devotions;

import java.util.List;

/**
 * Holds the creation-state title, the options and the finished callback. This code only reads and
 * assigns them.
 */
public final class ReadingPlanFactory
{
	//A runnable that is called when we have finished loading the items that should be
	// displayed for this view.
	private Runnable m_finishedLoadingCallback;

	//The title that should be displayed at that instant.
	private int m_titleResourceIdForCreationState;

	//The options that should be displayed.
	private List<String> m_optionsForCreationState;

	public void setFinishedLoadingCallback(Runnable finishedLoadingCallback)
	{
		m_finishedLoadingCallback = finishedLoadingCallback;
	}

	public int getTitleResourceIdForCurrentCreationState()
	{
		return m_titleResourceIdForCreationState;
	}

	public List<String> getOptionsForCreationState()
	{
		return m_optionsForCreationState;
	}
}
