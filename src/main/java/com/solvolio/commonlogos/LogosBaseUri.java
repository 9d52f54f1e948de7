/*
 * Holds one lazily built, process-wide set of service base URI strings, each picked from a
 * production, prestage or test address by an endpoint type. setEndpoint must run before the first
 * getBaseUri call, because the instance is built once from whatever type is stored at that moment
 * and its fields are final. The constructor sends every address pair through the three-string
 * uriForEndpointType, and the two-string overload maps prestage and test to the same address. Both
 * static methods synchronize on the class, so the null check and the creation of the instance
 * cannot interleave between threads.
 */
package com.solvolio.commonlogos;

import android.util.Log;

public final class LogosBaseUri
{
	/**
	 * Shared instance, null until the first getBaseUri call; once set it is never replaced.
	 */
	private static LogosBaseUri s_baseUris;
	/**
	 * Starts at the int default 0, which equals ENDPOINT_TYPE_PRODUCTION, so production addresses
	 * are used if setEndpoint is never called.
	 */
	private static int s_endpointType;

	/**
	 * Builds the instance on the first call from the current s_endpointType, and every later call
	 * returns that same object.
	 */
	public static synchronized LogosBaseUri getBaseUri()
	{
		if (s_baseUris == null)
			s_baseUris = new LogosBaseUri(s_endpointType);

		return s_baseUris;
	}

	/**
	 * The range check runs even after the instance exists, so a bad value still throws at that
	 * point.
	 */
	public static synchronized void setEndpoint(int endpointType)
	{
		// Out-of-range values fail here, before any instance is built, so the switch in
		// uriForEndpointType never sees them through this path.
		if ((endpointType < ENDPOINT_TYPE_MIN) || (endpointType > ENDPOINT_TYPE_MAX))
			throw new IllegalArgumentException("endpointType=" + endpointType);

		// Once the instance is built, its final fields already hold the chosen addresses, so a new
		// type is dropped and only logged rather than applied.
		if (s_baseUris == null)
			s_endpointType = endpointType;
		else
			Log.e("LogosBaseUri", "Attempting to set endpoint after s_baseUris intialized.");
	}

	/**
	 * Each field goes through the two-string overload, so prestage and test both resolve to the
	 * second address. For example, with ENDPOINT_TYPE_PRESTAGE, accountsServiceV1 gets the test
	 * accounts host. The strings do not share one form: licenseService and ordersService end
	 * without a slash, resourceSoapService names a single .asmx endpoint, and libraryCatalogApiV2
	 * already carries a records/list path. Callers that join paths must handle each form as it is.
	 */
	private LogosBaseUri(int endpointType)
	{
		accountsServiceV1 = uriForEndpointType(endpointType, "https://accountsapi.publisher.example/v1/", "http://test.accountsapi.publisher.example/v1/");
		accountsServiceV2 = uriForEndpointType(endpointType, "https://accountsapi.publisher.example/v2/", "https://test.accountsapi.publisher.example/v2/");
		authorizationServices = uriForEndpointType(endpointType, "https://auth.publisher.example/oauth/v1/", "http://test.auth.publisher.example/oauth/v1/");
		bibliaServer = uriForEndpointType(endpointType, "http://reader.example/", "http://internal.reader.example/");
		commerceService = uriForEndpointType(endpointType, "https://services.publisher.example/commerce/v2/", "http://internal.services.publisher.example/commerce/v2/");
		communityNotesViewerLansavioServer = uriForEndpointType(endpointType, "https://embed.platform.example/", "http://internal.embed.platform.example/");
		communityService = uriForEndpointType(endpointType, "https://api.platform.example/community/v1/", "https://internal.services.publisher.example/community/v1/");
		customResourceMetadataSyncService = uriForEndpointType(endpointType, "https://customlibrarycatalogapi.publisher.example/v2/", "http://test.customlibrarycatalogapi.publisher.example/v2/");
		deviceServices = uriForEndpointType(endpointType, "https://services.publisher.example/devices/v1/", "https://internal.services.publisher.example/devices/v1/");
		documentSharingService = uriForEndpointType(endpointType, "https://docapi.publisher.example/v1/", "http://internal.docapi.publisher.example/v1/");
		favoritesSyncBase = uriForEndpointType(endpointType, "https://favoritesapi.publisher.example/v1/", "http://test.favoritesapi.publisher.example/v1/");
		lansavioServer = uriForEndpointType(endpointType, "https://platform.example/", "http://internal.platform.example/");
		highlightingStylesSyncService = uriForEndpointType(endpointType, "https://highlightingapi.publisher.example/v1/", "http://test.highlightingapi.publisher.example/v1/");
		licenseService = uriForEndpointType(endpointType, "https://licensesapi.publisher.example/v5", "http://test.licensesapi.publisher.example/v5");
		libraryServerSecure = uriForEndpointType(endpointType, "https://libapi.publisher.example/v1/", "http://test.libapi.publisher.example/v1/");
		libraryCatalogSyncService = uriForEndpointType(endpointType, "https://librarycatalogapi.publisher.example/v1/", "http://test.librarycatalogapi.publisher.example/v1/");
		mobileService = uriForEndpointType(endpointType, "https://libapi.publisher.example/v1/mobile/", "http://test.libapi.publisher.example/v1/mobile/");
		proclaimService = uriForEndpointType(endpointType, "https://proclaimservices.publisher.example/v1/", "http://test.proclaimservices.publisher.example/v1/");
		proclaimWebSyncService = uriForEndpointType(endpointType, "https://websync.publisher.example/v1/", "http://test.websync.publisher.example/v1/");
		ordersService = uriForEndpointType(endpointType, "https://ordersapi.publisher.example/v3", "http://test.ordersapi.publisher.example/v3");
		readingPlansSyncService = uriForEndpointType(endpointType, "https://readingplansapi.publisher.example/v3/", "http://test.readingplansapi.publisher.example/v3/");
		readingProgressSyncService = uriForEndpointType(endpointType, "https://readingprogressapi.publisher.example/v1/", "http://test.readingprogressapi.publisher.example/v1/");
		resourceSoapService = uriForEndpointType(endpointType, "https://legacyservices.example/services/ResourceServices.asmx", "http://internal.legacyservices.example/services/ResourceServices.asmx");
		// Here the production and test addresses differ in path layout as well as host:
		// collections sits under the catalog host in production but under its own host in test.
		resourceCollectionsSyncService = uriForEndpointType(endpointType, "https://librarycatalogapi.publisher.example/collections/v1/", "http://test.resourcecollectionsapi.publisher.example/v1/");
		resourceViewTrackingService = uriForEndpointType(endpointType, "https://resourceviewtracking.publisher.example/v1/", "http://internal.resourceviewtracking.publisher.example/v1/");
		touchpointsLogService = uriForEndpointType(endpointType, "https://touchpointslog.publisher.example/v2/", "http://internal.touchpointslog.publisher.example/v2/");
		userEventsService = uriForEndpointType(endpointType, "https://usereventsapi.publisher.example/v1/", "http://internal.usereventsapi.publisher.example/v1/");
		userInputsSyncService = uriForEndpointType(endpointType, "https://userinputsapi.publisher.example/v1/", "http://test.userinputsapi.publisher.example/v1/");
		verseOfTheDayService = uriForEndpointType(endpointType, "https://votdapi.publisher.example/v1/", "http://internal.votdapi.publisher.example/v1/");
		visualCopyService = uriForEndpointType(endpointType, "https://mediaapi.publisher.example/v1/", "http://test.mediaapi.publisher.example/v1/");
		libraryCatalogApiV2 = uriForEndpointType(endpointType, "https://librarycatalogapi.platform.example/v2/records/list", "http://test.librarycatalogapi.platform.example/v2/records/list");
		bibleComparisonService = uriForEndpointType(endpointType, "https://biblecomparisonapi.platform.example/v1/", "http://test.biblecomparisonapi.platform.example/v1/");
		libraryReportsService = uriForEndpointType(endpointType, "https://libraryreportsapi.platform.example/v1/", "https://test.libraryreportsapi.platform.example/v1/");
		libraryResourcesService = uriForEndpointType(endpointType, "https://libraryresourcesapi.platform.example/v1/", "https://test.libraryresourcesapi.platform.example/v1/");
	}

