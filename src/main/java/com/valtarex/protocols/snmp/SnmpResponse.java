package com.valtarex.protocols.snmp;

/**
 * The outcome of one request: the error status (0 ok, 1..6 SNMP errors, 100 no answer), the
 * error index and the returned varbinds (null when no answer came).
 */
public class SnmpResponse
{
    private final VarBindList m_vbList;
    private final int m_nErrorStatus;
    private final int m_nErrorIndex;

    public SnmpResponse(VarBindList vbList, int nErrorStatus, int nErrorIndex)
    {
        m_vbList = vbList;
        m_nErrorStatus = nErrorStatus;
        m_nErrorIndex = nErrorIndex;
    }

    public VarBindList getVarBindList()
    {
        return(m_vbList);
    }

    public int getErrorStatus()
    {
        return(m_nErrorStatus);
    }

    public int getErrorIndex()
    {
        return(m_nErrorIndex);
    }
}
