package com.valtarex.protocols.snmp;

/**
 * A dotted object identifier, as a varbind reports its name.
 */
public class ObjectIdentifier
{
    private final String m_szOid;

    ObjectIdentifier(String szOid)
    {
        m_szOid = szOid;
    }

    /**
     * Dotted, without a leading dot.
     */
    public String getStringValue()
    {
        return(m_szOid);
    }

    @Override
    public String toString()
    {
        return(m_szOid);
    }
}