	/**
	 * Passes testUri as both the internal and the test address, so ENDPOINT_TYPE_PRESTAGE and
	 * ENDPOINT_TYPE_TEST give the same result.
	 */
	private static String uriForEndpointType(int endpointType, String productionUri, String testUri)
	{
		return uriForEndpointType(endpointType, productionUri, testUri, testUri);
	}

	/**
	 * Maps 0, 1 and 2 to the production, internal and test arguments. s_endpointType only ever
	 * holds 0 or a value that setEndpoint has range-checked, so the default branch is not reached
	 * through getBaseUri.
	 */
	private static String uriForEndpointType(int endpointType, String productionUri, String internalUri, String testUri)
	{
		switch (endpointType)
		{
		case ENDPOINT_TYPE_PRODUCTION:
			return productionUri;
		case ENDPOINT_TYPE_PRESTAGE:
			return internalUri;
		case ENDPOINT_TYPE_TEST:
			return testUri;
		default:
			throw new IllegalArgumentException("Unsupported type (" + endpointType + ")");
		}
	}

	/**
	 * Public final fields, assigned once in the constructor and read directly by callers as base
	 * addresses.
	 */
	public final String accountsServiceV1;
	public final String accountsServiceV2;
	public final String authorizationServices;
	public final String bibliaServer;
	public final String commerceService;
	public final String communityNotesViewerLansavioServer;
	public final String communityService;
	public final String customResourceMetadataSyncService;
	public final String deviceServices;
	public final String documentSharingService;
	public final String favoritesSyncBase;
	public final String lansavioServer;
	public final String highlightingStylesSyncService;
	public final String licenseService;
	public final String libraryServerSecure;
	public final String libraryCatalogSyncService;
	public final String mobileService;
	public final String proclaimService;
	public final String proclaimWebSyncService;
	public final String ordersService;
	public final String readingPlansSyncService;
	public final String readingProgressSyncService;
	public final String resourceSoapService;
	public final String resourceCollectionsSyncService;
	public final String resourceViewTrackingService;
	public final String touchpointsLogService;
	public final String userEventsService;
	public final String userInputsSyncService;
	public final String verseOfTheDayService;
	public final String visualCopyService;
	public final String libraryCatalogApiV2;
	public final String bibleComparisonService;
	public final String libraryReportsService;
	public final String libraryResourcesService;

	/**
	 * ENDPOINT_TYPE_MIN and ENDPOINT_TYPE_MAX bracket these three values for setEndpoint, so
	 * adding a type needs both the bound and a new case in uriForEndpointType.
	 */
	public static final int ENDPOINT_TYPE_PRODUCTION = 0;
	public static final int ENDPOINT_TYPE_PRESTAGE = 1;
	public static final int ENDPOINT_TYPE_TEST = 2;
	private static final int ENDPOINT_TYPE_MIN = 0;
	private static final int ENDPOINT_TYPE_MAX = 2;
}
