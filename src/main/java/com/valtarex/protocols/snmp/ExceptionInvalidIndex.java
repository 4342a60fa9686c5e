package com.valtarex.protocols.snmp;

/**
 * Thrown when a varbind list is asked for a position it does not hold.
 */
public class ExceptionInvalidIndex extends RuntimeException
{
    public ExceptionInvalidIndex(String szMessage)
    {
        super(szMessage);
    }
}
