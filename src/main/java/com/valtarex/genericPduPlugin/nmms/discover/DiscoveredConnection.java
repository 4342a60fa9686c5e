package com.valtarex.genericPduPlugin.nmms.discover;

import java.util.Properties;

/**
 * A connection found by discovery: from a port of the target unit (the PDU) to the user unit (an
 * outlet's device or a cascaded PDU). Types: 3 power, 4 cascade unit, 100 metered-only power.
 */
public class DiscoveredConnection
{
    private int m_nTargetPort;
    private String m_szTargetPortLabel;
    private DiscoveredUnit m_userUnit;
    private String m_szConnectionId;
    private int m_nType;

    public DiscoveredConnection(DiscoveredUnit targetUnit, int targetPort, String targetPortLabel,
                                DiscoveredUnit userUnit, int userPort, String userPortLabel,
                                String connectionId, int type, Properties properties)
    {
        m_nTargetPort = targetPort;
        m_szTargetPortLabel = targetPortLabel;
        m_userUnit = userUnit;
        m_szConnectionId = connectionId;
        m_nType = type;
    }

    public int getTargetPort()
    {
        return m_nTargetPort;
    }

    public String getTargetPortLabel()
    {
        return m_szTargetPortLabel;
    }

    public DiscoveredUnit getUserUnit()
    {
        return m_userUnit;
    }

    public String getConnectionId()
    {
        return m_szConnectionId;
    }

    public int getType()
    {
        return m_nType;
    }
}
