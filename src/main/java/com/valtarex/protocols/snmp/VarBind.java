package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.net.IpAddress;

import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

import org.snmp4j.smi.SMIConstants;

/**
 * One SNMP variable binding: a dotted OID name and a value tagged with its syntax (2 INTEGER,
 * 4 OCTET STRING, 5 null, 6 OBJECT IDENTIFIER, 64 IpAddress, 65 Counter32, 66 Gauge32/Unsigned32,
 * 67 TimeTicks). A new varbind holds the null value.
 */
public class VarBind
{
    private String m_szName;
    private int m_nSyntax = SMIConstants.SYNTAX_NULL;
    private Object m_value;

    public VarBind()
    {
    }

    public VarBind(String szName)
    {
        setName(szName);
    }

    /**
     * Takes a dotted OID; a leading dot is dropped.
     */
    public void setName(String szName)
    {
        m_szName = szName.startsWith(".") ? szName.substring(1) : szName;
    }

    /**
     * The dotted OID, without a leading dot.
     */
    public String getName()
    {
        return(m_szName);
    }

    /**
     * The name as an object identifier; throws ExceptionNoValue when no name was set.
     */
    public ObjectIdentifier getOidName() throws ExceptionNoValue
    {
        if (m_szName == null)
        {
            throw new ExceptionNoValue("VarBind has no name");
        }
        return(new ObjectIdentifier(m_szName));
    }

    public int getSyntax()
    {
        return(m_nSyntax);
    }

    public void setIntegerValue(int nValue)
    {
        m_nSyntax = SMIConstants.SYNTAX_INTEGER;
        m_value = nValue;
    }

    public void setOctetStringValue(byte[] value)
    {
        m_nSyntax = SMIConstants.SYNTAX_OCTET_STRING;
        m_value = value;
    }

    /**
     * Sets an OCTET STRING holding the text's UTF-8 bytes.
     */
    public void setStringValue(String szValue)
    {
        setOctetStringValue(szValue.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets a Counter32 (65), Gauge32/Unsigned32 (66) or TimeTicks (67) value; any other syntax
     * throws ExceptionVarBindInvalidSyntax.
     */
    public void setUnsignedValue(long lValue, int nSyntax)
    {
        if (nSyntax != SMIConstants.SYNTAX_COUNTER32 && nSyntax != SMIConstants.SYNTAX_GAUGE32 && nSyntax != SMIConstants.SYNTAX_TIMETICKS)
        {
            throw new ExceptionVarBindInvalidSyntax("Not an unsigned syntax: " + nSyntax);
        }
        m_nSyntax = nSyntax;
        m_value = lValue;
    }

    public void setOidValue(int[] oid)
    {
        m_nSyntax = SMIConstants.SYNTAX_OBJECT_IDENTIFIER;
        m_value = oid;
    }

    public void setIpAddressValue(IpAddress address)
    {
        m_nSyntax = SMIConstants.SYNTAX_IPADDRESS;
        m_value = address.toString();
    }

    /**
     * Sets the null value, which also stands for noSuchObject, noSuchInstance and endOfMibView.
     */
    public void setNullValue()
    {
        m_nSyntax = SMIConstants.SYNTAX_NULL;
        m_value = null;
    }

    public int getIntegerValue() throws ExceptionVarBindIncompatibleSyntax
    {
        checkSyntax(m_nSyntax == SMIConstants.SYNTAX_INTEGER, "INTEGER");
        return((Integer) m_value);
    }

    public long getUnsignedValue() throws ExceptionVarBindIncompatibleSyntax
    {
        checkSyntax(m_nSyntax == SMIConstants.SYNTAX_COUNTER32 || m_nSyntax == SMIConstants.SYNTAX_GAUGE32 || m_nSyntax == SMIConstants.SYNTAX_TIMETICKS, "unsigned");
        return((Long) m_value);
    }

    public byte[] getOctetStringValue() throws ExceptionVarBindIncompatibleSyntax
    {
        checkSyntax(m_nSyntax == SMIConstants.SYNTAX_OCTET_STRING, "OCTET STRING");
        return((byte[]) m_value);
    }

    public int[] getOidValue() throws ExceptionVarBindIncompatibleSyntax
    {
        checkSyntax(m_nSyntax == SMIConstants.SYNTAX_OBJECT_IDENTIFIER, "OBJECT IDENTIFIER");
        return((int[]) m_value);
    }

    /**
     * Throws ExceptionInvalidArgument when the held text is not an address.
     */
    public IpAddress getIpAddressValue() throws ExceptionVarBindIncompatibleSyntax, ExceptionInvalidArgument
    {
        checkSyntax(m_nSyntax == SMIConstants.SYNTAX_IPADDRESS, "IpAddress");
        return(new IpAddress((String) m_value));
    }

    /**
     * An OCTET STRING as UTF-8 text, an OBJECT IDENTIFIER or an IpAddress dotted.
     */
    public String getStringValue() throws ExceptionVarBindIncompatibleSyntax
    {
        if (m_nSyntax == SMIConstants.SYNTAX_OCTET_STRING)
        {
            return(new String((byte[]) m_value, StandardCharsets.UTF_8));
        }
        if (m_nSyntax == SMIConstants.SYNTAX_IPADDRESS)
        {
            return((String) m_value);
        }
        checkSyntax(m_nSyntax == SMIConstants.SYNTAX_OBJECT_IDENTIFIER, "string");
        StringJoiner joiner = new StringJoiner(".");
        for (int n : (int[]) m_value)
        {
            joiner.add(Integer.toString(n));
        }
        return(joiner.toString());
    }

    private void checkSyntax(boolean bFits, String szWanted) throws ExceptionVarBindIncompatibleSyntax
    {
        if (!bFits)
        {
            throw new ExceptionVarBindIncompatibleSyntax("VarBind " + m_szName + " has syntax " + m_nSyntax + ", not " + szWanted);
        }
    }
}
