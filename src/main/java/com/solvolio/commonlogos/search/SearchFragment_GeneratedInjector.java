/*
 * Declares the hook that receives a SearchFragment and injects its dependencies.
 */
package com.solvolio.commonlogos.search;

public interface SearchFragment_GeneratedInjector {
  void injectSearchFragment(SearchFragment instance);
}
