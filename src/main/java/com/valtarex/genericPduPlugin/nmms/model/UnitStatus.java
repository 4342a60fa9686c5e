package com.valtarex.genericPduPlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Status of a unit for the server: its category, table index (and the index of the PDU it
 * belongs to), whether it is present, its state (1 unknown, 2 normal, 3 warning, 4 alarm) and the
 * status of its connections. The oid given to the constructor is not kept.
 */
public class UnitStatus
{
    private String m_szCategory;
    private String m_szParentIndex;
    private String m_szIndex;
    private boolean m_bPresent;
    private int m_nStatus;
    private List<ConnectionStatus> m_alConnections = new ArrayList<ConnectionStatus>();

    public UnitStatus(long oid, String category, String index, boolean present, int status)
    {
        this(oid, category, null, index, present, status);
    }

    public UnitStatus(long oid, String category, String parentIndex, String index, boolean present, int status)
    {
        m_szCategory = category;
        m_szParentIndex = parentIndex;
        m_szIndex = index;
        m_bPresent = present;
        m_nStatus = status;
    }

    public void addConnectionStatus(ConnectionStatus cs)
    {
        m_alConnections.add(cs);
    }

    public String getCategory()
    {
        return m_szCategory;
    }

    public String getParentIndex()
    {
        return m_szParentIndex;
    }

    public String getIndex()
    {
        return m_szIndex;
    }

    public boolean isPresent()
    {
        return m_bPresent;
    }

    public int getStatus()
    {
        return m_nStatus;
    }

    public List<ConnectionStatus> getConnectionStatuses()
    {
        return m_alConnections;
    }
}
