/*
 * Background task that resumes downloads the library catalog still lists as in progress, then runs
 * the supplied callback. User downloads are restarted with the extra flag set to true, and
 * Wi-Fi-only ones through the two-argument overload. Automatic ones are not restarted; each is
 * passed to trySetDownloadedResource with false instead.
 */
package com.solvolio.commonlogos;

import com.solvolio.commonlogos.resourcedownload.ResourceDownloadManager;
import com.solvolio.digitallibrary.DownloadReason;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.utility.android.OurAsyncTask;

class RestartDownloadingResourceTasks extends OurAsyncTask<Void, Void, Void>
{
	private final ResourceDownloadManager m_resourceDownloadManager;
	private final Runnable m_onPostExecute;

	/**
	 * The callback must be non-null, since onPostExecute runs it without a check.
	 */
	public RestartDownloadingResourceTasks(Runnable onPostExecute)
	{
		m_onPostExecute = onPostExecute;
		m_resourceDownloadManager = ResourceDownloadManager.getInstance();
	}

	@Override
	protected Void doInBackground(Void... voids)
	{
		LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
		for(String resourceId : libraryCatalog.getAnyDownloadingResources(DownloadReason.USER))
		{
			m_resourceDownloadManager.startDownloadingResource(resourceId,
					DownloadReason.USER, true);
		}

		for(String resourceId : libraryCatalog.getAnyDownloadingResources(DownloadReason.USER_WIFI_ONLY))
		{
			m_resourceDownloadManager.startDownloadingResource(resourceId,
					DownloadReason.USER_WIFI_ONLY);
		}

		for(String resourceId : libraryCatalog.getAnyDownloadingResources(DownloadReason.AUTO))
		{
			libraryCatalog.trySetDownloadedResource(resourceId, DownloadReason.AUTO, false);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid)
	{
		m_onPostExecute.run();
	}
}
