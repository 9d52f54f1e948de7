package com.solvolio.digitallibrary;

import com.google.common.collect.Sets;

import java.util.EnumSet;

/**
 * {@link DownloadState} describes the current download state of the local <i>Resource</i>, if any.
 */
public enum DownloadState {
	LOCAL,
	REMOTE,

	// these technically aren't download states, but it's one enum to track the state of
	// a resource.
	INSTALLING,
	DOWNLOADING,
	DOWNLOADING_INSTALLING,

	// states while an update to an existing local resource is in progress
	INSTALLING_UPDATE,
	DOWNLOADING_UPDATE,
	DOWNLOADING_INSTALLING_UPDATE,

	// In this state, there is a local resource that still works, but there is a new version
	// available.
	NEW_VERSION_AVAILABLE,
	;

	/**
	 * These return the shared static sets, so a caller that mutates one changes it for everyone.
	 */
	public static EnumSet<DownloadState> getDownloadingSet() { return DOWNLOADING_SET; }

	public static EnumSet<DownloadState> getDownloadableSet() { return DOWNLOADABLE; }

	public static EnumSet<DownloadState> getLocalOrDownloadingSet() { return LOCAL_OR_DOWNLOADING_SET; }

	public boolean isLocal() {
		return LOCAL_SET.contains(this);
	}

	public static EnumSet<DownloadState> getLocalSet() {
		return LOCAL_SET;
	}

	public boolean isDownloading() {
		return DOWNLOADING_SET.contains(this);
	}

	public boolean isInstalling() {
		return INSTALLING_SET.contains(this);
	}
	

	/**
	 * Update states count as local because a working older version still exists.
	 */
	private static final EnumSet<DownloadState> LOCAL_SET = EnumSet.of(
            LOCAL,
            INSTALLING_UPDATE,
            DOWNLOADING_UPDATE,
            DOWNLOADING_INSTALLING_UPDATE,
			NEW_VERSION_AVAILABLE);

	/**
	 * INSTALLING states count as downloading too.
	 */
	private static final EnumSet<DownloadState> DOWNLOADING_SET = EnumSet.of(
            INSTALLING,
            DOWNLOADING,
            DOWNLOADING_INSTALLING,
            DOWNLOADING_UPDATE,
            DOWNLOADING_INSTALLING_UPDATE);

	private static final EnumSet<DownloadState> INSTALLING_SET = EnumSet.of(
			INSTALLING,
			DOWNLOADING_INSTALLING,
			INSTALLING_UPDATE,
			DOWNLOADING_INSTALLING_UPDATE
	);

	/**
	 * Built from the two sets above, so it must be declared after them.
	 */
	private static final EnumSet<DownloadState> LOCAL_OR_DOWNLOADING_SET = EnumSet.copyOf(Sets.union(getLocalSet(), getDownloadingSet()));

	/**
	 * Only REMOTE can start a new download.
	 */
	private static final EnumSet<DownloadState> DOWNLOADABLE = EnumSet.of(REMOTE);
}
