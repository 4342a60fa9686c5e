package com.valtarex.protocols.snmp;

/**
 * Thrown when a varbind value is read with a getter of another syntax.
 */
public class ExceptionVarBindIncompatibleSyntax extends Exception
{
    public ExceptionVarBindIncompatibleSyntax(String szMessage)
    {
        super(szMessage);
    }
}
