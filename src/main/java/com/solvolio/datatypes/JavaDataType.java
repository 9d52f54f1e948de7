/*
 * Base class for named data types. Identity rests on the name and URI alias, and locale-specific
 * format info is created lazily by createFormatInfoCore and cached per Locale. Loading a reference
 * string first tries createRangeOrReferenceCore. If that yields nothing, the string is split at
 * its first dash, each part is loaded through loadReferenceCore, and the two parts are joined with
 * createRangeCore. tryLoadReference turns argument failures into null. URI rendering reuses the
 * Locale.US plain-text form.
 */
package com.solvolio.datatypes;

import android.util.Log;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.KeepForProguard;

import java.util.HashMap;
import java.util.Locale;

@KeepForProguard
public abstract class JavaDataType
    implements IDataType
{
    private static final String TAG = JavaDataType.class.getName();

    private final String m_name;
    private final String m_uriAlias;
    /**
     * Accessed only inside the synchronized getFormatInfo, which fills it lazily.
     */
    private HashMap<Locale, JavaDataTypeFormatInfo> m_localeFormatInfos;

    protected JavaDataType(String name)
    {
        // The single-argument form uses the name as the URI alias too.
        this(name, name);
    }

    protected JavaDataType(String name, String uriAlias)
    {
        if (name == null) {
            throw new IllegalArgumentException("name");
        }
        if (uriAlias == null) {
            throw new IllegalArgumentException("uriAlias");
        }

        m_name = name;
        m_uriAlias = uriAlias;
        m_localeFormatInfos = Maps.newHashMap();
    }

    @Override
    public String getTitle()
    {
        return getCurrentLocaleFormatInfo().getTitle();
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public String getUriAlias()
    {
        return m_uriAlias;
    }

    @Override
    public boolean canParse()
    {
        return false;
    }

    @Override
    public abstract boolean isHidden();

    @Override
    public abstract boolean isVersified();

    @Override
    public abstract boolean isGeneric();

    @Override
    public IDataTypeFormatInfo getCurrentLocaleFormatInfo()
    {
        return getFormatInfo(Locale.getDefault());
    }

    /**
     * The method is synchronized, so concurrent first calls for the same locale create and store
     * only one format info.
     */
    @Override
    public synchronized IDataTypeFormatInfo getFormatInfo(Locale locale)
    {
        JavaDataTypeFormatInfo formatInfo = m_localeFormatInfos.get(locale);
        if (formatInfo == null)
        {
            Log.i(TAG, "Format info not in cache; creating new format info for locale " + locale);
            formatInfo = createFormatInfoCore(locale);
            m_localeFormatInfos.put(locale, formatInfo);
        }
        return formatInfo;
    }

    @Override
    public JavaDataTypeReference tryLoadReference(String reference)
    {
        JavaDataTypeReference result = null;

        try
        {
            // Only IllegalArgumentException is converted to null. Any other exception from the
            // core methods propagates.
            result = loadReference(reference);
        }
        catch(IllegalArgumentException ex)
        {
            result = null;
        }

        return result;
    }

    @Override
    public String renderReferenceForUri(IDataTypeReference reference)
    {
        return renderReferenceForUriCore(reference);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // instanceof lets different subclasses with the same name and alias compare equal.
        if (!(o instanceof JavaDataType))
            return false;

        JavaDataType other = (JavaDataType)o;
        return Objects.equal(m_name, other.m_name) && Objects.equal(m_uriAlias, other.m_uriAlias);
    }

    @Override
    public int hashCode() {
        return HashCodeUtility.combineHashCodes(m_name.hashCode(), m_uriAlias.hashCode());
    }

    /**
     * @return The format info for this data type in the specified locale.
     */
    protected abstract JavaDataTypeFormatInfo createFormatInfoCore(Locale locale);

    /**
     * Creates a reference or range directly from a string. By default, this returns
     * {@code null} and the string is instead split on the first '-' and a reference
     * is created from each part.
     * 
     * @param referenceOrRangeString A string to parse.
     * @return The parsed reference or range; {@code null} if none could be parsed.
     */
    protected JavaDataTypeReference createRangeOrReferenceCore(String referenceOrRangeString)
    {
        return null;
    }

    /**
     *
     * @param start
     * @param end
     * @return the range between {@code start} and {@code end}
     */
    protected abstract JavaDataTypeReference createRangeCore(JavaDataTypeReference start, JavaDataTypeReference end);

    /**
     * @param reference
     * @return a reference
     */
    protected abstract JavaDataTypeReference loadReferenceCore(String reference);

    /**
     * @param reference
     * @return a string representation of the reference
     */
    protected String renderReferenceForUriCore(IDataTypeReference reference)
    {
        // \p{Pd} matches every Unicode dash punctuation character, so en or em dashes in the
        // rendered text become '-'. That matches the split character loadReference looks for.
        return getFormatInfo(Locale.US).renderPlainTextShort(reference).replaceAll("\\p{Pd}", "-");
    }

    /**
     * @param reference
     * @return a reference
     */
    private JavaDataTypeReference loadReference(String reference)
    {
        if (reference == null)
            throw new IllegalArgumentException("reference");
        if (reference.length() == 0)
            throw new IllegalArgumentException("reference empty");

        JavaDataTypeReference result = createRangeOrReferenceCore(reference);
        if (result != null)
            return result;

        // Only the first dash splits the string. Any later dash stays in the end part and is
        // handled by the recursive call.
        int dashIndex = reference.indexOf('-');
        if (dashIndex == -1)
        {
            result = loadReferenceCore(reference);
        }
        else
        {
            JavaDataTypeReference start = loadReference(reference.substring(0, dashIndex));
            String dataTypeName = start.getDataType().getName();
            // Prefixing the start's data type name lets the end part load in the same form. For
            // example, "name.1.3.5-1.3.7" loads "name.1.3.5" and then "name.1.3.7".
            String endStr = dataTypeName + '.' + reference.substring((dashIndex + 1));
            JavaDataTypeReference end = loadReference(endStr);
            result = createRangeCore(start, end);
        }

        return result;
    }
}
