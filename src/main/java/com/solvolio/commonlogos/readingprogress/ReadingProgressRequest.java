/*
 * Bundles a resource id, an optional version, a callback and a work state that
 * ReadingProgressManager.requestReadingProgress reads on its background and main threads.
 */
package com.solvolio.commonlogos.readingprogress;

import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.StandardWorkState;

public final class ReadingProgressRequest
{
	private final String m_resourceId;
	private final String m_resourceVersion; // May be null
	private final RunnableOfT<ReadingProgress> m_callback;
	private final WorkState m_workstate;

	public ReadingProgressRequest(String resourceId, String resourceVersion, RunnableOfT<ReadingProgress> callback)
	{
		super();
		m_resourceId = resourceId;
		m_resourceVersion = resourceVersion;
		m_callback = callback;
		// A fresh work state per request means cancelling affects only this request; the manager
		// checks it before loading and again before calling back.
		m_workstate = new StandardWorkState();
	}
	
	public String getResourceId()
	{
		return m_resourceId;
	}
	
	public String getResourceVersion()
	{
		return m_resourceVersion;
	}

	public RunnableOfT<ReadingProgress> getCallback()
	{
		return m_callback;
	}
	
	public WorkState getWorkstate()
	{
		return m_workstate;
	}
}
