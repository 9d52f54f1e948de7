/*
 * Base class for reference values: it stores the owning data type and derives the type name from
 * it. It sends the plain, medium and short renderings through that type's current-locale format
 * info. A static helper pulls the type name out of a reference string. Subclasses must supply
 * saveToString and are expected to override compareTo.
 */
package com.solvolio.datatypes;

import android.util.Log;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public abstract class JavaDataTypeReference implements IDataTypeReference
{
	public static String dataTypeNameFromReference(String dataTypeReference)
	{
		// Look for '.' from the expected end of the data type name.
		int dotIndex = dataTypeReference.indexOf('.');
		if (dotIndex == -1)
		{
			// No data type name found.
			return null;
		}
		return dataTypeReference.substring(0, dotIndex);
	}

	protected JavaDataTypeReference(JavaDataType dataType)
	{
		m_dataType = dataType;
	}

	@Override
	public JavaDataType getDataType()
	{
		return m_dataType;
	}

	@Override
	public String getDataTypeName()
	{
		return m_dataType == null ? null : m_dataType.getName();
	}
	
	@Override
	public int compareTo(IDataTypeReference other)
	{
		// This needs to be implemented by a set of things that may inherit
		// from this class.
		Log.w(TAG, "Implementation of " + getClass() + " should override compareTo()");
		// The fallback orders only by class name, so any two references of the same class compare
		// as 0 whatever their values.
		return getClass().toString().compareTo(other.getClass().toString());
	}
	
	@SuppressWarnings("unused")
	@Override
	public int compareToUnconvertedDataTypeReference(IDataTypeReference other, boolean rangesFirst)
	{
		Log.w(TAG, "rangesFirst is not supported by java");
		// The rangesFirst flag is ignored, and the result is exactly that of compareTo.
		return compareTo(other);
	}
	
	@Override
	public final String renderCurrentLocalePlainText()
	{
		// The rendering methods are final, so subclasses change their output through the data
		// type's format info, not by overriding here.
		return getDataType().getCurrentLocaleFormatInfo().renderPlainText(this);
	}
	
	@Override
	public final String renderCurrentLocalePlainTextMedium()
	{
		return getDataType().getCurrentLocaleFormatInfo().renderPlainTextMedium(this);
	}
	
	@Override
	public final String renderCurrentLocalePlainTextShort()
	{
		return getDataType().getCurrentLocaleFormatInfo().renderPlainTextShort(this);
	}
	
	@SuppressWarnings("unused")
	@Override
	public boolean intersectsWithConversion(IDataTypeReference other)
	{
		// Always reports no intersection, whatever the argument.
		return false;
	}
	
	@Override
	abstract public String saveToString();
	
	private static final String TAG = "JavaDataTypeReference";

	private final JavaDataType m_dataType;
}
