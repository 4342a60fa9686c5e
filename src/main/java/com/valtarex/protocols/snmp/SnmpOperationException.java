package com.valtarex.protocols.snmp;

/**
 * An SNMP operation that failed; the message names the error status of the reply, if any.
 */
public class SnmpOperationException extends Exception
{
    public SnmpOperationException(String szMessage)
    {
        super(szMessage);
    }

    public SnmpOperationException(Throwable cause)
    {
        super(cause);
    }
}
