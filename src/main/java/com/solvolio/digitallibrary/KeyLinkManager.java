package com.solvolio.digitallibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.DataUpdateUtility;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataType;
import com.solvolio.digitallibrary.web.PreferredResourcesService;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.ThreadUtility;

import java.util.Collection;
import java.util.List;

/**
* KeyLinkManager is the Android singleton service responsible for linking key-containing strings to
* a digital library resource.
*/
public final class KeyLinkManager {
  
  /**
   * SharedPreferences file name; changing it orphans previously stored preferred Bibles.
   */
  private static final String PREFERENCES_NAME = "KeyLinkManager";
  private static final String PREFERRED_BIBLES = "PreferredBibles";
  /**
   * Limits both the server fetch and how many entries are compared before rewriting the
   * preference.
   */
  private static final int MAX_PREFERRED_BIBLES = 10;

  private final KeyLinker m_local;
  private final KeyLinker m_remote;
  private final String m_defaultBibleResourceId;
  private List<String> m_preferredBibleResourceIds;
  private final SharedPreferences m_preferences;
  
  /**
   * Creates the KeyLinkManager.
   */
  public KeyLinkManager() {
    Log.i("KeyLinkManager", "Creating KeyLinkManager singleton");
    m_remote = new RemoteKeyLinker();
    m_local = new LocalKeyLinker();
    final Context context = ApplicationUtility.getApplicationContext();
    m_preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    m_defaultBibleResourceId = LogosServices.getProductConfiguration(context).getDefaultBibleResourceId();
    m_preferredBibleResourceIds = readPreferredBiblesPreference();
    // With nothing stored, the list starts with the default Bible so it is never empty after
    // construction.
    if (m_preferredBibleResourceIds.size() == 0 ) {
    	m_preferredBibleResourceIds = Lists.newArrayList(m_defaultBibleResourceId);
    }
    // Registered for the object's lifetime and unregistered only in finalize.
    LocalBroadcastManager.getInstance(context).registerReceiver(
        m_nonSyncUpdateReceiver, DataUpdateUtility.getNonSyncUpdateIntentFilter());
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      Log.i("KeyLinkManager", "Finalizing KeyLinkManager singleton");
      LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(
          m_nonSyncUpdateReceiver);
    } finally {
      super.finalize();
    }
  }

  /**
   * Given a request containing a string and possible context, extracts any key and returns the
   * appropriate range of text within whichever resource the linker determined to be the best match.
   * @param request the request for the key link action.
   * @return the result
   * @ see KeyLinkRequest
   * @ see KeyLinkResult
   * @ see KeyLinkError
   */
  public KeyLinkResult keyLink(final KeyLinkRequest request) {
    final boolean connected = NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext());
    Log.i("KeyLinkManager", "Executing keylink connected=" + connected);

    // Local-only when offline, or when the request has a reference or headword and its override
    // resource is local. && binds tighter than ||, so any offline request stays local.
    final boolean searchLocalOnly = !connected || (request.getReference() != null || request.getHeadword() != null) 
      && (request.getOverrideResource() != null && request.getOverrideResource().isLocal());
    if (!searchLocalOnly) {
    	Log.i("KeyLinkManager", "Looking up online");
    	final long startTime = System.currentTimeMillis();
    	final KeyLinkResult result = m_remote.keyLink(request);
    	final long endTime = System.currentTimeMillis();
    	Log.d("KeyLinkManager", "Looked up online in " + (endTime - startTime) + "ms");
    	// A null text range means the online lookup failed, so it falls through to the local
    	// linker and is not returned.
    	if (result.getTextRange() != null) {
    		return result;
    	} else {
    		Log.i("KeyLinkManager", "Online keylink failed (" + result.getError().name() + "), will try local");
    	}
    }
	Log.i("KeyLinkManager", "Looking up in local");
	return m_local.keyLink(request);
  }

  /**
   * Returns the id of the user's preferred Bible; otherwise returns a local Bible or the default Bible.
   * @return the user's preferred Bible, if available; otherwise a local Bible or the default Bible
   */
  public synchronized String getPreferredBibleResourceId() {
    // return a default while not signed in
    if (OurAccountManager.getInstance().isNotAuthenticated()) {
      return m_defaultBibleResourceId;
    } else if (m_preferredBibleResourceIds != null && m_preferredBibleResourceIds.size() > 0) {
      return m_preferredBibleResourceIds.get(0);
    } else {
      final String localPreferredBible = getPreferredLocalBibleResourceId();
      return localPreferredBible != null ? localPreferredBible : m_defaultBibleResourceId;
    }
  }

  /**
   * Returns the ordered list of the current user's preferred Bibles.
   * @return the ordered list of resourceIds
   */
  public synchronized List<String> getPreferredBibleResourceIds() {
    // Returns a copy so callers cannot change the shared list outside the lock.
    return m_preferredBibleResourceIds != null ? Lists.newArrayList(m_preferredBibleResourceIds) : null;
  }

  /**
   * Sets the preferred Bible for the user on the network, and to a localized preference.
   * @param resourceId the Bible resource id
   */
  public void setPreferredBibleResourceId(final String resourceId) {
    if (StringUtility.isNullOrEmpty(resourceId)) {
      Log.w("KeyLinkManager", "Attempting to set preferred Bible resourceid to empty/null value");
    } else {
      // Offline, the change is dropped entirely and nothing is saved locally.
      if (NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
        synchronized (KeyLinkManager.this) {
          List<String> newPreferredBibleResourceIds = getPreferredBibleResourceIds();
          if (newPreferredBibleResourceIds == null) {
            newPreferredBibleResourceIds = Lists.newArrayList();
          }

          // Removing first and then inserting at the front moves an existing id to the top without
          // duplicating it.
          newPreferredBibleResourceIds.remove(resourceId);
          newPreferredBibleResourceIds.add(0, resourceId);
          m_preferredBibleResourceIds = newPreferredBibleResourceIds;
          writePreferredBiblesPreference(newPreferredBibleResourceIds);
        }

        // Posted outside the lock so the network call does not hold the manager's monitor.
        OurAsyncTask.execute(new PostPreferredBibleResourceIdTask(), resourceId);
      }
    }
  }

  /**
   * Returns the current preferred local Bible resource id, if available.
   * @return preferred local Bible available locally; otherwise, the first local Bible in the case of no preference
   */
  public synchronized String getPreferredLocalBibleResourceId() {
    final List<String> preferredBibles = getPreferredBibleResourceIds();

    final ILibraryCatalog catalog = LogosServices.getLibraryCatalog();
    if (preferredBibles != null) {
      for (final String resourceId : preferredBibles) {
        // Preference order wins: the first preferred Bible installed locally is returned.
        if (catalog.isResourceLocal(resourceId)) {
          return resourceId;
        }
      }
    }

    // With no local preferred Bible, the first local resource of Bible type is returned; null if
    // there is none.
    for (final IResourceInfo resourceInfo : catalog.getLocalResourceInfos(new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TYPE))) {
      if (IResourceInfoUtility.getCommonResourceType(resourceInfo) == CommonResourceType.Bible) {
        return resourceInfo.getResourceId();
      }
    }
    return null;
  }

  /**
   * Gets the prioritized resources that match a given data type.
   * @return a collection of resources for <code>dataType</code>, in order of best match
   */
  public Collection<ResourcePrioritiesAndIdentifier> getPreferredResourcesForDataType(
      final IDataType dataType) {
    final ILibraryCatalog catalog = LogosServices.getLibraryCatalog();
    // Integer.MAX_VALUE asks for every matching resource, with no limit.
    return catalog.getPrioritizedResourcesForDataType(dataType.getName(), Integer.MAX_VALUE);
  }

  /**
   * This reads the preferred list of Bible resource ids that have already been set for this device.
   * The list should be kept in sync with the server.
   * @return the Bible resource ids
   */
  private synchronized List<String> readPreferredBiblesPreference() {
    final String ids = m_preferences.getString(PREFERRED_BIBLES, null);
    // Stored as newline-joined ids; a missing key yields an empty mutable list.
    return ids != null ? Splitter.on('\n').splitToList(ids) : Lists.<String>newArrayList();
  }

  /**
   * This writes the given set of Bible resource ids as the preferred set of Bible ids for the current
   * user.
   * @param resourceIds the Bible resource ids
   */
  private synchronized void writePreferredBiblesPreference(final List<String> resourceIds) {
    // Compared against stored ids so the write happens only when something changed.
    final List<String> oldResourceIds = readPreferredBiblesPreference();

    // Check the list of resource ids being set
    final int oldResourceCount = Math.min(oldResourceIds.size(), MAX_PREFERRED_BIBLES);
    final int newResourceCount = Math.min(resourceIds.size(), MAX_PREFERRED_BIBLES);
    boolean preferredBiblesDiffer = oldResourceCount != newResourceCount;

    if (!preferredBiblesDiffer) {
      // See if we're equal.
      for (int i = 0; i < newResourceCount && i < oldResourceCount; ++i) {
        if (!Objects.equal(oldResourceIds.get(i), resourceIds.get(i))) {
          preferredBiblesDiffer = true;
          break;
        }
      }
    }

    // Only do the expensive I/O if we're different.
    if (preferredBiblesDiffer) {
      // apply() saves asynchronously, so a read right after may still see the old value.
      m_preferences.edit().putString(PREFERRED_BIBLES, Joiner.on('\n').join(resourceIds)).apply();
    }
  }

  /**
   * This fetches a list of preferred Bible resource ids from the server.
   */
  private void fetchPreferredResourcesData() {
    // Does network I/O, so it must not run on the main thread.
    ThreadUtility.verifyThreadIsInBackground();
    final Context applicationContext = ApplicationUtility.getApplicationContext();
    if (NetworkConnectivityUtility.isConnected(applicationContext)) {
      final PreferredResourcesService preferredResourcesService = new PreferredResourcesService();
      final List<String> preferredBiblesList = preferredResourcesService.getPreferredResourcesForType(
          CommonResourceType.Bible, MAX_PREFERRED_BIBLES);

      preferredResourcesService.close();

      // An empty or null server reply keeps the current list so it is not wiped.
      if (preferredBiblesList != null && preferredBiblesList.size() > 0) {
        synchronized (KeyLinkManager.this) {
          m_preferredBibleResourceIds = preferredBiblesList;
          writePreferredBiblesPreference(preferredBiblesList);
        }
      } else {
        Log.e("KeyLinkManager", "Error loading preferred resources");
      }
    }
  }

  /**
   * Async task responsible for posting the set preferred Bible to the server.
   */
  private class PostPreferredBibleResourceIdTask extends OurAsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(final String... params) {
      final String resourceId = params[0];
      final Context applicationContext = ApplicationUtility.getApplicationContext();
      if (NetworkConnectivityUtility.isConnected(applicationContext)) {
          final PreferredResourcesService preferredResourcesService = new PreferredResourcesService();
          final boolean success = preferredResourcesService.setPreferredBible(resourceId);
          preferredResourcesService.close();

          // If the post fails, the server's list is reloaded, replacing the optimistic local
          // change.
          if (!success) {
            fetchPreferredResourcesData();
          }
      }
      return null;
    }
  }

  /**
   * Broadcast receiver for non-sync updates.
   */
  private final BroadcastReceiver m_nonSyncUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // Fetch the preferred Bibles in the background.
      OurAsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          // Runs off the receiver thread because fetching does network I/O.
          fetchPreferredResourcesData();
        }
      });
    }
  };
}
