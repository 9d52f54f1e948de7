/*
 * Injection hook for the app object, which SingletonC implements.
 */
package com.solvolio.commonlogos;

public interface ReaderSuiteAppJava_GeneratedInjector {
  void injectReaderSuiteAppJava(ReaderSuiteAppJava readerSuiteAppJava);
}
