package com.valtarex.genericPduPlugin.services;

/**
 * Failure of a plug-in operation, carrying an error code (101: the appliance is not supported).
 */
public class NmmOperationException extends Exception
{
    private int m_nErrorCode;

    public NmmOperationException(String message, int errorCode)
    {
        super(message);
        m_nErrorCode = errorCode;
    }

    public NmmOperationException(Throwable cause)
    {
        super(cause);
    }

    public int getErrorCode()
    {
        return m_nErrorCode;
    }
}
