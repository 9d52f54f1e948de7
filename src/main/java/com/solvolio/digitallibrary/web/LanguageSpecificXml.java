package com.solvolio.digitallibrary.web;

import com.solvolio.utility.KeepForProguard;

/**
 * A piece of XML content tagged with its language.
 */
@KeepForProguard
public class LanguageSpecificXml {
    /**
     * The content is kept as raw XML text, without parsing.
     */
    public String language;
    public String content;
}
