package com.solvolio.utility;

/**
 * Listener for progress updates.
 *
 */
public interface ProgressListener {

	/**
	 * Raised to report on progress.
	 * @param progress The progress.
	 */
	public void onProgress(float progress);

}
