package com.valtarex.protocols.snmp;

/**
 * An unknown MIB name. SnmpHelper catches it; nothing in the project throws it.
 */
public class ExceptionUnknownMibName extends RuntimeException
{
    public ExceptionUnknownMibName(String szMessage)
    {
        super(szMessage);
    }
}
