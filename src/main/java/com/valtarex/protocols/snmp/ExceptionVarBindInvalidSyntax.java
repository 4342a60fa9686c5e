package com.valtarex.protocols.snmp;

/**
 * Thrown when a value is set with a syntax tag that does not fit the setter.
 */
public class ExceptionVarBindInvalidSyntax extends RuntimeException
{
    public ExceptionVarBindInvalidSyntax(String szMessage)
    {
        super(szMessage);
    }
}
