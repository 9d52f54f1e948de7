/*
 * Base type for guide keys, which are saved as parameter dictionaries. create rebuilds a key by
 * reading its type from the entry with the empty name and handing off to the matching subclass.
 * render gives each subclass's display text.
 */
package com.solvolio.commonlogos.guides;

import com.solvolio.commonlogos.app.NamedParametersDictionary;
import com.solvolio.utility.ParametersDictionary;

public abstract class GuideKey extends NamedParametersDictionary
{
    public static GuideKey create(String parametersDictionaryString)
    {
        ParametersDictionary parametersDictionary = new ParametersDictionary(parametersDictionaryString);

        String keyType = parametersDictionary.get("");
        if ("Word".equals(keyType))
        {
            return WordGuideKey.create(parametersDictionary);
        }
        else if ("Reference".equals(keyType))
        {
            return ReferenceGuideKey.create(parametersDictionary);
        }
        else if ("Unparsed".equals(keyType))
        {
            return UnparsedGuideKey.create(parametersDictionary);
        }
        else if ("Topic".equals(keyType))
        {
            return new TopicGuideKey(parametersDictionary);
        }
        else
        {
            // An unknown or missing type throws, with the type (possibly null) as the message.
            // Note that ReferenceGuideKey.create can still return null.
            throw new IllegalArgumentException(keyType);
        }
    }

    protected GuideKey(String name)
    {
        super(name);
    }

    abstract public String render();
}
