/*
 * Holds a text value tagged with a language. toStrings flattens an array of these into their
 * values in array order, dropping the language tags.
 */
package com.solvolio.digitallibrary.web;

import com.solvolio.utility.KeepForProguard;

import java.util.ArrayList;
import java.util.List;

@KeepForProguard
public class LanguageSpecificString {
    public String language;
    public String value;

    public static List<String> toStrings(LanguageSpecificString[] strings) {
        ArrayList<String> result = new ArrayList<String>();
        for (LanguageSpecificString item : strings) {
            result.add(item.value);
        }
        return result;
    }
}
