package fm.websync;

import fm.IntegerHolder;
import fm.ParseAssistant;
import fm.Splitter;
import fm.StringExtensions;

/**
 * A base type for failure arguments.
 */
public abstract class BaseFailureArgs extends BaseOutputArgs
{

	/**
	 * Create a new instance.
	 */
	protected BaseFailureArgs()
	{
	}

	// Error messages have the form "code::message"; returns -1 if no code can be parsed.
	static int getErrorCode(Exception exception) throws Exception
	{
		if (exception != null)
		{
			try
			{
				// Null or empty messages fall through to -1.
				if (!StringExtensions.isNullOrEmpty(exception.getMessage()))
				{
					if (StringExtensions.indexOf(exception.getMessage(), "::") > -1)
					{
						// Only the text before the first "::" is parsed; for "401::denied" the
						// code is 401.
						String s = Splitter.split(exception.getMessage(), "::")[0];
						IntegerHolder i = new IntegerHolder(-1);
						boolean success = ParseAssistant.tryParseIntegerValue(s, i);
						int errorCode = i.getValue();
						// A non-numeric prefix such as "abc::x" yields -1, not the holder's
						// leftover value.
						return success ? errorCode : -1;
					}

					return -1;
				}
			}
			catch (Exception e)
			{
			}
		}

		return -1;
	}

	/**
	 * Gets the WebSync error code, if the exception contains one.
	 * Returns the WebSync error code, if the exception contains one.
	 */
	public int getErrorCode() throws Exception
	{
		return getErrorCode(getException());
	}

	static String getErrorMessage(Exception exception) throws Exception
	{
		if (exception != null)
		{
			try
			{
				if (!StringExtensions.isNullOrEmpty(exception.getMessage()))
				{
					if (StringExtensions.indexOf(exception.getMessage(), "::") > -1)
					{
						// Returns only the second segment; for "401::denied::more" this is
						// "denied", dropping the rest.
						return Splitter.split(exception.getMessage(), "::")[1];
					}

					// Messages without "::" are returned whole, so a code-less error still has
					// text.
					return exception.getMessage();
				}
			}
			catch (Exception e)
			{
			}
		}

		// Null for a null exception or an empty message.
		return null;
	}

	/**
	 * Gets the WebSync error message, if the exception contains one.
	 * Returns the WebSync error message, if the exception contains one.
	 */
	public String getErrorMessage() throws Exception
	{
		return getErrorMessage(getException());
	}

	private Exception _exception;

	/**
	 * Gets the current exception.
	 * Returns the exception.
	 */
	public Exception getException()
	{
		return _exception;
	}

	/**
	 * False by default; a handler sets it to request the operation be attempted again.
	 */
	private boolean _retry;

	/**
	 * Gets a value indicating whether the requested operation should be retried based on user interaction.
	 * Returns a value indicating whether the requested operation should be retried based on user interaction.
	 */
	public boolean getRetry()
	{
		return _retry;
	}

	/**
	 * Sets the current exception.
	 * Parameter value: the exception.
	 */
	public void setException(Exception value)
	{
		_exception = value;
	}

	/**
	 * Sets a value indicating whether the requested operation should be retried based on user interaction.
	 * Parameter value: a value indicating whether the requested operation should be retried based on user interaction.
	 */
	public void setRetry(boolean value)
	{
		_retry = value;
	}
}
