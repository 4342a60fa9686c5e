// Stand-in for the management server's card API: the values of a form as the browser shows and submits them.
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A form's properties (each a list of values: one for a prompt, the selected row keys for a list), the
 * rows of its lists and the names of its hidden properties.
 */
public class FormData
{
    private LinkedHashMap<String, List<String>> m_values = new LinkedHashMap<String, List<String>>();
    private LinkedHashMap<String, Map> m_rows = new LinkedHashMap<String, Map>();
    private Set<String> m_hidden = new HashSet<String>();

    public Collection<String> getPropertyNames()
    {
        return m_values.keySet();
    }

    /**
     * The first value of the property, or null.
     */
    public String getPropertyValue(String name)
    {
        List<String> values = m_values.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * All values of the property (empty when it has none).
     */
    public Collection<String> getPropertyValues(String name)
    {
        List<String> values = m_values.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    public void setPropertyValue(String name, String value)
    {
        List<String> values = new ArrayList<String>();
        values.add(value);
        m_values.put(name, values);
    }

    public void setPropertyValues(String name, Collection<String> values)
    {
        m_values.put(name, new ArrayList<String>(values));
    }

    /**
     * The rows of a list: row key to the List of its column values.
     */
    public Map getRows(String list)
    {
        return m_rows.get(list);
    }

    public void setRows(String list, Map rows)
    {
        m_rows.put(list, rows);
    }

    /**
     * Hides the property and drops its value: the browser neither shows nor submits a hidden prompt.
     */
    public void setHidden(String name)
    {
        m_hidden.add(name);
        m_values.remove(name);
    }

    public void clearHidden()
    {
        m_hidden.clear();
    }

    public boolean isHidden(String name)
    {
        return m_hidden.contains(name);
    }
}
