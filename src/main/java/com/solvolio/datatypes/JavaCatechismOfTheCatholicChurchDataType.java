/*
 * Defines the "ccc" data type, whose format info parses input such as "ccc 1234" into one
 * paragraph reference, or "ccc 12-15" into a range built from two paragraph references. canParse
 * returns true, so the base parseReference reaches parseReferenceCore instead of throwing.
 */
package com.solvolio.datatypes;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaCatechismOfTheCatholicChurchDataType
        extends JavaStandardDataType
{

    JavaCatechismOfTheCatholicChurchDataType() {
        super("ccc",
                false,
                false,
                true);
    }

    @Override
    protected JavaDataTypeFormatInfo createFormatInfoCore(Locale locale)
    {
        return new JavaCatechismOfTheCatholicChurchDataTypeFormatInfo(this, locale);
    }

    @Override
    public boolean canParse()
    {
        return true;
    }

    /**
     * Wraps two paragraph references and adds no behaviour of its own.
     */
    protected static class JavaCatechismOfTheCatholicChurchDataTypeReferenceRange
            extends JavaStandardReferenceRange
    {

        protected JavaCatechismOfTheCatholicChurchDataTypeReferenceRange(
                JavaCatechismOfTheCatholicChurchDataTypeReference start,
                JavaCatechismOfTheCatholicChurchDataTypeReference end)
        {
            super(start, end);
        }
    }

    protected static class JavaCatechismOfTheCatholicChurchDataTypeReference
            extends JavaStandardDataTypeReference
    {
        protected JavaCatechismOfTheCatholicChurchDataTypeReference(JavaCatechismOfTheCatholicChurchDataType dataType, String paragraphNumber)
        {
            super(dataType, paragraphNumber);
        }
    }

    /**
     * Parses references of the form "ccc N" or "ccc N-M".
     */
    protected static class JavaCatechismOfTheCatholicChurchDataTypeFormatInfo
            extends JavaStandardDataTypeFormatInfo
    {
        /**
         * Case-insensitive and anchored at both ends. Whitespace is required after "ccc" and is
         * optional around the dash. Group 1 holds the start paragraph digits and group 3 the end
         * paragraph digits.
         */
        private static Pattern s_pattern = Pattern.compile("^ccc\\s+(\\d+)(\\s*-\\s*(\\d+))?$",
                Pattern.CASE_INSENSITIVE);

        public JavaCatechismOfTheCatholicChurchDataTypeFormatInfo(
                JavaCatechismOfTheCatholicChurchDataType dataType, Locale locale)
        {
            super(dataType, locale);
        }

        @Override
        protected JavaDataTypeReference parseReferenceCore(String input)
        {
            JavaStandardDataTypeReference reference = null;
            // matches() needs the whole input to fit the pattern, so surrounding text or a missing
            // "ccc" prefix yields null.
            Matcher matcher = s_pattern.matcher(input);

            if (matcher.matches())
            {
                JavaCatechismOfTheCatholicChurchDataTypeReference start = null;
                JavaCatechismOfTheCatholicChurchDataTypeReference end = null;
                {
                    String paragraphNumber = matcher.group(1);
                    start =
                            new JavaCatechismOfTheCatholicChurchDataTypeReference(
                                    getDataType(),
                                    paragraphNumber);
                    reference = start;
                }
                // group 3 holds the end of a range, if present
                if (matcher.group(3) != null)
                {
                    String paragraphNumber = matcher.group(3);
                    end =
                            new JavaCatechismOfTheCatholicChurchDataTypeReference(
                                    getDataType(),
                                    paragraphNumber);
                    // Start and end are not compared here, so "ccc 20-10" still produces a range.
                    reference =
                            new JavaCatechismOfTheCatholicChurchDataTypeReferenceRange(
                                    start,
                                    end);
                }
            }
            return reference;
        }



        /**
         * Narrows the return type with a cast, so the references receive the concrete data type.
         */
        @Override
        public JavaCatechismOfTheCatholicChurchDataType getDataType()
        {
            return (JavaCatechismOfTheCatholicChurchDataType) super.getDataType();
        }
    }
}
