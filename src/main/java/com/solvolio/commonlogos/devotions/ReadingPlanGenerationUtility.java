package com.solvolio.commonlogos.devotions;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.sync.client.StateChangedListener;
import com.solvolio.sync.client.SyncManagerBase;
import com.solvolio.sync.client.SyncManagerState;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.TimeUtility;

public final class ReadingPlanGenerationUtility
{
	//Start a new collaboration for a reading plan.  This depends on the group existing in the database, so this
	// method needs to account for the case that the group doesn't exist yet.
	public static void startCollaboration(final String readingPlanId, final int groupId, final int maxAttempts, final RunnableOfT<Boolean> onFinishedCallback)
	{
		//Check the sync status before requesting a sync.
		SyncManagerBase syncManager = CommonLogosServices.getSyncManager();
		// Idle and Error both count as not running, so a failed sync starts a fresh one.
		final boolean syncAlreadyStarted = !isSyncIdleOrError(syncManager.getState());

		syncManager.addOnStateChangedListener(new StateChangedListener()
		{
			//Flag that lets us start one more sync if a sync
			// was already running when we got here.
			private boolean m_hasRestartedSync;

			@Override
			public void stateChanged(SyncManagerState newState)
			{
				//If the sync isn't idle or in an error state, we don't have anything to do yet.
				if(!isSyncIdleOrError(newState))
					return;

				//If the sync was already started before we got here, and we haven't restarted yet, then we need to request another sync.
				if(syncAlreadyStarted && !m_hasRestartedSync)
				{
					m_hasRestartedSync = true;
					syncManager.syncNow();
					return;
				}

				//Wait a period of time before making a request.
				try
				{
					Thread.sleep(TimeUtility.secondsToMilliseconds(5));
				}
				catch(InterruptedException ex)
				{
					ex.printStackTrace();
				}

				//Actually request the new collaboration.  Keep a count so that we don't get stuck in a loop.
				boolean success = false;
				int attempts = 0;
				// Retries straight away with no delay. If maxAttempts is 0 or less, success stays
				// false and the callback still runs.
				while(!success && attempts < maxAttempts)
				{
					success = CommonLogosServices.getReadingPlanManager().startCollaboration(readingPlanId, String.valueOf(groupId));
					++attempts;
				}
				onFinishedCallback.run(success);

				//Unregister this handler
				syncManager.removeOnStateChangedListener(this);
			}
		});

		//The listener is registered first, so a sync that finishes at once is not missed.
		if(!syncAlreadyStarted)
			//A sync isn't in progress, so start one.
			syncManager.syncNow();
	}

	private static boolean isSyncIdleOrError(SyncManagerState state)
	{
		return state == SyncManagerState.Idle || state == SyncManagerState.Error;
	}
}
