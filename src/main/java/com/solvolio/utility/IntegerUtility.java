package com.solvolio.utility;

/**
 * Used to parse integers when a parsing failure should be handled by adding more context then just an exception, or
 * in the cases you have no reasonable recovery, and just want the value to be null on error. Note that Integer.decode
 * actually returns an Integer, so do not make the mistake of thinking it actually boxes up something that hasn't
 * already been boxed.
 */
public class IntegerUtility
{
	/**
	 * Accepts decimal, hex (0x, #) and octal (leading 0) forms; returns null when the text does
	 * not parse. A null argument also gives null.
	 */
	public static Integer tryDecode(String nm)
	{
		if (nm == null)
			return null;
		Integer valOut;
		try
		{
			valOut = Integer.decode(nm);
		}
		catch (NumberFormatException ex)
		{
			valOut = null;
		}
		return valOut;
	}

	/**
	 * Decimal only; returns null when parsing fails, including for null input.
	 */
	public static Integer tryParseInt(String nm)
	{
		Integer valOut;
		try
		{
			valOut = Integer.parseInt(nm);
		}
		catch (NumberFormatException ex)
		{
			valOut = null;
		}
		return valOut;
	}
}
