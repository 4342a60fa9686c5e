/*
 * Carries one community request into ThreadSnmpService.request and its outcome back: the service
 * replaces the varbind list with the returned one and records the error status and index through
 * the package-private setters.
 */
package com.valtarex.protocols.snmp;

import java.net.InetAddress;

/**
 * One community request (type 160 get, 161 get-next, 163 set) for ThreadSnmpService, which stores
 * the outcome back into it.
 */
public class SnmpRequest
{
    private VarBindList m_vbList;
    private final InetAddress m_address;
    private final String m_szCommunity;
    /**
     * Raw type 160, 161 or 163; the service subtracts 256 to get the SNMP4J PDU type.
     */
    private final int m_nRequestType;
    private final int m_nTimeout;
    private final int m_nRetries;
    /**
     * Stays 0 until a request completes; the service sets 100 on no answer or an I/O failure,
     * otherwise the agent's status.
     */
    private int m_nErrorStatus;
    private int m_nErrorIndex;

    public SnmpRequest(VarBindList vbList, InetAddress address, String szCommunity, int nRequestType, int nTimeout, int nRetries)
    {
        m_vbList = vbList;
        m_address = address;
        m_szCommunity = szCommunity;
        m_nRequestType = nRequestType;
        m_nTimeout = nTimeout;
        m_nRetries = nRetries;
    }

    /**
     * The varbinds to send; after an answer, the varbinds returned.
     */
    public VarBindList getVarBindList()
    {
        return(m_vbList);
    }

    /**
     * Replaces rather than fills the list, so a caller holding the old list still sees the sent
     * varbinds.
     */
    void setVarBindList(VarBindList vbList)
    {
        m_vbList = vbList;
    }

    public InetAddress getAddress()
    {
        return(m_address);
    }

    public String getCommunity()
    {
        return(m_szCommunity);
    }

    public int getRequestType()
    {
        return(m_nRequestType);
    }

    public int getTimeout()
    {
        return(m_nTimeout);
    }

    public int getRetries()
    {
        return(m_nRetries);
    }

    public int getErrorStatus()
    {
        return(m_nErrorStatus);
    }

    public int getErrorIndex()
    {
        return(m_nErrorIndex);
    }

    void setError(int nErrorStatus, int nErrorIndex)
    {
        m_nErrorStatus = nErrorStatus;
        m_nErrorIndex = nErrorIndex;
    }
}
