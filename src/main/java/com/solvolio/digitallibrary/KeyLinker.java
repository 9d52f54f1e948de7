package com.solvolio.digitallibrary;

/**
 * Key Linker interface used by components specific to a linking implementation.
 */
public interface KeyLinker {
  /**
   * Links the specific Key of implementation to a range of text.
   * @param keyString The request to link.
   * @return A representation of a range of text within a digital library resource.
   */
  KeyLinkResult keyLink(KeyLinkRequest keyString);
}
