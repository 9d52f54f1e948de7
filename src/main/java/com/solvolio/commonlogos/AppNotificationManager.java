package com.solvolio.commonlogos;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A singleton that encapsulates handling notifications for the entire app. Each notification is
 * passed to the known instances of {@link com.solvolio.commonlogos.AppNotificationManager.
 * AppNotificationHandler}, most recently added first, until one is found that will handle it, at
 * which point no more handlers are called. Notifications that no handler accepts are kept and
 * reported to the registered listeners.
 */
public class AppNotificationManager {
	/**
	 * Unhandled notifications grouped by kind, so counts per kind need no scan; a kind with no
	 * entry counts as zero.
	 */
	private Map<AppNotificationKind, List<AppNotification>> m_notifications = new HashMap<>();
	private List<AppNotificationListener> m_notificationListeners = Lists.newArrayList();
	/**
	 * Kept in registration order; handleNotification walks it from the end, so later handlers get
	 * first refusal.
	 */
	private List<AppNotificationHandler> m_notificationHandlers = Lists.newArrayList();
	private final Handler m_uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created eagerly when the class loads, which also starts loading saved notifications in the
	 * background.
	 */
	private static AppNotificationManager s_instance = new AppNotificationManager();
	private final DispatcherCaller m_saveNotificationsCaller;

	private static String s_preferenceKey = "AppNotifications";
	private static TypeReference<List<AppNotification>> s_typeReference =
			new TypeReference<List<AppNotification>>(){};

	private AppNotificationManager() {
		Runnable saveRunnable = new Runnable() {
			@Override
			public void run() {
				new SaveNotificationsTask().execute();
			}
		};
		// Coalesces save requests so that a burst of additions within a second leads to a single
		// write of the whole list.
		m_saveNotificationsCaller = new DispatcherCaller(1000, saveRunnable);
		// Saved notifications are run through the handlers again, so a handler registered by now
		// can still claim them. Ones left unclaimed go back into the map and reach listeners, but
		// no save is requested.
		new LoadSavedNotificationsTask().execute();
	}

	/**
	 * Get the default instance of AppNotificationManager
	 */
	public static AppNotificationManager getInstance() {
		return s_instance;
	}

	public interface AppNotificationListener {
		/**
		 * Called on the main thread when a new {@link AppNotification AppNotification} is added.
		 * Your implementation of this should minimize its own blocking or long-running work
		 * because the method is blocking execution of all of the other
		 * {@link AppNotificationListener AppNotificationListeners} until it returns.
		 */
		void onNotificationAdded(AppNotification notification);
	}

	public interface AppNotificationHandler {
		/**
		 * Implementing this method allows your handler to intercept notifications that would be
		 * added to the notification list. This is useful in cases where you want to take action
		 * directly in response to a notification, rather than alerting the user, or you want to
		 * make sure that the system can handle the notification appropriately, such as in cases
		 * where it requires UI to handle properly.
		 * @param notification The {@link AppNotification} to be added
		 * @return true to indicate that the handler recognized the notification and that no
		 * further handlers should be called; false to indicate that the notification was not
		 * recognized and that other, pre-existing handlers should be called.
		 */
		boolean handleNotification(AppNotification notification);
	}

	/**
	 * Add notifications to be presented to the user either directly or through listeners. Each
	 * notification is first passed to each known instance of {@link AppNotificationHandler} until
	 * one of them notifies the system that it will handle the notification (or until all handlers
	 * have been tried). If no handler returns true for {@link AppNotificationHandler
	 * AppNotificationHandler.handleNotification}, the notification is added to the list for
	 * display to the user. If any notification was left unhandled, a request to save the list of
	 * notifications is made.
	 */
	public synchronized void addNotifications(List<AppNotification> notifications) {
		// A save is requested only when at least one notification stayed unhandled; if every
		// handler accepted, the stored list has not changed.
		if (!tryHandleNotifications(notifications)) {
			m_saveNotificationsCaller.callSoon();
		}
	}

