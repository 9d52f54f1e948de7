/*
 * Declares the single call through which Hilt_ReaderSuiteMainActivity.inject fills the activity.
 */
package com.solvolio.commonlogos.app;

/**
 * Entry point the activity component implements to fill the activity's injected fields.
 */
public interface ReaderSuiteMainActivity_GeneratedInjector {
  void injectReaderSuiteMainActivity(ReaderSuiteMainActivity readerSuiteMainActivity);
}
