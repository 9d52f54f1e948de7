/*
 * Holds the AdWords conversion settings for one tracked event: the conversion id, the label, the
 * value and whether repeat reports count. The tracker passes these to the reporter unchanged.
 */
package com.solvolio.commonlogos.eventtracker;

public class GoogleConversionEvent
{
    private String m_conversionId;
    private String m_label;
    private String m_value;
    private boolean m_isRepeatable;

    public String getConversionId()
    {
        return m_conversionId;
    }

    public String getLabel()
    {
        return m_label;
    }

    public String getValue()
    {
        return m_value;
    }

    public boolean isRepeatable()
    {
        return m_isRepeatable;
    }
}
