/*
 * Gives subclasses a fixed save and load shape. save writes the name under the empty key and then
 * calls saveCore. load hands the whole dictionary, name included, straight to loadCore without
 * reading or checking the name.
 */
package com.solvolio.commonlogos.app;

import com.solvolio.utility.ParametersDictionary;

/**
 * Base of objects saved as a parameters dictionary whose empty key holds the object's name, which
 * tells the loader which subclass to rebuild.
 */
public abstract class NamedParametersDictionary
{
    /**
     * Set at construction; only save reads it.
     */
    private final String m_name;

    protected NamedParametersDictionary(String name)
    {
        m_name = name;
    }

    public final void load(ParametersDictionary parameters)
    {
        loadCore(parameters);
    }

    public final ParametersDictionary save()
    {
        ParametersDictionary parameters = new ParametersDictionary();

        // The name goes in first, so a subclass must not write the empty key itself.
        parameters.put("", m_name);
        saveCore(parameters);

        return parameters;
    }

    protected abstract void loadCore(ParametersDictionary parameters);

    protected abstract void saveCore(ParametersDictionary parameters);
}
