package fm.websync;

import fm.NullableBoolean;
import fm.SingleAction;

/**
 * Represents the arguments used to create a bind request.
 */
public class BindArgs extends BaseInputArgs
{

  /**
   * Initializes a new instance of the BindArgs class.
   */
  public BindArgs()
  {
  }

  // The auto rebind value.
  private NullableBoolean _autoRebind;

  /**
   * Gets a value indicating whether this client should automatically try to
   * rebind.
   * @return A value indicating whether this client should automatically try
   * to rebind.
   */
  public NullableBoolean getAutoRebind()
  {
    // Null when not set, unlike the nullable fields in the base class that start empty.
    return _autoRebind;
  }

  private boolean _isRebind;

  /**
   * Package-private: set internally when the client repeats a bind, not by callers.
   */
  boolean getIsRebind()
  {
    return _isRebind;
  }

  // The on complete action.
  private SingleAction<BindCompleteArgs> _onComplete;

  /**
   * Gets the action that will be called when a bind request succeeds or
   * fails.
   * @return The action that will be called when a bind request succeeds or
   * fails.
   */
  public SingleAction<BindCompleteArgs> getOnComplete()
  {
    return _onComplete;
  }

  // The on failure action.
  private SingleAction<BindFailureArgs> _onFailure;

  /**
   * Gets the action that will be called when a bind request fails.
   * @return The action that will be called when a bind request fails.
   */
  public SingleAction<BindFailureArgs> getOnFailure()
  {
    return _onFailure;
  }

  // The on success action.
  private SingleAction<BindSuccessArgs> _onSuccess;

  /**
   * Gets the action that will be called when a bind request succeeds.
   * @return The action that will be called when a bind request succeeds.
   */
  public SingleAction<BindSuccessArgs> getOnSuccess()
  {
    return _onSuccess;
  }

  // The records collection.
  Record[] __records;

  /**
   * Gets the records to bind.
   * @return The records to bind.
   */
  public Record[] getRecords()
  {
    // Passes through a shared helper rather than returning the field directly.
    return sharedGetRecords(__records);
  }

  /**
   * Sets a value indicating whether this client should automatically try to
   * rebind.
   * @param value A value indicating whether this client should automatically
   * try to rebind.
   */
  public void setAutoRebind(NullableBoolean value)
  {
    _autoRebind = value;
  }

  /**
   * Only the client package marks a bind as a rebind.
   */
  void setIsRebind(boolean value)
  {
    _isRebind = value;
  }
}
