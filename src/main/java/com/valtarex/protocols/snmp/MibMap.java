package com.valtarex.protocols.snmp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values read from a device, in walk order, keyed "name[index]" (a scalar under its bare name).
 * get("name[]") answers a new MibMap of that column keyed "[index]"; it is no entry of its own.
 */
public class MibMap extends LinkedHashMap<String, Object>
{
    @Override
    public Object get(Object key)
    {
        if (!(key instanceof String) || !((String) key).endsWith("[]"))
        {
            return(super.get(key));
        }
        String szKey = (String) key;
        String szPrefix = szKey.substring(0, szKey.length() - 2);
        MibMap column = new MibMap();
        for (Map.Entry<String, Object> entry : entrySet())
        {
            if (entry.getKey().startsWith(szPrefix + "["))
            {
                column.put(entry.getKey().substring(szPrefix.length()), entry.getValue());
            }
        }
        return(column);
    }
}
