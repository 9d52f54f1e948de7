package com.solvolio.datatypes;

import com.solvolio.utility.HashCodeUtility;

/// <summary>
/// A reference (or location) on a PageDataType.
/// </summary>
public class JavaPageReference extends JavaDataTypeReference implements IPageReference
{
    private final JavaPageDataType m_dataType;
    private final String m_pageNumber;

    @Override
    public JavaPageDataType getDataType()
    {
        return m_dataType;
    }

    public String getPageNumber()
    {
        return m_pageNumber;
    }

    @Override
    public String saveToString()
    {
        // Saved as "<data type name>.<page>", for example "x.12" for page "12" on a data type
        // named "x".
        return getDataType().getName() + "." + m_pageNumber;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality requires the exact same runtime class, so a page reference never equals a page
        // range that starts on the same page.
        return (this == obj) || ((obj != null) && (getClass().equals(obj.getClass())) && m_dataType.equals(((JavaPageReference) obj).m_dataType) && m_pageNumber.equals(((JavaPageReference) obj).m_pageNumber));
    }

    @Override
    public int hashCode()
    {
        return HashCodeUtility.combineHashCodes(m_dataType.hashCode(), m_pageNumber.hashCode());
    }

    @SuppressWarnings("StringConcatenation")
    @Override
    public String toString()
    {
        return "PageReference[dt=" + m_dataType + ", p=" + m_pageNumber + "]";
    }

    /// <summary>
    /// Constructs a new instance of the PageReference class.
    /// </summary>
    /// <param name="dataType">The data type to which the page reference belongs.</param>
    /// <param name="pageNumber">The page number.</param>
    protected JavaPageReference(JavaPageDataType dataType, String pageNumber)
    {
        super(dataType);
        m_dataType = dataType;
        m_pageNumber = pageNumber;
    }
}
