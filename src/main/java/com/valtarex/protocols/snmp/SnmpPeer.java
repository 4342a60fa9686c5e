/*
 * Holds the settings for one SNMP agent: address, timeout, retry count, read and write
 * communities, protocol version, and the SNMPv3 credentials and protocol choices. The defaults
 * come from system properties that are read once, when the class is initialised. SnmpHelper reads
 * these values through the getters on every request. It uses the communities for v1 peers and the
 * v3 fields only when the version is v3.
 */
package com.valtarex.protocols.snmp;

import java.net.InetAddress;

public class SnmpPeer
{
    /**
     * Read once per JVM. Starting with -DSnmpPeer.DEFAULT_TIMEOUT=5000 gives every later peer a
     * 5000 ms timeout. A non-numeric value makes Integer.parseInt throw, which fails class
     * initialisation.
     */
    private static final int DEFAULT_TIMEOUT = Integer.parseInt(System.getProperty("SnmpPeer.DEFAULT_TIMEOUT", Integer.toString(1000))); //In milliseconds: 1 second
    public static final int DEFAULT_RETRIES = Integer.parseInt(System.getProperty("SnmpPeer.DEFAULT_RETRIES", Integer.toString(2)));
    public static final String DEFAULT_COMMUNITY = System.getProperty("SnmpPeer.DEFAULT_COMMUNITY", "public");

    private int m_nTimeout = DEFAULT_TIMEOUT;
    private int m_nRetryCount = DEFAULT_RETRIES;
    private String m_szCommunity = DEFAULT_COMMUNITY;
    /**
     * Null means there is no separate write community, and getWriteCommunity then returns
     * m_szCommunity.
     */
    private String m_szWriteCommunity = null;

    private InetAddress m_address;
    
    public enum enumSNMPversion {v1, v3};

    /**
     * Defaults to v1. SnmpHelper takes the SNMPv3 path only for v3.
     */
    private enumSNMPversion snmpVersion = enumSNMPversion.v1;

    /**
     * These v3 fields start as null and are read only on the v3 path. The security level, auth
     * type and privacy type must be set before a v3 request, because SnmpHelper calls methods on
     * them.
     */
    private enumSNMPv3SecurityLevel v3SecurityLevel;
    private String v3UserName;
    private String v3SecurityName;
    private String v3AuthPassword;
    private String v3PrivPassword;

    /**
     * Auth protocol.
     */
    private enumSNMPv3AuthType v3AuthType;
    private enumSNMPv3PrivType v3PrivType;

    /* Security Levels definitions: */
    public enum enumSNMPv3SecurityLevel {
        /**
         * These numbers are what getLevel hands to the secure target in SnmpHelper.
         */
        noAuthNoPriv(1), authNoPriv(2), authPriv(3);
        private final int level;

        enumSNMPv3SecurityLevel(int level) {
            this.level = level;
        }

        int getLevel() {
            return level;
        }
    }

    /* Authentication Types: */
    public enum enumSNMPv3AuthType {
        MD5, SHA
    }
//Privacy types:
    public enum enumSNMPv3PrivType {
        /**
         * Each name string equals its constant's name, so toString, which SnmpHelper uses, gives
         * the same text as getName.
         */
        AES_128("AES_128"), AES_192("AES_192"), AES_256("AES_256"), DES("DES");
        private final String name;

        enumSNMPv3PrivType(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }
    }

    
    public SnmpPeer(InetAddress address)
    {
        m_address = address;
    }

    public int getTimeout()
    {
        return(m_nTimeout);
    }

    public void setTimeout(int nTimeout)
    {
        m_nTimeout = nTimeout;
    }

    public int getRetryCount()
    {
        return(m_nRetryCount);
    }

    public void setRetryCount(int nRetryCount)
    {
        m_nRetryCount = nRetryCount;
    }

    public String getCommunity()
    {
        return(m_szCommunity);
    }

    public void setCommunity(String szCommunity)
    {
        m_szCommunity = szCommunity;
    }

    /**
     * Null checks only the write field. If both fields are null, null is returned.
     */
    public String getWriteCommunity()
    {
        if (m_szWriteCommunity != null)
        {
            return(m_szWriteCommunity);
        }
        return(m_szCommunity);
    }

    public void setWriteCommunity(String szCommunity)
    {
        m_szWriteCommunity = szCommunity;
    }

    public InetAddress getAddress()
    {
        return(m_address);
    }

    public void setAddress(InetAddress address)
    {
        m_address = address;
    }

    public enumSNMPv3SecurityLevel getV3SecurityLevel() {
        return v3SecurityLevel;
    }

    public void setV3SecurityLevel(enumSNMPv3SecurityLevel v3SecurityLevel) {
        this.v3SecurityLevel = v3SecurityLevel;
    }

    public String getV3UserName() {
        return v3UserName;
    }

    public void setV3UserName(String v3UserName) {
        this.v3UserName = v3UserName;
    }

    public String getV3SecurityName() {
        return v3SecurityName;
    }

    public void setV3SecurityName(String v3SecurityName) {
        this.v3SecurityName = v3SecurityName;
    }

    public String getV3AuthPassword() {
        return v3AuthPassword;
    }

    public void setV3AuthPassword(String v3AuthPassword) {
        this.v3AuthPassword = v3AuthPassword;
    }

    public String getV3PrivPassword() {
        return v3PrivPassword;
    }

    public void setV3PrivPassword(String v3PrivPassword) {
        this.v3PrivPassword = v3PrivPassword;
    }

    public enumSNMPv3AuthType getV3AuthType() {
        return v3AuthType;
    }

    public void setV3AuthType(enumSNMPv3AuthType v3AuthType) {
        this.v3AuthType = v3AuthType;
    }

    public enumSNMPversion getSnmpVersion() {
        return snmpVersion;
    }

    public void setSnmpVersion(enumSNMPversion snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

     public enumSNMPv3PrivType getV3PrivType() {
        return v3PrivType;
    }

    public void setV3PrivType(enumSNMPv3PrivType v3PrivType) {
        this.v3PrivType = v3PrivType;
    }
}
