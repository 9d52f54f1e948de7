package com.solvolio.digitallibrary;

import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.StringUtility;

/**
 * Requests that the KeyLinkManager find the range of text.
 * @see KeyLinkManager#keyLink(KeyLinkRequest)
 */
public final class KeyLinkRequest {
  private final String m_text;
  private final String m_headword;
  private final String m_language;
  private final IDataTypeReference m_reference;
  private final Resource m_overrideResource;
  private final boolean m_allowFallback;
  private final boolean m_allowResourceFallback;
  private final Resource m_alreadyOpenThreadSafeResource;

  /**
   * Converts topic references to words for key linking.
   *
   * @param topicReference a topic reference
   * @return converted key words
   */
  private static String makeHeadWordRequest(final String topicReference) {
    // Removes the "topic+topics+" prefix, turns a doubled backslash into one and underscores into
    // spaces, e.g. "topic+topics+Past_Broadcasters" becomes "Past Broadcasters".
    return topicReference.substring("topic+topics+".length()).replace("\\\\", "\\").replace("_", " ");
  }

  /**
   * Creates a KeyLink request.
   * @param text The instance key to link.
   * @param overrideResource An override resource seed.
   * @param allowFallback Whether to allow the KeyLinkManager to fill a missing preferred/override canonical milestone with either a pinned resource or a length-calculated milestone.
   * @param allowResourceFallback Whether to allow the KeyLinkManager 
   * to fill a missing preferred/override canonical resource with a fallback.
   */
  public KeyLinkRequest(final String text, final Resource overrideResource, final boolean allowFallback, final boolean allowResourceFallback) {
    this(text,null, null, null, overrideResource, allowFallback, allowResourceFallback, null);

    // Checked after delegating, so the fields are set before the exception is thrown; null or
    // empty text is rejected.
    if (StringUtility.isNullOrEmpty(text)) {
      throw new IllegalArgumentException("text");
    }
  }

  /**
   * Creates a KeyLink request.
   * @param reference The linkable reference to link.
   * @param overrideResource An override resource seed.
   * @param allowFallback Whether to allow the KeyLinkManager to fill a missing preferred/override canonical milestone with either a pinned resource or a length-calculated milestone.
   * @param allowResourceFallback Whether to allow the KeyLinkManager to fill a missing preferred/override canonical resource with a fallback.
   */
  public KeyLinkRequest(final IDataTypeReference reference, final Resource overrideResource, final boolean allowFallback, final boolean allowResourceFallback) {
    this(reference, overrideResource, allowFallback, allowResourceFallback, null);
  }

  /**
   * Creates a KeyLink request.
   * @param reference The linkable reference to link.
   * @param overrideResource An override resource seed.
   * @param allowFallback Whether to allow the KeyLinkManager to fill a missing preferred/override canonical milestone with either a pinned resource or a length-calculated milestone.
   * @param allowResourceFallback Whether to allow the KeyLinkManager to fill a missing preferred/override canonical resource with a fallback.
   * @param alreadyOpenThreadSafeResource A resource available for potential reuse.
   */
  public KeyLinkRequest(final IDataTypeReference reference, final Resource overrideResource, final boolean allowFallback, final boolean allowResourceFallback, 
      final Resource alreadyOpenThreadSafeResource) {
    // The reference may still become a headword in the private constructor if its data type is
    // topic+topics.
    this (null, reference, null, null, overrideResource, allowFallback, allowResourceFallback, alreadyOpenThreadSafeResource);
    if (reference == null) {
      throw new IllegalArgumentException("reference");
    }
  }

  /**
   * Create a headword request.
   *
   * @param resource The resource which contains the headword. (Required)
   * @param headword The headword or Strong's number to link to. (Required)
   * @param headwordLanguage The language of the headword. (Optional)
   */
  public KeyLinkRequest(final Resource resource, final String headword,
      String headwordLanguage) {
    // Headword requests always allow milestone fallback and never allow resource fallback.
    this(null, null, headword, headwordLanguage, resource, true, false, null);
    if (StringUtility.isNullOrEmpty(headword)) {
      throw new IllegalArgumentException("headword");
    }
  }

  /**
   * At most one of reference and headword survives; the other is always null, and language is only
   * kept for explicit headwords.
   */
  private KeyLinkRequest(String text, IDataTypeReference reference, String headword, String headwordLanguage,
      Resource overrideResource, boolean allowFallback, boolean allowResourceFallback,
      Resource alreadyOpenThreadSafeResource) {
    m_text = text;
    m_overrideResource = overrideResource;
    m_allowFallback = allowFallback;
    m_allowResourceFallback = allowResourceFallback;
    m_alreadyOpenThreadSafeResource = alreadyOpenThreadSafeResource;

    // A topic reference becomes a headword request, dropping the reference, so keyLink sees only a
    // headword.
    if (reference != null && "topic+topics".equals(reference.getDataType().getName())) {
      // topic+topics+PastBroadcasters
      m_headword = makeHeadWordRequest(reference.saveToString());
      m_reference = null;
      m_language = null;
    } else if (headword != null) {
      m_headword = headword;
      m_reference = null;
      m_language = headwordLanguage;
    } else {
      m_reference = reference;
      m_headword = null;
      m_language = null;
    }
  }

  /**
   * Gets the text to link.
   * @return The text to link.
   */
  public String getText() {
    return m_text;
  }

  /**
   * Gets the headword or Strong's number to link to. May be null if reference is specified.
   * @return The headword or Strong's number to link to.
   */
  public String getHeadword() {
    return m_headword;
  }

  /**
   * Gets the language of the key to link to.
   * @return The language of the key to link to.
   */
  public String getLanguage() {
    return m_language;
  }

  /**
   * Gets the reference to link. May be null if text is specified.
   * @return The reference to link.
   */
  public IDataTypeReference getReference() {
    return m_reference;
  }

  /**
   * Gets the override resource.
   * @return An override resource.
   */
  public Resource getOverrideResource() {
    return m_overrideResource;
  }

  /**
   * Gets a value indicating whether to permit fill in missing preferred or override canonical milestones with either a pinned or estimated milestone.
   * @return Whether to allow milestone fallback.
   */
  public boolean getAllowFallback() {
    return m_allowFallback;
  }

  /**
   * Gets a value indicating whether to permit the fill in of a missing preferred or override canonical resource with a fallback.
   * @return Whether to allow resource fallback.
   */
  public boolean getAllowResourceFallback() {
      return m_allowResourceFallback;
  }

  /**
   * Gets the thread-safe resource pre-loaded by caller, for use in the key link operation.
   * @return The thread-safe resource.
   */
  public Resource getAlreadyOpenThreadSafeResource() { return m_alreadyOpenThreadSafeResource; }

}
