package fm.websync;

/**
 * Represents the arguments used after a bind request completes.
 */
public class BindCompleteArgs extends BaseCompleteArgs
{
  /**
   * Initializes a new instance of the BindCompleteArgs class.
   */
  public BindCompleteArgs()
  {
  }

  /**
   * Mirrors the flag on the bind arguments so completion handlers can tell a rebind apart.
   */
  private boolean _isRebind;

  void setIsRebind(boolean value)
  {
    _isRebind = value;
  }
}
