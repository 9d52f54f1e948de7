/*
 * Defines the year, month, day data type, which is never generic, hidden or versified, can be
 * parsed from text, and has no ranges, so createRangeCore returns null.
 */
package com.solvolio.datatypes;

import java.util.Locale;
import java.util.regex.Pattern;

public class JavaYearMonthDayDataType extends JavaDataType implements IYearMonthDayDataType
{

    @Override
    public boolean isGeneric()
    {
        return false;
    }

    @Override
    public boolean isHidden()
    {
        return false;
    }

    @Override
    public boolean isVersified()
    {
        return false;
    }

    protected JavaYearMonthDayDataType()
    {
        super("ymd", "YearMonthDay");
    }

    @Override
    protected JavaDataTypeFormatInfo createFormatInfoCore(Locale locale)
    {
        return new JavaYearMonthDayDataTypeFormatInfo(this, locale);
    }

    protected JavaDataTypeReference loadReferenceCore(String reference)
    {
        // The text is split on literal dots. The first part must be the type's name and at least
        // three numeric parts must follow, with extra parts ignored. Months are 1-based here, and
        // a non-numeric part throws NumberFormatException from parseInt.
        String[] split = reference.split(Pattern.quote("."));

        String name = split[0];

        if (!(getName().equals(name)))
        {
            throw new IllegalArgumentException("Incorrect DataType name");
        }

        if (split.length < 4)
        {
            throw new IllegalArgumentException("Invalid reference");
        }

        return JavaYearMonthDayReference.create(this, Integer.parseInt(split[1]), Integer.parseInt(split[2]), Integer.parseInt(split[3]));
    }

    protected JavaDataTypeReference createRangeCore(JavaDataTypeReference start, JavaDataTypeReference end)
    {
        // There's no such thing as a range of a date
        return null;
    }

    @Override
    public boolean canParse()
    {
        return true;
    }
}
