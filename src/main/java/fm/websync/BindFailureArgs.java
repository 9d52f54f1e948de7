/*
 * Failure arguments for a bind, carrying records and a rebind flag.
 */
package fm.websync;

public class BindFailureArgs extends BaseFailureArgs {
    Record[] __records;
    private boolean _isRebind;

    void setIsRebind(boolean value) {
        _isRebind = value;
    }
}
