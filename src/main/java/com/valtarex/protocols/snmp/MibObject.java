package com.valtarex.protocols.snmp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.snmp4j.smi.SMIConstants;

/**
 * One object of a MIB file: its name, optional alias, OID, syntax, access and enumeration.
 */
public class MibObject
{
    private final String m_szName;
    private final String m_szAlias;
    private final String m_szOid;
    private final String m_szSyntaxName;
    private final boolean m_bWritable;
    private final Map<Integer, String> m_enums = new LinkedHashMap<>();

    MibObject(String szName, String szAlias, String szOid, String szSyntaxName, boolean bWritable)
    {
        m_szName = szName;
        m_szAlias = szAlias;
        m_szOid = szOid;
        m_szSyntaxName = szSyntaxName;
        m_bWritable = bWritable;
    }

    public String getName()
    {
        return(m_szName);
    }

    /**
     * Null when the file gives no alias.
     */
    public String getAlias()
    {
        return(m_szAlias);
    }

    /**
     * Dotted, without a leading dot.
     */
    public String getOid()
    {
        return(m_szOid);
    }

    /**
     * The syntax as the file names it.
     */
    public String getSyntaxName()
    {
        return(m_szSyntaxName);
    }

    /**
     * The SNMP tag of the syntax: 2 INTEGER/Integer32, 4 OCTET STRING/DisplayString/PhysAddress, 6 OBJECT
     * IDENTIFIER, 64 IpAddress, 65 Counter32, 66 Gauge32/Unsigned32, 67 TimeTicks; 5 for any other.
     */
    public int getSyntax()
    {
        switch (m_szSyntaxName)
        {
            case "INTEGER":
            case "Integer32":
                return(SMIConstants.SYNTAX_INTEGER);
            case "OCTET STRING":
            case "DisplayString":
            case "PhysAddress":
                return(SMIConstants.SYNTAX_OCTET_STRING);
            case "OBJECT IDENTIFIER":
                return(SMIConstants.SYNTAX_OBJECT_IDENTIFIER);
            case "IpAddress":
                return(SMIConstants.SYNTAX_IPADDRESS);
            case "Counter32":
                return(SMIConstants.SYNTAX_COUNTER32);
            case "Gauge32":
            case "Unsigned32":
                return(SMIConstants.SYNTAX_GAUGE32);
            case "TimeTicks":
                return(SMIConstants.SYNTAX_TIMETICKS);
            default:
                return(SMIConstants.SYNTAX_NULL);
        }
    }

    public boolean isWritable()
    {
        return(m_bWritable);
    }

    void addEnum(int nValue, String szLabel)
    {
        m_enums.put(nValue, szLabel);
    }

    public boolean isEnumerated()
    {
        return(!m_enums.isEmpty());
    }

    /**
     * The label of an enumerated value, or null when the value has none.
     */
    public String getLabel(int nValue)
    {
        return(m_enums.get(nValue));
    }

    /**
     * The value of an enumeration label, or null when the label is not one of this object's.
     */
    public Integer getEnumValue(String szLabel)
    {
        for (Map.Entry<Integer, String> entry : m_enums.entrySet())
        {
            if (entry.getValue().equals(szLabel))
            {
                return(entry.getKey());
            }
        }
        return(null);
    }
}
