package com.valtarex.genericPduPlugin.nmms.model;

import java.util.Map;

/**
 * One user-side connection of a unit, read from an entry of the entity map's AvctUnitMappings list
 * (see Unit for the keys).
 */
public class UnitConnection
{
    private Map m_connectionMap;

    public UnitConnection(Map connectionMap)
    {
        m_connectionMap = connectionMap;
    }

    /**
     * 2 target device, 3 power, 4 cascade unit, 100 metered-only power.
     */
    public int getType()
    {
        return ((Integer) m_connectionMap.get(Unit.KEY_CONNECTION_TYPE)).intValue();
    }

    /**
     * The connection id: the dotted table index of the outlet or PDU on the other side.
     */
    public String getConnectionId()
    {
        return (String) m_connectionMap.get(Unit.KEY_CONNECTION_ID);
    }
}
