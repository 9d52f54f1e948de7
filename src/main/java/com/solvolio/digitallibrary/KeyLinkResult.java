package com.solvolio.digitallibrary;

/**
 * The result for a keylink action
 * @see KeyLinkError
 */
public final class KeyLinkResult {
  private final ResourceTextRange m_range;
  private final KeyLinkError m_error;
  
  /**
   * Creates a new key link result. 
   * @param range the range of text to be returned.
   * @ see ResourceTextRange
   */
  public KeyLinkResult(final ResourceTextRange range) {
      // A range result always carries SUCCESS, even if the range passed in is null.
      m_range = range;
      m_error = KeyLinkError.SUCCESS;
  }
  
  /**
   * Creates a new key link result.
   * @param error the error that occurred upon attempting to execute the key link action. 
   * @ see KeyLinkError
   */
  public KeyLinkResult(final KeyLinkError error) {
      m_error = error;
      // An error result never has a range, which keyLink uses to detect failure.
      m_range = null;
  }
  
  /**
   * Gets the range of text result of the keylink action.
   * @return The range of text result of the keylink action.
   */
  public ResourceTextRange getTextRange() { return m_range; }
  
  /**
   * Gets the error result of the keylink action.
   * @return The error result of the keylink action.
   */
  public KeyLinkError getError() { return m_error; }
}
