/*
 * Completion arguments for a disconnect, with an exception set from inside the package.
 */
package fm.websync;

public class DisconnectCompleteArgs extends BaseCompleteArgs {
    private Exception _exception;

    void setException(Exception value) {
        _exception = value;
    }
}
