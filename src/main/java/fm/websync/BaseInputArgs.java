package fm.websync;

import fm.NullableBoolean;
import fm.NullableInteger;

/**
 * A base type for input arguments.
 */
public abstract class BaseInputArgs extends Extensible
{

	/**
	 * Create a new instance.
	 */
	protected BaseInputArgs()
	{
	}

	/**
	 * False for the first attempt; set when the client reissues the request.
	 */
	private boolean _isRetry;

	/**
	 * Gets a value indicating whether this is a retry request.
	 * Returns a value indicating whether this is a retry request.
	 */
	public boolean getIsRetry()
	{
		return _isRetry;
	}

	/**
	 * An empty wrapper means no per-request timeout was given.
	 */
	private NullableInteger _requestTimeout = new NullableInteger();

	/**
	 * Gets the amount of time to wait for an HTTP response from the server before timing out.
	 * Returns the amount of time to wait for an HTTP response from the server before timing out.
	 */
	public NullableInteger getRequestTimeout()
	{
		return _requestTimeout;
	}

	/**
	 * Null until set; no validation of the URL is done here.
	 */
	private String _requestUrl;

	/**
	 * Gets the URL the client will request.
	 * Provides the URL the client will request.
	 */
	public String getRequestUrl()
	{
		return _requestUrl;
	}

	/**
	 * Empty by default, leaving the choice between blocking and asynchronous to the caller of
	 * these args.
	 */
	private NullableBoolean _synchronous = new NullableBoolean();

	/**
	 * Gets a value indicating whether the client request completes or starts the request.
	 * Returns a value indicating whether the client request completes or starts the request.
	 */
	public NullableBoolean getSynchronous()
	{
		return _synchronous;
	}

	/**
	 * Sets a value indicating whether this is a retry request.
	 * Parameter value: a value indicating whether this is a retry request.
	 */
	public void setIsRetry(boolean value)
	{
		_isRetry = value;
	}

	/**
	 * Sets the URL the client will request.
	 * Parameter value: the URL the client will request.
	 */
	public void setRequestUrl(String value)
	{
		_requestUrl = value;
	}

	/**
	 * Sets a value indicating whether the client request completes or starts the request.
	 * Parameter value: a value indicating whether the client request completes or starts the request.
	 */
	public void setSynchronous(NullableBoolean value)
	{
		_synchronous = value;
	}
}
