/*
 * Holds a batch of request messages and their sender, both set from inside the package.
 */
package fm.websync;

public class MessageRequestCreatedArgs {
    private Message[] _requests;
    private Object _sender;

    void setRequests(Message[] value) {
        _requests = value;
    }

    void setSender(Object value) {
        _sender = value;
    }
}
