package com.valtarex.protocols.snmp;

/**
 * An SNMP operation that failed, with the error status of the reply (0 when there is none).
 */
public class SnmpOperationException extends Exception
{
    private final int m_nErrorStatus;

    public SnmpOperationException(String szMessage)
    {
        this(szMessage, 0);
    }

    public SnmpOperationException(String szMessage, int nErrorStatus)
    {
        super(szMessage);
        m_nErrorStatus = nErrorStatus;
    }

    public SnmpOperationException(Throwable cause)
    {
        super(cause);
        m_nErrorStatus = 0;
    }

    public int getErrorStatus()
    {
        return(m_nErrorStatus);
    }
}
