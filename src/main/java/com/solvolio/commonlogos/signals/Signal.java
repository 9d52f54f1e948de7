/*
 * Base for a received signal, which holds an id, a kind and a string parameter map and gives value
 * equality over all three. Subclasses read typed values through getParameter. saveToString writes
 * SignalDto JSON that SignalsUtility.createSignal(String) can turn back into the right subclass,
 * because every SignalKind name is one of its recognized kind names.
 */
package com.solvolio.commonlogos.signals;

import com.solvolio.documents.contracts.proclaim.SignalDto;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.ParametersDictionary;

import java.util.Map;
import java.util.Set;

public abstract class Signal
{
    private final String m_id;
    private final SignalKind m_kind;
    private final Map<String, String> m_parameters;

    public String getId()
    {
        return m_id;
    }

    public SignalKind getKind()
    {
        return m_kind;
    }

    public String saveToString()
    {
        SignalDto data = new SignalDto();
        data.id = m_id;
        data.signalKind = m_kind.name();
        data.parameters = m_parameters;
        return JsonUtility.toJson(data);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Signal))
            return false;
        Signal otherSignal = (Signal) obj;
        // Two signals are equal only when id, kind and parameter map all match; beyond the kind,
        // the concrete subclass is not compared.
        return m_id.equals(otherSignal.m_id)
                && m_kind.equals(otherSignal.m_kind)
                && m_parameters.equals(otherSignal.m_parameters);
    }

    @Override
    public int hashCode()
    {
        return HashCodeUtility.combineHashCodes(m_id.hashCode(), m_kind.hashCode(), m_parameters.hashCode());
    }

    @Override
    public String toString()
    {
        return m_kind.name() + ", id=" + m_id + ", parameters=" + new ParametersDictionary(m_parameters.entrySet()).toString();
    }

    protected Signal(String id, SignalKind kind, Map<String, String>  parameters)
    {
        m_id = id;
        m_kind = kind;
        m_parameters = parameters;
    }

    /**
     * Returns null when the parameter is missing, and the subclasses treat that as their absent
     * case.
     */
    protected String getParameter(String name)
    {
        return m_parameters.get(name);
    }

    protected Set<String> getParameterNames()
    {
        return m_parameters.keySet();
    }
}
