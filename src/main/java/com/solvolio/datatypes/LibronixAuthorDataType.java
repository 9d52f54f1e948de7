package com.solvolio.datatypes;

/// <summary>
/// An author DataType; two instances are equal if and only if their names are equal.
/// </summary>
public final class LibronixAuthorDataType extends LibronixDataType
{
    /// <summary>
    /// Constructs a new instance of the LibronixAuthorDataType class.
    /// </summary>
    /// <param name="name">The data type's short name.</param>
    public LibronixAuthorDataType(String name)
    {
        super(name);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj)
    {
        // Equal only to other LibronixAuthorDataType instances with the same name; no hashCode
        // override is shown here.
        boolean result = obj instanceof LibronixAuthorDataType;

        if (result)
        {
            result = this.getName().equals(((IDataType) obj).getName());
        }

        return result;
    }
}
