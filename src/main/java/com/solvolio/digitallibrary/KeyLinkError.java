package com.solvolio.digitallibrary;

/**
 * The enumeration of potential error states of a key link action.
 */
public enum KeyLinkError {
  /**
   * The key link action completed successfully.
   */
  SUCCESS,
  
  /**
   * The key link action was unable to identify an infrastructure milestone.
   */
  NO_MILESTONE,
  
  /**
   * The key link action was unable to select an infrastructure resource.
   */
  NO_RESOURCE,
  
  /**
   * The key link resource must first be parsed for infrastructure to be built successfully.
   */
  NOT_PARSED;
}