	/**
	 * Get the current list of unhandled notifications currently contained in the system.
	 */
	public synchronized List<AppNotification> getNotifications() {
		// Returns a fresh list, so callers may keep or modify it without touching the map; the
		// order across kinds follows HashMap iteration and is not defined.
		List<AppNotification> res = Lists.newArrayList();
		for (List<AppNotification> notificationsOfKind : m_notifications.values()) {
			res.addAll(notificationsOfKind);
		}
		return res;
	}

	/**
	 * Get the number of unhandled notifications currently contained in the system of any of the
	 * given kinds.
	 */
	public synchronized int getNotificationCount(EnumSet<AppNotificationKind> kinds) {
		int res = 0;
		for (AppNotificationKind kind : kinds) {
			List<AppNotification> notificationsOfKind = m_notifications.get(kind);
			if (notificationsOfKind != null) {
				res += notificationsOfKind.size();
			}
		}
		return res;
	}

	/**
	 * Register a listener for changes made to the notifications list.
	 */
	public synchronized void addNotificationListener(AppNotificationListener notificationListener) {
		m_notificationListeners.add(notificationListener);
	}

	/**
	 * Remove a listener for changes made to the notifications list.
	 */
	public synchronized void removeNotificationListener(AppNotificationListener notificationListener) {
		m_notificationListeners.remove(notificationListener);
	}

	/**
	 * Called only from synchronized tryHandleNotifications, so the handler list is read under the
	 * manager's lock. Handlers therefore run while that lock is held.
	 */
	private boolean handleNotification(AppNotification notification) {
		// Go backwards in order to call the most recently added handlers first.
		for (int i = m_notificationHandlers.size() - 1; i >= 0; i--) {
			AppNotificationHandler handler = m_notificationHandlers.get(i);
			if (handler.handleNotification(notification)) {
				return true;
			}
		}

		return false;
	}

	private synchronized boolean tryHandleNotifications(List<AppNotification> notifications) {
		boolean allHandled = true;
		for (AppNotification notification : notifications) {
			if (!handleNotification(notification)) {
				allHandled = false;
				// Stored before listeners are told, so a listener that calls getNotifications sees
				// the new entry.
				putNotification(notification);
				notifyListeners(notification, m_notificationListeners);
			}
		}
		return allHandled;
	}

	private synchronized void putNotification(AppNotification notification) {
		AppNotificationKind kind = notification.getKind();
		List<AppNotification> notificationsOfKind =
				m_notifications.get(kind);
		if (notificationsOfKind == null) {
			notificationsOfKind = Lists.newArrayList();
			notificationsOfKind.add(notification);
			m_notifications.put(kind, notificationsOfKind);
		} else {
			notificationsOfKind.add(notification);
		}
	}

	/**
	 * Listeners run later on the main thread, not under the lock. They see the list as it is when
	 * the posted runnable runs, not as it was at posting time.
	 */
	private void notifyListeners(final AppNotification notification, final List<AppNotificationListener> listeners) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				List<AppNotificationListener> listenersCopy;
				synchronized (AppNotificationManager.this) {
					listenersCopy = Lists.newArrayList(listeners);
				}
				for (AppNotificationListener notificationListener : listenersCopy) {
					notificationListener.onNotificationAdded(notification);
				}
			}
		};

		m_uiHandler.post(runnable);
	}

	private class LoadSavedNotificationsTask extends OurAsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String json = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
					.getString(s_preferenceKey, null);
			if (json != null) {
				// Reads back the JSON written by SaveNotificationsTask; a null or empty result
				// leaves the map untouched.
				List<AppNotification> notifications = JsonUtility.fromJson(json, s_typeReference);
				if (notifications != null && notifications.size() != 0) {
					tryHandleNotifications(notifications);
				}
			}
			return null;
		}
	}

	private class SaveNotificationsTask extends OurAsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// getNotifications takes the manager's lock, so the snapshot is consistent even though
			// this runs off the main thread.
			String json = JsonUtility.toJson(getNotifications());
			PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
					.edit()
					.putString(s_preferenceKey, json)
					.apply();
			return null;
		}
	}
}
