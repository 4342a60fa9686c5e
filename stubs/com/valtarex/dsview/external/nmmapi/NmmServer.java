// Stand-in for the management server's side of the plug-in API: its store of units (entity maps keyed by AvctOid)
// and the features that a plug-in hands to the server at setup.
package com.valtarex.dsview.external.nmmapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NmmServer
{
    private static final Map<Long, Map> m_units = new LinkedHashMap<Long, Map>();
    private static final List<Object> m_features = new ArrayList<Object>();

    /**
     * Keeps the entity map under its AvctOid (a Long).
     */
    public static synchronized void putUnit(Map entityMap)
    {
        m_units.put((Long) entityMap.get("AvctOid"), entityMap);
    }

    /**
     * The entity map kept under this id, or null.
     */
    public static synchronized Map getUnit(long oid)
    {
        return m_units.get(Long.valueOf(oid));
    }

    public static synchronized List<Map> getUnits()
    {
        return new ArrayList<Map>(m_units.values());
    }

    /**
     * Replaces the features (discover, status, trap and power features of the plug-in).
     */
    public static synchronized void setFeatures(List features)
    {
        m_features.clear();
        m_features.addAll(features);
    }

    /**
     * The features that are instances of the given class, in the order the plug-in gave them.
     */
    public static synchronized <T> List<T> getFeatures(Class<T> featureClass)
    {
        List<T> alFound = new ArrayList<T>();
        for (Object feature : m_features)
        {
            if (featureClass.isInstance(feature))
            {
                alFound.add(featureClass.cast(feature));
            }
        }
        return alFound;
    }

    public static synchronized void clear()
    {
        m_units.clear();
        m_features.clear();
    }
}
