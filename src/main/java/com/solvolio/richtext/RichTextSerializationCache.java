/*
 * Interns attribute strings and memoizes their split into semicolon-separated fields during
 * deserialization, so repeated values share one instance. Both lookups go through
 * getOrAddCachedValue, which returns null for null input and otherwise builds and stores the value
 * on first request.
 */
package com.solvolio.richtext;

import com.google.common.base.Function;
import com.solvolio.utility.OurFunction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RichTextSerializationCache
{
    static final private Function<String, String> toString = new OurFunction<String, String>()
    {
        @Override
        public String apply(String value)
        {
            return value;
        }
    };

    static final private Function<String, List<String>> toFields = new OurFunction<String, List<String>>()
    {
        @Override
        public List<String> apply(String value)
        {
            // For example a;b;c gives [a, b, c], and because String.split drops trailing empty
            // fields, a;; gives [a]. The fixed-size list is shared by every caller asking for the
            // same string.
            return Arrays.asList(value.split(";"));
        }
    };

    RichTextSerializationCache()
    {
    }

    public String cacheString(String value)
    {
        return getOrAddCachedValue(value, m_strings, toString);
    }

    public List<String> getFields(String value)
    {
        return getOrAddCachedValue(value, m_fields, toFields);
    }

    private static <TData> TData getOrAddCachedValue(
        String value,
        Map<String, TData> dict,
        Function<String, TData> fnCreateData)
    {
        if (value == null)
            return null;

        TData data = dict.get(value);
        if (data == null)
        {
            data = fnCreateData.apply(value);
            dict.put(value, data);
        }

        return data;
    }

    final Map<String, String> m_strings = new HashMap<String, String>();
    final Map<String, List<String>> m_fields = new HashMap<String, List<String>>();
}
