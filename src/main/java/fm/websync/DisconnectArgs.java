/*
 * Input arguments for a disconnect, exposing only a completion callback, which starts null.
 */
package fm.websync;

import fm.SingleAction;

public class DisconnectArgs extends BaseInputArgs {
    private SingleAction<DisconnectCompleteArgs> _onComplete;

    public SingleAction<DisconnectCompleteArgs> getOnComplete() {
        return _onComplete;
    }
}
