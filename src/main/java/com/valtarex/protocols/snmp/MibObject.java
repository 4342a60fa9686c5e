package com.valtarex.protocols.snmp;

import java.util.LinkedHashMap;
import java.util.Map;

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
                return(2);
            case "OCTET STRING":
            case "DisplayString":
            case "PhysAddress":
                return(4);
            case "OBJECT IDENTIFIER":
                return(6);
            case "IpAddress":
                return(64);
            case "Counter32":
                return(65);
            case "Gauge32":
            case "Unsigned32":
                return(66);
            case "TimeTicks":
                return(67);
            default:
                return(5);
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
