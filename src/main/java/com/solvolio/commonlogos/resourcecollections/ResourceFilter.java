/*
 * Pairs include and exclude rule sets for a resource filter. Neither is ever null, because the
 * setters replace null with an empty ResourceFilterRules.
 */
package com.solvolio.commonlogos.resourcecollections;

public final class ResourceFilter
{
    public ResourceFilterRules getIncludeRules()
    {
        return m_includeRules;
    }

    public void setIncludeRules( ResourceFilterRules rules )
    {
        m_includeRules = rules == null ? new ResourceFilterRules() : rules;
    }

    public ResourceFilterRules getExcludeRules()
    {
        return m_excludeRules;
    }

    public void setExcludeRules( ResourceFilterRules rules )
    {
        m_excludeRules = rules == null ? new ResourceFilterRules() : rules;
    }

    /**
     * Both start as empty rule sets, so callers can read them without null checks.
     */
    private ResourceFilterRules m_includeRules = new ResourceFilterRules();
    private ResourceFilterRules m_excludeRules = new ResourceFilterRules();
}
