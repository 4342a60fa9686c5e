package com.valtarex.protocols.snmp;

/**
 * Thrown when a varbind name is neither a dotted OID nor a name or alias of a loaded MIB object.
 */
public class ExceptionUnknownMibName extends RuntimeException
{
    public ExceptionUnknownMibName(String szMessage)
    {
        super(szMessage);
    }
}
