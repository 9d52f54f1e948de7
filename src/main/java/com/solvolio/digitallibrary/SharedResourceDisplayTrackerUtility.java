package com.solvolio.digitallibrary;

/**
 * A global utility class for tracking events from resource display code.
 */
public class SharedResourceDisplayTrackerUtility {
	/** Interface to send analytics events during resource display. */
	public interface SharedResourceDisplayTracker {
		/**
		 * Signal that startup has completed.
		 * @param resourceDisplayClassName
		 *            {@link String} class name of the resource display in which
		 *            the startup occurred.
		 */
		void startupCompleted( final String resourceDisplayClassName );

		/**
		 * Send an analytics event.
		 * @param category
		 *            {@link String} event category.
		 * @param action
		 *            {@link String} event action.
		 */
		void sendEvent( final String category, final String action );
		
		/**
		 * Send an analytics event with extra context information.
		 * 
		 * @param category
		 * {@link String} event category.
		 * 
		 * @param action
		 * {@link String} event action.
		 * 
		 * @param contextType
		 * {@link String} what type of additional information is being provided.
		 * 
		 * @param contextValue
		 * {@link String} value for the additional context information
		 */
		public void sendEvent( String category, String action, String contextType, String contextValue );
	}
	
	/**
	 * Set the shared resource display tracker.
	 * @param tracker
	 *            {@link SharedResourceDisplayTracker} to be assigned.
	 */
	public static void init( final SharedResourceDisplayTracker tracker ) {
		// Must be called before any other method here; until then every call throws
		// NullPointerException on the null tracker.
		s_tracker = tracker;
	}

	/**
	 * Signal that startup has completed.
	 * @param resourceDisplayClassName
	 *            {@link String} class name of the resource display in which the
	 *            startup occurred.
	 */
	public static void startupCompleted( final String resourceDisplayClassName ) {
		s_tracker.startupCompleted( resourceDisplayClassName );
	}

	/**
	 * Send an analytics event.
	 * @param category
	 *            {@link String} event category.
	 * @param action
	 *            {@link String} event action.
	 */
	public static void sendEvent( final String category, final String action ) {
		s_tracker.sendEvent( category, action );
	}
	
	// Track events with a resourceId
	private static final String RESOURCE_ID_CONTEXT_TYPE = "resourceId";
	private static final String RESOURCE_DOWNLOAD_CATEGORY = "Resource Download";
	/**
	 * Download events share one category and pass the resource id as context, with only the action
	 * text differing.
	 */
	public static void trackResourceDownloadBegin(String resourceId) {
		s_tracker.sendEvent(RESOURCE_DOWNLOAD_CATEGORY, "Downloading", RESOURCE_ID_CONTEXT_TYPE, resourceId);
	}
	
	public static void trackResourceDownloadCancel(String resourceId) {
		s_tracker.sendEvent(RESOURCE_DOWNLOAD_CATEGORY, "Canceled", RESOURCE_ID_CONTEXT_TYPE, resourceId);
	}
	
	public static void trackResourceDownloadFail(String resourceId) {
		s_tracker.sendEvent(RESOURCE_DOWNLOAD_CATEGORY, "Failure", RESOURCE_ID_CONTEXT_TYPE, resourceId);
	}
	
	public static void trackResourceDownloadSuccess(String resourceId) {
		s_tracker.sendEvent(RESOURCE_DOWNLOAD_CATEGORY, "Success", RESOURCE_ID_CONTEXT_TYPE, resourceId);
	}

	private static SharedResourceDisplayTracker s_tracker;
}
