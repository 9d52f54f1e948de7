/*
 * Carries an array of response messages and their sender, both settable only within the package.
 */
package fm.websync;

public class MessageResponseReceivedArgs
{
	private Message[] _responses;
	
	void setResponses(Message[] value)
	{
		_responses = value;
	}
	
	private Object _sender;
	
	void setSender(Object value)
	{
		_sender = value;
	}
}
