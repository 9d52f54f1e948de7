/*
 * Success arguments for a bind, carrying records and a rebind flag.
 */
package fm.websync;

public class BindSuccessArgs extends BaseSuccessArgs {
    Record[] __records;
    private boolean _isRebind;

    void setIsRebind(boolean value) {
        _isRebind = value;
    }
}
