package com.solvolio.utility.android;

/**
 * Marker interface for Activity hosted simple view models
 * that should be retained across Activity restarts via an
 * argument Activity
 */
public interface ISimpleRetainedContextViewModel {
}
