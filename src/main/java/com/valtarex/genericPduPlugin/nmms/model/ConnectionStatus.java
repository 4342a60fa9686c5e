package com.valtarex.genericPduPlugin.nmms.model;

/**
 * Status of one connection of a unit: connection id, table index, connection type, state
 * (1 unknown, 2 on, 3 off, 4 locked on, 5 locked off) and the unit on its other side.
 */
public class ConnectionStatus
{
    private String m_szConnectionId;
    private String m_szIndex;
    private String m_szType;
    private int m_nStatus;
    private UnitStatus m_unitStatus;

    public ConnectionStatus(String connectionId, String index, String type, int status, UnitStatus unitStatus)
    {
        m_szConnectionId = connectionId;
        m_szIndex = index;
        m_szType = type;
        m_nStatus = status;
        m_unitStatus = unitStatus;
    }

    public String getConnectionId()
    {
        return m_szConnectionId;
    }

    public String getIndex()
    {
        return m_szIndex;
    }

    public String getType()
    {
        return m_szType;
    }

    public int getStatus()
    {
        return m_nStatus;
    }

    public UnitStatus getUnitStatus()
    {
        return m_unitStatus;
    }
}
