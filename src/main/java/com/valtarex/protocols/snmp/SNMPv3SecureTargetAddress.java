/*
 * Holds the mutable settings of one SNMPv3 request, filled through setters and read by
 * SNMPv3Provider.sentEvent when it builds the USM user, the target and the PDU. Nothing is checked
 * here: every field the constructor does not take starts as null or zero until set, and the
 * provider picks which fields matter from the PDU type and the security level.
 */
package com.valtarex.protocols.snmp;

import java.util.ArrayList;

/**
 * What SNMPv3Provider needs for one request: the agent's IP address, the OIDs to ask for, the PDU
 * type (-96 get, -95 get-next, -93 set), the security level (1 noAuthNoPriv, 2 authNoPriv,
 * 3 authPriv), the user, the security name, the passwords, the authentication protocol (MD5, SHA),
 * the privacy protocol (DES, AES_128, AES_192, AES_256), the timeout and the retries.
 */
public class SNMPv3SecureTargetAddress
{
    private String m_szIp;
    /**
     * The caller's list itself, not a copy, so addOid also grows that list; only get and get-next
     * requests read it, as a set sends the provider's bindings instead.
     */
    private final ArrayList<String> m_oids;
    private int m_nPduType;
    private int m_nSecureLevel;
    private String m_szUserName;
    /**
     * When null, the provider uses the user name as the security name.
     */
    private String m_szSecurityName;
    private String m_szAuthPassword;
    private String m_szPrivPassword;
    /**
     * Compared against "MD5"; any other value selects SHA once the level is at least authNoPriv.
     */
    private String m_szAuthType;
    /**
     * Privacy protocol name read through getPrivDES; the provider maps DES, AES_192 and AES_256 to
     * their own protocols and any other text to AES_128.
     */
    private String m_szPrivType;
    private int m_nTimeoutMs;
    private int m_nRetries;

    public SNMPv3SecureTargetAddress(String szIp, ArrayList<String> oids)
    {
        m_szIp = szIp;
        m_oids = oids;
    }

    public String getIp()
    {
        return(m_szIp);
    }

    public void setIp(String szIp)
    {
        m_szIp = szIp;
    }

    public ArrayList<String> getOids()
    {
        return(m_oids);
    }

    public void addOid(String szOid)
    {
        m_oids.add(szOid);
    }

    public int getPduType()
    {
        return(m_nPduType);
    }

    public void setPduType(int nPduType)
    {
        m_nPduType = nPduType;
    }

    public int getSecureLevel()
    {
        return(m_nSecureLevel);
    }

    public void setSecureLevel(int nSecureLevel)
    {
        m_nSecureLevel = nSecureLevel;
    }

    public String getUserName()
    {
        return(m_szUserName);
    }

    public void setUserName(String szUserName)
    {
        m_szUserName = szUserName;
    }

    public String getSecurityName()
    {
        return(m_szSecurityName);
    }

    public void setSecurityName(String szSecurityName)
    {
        m_szSecurityName = szSecurityName;
    }

    public String getAuthPassword()
    {
        return(m_szAuthPassword);
    }

    public void setAuthPassword(String szAuthPassword)
    {
        m_szAuthPassword = szAuthPassword;
    }

    public String getPrivPassword()
    {
        return(m_szPrivPassword);
    }

    public void setPrivPassword(String szPrivPassword)
    {
        m_szPrivPassword = szPrivPassword;
    }

    public String getAuthType()
    {
        return(m_szAuthType);
    }

    public void setAuthType(String szAuthType)
    {
        m_szAuthType = szAuthType;
    }

    public String getPrivDES()
    {
        return(m_szPrivType);
    }

    public void setPrivDES(String szPrivType)
    {
        m_szPrivType = szPrivType;
    }

    public int getTimeoutMs()
    {
        return(m_nTimeoutMs);
    }

    public void setTimeoutMs(int nTimeoutMs)
    {
        m_nTimeoutMs = nTimeoutMs;
    }

    public int getRetries()
    {
        return(m_nRetries);
    }

    public void setRetries(int nRetries)
    {
        m_nRetries = nRetries;
    }
}
