/*
 * Maps RichTextAttributeName constants to XML attribute names, which are the constant names
 * themselves. The static block fills an ordinal-indexed array for render and a hash map for
 * tryParse, which returns null for unknown names. getCount sizes the per-element attribute arrays.
 */
package com.solvolio.richtext;

import java.util.HashMap;
import java.util.Map;

public class RichTextAttributeNames {

    static final String[] s_names;
    static final Map<String, RichTextAttributeName> s_values;

    static {
        RichTextAttributeName[] values = RichTextAttributeName.values();

        s_names = new String[values.length];
        s_values = new HashMap<String, RichTextAttributeName>();

        for (int i = 0; i < values.length; i++) {
            s_names[i] = values[i].name();
            s_values.put(s_names[i], values[i]);
        }
    }

    public static int getCount() {
        return s_names.length;
    }

    public static RichTextAttributeName tryParse(String name) {
        return s_values.get(name);
    }

    public static String render(RichTextAttributeName name) {
        return s_names[name.ordinal()];
    }

    private RichTextAttributeNames() {} // No instances.
}
