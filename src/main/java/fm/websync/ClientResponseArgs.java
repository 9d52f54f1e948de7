/*
 * Holds the outcome of a client request, either an exception or an array of response messages.
 * Single-response accessors read and write that same array.
 */
package fm.websync;

import fm.ArrayExtensions;
import fm.Dynamic;

class ClientResponseArgs extends Dynamic {
    private Exception _exception;
    private Message[] _responses;

    public ClientResponseArgs() {
    }

    /**
     * Hands the stored exception, which may be null, to BaseFailureArgs to get the error code.
     */
    public int getErrorCode() throws Exception {
        Exception exception = getException();
        return BaseFailureArgs.getErrorCode(exception);
    }

    public Exception getException() {
        return _exception;
    }

    public Message getResponse() {
        // Returns the first response, or null when the array is null or empty.
        return ((getResponses() == null) || (ArrayExtensions.getLength(getResponses()) == 0)) ? null : getResponses()[0];
    }

    public Message[] getResponses() {
        return _responses;
    }

    public void setException(Exception value) {
        _exception = value;
    }

    public void setResponse(Message value) {
        // Replaces the whole array with a one-element array.
        setResponses(new Message[] {value});
    }

    public void setResponses(Message[] value) {
        _responses = value;
    }
}
